/*
 * Holds the three values that ImplOpeProvider.user() fills in on each call.
 */
package com.mivaria.operate.impl.provider;

/**
 * The current user as the plug-in sees it; no field is ever null.
 */
public class ImplUserModel {
    public String token = "";
    public String uid = "";
    public String account = "";
}
