/*
 * Account selector dialog with a medium-width translucent layout. The base dialog drives the row
 * list; this subclass supplies the per-row binding, a 3dp tip offset and a switch-account icon.
 */
package com.mivaria.operate.account.accountslector;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaria.operate.account.Login;
import com.mivaria.operate.account.userinfo.PlatformUserInfoEntity;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

public class AccountSelectorDialog extends BaseAccountsSelectorDialog {

    public AccountSelectorDialog(Activity activity, String plat, PlatformUserInfoEntity platform, AccountsModel models, AlListener<Void> listener) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_selector_dialog"))
                .width(Res.dimen("thee_dialog_width_medium"))
                .theme(Res.style("thee.Operate.Theme.Dialog.Content.Translucent")), plat, platform, models, listener);
    }

    @Override
    public void bindItem(final LinearLayout container, View view, final AccountsModel.AccountEntity entity) {
        // The adapter is not stored: its constructor binds the row, and its listeners keep it
        // reachable. The label override returns the last-enter string, the one that makes the
        // enter icon pulse.
        new AccountSelectorAdapter(AccountSelectorDialog.this, container, view, AccountSelectorDialog.this.entry, entity) {

            @Override
            public int enterLabelRes() {
                return Res.string("thee_ope_account_selector_item_last_enter");
            }
        };
    }

    @Override
    public int getTipOffset() {
        return Res.dip2px(3f);
    }

    @Override
    public void bindExtraViews() {
        final ImageView imageView = findViewById(Res.id("thee_ope_account_selector_iv_switch"));
        if (OperateProvider.getInstance().isSwitchAccountHidden()) {
            imageView.setVisibility(View.GONE);
        }
        // The listener is attached even when the icon is hidden. A click tracks first, then starts
        // the account switch from the owner activity and closes this dialog.
        imageView.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View view) {
                trackSwitchClick();
                Login.getInstance().switchAccount(getOwnerActivity());
                dismiss();
            }
        });
    }
}
