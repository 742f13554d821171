/*
 * Carries a clicked label's URL and opens it in an HtmlFragment hosted by OperateActivity.
 */
package com.mivaria.operate.component;

import android.app.Activity;

import com.mivaria.operate.support.app.HtmlFragment;

/** The &lt;a&gt; labels of an AlignTextView: a clicked label and what a click opens. */
public class ALabelSupport {

    /**
     * Holds the href of one label, which AlignTextView fills from the URLSpan it replaces.
     */
    public static class Result {
        public final String url;

        public Result(String url) {
            this.url = url;
        }
    }

    /** Opens the label's link in an HtmlFragment. */
    public static void handleLabelClick(Activity activity, Result result) {
        new HtmlFragment.Creator().url(result.url).start(activity, OperateActivity.class);
    }
}
