package cc.sylerel.framework.floatballplugin.menu;

import android.content.Context;

import com.dkm.sdk.bean.DkmUserInfo;

import java.util.HashMap;

/**
 * Callbacks the float-ball menu raises for account actions, H5 page links and event tracking;
 * MenuManager supplies the implementation, forwarding each call to Module or DkmCommonModel.
 */
public interface IMenuEventCallback {
    /**
     * 用户行为统计
     * @param event 事件名称
     * @param maps 事件参数
     */
    void upEvent(String event, HashMap<String, Object> maps);

    /**
     * 获取游戏主页H5链接
     *
     * @param user nickname, id, token 基本都需要传
     */
    String onGameRootWeb(DkmUserInfo user);

    /**
     * 获取我的邮件H5链接
     *
     * @param user nickname, id, token 基本都需要传
     */
    String onMyEmail(DkmUserInfo user);

    /**
     * 获取礼包中心H5地址
     */
    String onGameGift(DkmUserInfo user);

    /**
     * 发送验证码
     *
     * @param user     nickname, id, token 基本都需要传
     * @param mobile   手机号
     * @param codeType 验证码类型
     */
    void setIdentifyingCode(DkmUserInfo user, String mobile, String codeType);

    /**
     * 登出
     */
    void onLogout();

    /**
     * 修改密码
     *
     * @param user     nickname, id, token 基本都需要传
     * @param old      旧密码
     * @param password 新密码
     */
    void onModifyPasswordByOld(DkmUserInfo user, String old, String password);

    /**
     * @param user     nickname, id, token 基本都需要传
     * @param mobile   手机号
     * @param code     验证码
     * @param password 新密码
     */
    void onModifyPasswordByMob(DkmUserInfo user, String mobile, String code, String password);

    /**
     * 绑定手机号
     *
     * @param user     nickname, id, token 基本都需要传
     * @param code     验证码
     * @param mobile   手机号
     * @param password 密码
     */
    void onBindPhone(DkmUserInfo user, String code, String mobile, String password);

    /**
     * 实名认证
     *
     * @param user nickname, id, token 基本都需要传
     * @param name 真实姓名
     * @param code 真实身份证号码
     */
    void onCertification(DkmUserInfo user, String name, String code);

    /**
     * 游戏在线咨询地址
     *
     * @param user nickname, id, token 基本都需要传
     */
    String getServerOnlineAskH5Url(DkmUserInfo user);

    /**
     * 游戏功略地址
     *
     * @param user nickname, id, token 基本都需要传
     */
    String getServerPrefectureH5Url(DkmUserInfo user);

    /**
     * 客服电话
     *
     * @param user nickname, id, token 基本都需要传
     */
    void callServerPhone(Context context, DkmUserInfo user);
}
