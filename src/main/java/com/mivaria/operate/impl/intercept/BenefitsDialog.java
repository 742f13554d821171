/*
 * Supplies the trial popup's two money lines: the account's coins through the first format
 * resource and the recharged coins through the second, each passed as the format's argument.
 */
package com.mivaria.operate.impl.intercept;

import android.app.Activity;

/** Type 1: the trial is ending; shows the role's coins left and recharged. */
public class BenefitsDialog extends TrialPlayDialog {

    public BenefitsDialog(Activity activity, TrialPlayInterceptModel model) {
        super(activity, model);
    }

    @Override
    public void bindMoney() {
        setMoneyText("thee_ope_impl_trial_tv_money_one", "thee_ope_impl_trial_account_money", model.getAccountMoney());
        setMoneyText("thee_ope_impl_trial_tv_money_two", "thee_ope_impl_trial_recharged_money", model.getRechargedMoney());
    }
}
