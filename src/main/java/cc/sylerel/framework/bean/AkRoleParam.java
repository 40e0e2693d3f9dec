/*
 * Holds one role's id, name, server id and server name as plain strings. The game sets them, AkSDK
 * stores the object in AkSDKConfig, and dkmHttp.SdkOnlineEventLog reads them.
 */
package cc.sylerel.framework.bean;

/**
 * The role the game has entered, as the red-dot request sends it.
 */
public class AkRoleParam {
    /**
     * A field left unset stays null, and encodeParams then sends it as an empty value.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
