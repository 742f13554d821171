/*
 * Exposes the plug-in's action model and performer under this package. The nested model adds
 * nothing to the impl class it extends, and handleAction only passes its arguments on to perform.
 */
package com.mivaria.operate.action;

import android.app.Activity;

/**
 * Performs a server-described action (an "enter" object) through the plug-in's action handler.
 */
public class OperateActionImpl {

    /**
     * An empty subclass, so callers here build the impl model without naming its package.
     */
    public static class ProtocolSupportModel
            extends com.mivaria.operate.impl.vending.action.OperateActionImpl.ProtocolSupportModel {
    }

    public static void handleAction(Activity activity, ProtocolSupportModel model) {
        com.mivaria.operate.impl.vending.action.OperateActionImpl.perform(activity, model);
    }
}
