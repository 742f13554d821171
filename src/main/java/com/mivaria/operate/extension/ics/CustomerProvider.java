/*
 * Opens the customer-service URL from the loaded SDK configuration in an HtmlFragment hosted by
 * OperateActivity.
 */
package com.mivaria.operate.extension.ics;

import android.app.Activity;

import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.app.HtmlFragment;

/**
 * Customer service: the configured page, opened in an HtmlFragment.
 */
public class CustomerProvider {

    private static final CustomerProvider INSTANCE = new CustomerProvider();

    public static CustomerProvider getInstance() {
        return INSTANCE;
    }

    /**
     * navigation: whether the page gets a close bar above it.
     */
    public void openCustomerService(Activity activity, boolean navigation) {
        // Passing 0 keeps the fragment's navigation bar and NAVIGATION_NONE hides it. The URL is
        // read at call time, so it comes from the config that init stored.
        new HtmlFragment.Creator()
                .navigation(navigation ? 0 : HtmlFragment.NAVIGATION_NONE)
                .url(OperateProvider.getInstance().getConfig().customerServiceUrl)
                .start(activity, OperateActivity.class);
    }
}
