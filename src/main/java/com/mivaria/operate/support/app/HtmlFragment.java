/*
 * Displays a web page in a fragment, reading the URL and the navigation style from the fragment
 * arguments. Creator launches it inside an AbsActivity host. The WebView is handed to
 * onWebViewCreated before the URL loads, so subclasses can change its settings first. Unless
 * navigation is NAVIGATION_NONE, a tappable close bar that finishes the host activity sits above
 * the page.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * Shows the "url" argument in a WebView. Navigation 0 puts a close bar above the page;
 * NAVIGATION_NONE (1) shows the page alone.
 */
public class HtmlFragment extends Fragment {

    public static final String ARG_URL = "url";
    public static final String ARG_NAVIGATION = "navigation";
    public static final int NAVIGATION_NONE = 1;

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        onWebViewCreated(webView);
        webView.loadUrl(getArguments().getString(ARG_URL));
        // A missing argument reads as 0, so the close bar is the default.
        if (getArguments().getInt(ARG_NAVIGATION) == NAVIGATION_NONE) {
            return webView;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(getActivity());
        // Res.string yields a resource id, which setText resolves to text.
        close.setText(Res.string("thee_ope_html_close"));
        close.setPadding(Res.dip2px(16), Res.dip2px(12), Res.dip2px(16), Res.dip2px(12));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        root.addView(close);
        // A height of 0 with weight 1 lets the page fill whatever space the close bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** Configures the WebView before the page loads. */
    public void onWebViewCreated(WebView view) {
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView together with the view hierarchy. A new one is made if the view is
        // created again.
        webView.destroy();
        super.onDestroyView();
    }

    public static class Creator {
        /**
         * Defaults to HtmlFragment. Any subclass needs a public no-argument constructor, because
         * the host creates it through Fragment.instantiate.
         */
        public Class<? extends HtmlFragment> clazz = HtmlFragment.class;
        public final Bundle args = new Bundle();

        public Creator clazz(Class<? extends HtmlFragment> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Creator navigation(int navigation) {
            args.putInt(ARG_NAVIGATION, navigation);
            return this;
        }

        public Creator url(String url) {
            args.putString(ARG_URL, url);
            return this;
        }

        public void start(Activity activity, Class<? extends AbsActivity> host) {
            // The host activity subclass receives the fragment class and these args as intent
            // extras.
            new AbsActivity.Launcher(activity, host).fragment(clazz).arguments(args).start();
        }
    }
}
