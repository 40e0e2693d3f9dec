package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;

/**
 * The SDK's settings and the signed-in user's state that the float-ball menu reads.
 */
public class AkSDKConfig {
    /** The SDK server's address (such as http://host:port); every request and H5 link is built on it. */
    public static String sServerUrl;
    /** The signed-in user's id and name, recorded by AkSDK's start. */
    public static String sNewUid;
    public static String sUserName;
    /** The role the game has entered, handed over through AkSDK. */
    public static AkRoleParam onEnterRoleInfo;
}
