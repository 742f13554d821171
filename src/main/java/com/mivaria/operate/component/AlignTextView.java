/*
 * Renders HTML and swaps each link's URLSpan for a ClickableSpan that colours the label. A tap
 * hands the URL to the listener instead of opening it. setAlignText also applies the size, the
 * extra line spacing and the link movement method in one call.
 */
package com.mivaria.operate.component;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

/**
 * Shows HTML text whose &lt;a href&gt; labels are coloured and clickable; a click is reported to
 * the listener of setOnALabelClick.
 */
public class AlignTextView extends TextView {

    /**
     * Read at click time, not captured, so a listener set after setAlignText still gets clicks;
     * null means clicks do nothing.
     */
    public AlListener<ALabelSupport.Result> onALabelClick;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** colorRes colours the labels; lineSpacingDp is extra line spacing, textSizeSp the size. */
    public void setAlignText(String text, int colorRes, int lineSpacingDp, int textSizeSp) {
        final int color = getResources().getColor(colorRes);
        // A null text becomes an empty string, which gives an empty view.
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(text == null ? "" : text));
        for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            final ALabelSupport.Result label = new ALabelSupport.Result(span.getURL());
            // Removing the URLSpan stops its default browser-opening click, so only the
            // replacement span reacts.
            sb.removeSpan(span);
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onALabelClick != null) {
                        onALabelClick.onFinished(new AlResult<>(AlResult.OK, label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the colour is set and super is not called, so the label is drawn
                    // without the default underline.
                    ds.setColor(color);
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // The dp value is converted to px and added between lines, while the multiplier 1f keeps
        // the normal line height.
        setLineSpacing(Res.dip2px(lineSpacingDp), 1f);
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(sb);
    }

    public void setOnALabelClick(AlListener<ALabelSupport.Result> listener) {
        onALabelClick = listener;
    }
}
