package cc.sylerel.openapi;

import android.app.Activity;
import android.content.Intent;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.menu.MenuBackgroundCls;
import cc.sylerel.framework.floatballplugin.menu.MenuManager;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.utils.x;

import com.dkm.sdk.bean.DkmUserInfo;
import com.dkm.sdk.model.DkmUserModel;

/**
 * The SDK's entry for the game. After the DKM sign-in, the game calls onLoginSuccess with its
 * Activity; that prepares the user-center menu and shows the float ball that opens it.
 */
public class AkSDK {
    private static final AkSDK sInstance = new AkSDK();
    private Activity mActivity;

    public static AkSDK getInstance() {
        return sInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onLoginSuccess(Activity activity) {
        mActivity = activity;
        x.setApp(activity.getApplication());
        DkmUserInfo user = DkmUserModel.getLoginUserInfo();
        AkSDKConfig.sNewUid = user.getUid();
        AkSDKConfig.sUserName = user.getUserName();
        MenuManager.init(activity);
        MenuManager.prepare();
        FloatBallManager.show(activity);
    }

    /**
     * The game hands over the role it has entered; the menu's red-dot request sends it.
     */
    public void onEnterRoleInfo(AkRoleParam role) {
        AkSDKConfig.onEnterRoleInfo = role;
    }

    /**
     * The game's Activity hands its onActivityResult over, so that a file picked for a menu page
     * reaches the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MenuBackgroundCls.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
