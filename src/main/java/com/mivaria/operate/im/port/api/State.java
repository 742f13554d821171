/*
 * Lists three connection states that are sent as their name() strings.
 */
package com.mivaria.operate.im.port.api;

/**
 * The IM client's connection state; its name travels in the "state" extra of state_changed.
 */
public enum State {
    OFFLINE,
    CONNECTING,
    ONLINE
}
