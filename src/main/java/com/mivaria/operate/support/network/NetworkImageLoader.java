/*
 * Builds an image download. into marks the target view with the URL, shows the placeholder and
 * queues the download on the shared single-thread request executor. The download retries up to the
 * attempt count and decodes the bytes into a bitmap. The result is posted to the main handler,
 * where the view is updated only if it still awaits this URL. Because the executor is shared,
 * images wait behind queued API requests.
 */
package com.mivaria.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads an image URL into a NetworkImageView on Request.EXECUTOR: the default image meanwhile, the
 * error image when every attempt fails.
 */
public class NetworkImageLoader {

    public final int attempts;
    public String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public int defaultImageResId;
    public int errorImageResId;

    private NetworkImageLoader(int attempts) {
        this.attempts = attempts;
    }

    /** attempts: how often a failed download is tried. */
    public static NetworkImageLoader newInstance(int attempts) {
        return new NetworkImageLoader(attempts);
    }

    public NetworkImageLoader url(String url) {
        this.url = url;
        return this;
    }

    public NetworkImageLoader extraHeaders(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public NetworkImageLoader defaultImageResId(int resId) {
        defaultImageResId = resId;
        return this;
    }

    public NetworkImageLoader errorImageResId(int resId) {
        errorImageResId = resId;
        return this;
    }

    public void into(final NetworkImageView view) {
        // The URL is recorded before queueing, so a later call to into on the same view can claim
        // it.
        view.url = url;
        view.setImageResource(defaultImageResId);
        Request.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // At least one attempt runs, even when attempts is 0 or less. A null URL skips
                // downloading and ends on the error image. A non-2xx status or bytes that do not
                // decode as an image both count as a failed attempt.
                for (int i = 0; i < Math.max(1, attempts) && bitmap == null && url != null; i++) {
                    ByteArrayRequest http = new ByteArrayRequest(url);
                    http.method = "GET";
                    http.headers.putAll(headers);
                    Response response = http.execute();
                    if (response.success()) {
                        bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                    }
                }
                final Bitmap result = bitmap;
                AlLog.v("[Image] %s loaded: %s", url, result != null);
                // View changes must happen on the main thread, so the outcome is handed there.
                AlContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later load into the same view wins.
                        if (view.url != url) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageResource(errorImageResId);
                        }
                    }
                });
            }
        });
    }
}
