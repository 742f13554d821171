/*
 * Callback told when the IM connection state changes.
 */
package com.mivaria.operate.im.port.spi;

import com.mivaria.operate.im.port.api.State;

public interface OnSocketStateListener {
    void onStateChanged(State state);
}
