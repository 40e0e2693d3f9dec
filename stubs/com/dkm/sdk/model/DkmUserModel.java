package com.dkm.sdk.model;

import com.dkm.sdk.bean.DkmUserInfo;
import com.dkm.sdk.server.AccountServer;

import org.json.JSONObject;

/**
 * Stand-in for the DKM SDK's sign-in service (outside code that can't be had): signs a seeded
 * account of the server stand-in in by name and password, holds that user, and signs out.
 */
public class DkmUserModel {
    private static DkmUserInfo sLoginUser;

    public static boolean login(AccountServer server, String name, String password) {
        JSONObject user = server.login(name, password);
        sLoginUser = user == null ? null : new DkmUserInfo(user);
        return sLoginUser != null;
    }

    public static DkmUserInfo getLoginUserInfo() {
        return sLoginUser;
    }

    public static void logout() {
        sLoginUser = null;
    }
}
