/*
 * Adds a public url field to ImageView so a loader can record which image the view expects and
 * ignore late results for an earlier URL.
 */
package com.mivaria.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that NetworkImageLoader fills; url is the image it shows or awaits. */
public class NetworkImageView extends ImageView {

    public String url;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
