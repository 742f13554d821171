/*
 * Gives the URL of the IM report configuration endpoint, built by ApiProvider from the im-config
 * key.
 */
package com.mivaria.operate.im.port.model.provider;

import com.mivaria.operate.provider.ApiProvider;

public class UrlProvider {

    /**
     * The IM report configuration API (binary: AES request, PBThee.Result reply).
     */
    public static String getConfigUrl() {
        return ApiProvider.url("im-config");
    }
}
