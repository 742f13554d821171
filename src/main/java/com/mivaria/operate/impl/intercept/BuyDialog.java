/*
 * Supplies the trial popup's two money lines for buying: the account's price through the first
 * format resource and the coins still needed through the second, each passed as its argument.
 */
package com.mivaria.operate.impl.intercept;

import android.app.Activity;

/** Type 2: the trial is ending; offers to buy the account, with its price and the coins it needs. */
public class BuyDialog extends TrialPlayDialog {

    public BuyDialog(Activity activity, TrialPlayInterceptModel model) {
        super(activity, model);
    }

    @Override
    public void bindMoney() {
        setMoneyText("thee_ope_impl_trial_tv_money_one", "thee_ope_impl_trial_buy_account_money", model.getBuyAccountMoney());
        setMoneyText("thee_ope_impl_trial_tv_money_two", "thee_ope_impl_trial_need_buy_account_money", model.getNeedBuyAccountMoney());
    }
}
