/*
 * Loads the plug-in implementation by reflection on the first invoke, keeps it in the singleton
 * and forwards every Args to it. The nested Provider is the host side the plug-in reads: the game
 * activity, its content size, orientation, notch and token, and the floating-button text with a
 * callback run on each reset.
 */
package com.mivaria.operate.dll;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlLog;

/**
 * The host's handle on the plug-in: loads {@code impl.OperateImpl} by class name as an
 * {@link IOperate} and passes every call to it.
 */
public class DLLImplApk {

    public static final String IMPL_CLASS = "com.mivaria.operate.impl.OperateImpl";
    public static final String VERSION_SYMBOL = "1.0.0";

    private static final DLLImplApk INSTANCE = new DLLImplApk();

    private final Provider provider = new Provider();
    /**
     * Null until the first successful load in invoke.
     */
    private IOperate impl;

    public static DLLImplApk singleton() {
        return INSTANCE;
    }

    public String getVersionSymbol() {
        return VERSION_SYMBOL;
    }

    public Provider getProvider() {
        return provider;
    }

    /** Loads the plug-in on the first call; "{}" when it cannot be loaded. */
    public Object invoke(IOperate.Args args) {
        if (impl == null) {
            try {
                // Needs a no-argument constructor; a missing class or a failing constructor lands
                // in the catch and is logged.
                impl = Class.forName(IMPL_CLASS).asSubclass(IOperate.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                AlLog.e(e, "[DLL] load %s failed", IMPL_CLASS);
                // impl stays null, so the next invoke tries the load again.
                return "{}";
            }
        }
        return impl.invoke(args);
    }

    /** The host state the plug-in reads. */
    public static class Provider {

        /** The text of the floating button, set by {@link #fabReset}. */
        public String fabText = "";
        /** Run after {@link #fabReset}; the floater sets it to show the text. */
        public Runnable onFabReset;

        public Activity gameActivity() {
            return OperateProvider.getInstance().activity();
        }

        /** Width and height of the game's content view, in px. */
        public Pair<Integer, Integer> getContentSize() {
            // Uses the activity attached to OperateProvider; this method and isPortrait and
            // compatNotch all need one to be attached.
            View content = gameActivity().findViewById(android.R.id.content);
            // This is the laid-out size, so both values are 0 before the first layout.
            return new Pair<>(content.getWidth(), content.getHeight());
        }

        public void fabReset(String text) {
            fabText = text;
            // The text is stored even while no callback is registered, so a later reader still
            // finds it in fabText.
            if (onFabReset != null) {
                onFabReset.run();
            }
        }

        public String getToken() {
            return OperateProvider.getInstance().getUserManager().getUserInfo().getToken();
        }

        public boolean isPortrait() {
            return gameActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        /** Whether the game's window has a display cutout (notch). */
        public boolean compatNotch() {
            // Display cutouts were added in API 28 (P), so older versions always report false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return false;
            }
            WindowInsets insets = gameActivity().getWindow().getDecorView().getRootWindowInsets();
            // Root insets are null while the decor view is not attached, which also reports false.
            return insets != null && insets.getDisplayCutout() != null;
        }
    }
}
