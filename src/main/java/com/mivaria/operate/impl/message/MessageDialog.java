/*
 * Builds a centred popup from a message's JSON and ties the message's completion to the popup's
 * dismissal. show() turns the optional enter object into a Runnable that performs the action on
 * the provider's current activity. setupWindow() binds the texts and shows the enter button only
 * when that Runnable exists.
 */
package com.mivaria.operate.impl.message;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

import org.json.JSONObject;

/**
 * The plain popup shared by the message kinds that have no dialog of their own (and the download
 * window): a title, a text, a close button and, when an action is given, a button that runs it and
 * closes the popup.
 */
public class MessageDialog extends AbsMessageDialog {

    public final CharSequence title, text, enterText;
    public final Runnable onEnter;

    public MessageDialog(Activity activity, CharSequence title, CharSequence text, CharSequence enterText, Runnable onEnter) {
        super(activity, new Builder().layout(Res.layout("thee_ope_impl_message_dialog")));
        this.title = title;
        this.text = text;
        this.enterText = enterText;
        this.onEnter = onEnter;
    }

    /**
     * Shows the item's "title" and "text", with a button for its "enter" action when it has one; the
     * message completes when the popup is dismissed.
     */
    public static MessageDialog show(MessageModel message) {
        Activity activity = ImplOpeProvider.getInstance().activity();
        JSONObject enter = message.json.optJSONObject("enter");
        // The action runs on the same activity the popup is shown on.
        Runnable perform = enter == null ? null : () -> {
            OperateActionImpl.ProtocolSupportModel model = new OperateActionImpl.ProtocolSupportModel();
            model.parse(enter);
            OperateActionImpl.perform(activity, model);
        };
        // An absent title or text becomes empty. The button label always comes from the resource,
        // not from the enter object.
        MessageDialog dialog = new MessageDialog(activity, message.json.optString("title"), message.json.optString("text"),
                DLLRes.getString(Res.string("thee_ope_impl_message_enter")), perform);
        // Every dismissal completes the message, whether by the close button, the enter button or
        // any other dismiss.
        dialog.setOnDismissListener(d -> message.complete());
        dialog.show();
        return dialog;
    }

    @Override
    public void setupWindow() {
        // The base setup runs first; the texts are bound after it.
        super.setupWindow();
        setViewText(Res.id("thee_ope_impl_message_tv_title"), title);
        setViewText(Res.id("thee_ope_impl_message_tv_text"), text);
        findViewById(Res.id("thee_ope_impl_message_iv_close")).setOnClickListener(v -> dismiss());
        int enterId = Res.id("thee_ope_impl_message_tv_enter");
        // Hidden when there is no action, so the always-set click listener below cannot be tapped
        // to run a null onEnter.
        findViewById(enterId).setVisibility(onEnter == null ? View.GONE : View.VISIBLE);
        setViewText(enterId, enterText);
        setViewClickListener(enterId, new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                // The action starts before dismiss(), so the message completes after it.
                onEnter.run();
                dismiss();
            }
        });
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }
}
