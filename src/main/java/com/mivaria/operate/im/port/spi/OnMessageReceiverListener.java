/*
 * Callback that receives a batch of pushed messages as a list.
 */
package com.mivaria.operate.im.port.spi;

import com.mivaria.operate.im.port.api.PushResult;

import java.util.List;

public interface OnMessageReceiverListener {
    void onMessageReceived(List<PushResult> messages);
}
