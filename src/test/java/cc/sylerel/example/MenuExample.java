package cc.sylerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.menu.MenuBackgroundCls;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.model.DkmUserModel;
import com.dkm.sdk.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, the game's part and no more: the server stand-in, a plain Activity as the
 * game, the DKM sign-in, the SDK's start, a tap on the float ball, then what the menu shows.
 * Its name keeps it out of the test command; run it with -Dtest=MenuExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuExample {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer("stubs/accounts.tsv", 0);
        AkSDKConfig.sServerUrl = server.getUrl();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DkmUserModel.login(server, "player01", "secret01");

        AkRoleParam role = new AkRoleParam();
        role.setRoleId("7001");
        role.setRoleName("剑客");
        role.setServerId("1");
        role.setServerName("一区");
        AkSDK.getInstance().onEnterRoleInfo(role);
        AkSDK.getInstance().onLoginSuccess(game);

        FloatBallManager.getCurrentFloatBall().performClick();
        // The red dots come with the server's answer, on the main looper.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("AkSDK_FloatBall").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View menu = MenuBackgroundCls.getInstance().getBackground();
        System.out.println("== " + text(menu, "tv_menu_text") + " (" + server.getUrl() + ")");
        System.out.println(text(menu, "tv_username"));
        for (String slot : new String[]{"ll_menu_user_one", "ll_menu_user_two", "ll_menu_user_three",
                "ll_menu_user_four", "ll_menu_user_five"}) {
            ViewGroup group = (ViewGroup) menu.findViewById(ResourcesUtil.getViewID(game, slot));
            if (group.getChildCount() > 0) {
                ViewGroup item = (ViewGroup) group.getChildAt(0);
                boolean dot = item.getChildAt(1).getVisibility() == View.VISIBLE;
                System.out.println("  - " + ((TextView) item.getChildAt(0)).getText() + (dot ? "  (red dot)" : ""));
            }
        }
        System.out.println("gift tab red dot: " + (menu.findViewById(ResourcesUtil.getViewID(game, "iv_dot_gift")).getVisibility() == View.VISIBLE));
        server.stop();
    }

    private static String text(View menu, String id) {
        return ((TextView) menu.findViewById(ResourcesUtil.getViewID(menu.getContext(), id))).getText().toString();
    }
}
