/*
 * Holds the parsed account list for the selector. The response parser turns each object in the
 * list array into an AccountEntity with its roles. The list itself answers which account is the
 * default and which was used last. Entities carry server fields as final values plus three mutable
 * UI flags set after parsing: expanded, last-entered and new.
 */
package com.mivaria.operate.account.accountslector;

import com.mivaria.operate.account.userinfo.UserInfoEntity;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsModel extends ArrayList<AccountsModel.AccountEntity> implements ResponseModel {

    @Override
    public boolean isSuccess(int resultCode, JSONObject jsonObject) {
        // The outcome depends on the JSON body checked by JSONLint against its code and result
        // fields.
        return new JSONLint().same(0, "code").notEmpty("result").on(jsonObject);
    }

    @Override
    public void parse(JSONObject data) {
        // A missing or empty list adds nothing, and non-object entries are skipped; parsed
        // entities are appended after any already held.
        final JSONArray list = data.optJSONArray("list");
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                final JSONObject accountJson = list.optJSONObject(i);
                if (accountJson != null) {
                    add(new AccountEntity(accountJson));
                }
            }
        }
    }

    /**
     * 是否包含默认账号信息
     */
    public AccountEntity containDefaultAccountEntity() {
        // Returns the first default entity in list order, or null if none is flagged.
        for (AccountEntity entity : this) {
            if (entity.isDefault()) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 查找上次登录账号数据
     */
    public AccountEntity findLastLoginEntity() {
        //校验当前登录账号
        if (TheeOperate.isLogin()) {
            final UserInfoEntity entity = OperateProvider.getInstance().getUserManager().getUserInfo();
            for (AccountEntity e : this) {
                if (entity.getAccount().equals(e.getAccount())) {
                    return e;
                }
            }
        }
        AccountEntity lastLoginAccount = null;
        // Starting at Long.MIN_VALUE means any entity beats it, so a non-empty list never returns
        // null here. Strict > keeps the earlier of equal timestamps. Example: timestamps 100, 300,
        // 300 select the second entry.
        long last = Long.MIN_VALUE;
        for (AccountEntity entity : this) {
            if (entity.getLastLoginAt() > last) {
                last = entity.getLastLoginAt();
                lastLoginAccount = entity;
            }
        }
        return lastLoginAccount;
    }


    /**
     * Server fields are set once in the constructor; only the expanded, last-entered and new flags
     * change afterwards.
     */
    public static class AccountEntity {
        public final String account;
        public final String alias;
        public final String label;
        public final boolean enabled;
        public final long createAt;
        public final long lastLoginAt;
        public final boolean registered;
        public final boolean defaultAccount;
        public final boolean statusAbnormal;
        public final List<Role> roles = new ArrayList<>();
        /**
         * 是否扩展中
         */
        public boolean expanded;
        /**
         * 是否标记最后一次进入游戏的账号
         */
        public boolean lastEnter;
        /**
         * 是否为新账号
         */
        public boolean newAccount;

        /**
         * Missing keys fall back to empty strings and zero, so absent flags read as false. The
         * exception is statusAbnormal, which is true unless status is exactly 1.
         */
        public AccountEntity(JSONObject data) {
            this.account = data.optString("account");
            this.alias = data.optString("alias");
            this.label = data.optString("label");
            this.enabled = data.optInt("enable") == 1;
            this.createAt = data.optLong("create_at");
            this.lastLoginAt = data.optLong("last_login_at");
            this.registered = data.optInt("register") == 1;
            this.defaultAccount = data.optInt("default") == 1;
            this.statusAbnormal = data.optInt("status") != 1;
            // Non-object role entries are skipped. Roles keep the array's order, which decides
            // which three fill the display lines.
            final JSONArray array = data.optJSONArray("roles");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject roleJson = array.optJSONObject(i);
                    if (roleJson != null) {
                        final Role role = new Role();
                        role.parse(roleJson);
                        roles.add(role);
                    }
                }
            }
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setLastEnter(boolean lastEnter) {
            this.lastEnter = lastEnter;
        }

        public void setNew(boolean isNew) {
            this.newAccount = isNew;
        }

        public String getAccount() {
            return account;
        }

        public String getAlias() {
            return alias;
        }

        public String getLabel() {
            return label;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getCreateAt() {
            return createAt;
        }

        public long getLastLoginAt() {
            return lastLoginAt;
        }

        public boolean isRegistered() {
            return registered;
        }

        public boolean isDefault() {
            return defaultAccount;
        }

        public boolean isStatusAbnormal() {
            return statusAbnormal;
        }

        public List<Role> getRoles() {
            return roles;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public boolean isLastEnter() {
            return lastEnter;
        }

        public boolean isNew() {
            return newAccount;
        }
    }

    public static class Role {
        public String nick;
        public String serve;

        /**
         * Missing keys give empty strings, which the row puts into its server and nickname format
         * strings.
         */
        public void parse(JSONObject data) {
            this.nick = data.optString("nick");
            this.serve = data.optString("serve");
        }

        public String getServe() {
            return serve;
        }

        public String getNick() {
            return nick;
        }
    }
}
