package com.dkm.sdk.bean;

import org.json.JSONObject;

/**
 * Stand-in for the DKM SDK's signed-in user (outside code that can't be had): the members that
 * this SDK calls, read from the sign-in answer of the server stand-in.
 */
public class DkmUserInfo {
    private final String uid;
    private final String token;
    private String userName;
    /** 2 phone account, 5 visitor, else a plain account. */
    private int userType;
    /** 1 when a phone is bound. */
    private int bindPhone;
    /** 1 when the real name is verified. */
    private int idCheck;

    public DkmUserInfo(JSONObject user) {
        uid = user.optString("uid");
        token = user.optString("token");
        userName = user.optString("user_name");
        userType = user.optInt("user_type");
        bindPhone = user.optInt("bind_phone");
        idCheck = user.optInt("id_check");
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getIdCheck() {
        return idCheck;
    }

    public void setIdCheck(int idCheck) {
        this.idCheck = idCheck;
    }
}
