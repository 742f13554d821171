/*
 * Base dialog whose builder fixes the layout and theme before creation. onCreate sets the layout
 * and then hands over to the subclass hooks, and dismiss reports a real dismissal through
 * onDismissed.
 */
package com.mivaria.operate.impl.support.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * The plug-in's dialogs: the content view comes from {@link Builder#layout}, then
 * {@link #prepare()} and {@link #setupWindow()} run; {@link #onDismissed()} follows a dismissal.
 */
public abstract class AbsDialog extends Dialog {

    public final Builder builder;

    public AbsDialog(Context context, Builder builder) {
        super(context, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; requesting it afterwards
        // makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        prepare();
        setupWindow();
    }

    public void prepare() {
    }

    public abstract void setupWindow();

    public void onDismissed() {
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss hides the window, so onDismissed runs once per actual
        // dismissal and not when dismiss is called on a dialog already gone. cancel() also ends up
        // here.
        boolean showing = isShowing();
        super.dismiss();
        if (showing) onDismissed();
    }

    /**
     * The id must name a TextView in the current content view, else the lookup or the cast fails.
     */
    public void setViewText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    public static class Builder {
        public int layout;
        /** The plug-in's dialog style by default; 0 is the platform's. */
        public int theme = Res.style("Thee.Impl.Dialog");

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }
    }
}
