/*
 * Keeps a process-wide adult flag, false until a reply sets it. It refreshes the flag by posting
 * the common parameters plus the user's token.
 */
package com.mivaria.operate.impl.intercept;

import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.JSONModel;

import java.util.Map;

/**
 * The user's adult status, refreshed from the server (user-adultStatus); a failed refresh keeps the
 * last known flag.
 */
public class AdultStatusProvider {

    /**
     * Public and writable, so code outside this class can also set it.
     */
    public static boolean adult;

    /** Refreshes the flag, then calls back whatever the result. */
    public static void request(AlListener<JSONModel> listener) {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        Map<String, String> data = provider.getCommonParams().build();
        data.put("token", provider.user().token);
        Request.post().api(ImplApiProvider.url("user-adultStatus")).body(data).execute(JSONModel.class, result -> {
            // only a reply that carries the flag changes it
            if (result.success() && result.data().json().has("isAdult")) {
                // Any value but 1 means not adult, for example 0 or 2.
                adult = result.data().json().optInt("isAdult") == 1;
            }
            // Called on failure too, so callers read isAdult() rather than assume the refresh
            // succeeded.
            listener.onFinished(result);
        });
    }

    public static boolean isAdult() {
        return adult;
    }
}
