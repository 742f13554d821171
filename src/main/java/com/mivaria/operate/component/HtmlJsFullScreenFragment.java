/*
 * Extends HtmlFragment so that the host activity's status and navigation bars are hidden before
 * the view is built, and so that JavaScript and DOM storage are enabled on its WebView.
 */
package com.mivaria.operate.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.mivaria.operate.support.app.HtmlFragment;

/** The page full screen (no status or navigation bar), with JavaScript and DOM storage on. */
public class HtmlJsFullScreenFragment extends HtmlFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getActivity().getWindow();
        // These flags act on the whole activity window. IMMERSIVE_STICKY lets a swipe show the
        // bars briefly before they hide again.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onWebViewCreated(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
    }
}
