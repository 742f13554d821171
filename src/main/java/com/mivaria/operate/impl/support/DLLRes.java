/*
 * Static lookups of strings, drawables, colors and dp-to-pixel sizes. All but colors pass straight
 * to Res, while getColor reads the application context's resources, so AlContext.init must have
 * run first.
 */
package com.mivaria.operate.impl.support;

import android.graphics.drawable.Drawable;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;

/**
 * The plug-in's resources by id (ids come from {@link Res}).
 */
public class DLLRes {

    public static String getString(int id) {
        return Res.getString(id);
    }

    public static String getString(int id, Object... args) {
        return Res.getString(id, args);
    }

    public static int getColor(int id) {
        // A null theme means no theme attributes are applied when the color is resolved.
        return AlContext.appContext().getResources().getColor(id, null);
    }

    public static Drawable getDrawable(int id) {
        return Res.getDrawable(id);
    }

    public static int dip2px(float dp) {
        return Res.dip2px(dp);
    }
}
