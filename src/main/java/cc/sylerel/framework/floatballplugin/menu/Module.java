/*
 * Sends the user center's account requests to the SDK server through dkmHttp.post and builds the
 * H5 page links. The requests are verification codes, phone binding, two ways of changing a
 * password, real-name checks and the service number. Every request starts from userParams, which
 * puts a DkmUserInfo's uid, user_name and token in a fixed order, then adds its own fields. Each
 * answer comes back through a Result, which folds dkmHttp's four callbacks into one done call on
 * the main thread that forwards to the current MenuBackgroundCls. Of all the answers, only a
 * successful phone binding writes back to the signed-in user and AkSDKConfig.sUserName.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.dkmHttp;

import com.dkm.sdk.bean.DkmUserInfo;
import com.dkm.sdk.model.DkmUserModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The menu's account actions and H5 links, against the SDK's server. Each request hands its result
 * to the MenuBackgroundCls method that waits for it, and keeps the signed-in user in step.
 */
class Module {

    static void getVerCode(String mobile, final String codeType) {
        // Takes uid, name and token from whoever is signed in now rather than from a passed user,
        // so someone must be signed in when this is called.
        Map<String, String> params = userParams(DkmUserModel.getLoginUserInfo());
        params.put("mobile", mobile);
        params.put("type", codeType);
        dkmHttp.post("/sms/send", params, new Result() {
            @Override
            void done(boolean ok, JSONObject data, String message) {
                if (ok) {
                    menu().getVerificationCodeSuccess(codeType);
                } else {
                    menu().getVerificationFail(message);
                }
            }
        });
    }

    /**
     * A visitor (who 0) also sets its password and becomes a phone account named by the phone.
     */
    static void BindPhone(DkmUserInfo user, String code, final String mobile, String password) {
        // Taken before the request: a successful bind may change the user type, yet the menu is
        // told the type the user had when binding began. Type 5 gives 0, any other type gives 1.
        final int who = user.getUserType() == 5 ? 0 : 1;
        Map<String, String> params = userParams(user);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        dkmHttp.post("/user/bind_phone", params, new Result() {
            @Override
            void done(boolean ok, JSONObject data, String message) {
                if (ok) {
                    DkmUserInfo login = DkmUserModel.getLoginUserInfo();
                    login.setBindPhone(1);
                    // A missing field keeps the current type or name, so an answer with empty data
                    // still marks the phone bound and changes nothing else.
                    login.setUserType(data.optInt("user_type", login.getUserType()));
                    login.setUserName(data.optString("user_name", login.getUserName()));
                    // Mirrored into AkSDKConfig so that readers of sUserName see the name the
                    // server gave, such as the phone number after a visitor binds.
                    AkSDKConfig.sUserName = login.getUserName();
                }
                // Called on failure too; in that case the user is left as it was.
                menu().bindPhone(ok, mobile, who);
            }
        });
    }

    static void changePasswordByOld(DkmUserInfo user, String old, String password) {
        Map<String, String> params = userParams(user);
        params.put("old_password", old);
        params.put("password", password);
        // Both password paths share PasswordResult, so the menu learns only success or failure and
        // never the server's message.
        dkmHttp.post("/user/edit_pwd", params, new PasswordResult());
    }

    static void changePasswordByPhone(DkmUserInfo user, String mobile, String code, String password) {
        Map<String, String> params = userParams(user);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        dkmHttp.post("/user/edit_pwd_phone", params, new PasswordResult());
    }

    static void setRealNameAuthentication(DkmUserInfo user, String name, String code) {
        Map<String, String> params = userParams(user);
        params.put("real_name", name);
        params.put("id_card", code);
        dkmHttp.post("/user/real_name", params, new Result() {
            @Override
            void done(boolean ok, JSONObject data, String message) {
                menu().onCertificationResult(ok);
            }
        });
    }

    static void logout() {
        DkmUserModel.logout();
        MenuManager.logout();
    }

    static String getMyEmailH5Url(DkmUserInfo user) {
        return h5Url("email", user);
    }

    static String getRootWebH5Url(DkmUserInfo user) {
        return h5Url("home", user);
    }

    static String getGiftH5Url(DkmUserInfo user) {
        return h5Url("gift", user);
    }

    static String getServerOnlineAskH5Url(DkmUserInfo user) {
        return h5Url("ask", user);
    }

    static String getServerPrefectureH5Url(DkmUserInfo user) {
        return h5Url("prefecture", user);
    }

    /**
     * Asks the server for the service number and dials it.
     */
    static void callServerPhone(final Context context, DkmUserInfo user) {
        dkmHttp.post("/service/phone", userParams(user), new Result() {
            @Override
            void done(boolean ok, JSONObject data, String message) {
                if (ok) {
                    // A missing phone field gives an empty string, which dials "tel:" alone. An
                    // answer with phone 4000001234 opens the dialer on tel:4000001234.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.optString("phone"))));
                } else {
                    // The text is the server's msg, which is empty when absent, or dkmHttp's
                    // network-failure text.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static String h5Url(String page, DkmUserInfo user) {
        // The query lists uid, user_name and token in that order. For uid 10001 and user player01
        // on the gift page, this gives sServerUrl +
        // "/h5/gift?uid=10001&user_name=player01&token=…".
        return AkSDKConfig.sServerUrl + "/h5/" + page + "?" + dkmHttp.encodeParams(userParams(user));
    }

    private static Map<String, String> userParams(DkmUserInfo user) {
        // LinkedHashMap keeps insertion order, which fixes the order of the fields in both the
        // form bodies and the H5 query strings.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", user.getUid());
        params.put("user_name", user.getUserName());
        params.put("token", user.getToken());
        return params;
    }

    private static MenuBackgroundCls menu() {
        // Looked up when each answer arrives, not when the request starts, so the answer reaches
        // whichever instance is current at that moment.
        return MenuBackgroundCls.getInstance();
    }

    /**
     * Folds the four answers into one: accepted or not, the data, and the text to show.
     */
    private abstract static class Result implements dkmHttp.HttpCallback {
        abstract void done(boolean ok, JSONObject data, String message);

        @Override
        public void onMessage(String message) {
            // A request that failed by itself has no data, so done gets null. Each done in this
            // class reads data only when ok is true.
            done(false, null, message);
        }

        @Override
        public void onSuccess(JSONObject data) {
            done(true, data, null);
        }

        @Override
        public void onFail(JSONObject data) {
            // On a refused answer, data is the whole reply and the text is its msg field, or empty
            // if that field is absent.
            done(false, data, data.optString("msg"));
        }

        @Override
        public void onComplete() {
        }
    }

    private static class PasswordResult extends Result {
        @Override
        void done(boolean ok, JSONObject data, String message) {
            menu().onModifyPasswordResult(ok);
        }
    }
}
