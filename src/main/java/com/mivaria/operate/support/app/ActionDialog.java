/*
 * Adds shortcuts that find a view in the dialog's content by id and change its visibility, text or
 * click listener.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** An AbsDialog with setters by view id. */
public abstract class ActionDialog extends AbsDialog {

    public ActionDialog(Activity activity, AbsDialog.Builder builder) {
        super(activity, builder);
    }

    public void setVisibility(int viewId, boolean visible) {
        // Hidden views use GONE, so they also give up their space in the layout.
        findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view with this id must be a TextView or a subclass of it, or the cast throws.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }
}
