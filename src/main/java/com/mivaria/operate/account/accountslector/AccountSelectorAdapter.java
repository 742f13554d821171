/*
 * Binds one account row of the account selector. It fills a row view with the account's alias,
 * status label, default-account checkbox and up to three server/nickname role lines, then wires
 * the row's clicks. The constructor looks up the child views, styles them from the entity's
 * enabled, new and last-entered flags, queues a width pass, attaches the default-account click and
 * fills the role lines. The expanded flag lives on the entity, so expand/collapse state is read
 * from and written back to the model. Subclasses supply only the string resource for the
 * last-entered label.
 */
package com.mivaria.operate.account.accountslector;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.track.Tracker;

import java.util.List;

import org.json.JSONObject;

/**
 * Each instance holds the child views of one row; AccountSelectorDialog creates one anonymous
 * subclass per row.
 */
abstract class AccountSelectorAdapter {

    /**
     * Owning dialog; its referrer goes into both tracking events this row sends.
     */
    public final BaseAccountsSelectorDialog dialog;
    /**
     * 整体容器
     */
    public RelativeLayout container;
    //////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// 以下为默认账号信息 ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * 默认账号信息容器
     */
    public LinearLayout defaultLayout;

    /**
     * 默认账号信息图标
     */
    public ImageView defaultIcon;
    /**
     * 默认选择按钮
     */
    public CheckBox defaultCheckBox;
    ///////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// 以下为账户账号信息 ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////////


    /**
     * 新账号图标
     */
    public TextView newIcon;
    /**
     * 账号别名
     */
    public TextView alias;
    /**
     * 上次登陆标签
     */
    public TextView label;

    /**
     * 进入游戏图标
     */
    public ImageView enterIcon;
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////// 以下为账户服务器信息 ///////////////////////////
    //同一个账户下存在的角色信息
    ////////////////////////////////////////////////////////////////////////////
    /**
     * 服务器信息容器
     */
    public LinearLayout serveLayout;

    /**
     * 第一条服务器信息
     */
    public TextView serveFirst;
    /**
     * 第一条昵称信息
     */
    public TextView nickFirst;
    /**
     * 第二条服务器信息容器
     */
    public LinearLayout secondLayout;
    /**
     * 第二条服务器信息
     */
    public TextView serveSecond;
    /**
     * 第二条昵称信息
     */
    public TextView nickSecond;
    /**
     * 第三条服务器信息容器
     */
    public LinearLayout thirdLayout;
    /**
     * 第三条服务器信息
     */
    public TextView serveThird;
    /**
     * 第三条昵称信息
     */
    public TextView nickThird;

    /**
     * 展开更多
     */
    public TextView serveMore;

    /**
     * 展开文字
     */
    public TextView expandText;
    /**
     * 展开图标
     */
    public ImageView expandIcon;

    /**
     * 展开/收起按钮容器
     */
    public LinearLayout expandLayout;


    /**
     * The container parameter is the dialog's list of rows, not the row's own container field; the
     * default-account click needs it to uncheck the other rows.
     */
    public AccountSelectorAdapter(final BaseAccountsSelectorDialog dialog, final LinearLayout container, View view, final String plat, final AccountsModel.AccountEntity entity) {
        this.dialog = dialog;
        bindViews(view);
        bindEntity(entity);
        // The posted measurement runs after the constructor returns, so it sees the role texts
        // that bindServes sets. False means widths are only capped, not equalised, unless a row
        // overflows.
        adjustWidths(false);
        bindDefaultClick(container, plat, entity);
        bindServes(entity);
    }

    /**
     * The row layout must contain each of these ids, since every later step uses the looked-up
     * fields.
     */
    public final void bindViews(View view) {
        container = view.findViewById(Res.id("thee_ope_account_selector_item_rl_container"));

        defaultLayout = view.findViewById(Res.id("thee_ope_account_selector_item_ll_default"));
        defaultIcon = view.findViewById(Res.id("thee_ope_account_selector_item_ll_default_iv"));
        defaultCheckBox = view.findViewById(Res.id("thee_ope_account_selector_item_cb_default"));

        newIcon = view.findViewById(Res.id("thee_ope_account_selector_item_tv_new_icon"));
        alias = view.findViewById(Res.id("thee_ope_account_selector_item_tv_alias"));
        label = view.findViewById(Res.id("thee_ope_account_selector_item_tv_label"));
        enterIcon = view.findViewById(Res.id("thee_ope_account_selector_item_iv_enter"));

        // 服务区信息
        serveLayout = view.findViewById(Res.id("thee_ope_account_selector_item_ll_serve"));
        serveFirst = view.findViewById(Res.id("thee_ope_account_selector_item_tv_serve_first"));
        nickFirst = view.findViewById(Res.id("thee_ope_account_selector_item_tv_nick_first"));
        secondLayout = view.findViewById(Res.id("thee_ope_account_selector_item_ll_second"));
        serveSecond = view.findViewById(Res.id("thee_ope_account_selector_item_tv_serve_second"));
        nickSecond = view.findViewById(Res.id("thee_ope_account_selector_item_tv_nick_second"));
        thirdLayout = view.findViewById(Res.id("thee_ope_account_selector_item_ll_third"));
        serveThird = view.findViewById(Res.id("thee_ope_account_selector_item_tv_serve_third"));
        nickThird = view.findViewById(Res.id("thee_ope_account_selector_item_tv_nick_third"));

        // 更多服务区
        serveMore = view.findViewById(Res.id("thee_ope_account_selector_item_tv_serve_more"));
        expandLayout = view.findViewById(Res.id("thee_ope_account_selector_item_ll_serve_expand"));
        expandText = view.findViewById(Res.id("thee_ope_account_selector_item_tv_serve_expand"));
        expandIcon = view.findViewById(Res.id("thee_ope_account_selector_item_iv_serve_expand"));
    }

    public final void bindEntity(AccountsModel.AccountEntity entity) {
        container.setBackgroundResource(Res.drawable(entity.isEnabled() ? "thee_ope_account_selector_item_bg" : "thee_ope_account_selector_item_bg_disable"));
        newIcon.setVisibility(entity.isNew() ? View.VISIBLE : View.GONE);
        alias.setText(entity.getAlias());
        final String labelText;
        // Enabled and last-entered shows the subclass label, enabled otherwise shows nothing, and
        // disabled shows the entity's label inside the disable format string.
        if (entity.isEnabled()) {
            if (entity.isLastEnter()) {
                labelText = Res.getString(enterLabelRes());
            } else {
                labelText = "";
            }
        } else {
            labelText = Res.getString(Res.string("thee_ope_account_selector_item_disable_format"), entity.getLabel());
        }
        // INVISIBLE rather than GONE keeps the label's space in the layout even when it is empty.
        label.setVisibility(TextUtils.isEmpty(labelText) ? View.INVISIBLE : View.VISIBLE);
        label.setText(labelText);
        alias.setTextColor(Color.parseColor(entity.isEnabled() ? "#202020" : "#42000000"));
        label.setTextColor(Color.parseColor(entity.isEnabled() ? "#FF4F5B" : "#42000000"));
        label.setBackgroundResource(entity.isEnabled() ? Res.drawable("thee_ope_account_shape_icon") : android.R.color.transparent);
        enterIcon.setImageResource(entity.isEnabled() ? Res.drawable("thee_ope_account_selector_ic_enter_game_enable") : Res.drawable("thee_ope_account_selector_ic_enter_game_disable"));
        // The pulse depends on the label text, not the flag: it plays only when the chosen label
        // equals the last-enter string. Otherwise any running pulse on the icon is cleared.
        if (labelText.equals(Res.getString(Res.string("thee_ope_account_selector_item_last_enter")))) {
            playPulse(enterIcon);
        } else {
            clearAnimation(enterIcon);
        }
        /* 控制默认选择按钮图标展示 */
        if (OperateProvider.getInstance().getConfig().accountSelector.showDefaultAccount) {
            defaultLayout.setVisibility(entity.isEnabled() ? View.VISIBLE : View.GONE);
            defaultIcon.setVisibility(entity.isEnabled() ? View.VISIBLE : View.GONE);
        } else {
            defaultLayout.setVisibility(View.GONE);
            defaultIcon.setVisibility(View.GONE);
        }
        defaultCheckBox.setChecked(entity.isDefault());
        int greyColor = Color.parseColor(entity.isEnabled() ? "#999999" : "#42000000");
        serveFirst.setTextColor(greyColor);
        serveSecond.setTextColor(greyColor);
        serveThird.setTextColor(greyColor);
        nickFirst.setTextColor(greyColor);
        nickSecond.setTextColor(greyColor);
        nickThird.setTextColor(greyColor);
        expandText.setTextColor(greyColor);
    }

    /**
     * Returns the six role views to wrap_content, undoing fixed widths from adjustWidths.
     */
    public final void resetWidths() {
        setViewWidth(serveFirst, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewWidth(nickFirst, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewWidth(serveSecond, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewWidth(nickSecond, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewWidth(serveThird, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewWidth(nickThird, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void setViewWidth(TextView view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /**
     * The click never toggles the checkbox directly. It sends the current state with the account
     * to updateDefaultAccount and flips the box only when the server answers code 0.
     */
    public final void bindDefaultClick(final LinearLayout container, final String plat, final AccountsModel.AccountEntity entity) {
        defaultLayout.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View view) {
                // Captured before the request so every outcome can flip or restore the original
                // state. After any outcome, the click is tracked with the box's resulting state.
                final boolean checked = defaultCheckBox.isChecked();
                LoginPresenter.getInstance().updateDefaultAccount(plat, entity.getAccount(), checked, result -> {
                    if (result.success()) {
                        final JSONObject json = result.data().json();
                        if (json.optInt("code") == 0) {
                            // Unchecks every row, this one included, then checks this row if it
                            // was unchecked, so at most one row shows as default. Example: A is
                            // checked and B is clicked, so A and B are cleared and then B is
                            // checked. Clicking B again clears all rows and leaves B unchecked.
                            // Each child must contain the checkbox id.
                            int childCount = container.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childAt = container.getChildAt(i);
                                CheckBox checkBox = childAt.findViewById(Res.id("thee_ope_account_selector_item_cb_default"));
                                checkBox.setChecked(false);
                            }
                            defaultCheckBox.setChecked(!checked);
                            ActivityExt.toast(!checked ? Res.string("thee_ope_account_selector_default_set_success") : Res.string("thee_ope_account_selector_default_cancel_success"));
                        } else {
                            // A nonzero code restores the box and shows the server's message.
                            defaultCheckBox.setChecked(checked);
                            ActivityExt.toast(json.optString("message"));
                        }
                    } else {
                        defaultCheckBox.setChecked(checked);
                        ActivityExt.toast(result.message());
                    }
                    /* 默认选择 埋点 */
                    Tracker.make("account_popup_click")
                            .put("element_name", Res.getString(defaultCheckBox.isChecked() ? Res.string("thee_ope_event_id_login_account_check_default") : Res.string("thee_ope_event_id_login_account_uncheck_default")))
                            .put("referrer", dialog.getReferrer())
                            .commit();
                });
            }
        });
    }

    /**
     * When the config hides roles, the method returns early, so the expand toggle never gets a
     * click listener.
     */
    public final void bindServes(final AccountsModel.AccountEntity entity) {
        if (!OperateProvider.getInstance().getConfig().accountSelector.showRoles) {
            serveLayout.setVisibility(View.GONE);
            return;
        }
        final List<AccountsModel.Role> roles = entity.getRoles();
        // Only indices 0 to 2 are written; the loop breaks at the fourth role.
        for (int i = 0; i < roles.size(); i++) {
            if (i == 0) {
                AccountsModel.Role role = roles.get(0);
                serveFirst.setText(Res.getString(Res.string("thee_ope_account_selector_item_serve_content"), role.getServe()));
                nickFirst.setText(Res.getString(Res.string("thee_ope_account_selector_item_nick_content"), role.getNick()));
            } else if (i == 1) {
                AccountsModel.Role role = roles.get(1);
                serveSecond.setText(Res.getString(Res.string("thee_ope_account_selector_item_serve_content"), role.getServe()));
                nickSecond.setText(Res.getString(Res.string("thee_ope_account_selector_item_nick_content"), role.getNick()));
            } else if (i == 2) {
                AccountsModel.Role role = roles.get(2);
                serveThird.setText(Res.getString(Res.string("thee_ope_account_selector_item_serve_content"), role.getServe()));
                nickThird.setText(Res.getString(Res.string("thee_ope_account_selector_item_nick_content"), role.getNick()));
            } else {
                break;
            }
        }
        // One role shows the block without a toggle; two or more add the expand control. Example:
        // with 5 roles, the collapsed row shows line one. Expanded, lines two and three plus the
        // "more" line appear.
        serveLayout.setVisibility(roles.size() > 0 ? View.VISIBLE : View.GONE);
        expandLayout.setVisibility(roles.size() > 1 ? View.VISIBLE : View.GONE);
        // The flag comes from the entity, so a row rebuilt for the same entity reopens in the same
        // state.
        if (entity.isExpanded()) {
            expandServes(roles);
        } else {
            collapseServes();
        }
        // The flag is flipped before redrawing, and the tracked event reads it afterwards, so the
        // event records the state after the click.
        expandLayout.setOnClickListener(v -> {
            if (entity.isExpanded()) {
                entity.setExpanded(false);
                collapseServes();
            } else {
                entity.setExpanded(true);
                expandServes(roles);
            }
            /* 展开 埋点 */
            Tracker.make("account_popup_click")
                    .put("element_name", Res.getString(entity.isExpanded() ? Res.string("thee_ope_event_id_login_account_expand") : Res.string("thee_ope_event_id_login_account_un_expand")))
                    .put("referrer", dialog.getReferrer())
                    .commit();
        });
    }

    /**
     * Runs after layout via post, because measured widths are zero before then; a zero width skips
     * the pass. Each of the six views is capped at half the block width minus a 12dp gap. Example:
     * a 600px block with 12dp = 36px gives (600 - 36) / 2 = 282px.
     */
    public final void adjustWidths(final boolean splitMax) {
        serveLayout.post(() -> {
            final int serverLayoutWidth = serveLayout.getMeasuredWidth();
            if (serverLayoutWidth <= 0) return;
            final int maxServeWidth = (serverLayoutWidth - Res.dip2px(12f)) / 2;
            serveFirst.setMaxWidth(maxServeWidth);
            nickFirst.setMaxWidth(maxServeWidth);
            serveSecond.setMaxWidth(maxServeWidth);
            nickSecond.setMaxWidth(maxServeWidth);
            serveThird.setMaxWidth(maxServeWidth);
            nickThird.setMaxWidth(maxServeWidth);

            // A row overflows when serve + two 12dp gaps + nick reaches the block width, using
            // widths from the last layout pass. Example: 300 + 36 + 36 + 240 = 612 >= 600
            // overflows.
            final boolean first = serveFirst.getMeasuredWidth() + Res.dip2px(12f) + Res.dip2px(12f) + nickFirst.getMeasuredWidth() >= serverLayoutWidth;
            final boolean second = serveSecond.getMeasuredWidth() + Res.dip2px(12f) + Res.dip2px(12f) + nickSecond.getMeasuredWidth() >= serverLayoutWidth;
            final boolean third = serveThird.getMeasuredWidth() + Res.dip2px(12f) + Res.dip2px(12f) + nickThird.getMeasuredWidth() >= serverLayoutWidth;
            // 任意一行的总占据空间超出布局宽度,最大宽度生效
            if (first || second || third) {
                setViewWidth(serveFirst, maxServeWidth);
                setViewWidth(nickFirst, maxServeWidth);
                setViewWidth(serveSecond, maxServeWidth);
                setViewWidth(nickSecond, maxServeWidth);
                setViewWidth(serveThird, maxServeWidth);
                setViewWidth(nickThird, maxServeWidth);
            } else {
                // Only the expanded call equalises widths: every serve and nick view takes the
                // widest of the three serve widths, so the nick column starts at one offset.
                // Example: serve widths 150, 210 and 180 set all six views to 210. Without
                // splitMax, widths are left as they are.
                if (splitMax) {
                    int w1 = serveFirst.getMeasuredWidth();
                    int w2 = serveSecond.getMeasuredWidth();
                    int w3 = serveThird.getMeasuredWidth();
                    int maxWidth = Math.max(Math.max(w1, w2), w3);
                    setViewWidth(serveFirst, maxWidth);
                    setViewWidth(nickFirst, maxWidth);
                    setViewWidth(serveSecond, maxWidth);
                    setViewWidth(nickSecond, maxWidth);
                    setViewWidth(serveThird, maxWidth);
                    setViewWidth(nickThird, maxWidth);
                }
            }
        });
    }


    /**
     * Line two is shown regardless of count, line three only with more than two roles, and the
     * "more" line only with more than three. The toggle that calls this is visible only with two
     * or more roles.
     */
    public final void expandServes(final List<AccountsModel.Role> roles) {
        expandText.setText(Res.string("thee_ope_account_selector_item_serve_collapse"));
        expandIcon.setImageResource(Res.drawable("thee_ope_accont_selector_item_ic_up"));
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(roles.size() > 2 ? View.VISIBLE : View.GONE);
        serveMore.setVisibility(roles.size() > 3 ? View.VISIBLE : View.GONE);
        // 展开后重新计算各行宽度
        adjustWidths(true);
    }

    /**
     * Hides everything past line one and restores wrap_content widths; unlike expandServes, it
     * queues no width pass.
     */
    public final void collapseServes() {
        expandText.setText(Res.string("thee_ope_account_selector_item_serve_expand"));
        expandIcon.setImageResource(Res.drawable("thee_ope_account_selector_item_ic_down"));
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        serveMore.setVisibility(View.GONE);
        resetWidths();
    }

    /**
     * Resource id, resolved in bindEntity, for the label of an enabled, last-entered account.
     */
    public abstract int enterLabelRes();

    /**
     * Loops a pulse: set1 scales 1 to 1.2 about the centre in 600ms, its end starts set2 with the
     * same scale, and set2's end waits 2600ms before restarting set1. One cycle is 600 + 600 +
     * 2600 = 3800ms. With no fill set, the icon snaps back to normal size after each scale.
     */
    public final void playPulse(final ImageView imageView) {
        final AnimationSet set1 = new AnimationSet(true);
        final AnimationSet set2 = new AnimationSet(true);
        Animation a1 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a1.setDuration(600);
        set1.addAnimation(a1);
        Animation a2 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a2.setDuration(600);
        set2.addAnimation(a2);

        a2.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.postDelayed(() -> imageView.startAnimation(set1), 2600);
            }
        });
        imageView.startAnimation(set1);
        a1.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(set2);
            }
        });
    }

    public final void clearAnimation(ImageView enterIcon) {
        enterIcon.clearAnimation();
    }

    /**
     * A no-op listener, so subclasses override only onAnimationEnd. The private constructor still
     * lets the anonymous subclasses in this file extend it.
     */
    public static class AnimationEndListener implements Animation.AnimationListener {

        private AnimationEndListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
