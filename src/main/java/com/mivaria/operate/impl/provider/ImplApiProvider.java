/*
 * Adds nothing to the name itself; all URL building is left to the host's ApiProvider.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.provider.ApiProvider;

/**
 * Endpoint URLs of the plug-in's APIs ("module-action" names), on the same base as the host's.
 */
public class ImplApiProvider {

    public static String url(String name) {
        return ApiProvider.url(name);
    }
}
