/*
 * Declares a bridge object that pairs a JavaScript-visible name with one string-in, string-out
 * call.
 */
package com.mivaria.operate.api;

/**
 * A JavaScript bridge object: the game's WebView registers it under {@link #name()}.
 */
public interface IOperateNative {

    String name();

    String invoke(String json);
}
