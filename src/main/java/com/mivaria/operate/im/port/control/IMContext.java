/*
 * Process-wide singleton where the app registers IM message listeners and one socket-state
 * listener.
 */
package com.mivaria.operate.im.port.control;

import com.mivaria.operate.im.port.spi.OnMessageReceiverListener;
import com.mivaria.operate.im.port.spi.OnSocketStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's IM listeners: the app adds message listeners to getMessageListeners() and sets stateListener.
 */
public class IMContext {
    private static final IMContext INSTANCE = new IMContext();

    /**
     * The list itself is handed out, so callers add and remove on it directly; the same listener
     * can be added twice.
     */
    public final List<OnMessageReceiverListener> messageListeners = new ArrayList<>();
    /**
     * Null until the app assigns it.
     */
    public OnSocketStateListener stateListener;

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public List<OnMessageReceiverListener> getMessageListeners() {
        return messageListeners;
    }

    public OnSocketStateListener getStateListener() {
        return stateListener;
    }
}
