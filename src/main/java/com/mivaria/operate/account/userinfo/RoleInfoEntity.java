/*
 * Holds the current account's role with plain getters and setters. Every field is a String, the
 * level included, and is null until set.
 */
package com.mivaria.operate.account.userinfo;

/**
 * The game role of the current account, saved per account by UserProvider.
 */
public class RoleInfoEntity {

    public String roleId;
    public String serverId;
    public String roleName;
    public String serverName;
    public String roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
