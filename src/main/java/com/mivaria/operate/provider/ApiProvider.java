/*
 * Builds API URLs by appending a name to a base read once when the class loads.
 */
package com.mivaria.operate.provider;

/**
 * Server URLs: the base URL comes from the system property {@code thee.server}.
 */
public class ApiProvider {

    public static final String baseUrl = System.getProperty("thee.server", "https://sdk.example/");

    /** The URL of a "module-action" API name. */
    public static String url(String name) {
        // No slash is added: base B/ with sem-orderReport gives B/sem-orderReport.
        return baseUrl + name;
    }
}
