/*
 * Looks up resource ids by name and type in the application context's package, and resolves
 * strings, drawables and density-scaled pixels against that context. Every lookup goes through
 * identifier, which returns 0 when no resource of that name and type exists, so callers must
 * handle 0.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource ids by name (getIdentifier in the host app's package). Style names keep their dots.
 */
public class Res {

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static String getString(int id, Object... args) {
        // With no format arguments the plain getString is used. A string containing a percent sign
        // is then returned as written instead of being formatted.
        return args.length == 0 ? AlContext.appContext().getString(id)
                : AlContext.appContext().getString(id, args);
    }

    public static Drawable getDrawable(int id) {
        return AlContext.appContext().getDrawable(id);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 2.625 is 7.875, plus 0.5 gives 8.375, which truncates to 8.
        return (int) (dp * AlContext.appContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int identifier(String name, String type) {
        Context c = AlContext.appContext();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }
}
