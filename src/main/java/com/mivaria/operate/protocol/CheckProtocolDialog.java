/*
 * Builds the protocol dialog in code: a vertical white panel with a bold title, the protocol text
 * with tappable links, and agree and refuse buttons. Both buttons first track the choice with the
 * scene. Agree then dismisses and reports OK with true to the listener, while refuse cancels, so
 * the caller's cancel listener decides that outcome.
 */
package com.mivaria.operate.protocol;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.component.ALabelSupport;
import com.mivaria.operate.component.AlignTextView;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.track.Tracker;

/**
 * Asks the user to agree to the protocol (HTML text whose links open). The listener hears only
 * an agreement; a refusal cancels the dialog (its cancel listener hears that).
 */
public class CheckProtocolDialog extends AbsDialog {

    public final String protocol;
    public final String scene;
    public final AlListener<Boolean> listener;

    public CheckProtocolDialog(Activity activity, String protocol, String scene, AlListener<Boolean> l) {
        super(activity, new AbsDialog.Builder()
                .theme(Res.style("thee.Operate.Theme.Dialog.Content.Translucent"))
                .width(Res.dimen("thee_dialog_width_medium")));
        this.protocol = protocol;
        this.scene = scene;
        this.listener = l;
    }

    @Override
    public void setupViews() {
        // 16 dp converted to pixels, used as the panel padding and as the space above and below
        // the text.
        final int pad = Res.dip2px(16);
        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        final TextView title = new TextView(getContext());
        title.setText(Res.string("thee_ope_protocol_title"));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        final AlignTextView text = new AlignTextView(getContext());
        text.setAlignText(protocol, Res.color("thee_ope_color_bind_skip"), 3, 14);
        // A link tap passes its data to ALabelSupport together with the owner activity.
        text.setOnALabelClick(r -> ALabelSupport.handleLabelClick(getOwnerActivity(), r.data()));
        text.setPadding(0, pad, 0, pad);
        final Button agree = new Button(getContext());
        // The platform's positive and negative button ids give the two buttons stable ids.
        agree.setId(android.R.id.button1);
        agree.setText(Res.string("thee_ope_protocol_agree"));
        agree.setOnClickListener(v -> {
            // Tracking and dismissal come before the listener, so the listener sees the dialog
            // already gone.
            track(true);
            dismiss();
            listener.onFinished(new AlResult<>(AlResult.OK, true));
        });
        final Button refuse = new Button(getContext());
        refuse.setId(android.R.id.button2);
        refuse.setText(Res.string("thee_ope_protocol_refuse"));
        refuse.setOnClickListener(v -> {
            track(false);
            // cancel() also dismisses; the listener is never called on this path.
            cancel();
        });
        root.addView(title);
        root.addView(text);
        root.addView(agree);
        root.addView(refuse);
        setContentView(root);
    }

    private void track(boolean agreed) {
        // Commits protocol_popup_click with the scene passed in and whether the user agreed.
        Tracker.make("protocol_popup_click").put("scene", scene).put("agreed", agreed).commit();
    }
}
