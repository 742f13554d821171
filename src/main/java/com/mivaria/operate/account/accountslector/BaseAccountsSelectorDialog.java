/*
 * Shows a popup listing saved accounts so the user can log in with one, add a new one, or follow a
 * server-supplied buy button. The constructor fixes the last-login entry and user info. setupViews
 * then fills the nick, the subclass extras, the buy button, the add button and the list, and
 * subclasses supply bindExtraViews, getTipOffset and bindItem. show registers a receiver for
 * closeAction so broadcastClose dismisses a shown instance, and dismiss unregisters it.
 * selectAccount rebuilds the list with a chosen account first, and the first row may show a
 * one-time tip bubble whose state is stored in SdkPreference.
 */
package com.mivaria.operate.account.accountslector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.account.userinfo.PlatformUserInfoEntity;
import com.mivaria.operate.action.OperateActionImpl;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.ActionDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.compat.ReceiverCompat;
import com.mivaria.operate.support.persist.SdkPreference;
import com.mivaria.operate.support.track.Tracker;

/**
 *@Package com.mivaria.operate.account.accountslector
 */
public abstract class BaseAccountsSelectorDialog extends ActionDialog {

    /**
     * Chosen by findLastLoginEntity at construction; selectAccount compares each later list
     * against its account and lastEnter flag.
     */
    public final AccountsModel.AccountEntity lastLoginEntity;
    public final PlatformUserInfoEntity userInfo;
    /**
     * Preference key that showDefaultTip sets to true when it shows the bubble; once true, the
     * bubble is skipped.
     */
    public static final String popupStatusKey = "KEY_SHOW_POPUP_WINDOW_STATUS";
    /**
     * The game id and process id are appended, so the action string differs per game and per
     * process.
     */
    public static final String closeAction = "close.accounts.selector.dialog"
            + TheeOperate.getOptions().getGameId() + Process.myPid();
    /**
     * Current list read by refreshAccountList; selectAccount replaces it with a reordered list.
     */
    public AccountsModel accounts;
    public final String entry;
    /**
     * Set by registerCloseReceiver in show and cleared to null in dismiss.
     */
    public BroadcastReceiver closeReceiver;
    /**
     * Sent as the referrer value with every tracking event; it stays null unless setReferrer runs
     * first.
     */
    public String referrer;

    public BaseAccountsSelectorDialog(Activity activity,
            AbsDialog.Builder builder,
            String entry,
            PlatformUserInfoEntity userInfoEntity,
            AccountsModel accountModel,
            final AlListener<Void> l) {
        super(activity, builder);
        LoginPresenter.getInstance().setListener(l);
        this.entry = entry;
        accounts = accountModel;
        // findLastLoginEntity must return an entry, because the next line dereferences it.
        lastLoginEntity = accountModel.findLastLoginEntity();
        // lastEnter becomes true only for a non-zero last-login time; for example, a value of 0
        // leaves it false.
        lastLoginEntity.setLastEnter(lastLoginEntity.getLastLoginAt() != 0);
        userInfo = userInfoEntity;
        // The owner activity is used later to inflate rows, handle the buy action and run logins.
        setOwnerActivity(activity);
    }

    public static void broadcastClose(Activity activity) {
        ReceiverCompat.notifyReceiver(activity, new Intent(closeAction));
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public void dismiss() {
        // Unregistering before super.dismiss stops a later close broadcast from reaching a
        // dismissed dialog. Clearing the field lets the next show register a new receiver.
        ReceiverCompat.unregisterReceiver(closeReceiver);
        closeReceiver = null;
        super.dismiss();
    }

    @Override
    public void setupViews() {
        // The buy-button request is asynchronous, so that button may be filled in after the list
        // has been drawn.
        showNick();
        bindExtraViews();
        loadBuyButton();
        bindAddButton();
        refreshAccountList(false);
    }

    public final void loadBuyButton() {

        // The listener runs when the request finishes. The buy view is changed only on success
        // with non-empty text; otherwise it keeps its layout state.
        new BuyBtnModel().requestBuyButton(new AlListener<BuyBtnResponse>() {
            @Override
            public void onFinished(final AlResult<BuyBtnResponse> result) {
                if (result.success() && !TextUtils.isEmpty(result.data().getText())) {
                    Tracker.make("account_popup_exsopure")
                            .put("element_name", result.data().getText())
                            .put("referrer", getReferrer())
                            .commit();
                    setVisibility(Res.id("thee_ope_account_selector_tv_buy"),
                            !TextUtils.isEmpty(result.data().getText()));
                    setText(Res.id("thee_ope_account_selector_tv_buy"),
                            result.data().getText());
                    setOnClickListener(Res.id("thee_ope_account_selector_tv_buy"),
                            new OnPreventMultipleClickListener() {
                                @Override
                                public void onPreventMultipleClick(View view) {
                                    Tracker.make("account_popup_click")
                                            .put("element_name", result.data().getText())
                                            .put("referrer", getReferrer())
                                            .commit();
                                    // The click first sets the shared download source, so anything
                                    // reading EventId.EventAttribute.downloadSource afterwards
                                    // sees this dialog's source.
                                    EventId.EventAttribute.downloadSource = Res.getString(
                                            Res.string(
                                                    "thee_ope_account_report_download_source"));
                                    OperateActionImpl.ProtocolSupportModel protocol =
                                            new OperateActionImpl.ProtocolSupportModel();
                                    // The response's enter JSON is parsed into a protocol model,
                                    // which handleAction then runs against the owner activity.
                                    protocol.parse(result.data().getEnterData());
                                    OperateActionImpl.handleAction(getOwnerActivity(),
                                            protocol);
                                }
                            });
                }
            }
        });
    }

    /**
     * Called from setupViews and again from selectAccount; each call replaces the click listener
     * on the same view.
     */
    public final void bindAddButton() {
        TextView tvAdd = findViewById(Res.id("thee_ope_account_selector_tv_add"));
        tvAdd.setTextColor(Color.parseColor("#FF4F5B"));
        tvAdd.setBackground(Res.getDrawable(Res.drawable("thee_ope_account_ripple_select_border_radius")));
        tvAdd.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View view) {
                Tracker.make("account_popup_click")
                        .put("element_name",
                                Res.getString(Res.string("thee_ope_event_id_login_account_create")))
                        .put("referrer", getReferrer())
                        .commit();
                // Passes this dialog and the entry string to the presenter, which performs the
                // add.
                LoginPresenter.getInstance().addAccount(BaseAccountsSelectorDialog.this, entry);
            }
        });
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Called from show before super.show, so the receiver is in place while the dialog is visible.
     */
    public final void registerCloseReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Any Throwable from dismiss is printed instead of being rethrown out of
                    // onReceive.
                    dismiss();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        ReceiverCompat.registerReceiver(closeReceiver, filter);
    }

    public void trackSwitchClick() {
        // Sets the shared loginSource attribute before the switch click is tracked, so later reads
        // of it see the select source.
        EventId.EventAttribute.loginSource = Res.getString(Res.string("thee_ope_event_id_login_account_select"));
        Tracker.make("account_popup_click")
                .put("element_name",
                        Res.getString(Res.string("thee_ope_event_id_login_account_switch")))
                .put("referrer", getReferrer())
                .commit();
    }

    public final void showNick() {
        TextView tvNick = findViewById(Res.id("thee_ope_account_selector_tv_nick"));
        // userInfo is assumed non-null here.
        tvNick.setText(userInfo.getNick());
    }

    @Override
    public void show() {
        // The exposure event is committed after super.show with the current referrer, so
        // setReferrer must come before show for the referrer to be included.
        registerCloseReceiver();
        super.show();
        Tracker.make("account_popup_exsopure").put("referrer", getReferrer()).commit();
    }

    /**
     * When refresh is true the container is cleared before items are added again; false only
     * appends, which suits the first fill. Each item logs in with the id of the entry captured in
     * entity.
     */
    public final void refreshAccountList(boolean refresh) {
        final LinearLayout llListContainer = findViewById(
                Res.id("thee_ope_account_selector_ll"));
        if (refresh) {
            // A refresh removes the old rows first; without this step, selectAccount would append
            // a second copy of every row.
            llListContainer.removeAllViews();
        }
        for (int i = 0; i < accounts.size(); i++) {
            final View itemView = LayoutInflater.from(getOwnerActivity())
                    .inflate(Res.layout("thee_ope_account_selector_dialog_item"), null);
            final AccountsModel.AccountEntity entity = accounts.get(i);
            // bindItem runs before addView, so the subclass sees each row before it is attached.
            bindItem(llListContainer, itemView, entity);
            llListContainer.addView(itemView);
            itemView.setOnClickListener(new OnPreventMultipleClickListener() {
                @Override
                public void onPreventMultipleClick(View view) {
                    Tracker.make("account_popup_click")
                            .put("element_name", Res.getString(
                                    Res.string(
                                            "thee_ope_event_id_login_account_select_account")))
                            .put("referrer", getReferrer())
                            .commit();
                    LoginPresenter.getInstance().loginWithAccount(getOwnerActivity(), entry, entity.getAccount());
                }
            });
            // Only the first row is offered the tip bubble.
            if (i == 0) {
                showDefaultTip(itemView.findViewById(
                        Res.id("thee_ope_account_selector_item_ll_default")));
            }

            // The bottom padding is cleared on the last row. With one account, the first row is
            // also the last and gets both the tip and the cleared padding.
            if (i == accounts.size() - 1) {
                final View rlContainer = itemView
                        .findViewById(Res.id("thee_ope_account_selector_item_rl_container_all"));
                rlContainer.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Moves the entry matching id to the front and keeps the rest in their original order; for
     * example, [A, B, C] with id B becomes [B, A, C]. Entries are modified in place, so both lists
     * share them. accountsModel must be non-empty, because get(0) is read. If no id matches, the
     * original first entry gets marked new.
     */
    public void selectAccount(String id, AccountsModel accountsModel) {
        final AccountsModel reorderAccountsModel = new AccountsModel();
        int size = accountsModel.size();
        for (int i = 0; i < size; i++) {
            final AccountsModel.AccountEntity item = accountsModel.get(i);
            // Every item's lastEnter flag is recomputed. It is true only for the item whose
            // account equals lastLoginEntity's account, and only while
            // lastLoginEntity.isLastEnter() is true.
            item.setLastEnter(item.getAccount().equals(lastLoginEntity.getAccount()) && lastLoginEntity.isLastEnter());
            // Every entry equal to id is added here, so duplicates of the chosen account all move
            // to the front in their original order.
            if (item.getAccount().equals(id)) {
                reorderAccountsModel.add(item);
            }
        }

        // The second pass adds every non-matching entry in its original order behind the chosen
        // ones.
        for (AccountsModel.AccountEntity model : accountsModel) {
            if (!model.getAccount().equals(id)) {
                reorderAccountsModel.add(model);
            }
        }

        // Only the front entry is flagged new; flags already set on other entries are not reset
        // here.
        reorderAccountsModel.get(0).setNew(true);
        accounts = reorderAccountsModel;
        // The add button is bound again, and the list is rebuilt with refresh set to true so the
        // old rows are removed.
        bindAddButton();
        refreshAccountList(true);
    }

    /**
     * 首次展示默认账号提示气泡，3秒后自动关闭
     */
    public final void showDefaultTip(View anchor) {
        // The bubble is shown only when all three checks pass: the preference flag is unset, tips
        // are not disabled by the provider, and the first account is not the default. Calls from
        // refreshAccountList happen only for row 0, so accounts is non-empty here.
        if (!SdkPreference.get(popupStatusKey, false)
                && !OperateProvider.getInstance().isTipDisabled() && !accounts.get(0).isDefault()) {
            // The work is posted to the anchor's queue, so it runs on the UI thread after the
            // current pass, when the measured heights read below are available.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    final LayoutInflater inflater = (LayoutInflater) getOwnerActivity()
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View outerView = inflater
                            .inflate(Res.layout("thee_ope_account_default_selector_tip_bubble"), null);
                    final PopupWindow pop = new PopupWindow(outerView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    pop.setOutsideTouchable(true);
                    pop.setTouchable(true);
                    pop.setFocusable(false);
                    pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    pop.setAnimationStyle(android.R.style.Animation_Toast);
                    // The vertical offset is the switch row's height plus the add row's height
                    // plus the subclass offset; for example, 48 + 48 + 20 gives 116 px from the
                    // top.
                    final int offset =
                            findViewById(Res.id("thee_ope_account_selector_ll_switch")).getMeasuredHeight()
                                    + findViewById(Res.id("thee_ope_account_selector_ll_add"))
                                    .getMeasuredHeight()
                                    + getTipOffset();
                    // The flag is stored before the bubble is shown, so even a bubble closed early
                    // counts as shown.
                    SdkPreference.set(popupStatusKey, true);
                    // The x position is fixed at 75 dp converted to pixels, measured from the
                    // start edge.
                    pop.showAtLocation(anchor, Gravity.START | Gravity.TOP,
                            Res.dip2px(75), offset);
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checking isShowing skips the dismiss when an outside touch has
                            // already closed the bubble.
                            if (pop.isShowing()) {
                                pop.dismiss();
                            }
                        }
                    }, 3 * 1000L);
                }
            });
        }
    }

    /**
     * Called from setupViews right after showNick, before the buttons and list are bound.
     */
    public abstract void bindExtraViews();
    /**
     * Added to the bubble's vertical offset in showDefaultTip.
     */
    public abstract int getTipOffset();
    /**
     * Called for each row with the container, before that row is added to it.
     */
    public abstract void bindItem(final LinearLayout llListContainer, final View itemView,
            AccountsModel.AccountEntity accountEntity);
}
