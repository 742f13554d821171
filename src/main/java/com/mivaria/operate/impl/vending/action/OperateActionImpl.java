/*
 * Dispatches a parsed action model by its type string. h5 goes to ImplMain's full-screen page,
 * vending builds an ImplVendingAppAction with its title resource and downloading allowed, and
 * other types are only logged.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;

import com.mivaria.operate.impl.main.ImplMain;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;

/**
 * Carries out a server "enter" action: "h5" opens {@code url} full screen, "vending" goes to the
 * vending app.
 */
public class OperateActionImpl {

    public static void perform(Activity activity, ProtocolSupportModel model) {
        switch (model.type) {
            case "h5":
                ImplMain.openHtmlFullScreen(activity, model.url);
                break;
            case "vending":
                // The title id is looked up by name on each call; the true flag downloads the app
                // when it is missing.
                new ImplVendingAppAction().title(Res.string("thee_ope_impl_vending_app_title")).build().start(activity, true);
                break;
            default:
                AlLog.v("[Action] type '%s' not support", model.type);
                break;
        }
    }

    public static class ProtocolSupportModel {
        public String type = "";
        public String url = "";

        /** A null action is none. */
        public void parse(JSONObject json) {
            if (json == null) return;
            // optString gives "" for missing keys, so an action without a type falls into the
            // default branch.
            type = json.optString("type");
            url = json.optString("url");
        }
    }
}
