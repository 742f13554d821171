/*
 * Shows a confirmation built in code from the builder's title and positive button, plus a message
 * passed at construction. setupViews replaces the content view, so any layout in the builder is
 * overridden.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/** The builder's title, a message and the builder's positive button. */
public class ConfirmDialog extends AbsDialog {

    public final String message;

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder, String message) {
        super(activity, builder);
        this.message = message;
    }

    @Override
    public void setupViews() {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        // The same 16dp is used as padding around the whole column and as the message's top and
        // bottom spacing.
        int pad = Res.dip2px(16);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(c);
        title.setText(builder.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(c);
        text.setText(message);
        text.setPadding(0, pad, 0, pad);
        Button positive = new Button(c);
        positive.setText(builder.positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not close itself on tap. The listener receives this dialog with
                // BUTTON_POSITIVE and decides whether to dismiss it.
                builder.positiveListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        root.addView(title);
        root.addView(text);
        root.addView(positive);
        setContentView(root);
    }
}
