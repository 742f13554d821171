/*
 * Unpacks one pushed message from a Bundle into its id, title, content and time, and prints them
 * for logs.
 */
package com.mivaria.operate.im.port.api;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * One pushed IM message, handed from the push process to the host as a Bundle ("notify").
 */
public class PushResult {
    public String messageId;
    public String title;
    public String content;
    public long time;

    public void parse(Parcelable notify) {
        // The Parcelable must be a Bundle or the cast throws; missing keys leave null strings and
        // a time of 0.
        Bundle bundle = (Bundle) notify;
        messageId = bundle.getString("messageId");
        title = bundle.getString("title");
        content = bundle.getString("content");
        time = bundle.getLong("time");
    }

    @Override
    public String toString() {
        return "PushResult{messageId=" + messageId + ", title=" + title + ", content=" + content + ", time=" + time + "}";
    }
}
