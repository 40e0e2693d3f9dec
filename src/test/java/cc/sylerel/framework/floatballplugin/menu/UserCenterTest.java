/*
 * Drives the user center end to end under Robolectric. Each test starts an account server, points
 * AkSDKConfig.sServerUrl at it, signs in through DkmUserModel, starts AkSDK and taps the float
 * ball. It then clicks menu views by id and checks texts, visibility, toasts, started intents and
 * what the server stored. Server answers arrive on the main looper from background threads, so
 * await keeps idling that looper until a condition holds, while click and tapBall idle it once for
 * work posted at once. Event names are read from the log.
 */
package cc.sylerel.framework.floatballplugin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.R;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBall;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.model.DkmUserModel;
import com.dkm.sdk.server.AccountServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user center as a game runs it: the server stand-in, a signed-in account, AkSDK's start, then
 * taps on the float ball and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private AccountServer server;
    private Activity game;

    /**
     * The fresh menu instance must be in place before open() calls onLoginSuccess. Each test gets
     * its own server, so sServerUrl is set again to that server's URL.
     */
    @Before
    public void setUp() throws Exception {
        // The menu is built once per process; each test starts from a new one, as a new game would.
        Field instance = MenuBackgroundCls.class.getDeclaredField("instance");
        Constructor<MenuBackgroundCls> constructor = MenuBackgroundCls.class.getDeclaredConstructor();
        instance.setAccessible(true);
        constructor.setAccessible(true);
        // setAccessible lets the test reach the field and constructor whatever their access. The
        // null target marks the field as static.
        instance.set(null, constructor.newInstance());
        server = new AccountServer("stubs/accounts.tsv", 0);
        AkSDKConfig.sServerUrl = server.getUrl();
        // A plain Activity plays the game. setup runs its lifecycle far enough that the ball and
        // menu can attach to its window.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappingTheBallOpensTheUserCenter() throws Exception {
        open("player01", "secret01");
        // The tap hides the ball and attaches the menu. The slots then hold the logout, real-name,
        // mail, bind and password items in that order.
        assertFalse(ball().isVisible());
        assertTrue(menu().isAttachedToWindow());
        assertEquals("账户中心", text(R.id.tv_menu_text));
        assertEquals("账号：player01", text(R.id.tv_username));
        assertIcon(R.drawable.icon_account);
        assertItems(R.id.rl_menu_user_logout, R.id.rl_menu_user_real, R.id.rl_menu_user_email,
                R.id.rl_menu_user_bind, R.id.rl_menu_user_pswmodify);
        // The opening is recorded under the DkmCommonModel log tag, which events() reads.
        assertTrue(events().contains("open_usercenter_success"));
    }

    @Test
    public void theDimAreaBackAndATouchOutsideCloseIt() throws Exception {
        open("player01", "secret01");
        click(R.id.vi);
        assertClosed();

        tapBall();
        ViewGroup container = (ViewGroup) menu().getParent();
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back acts on key up: after the down event alone, the menu stays attached.
        assertTrue(menu().isAttachedToWindow());
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertClosed();

        tapBall();
        // A down event at (-10, -10) lies outside every child of the container, and it closes the
        // menu too.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, -10, 0));
        assertClosed();
    }

    @Test
    public void theGiftSiteAndServiceTabsShowTheirPages() throws Exception {
        open("player01", "secret01");
        click(R.id.rb_menu_gift);
        assertEquals("礼包中心", text(R.id.tv_menu_text));
        // Each web tab loads its H5 page into the shared web layout. assertPage checks both that
        // layout and the exact URL.
        assertPage("gift");
        click(R.id.rb_menu_rootWeb);
        assertEquals("游戏官网", text(R.id.tv_menu_text));
        assertPage("home");
        click(R.id.rb_menu_server);
        assertEquals("客服中心", text(R.id.tv_menu_text));
        // The service tab is native: its own layout shows and the web layout turns INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, find(R.id.layout_menu_server).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.layout_menu_web).getVisibility());
        assertTrue(events().containsAll(Arrays.asList("open_gift_pwd_success", "open_gamesite_success", "open_kf_success")));
    }

    @Test
    public void logoutSignsOutClearsTheDotsAndCloses() throws Exception {
        open("player01", "secret01");
        // Waits for the dots first, so that the checks below show logout cleared dots that were
        // lit, not dots that were never shown.
        awaitDots();
        click(R.id.rl_menu_user_logout);
        assertNull(DkmUserModel.getLoginUserInfo());
        for (int dot : new int[]{R.id.iv_dot_user, R.id.iv_dot_gift, R.id.iv_menu_user_dot_email}) {
            assertEquals(View.INVISIBLE, find(dot).getVisibility());
        }
        // Child 1 of the ball is its tips image. Logout hides it with GONE, while the menu's dots
        // use INVISIBLE.
        assertEquals(View.GONE, ball().getChildAt(1).getVisibility());
        assertTrue(events().contains("logout_success"));
        assertClosed();

        // Signing in again starts the plug-in again: one ball, and the menu opens for the new user.
        FloatBall earlier = ball();
        // A second sign-in shows a new ball; the earlier ball has been taken out of its parent,
        // and the visitor's icon shows.
        open("visitor02", "guest002");
        assertNull(earlier.getParent());
        assertTrue(menu().isAttachedToWindow());
        assertIcon(R.drawable.icon_visitor);
    }

    @Test
    public void realNameIsCheckedByTheServerAndKept() throws Exception {
        open("player01", "secret01");
        click(R.id.rl_menu_user_real);
        assertEquals("实名认证", text(R.id.tv_menu_text));
        assertEquals(View.VISIBLE, find(R.id.layout_menu_user_real).getVisibility());
        click(R.id.tv_menu_user_real_affirm);
        // With both fields empty, the toast is already there after the click, so it is read
        // without await.
        assertEquals("请输入完整的实名认证信息", ShadowToast.getTextOfLatestToast());

        type(R.id.et_menu_user_real_name, "张三");
        // This ID number is refused; the one typed below, which differs only in its last
        // character, is accepted.
        type(R.id.et_menu_user_real_code, "110105194912310021");
        click(R.id.tv_menu_user_real_affirm);
        awaitToast("身份证输入有误");

        type(R.id.et_menu_user_real_code, "11010519491231002X");
        click(R.id.tv_menu_user_real_affirm);
        awaitToast("实名认证成功");
        // After success, the real-name item leaves the slots and the items after it move up.
        assertItems(R.id.rl_menu_user_logout, R.id.rl_menu_user_email, R.id.rl_menu_user_bind, R.id.rl_menu_user_pswmodify);
        // The server keeps the result: a new login answer carries id_check 1.
        assertEquals(1, server.login("player01", "secret01").optInt("id_check"));
    }

    @Test
    public void myMailOpensItsPageAndClearsItsDot() throws Exception {
        open("player01", "secret01");
        awaitDots();
        click(R.id.rl_menu_user_email);
        assertEquals("我的邮件", text(R.id.tv_menu_text));
        assertPage("email");
        assertEquals(View.INVISIBLE, find(R.id.iv_menu_user_dot_email).getVisibility());
        assertTrue(events().containsAll(Arrays.asList("open_msg_success", "msg_red_point_click")));
    }

    @Test
    public void aVisitorBindsAPhoneAndBecomesAPhoneAccount() throws Exception {
        open("visitor02", "guest002");
        assertIcon(R.drawable.icon_visitor);
        // A visitor gets the visitor icon and no password item, and its bind form shows the
        // new-password field.
        assertItems(R.id.rl_menu_user_logout, R.id.rl_menu_user_real, R.id.rl_menu_user_email, R.id.rl_menu_user_bind);
        click(R.id.rl_menu_user_bind);
        assertEquals(View.VISIBLE, find(R.id.et_menu_user_bind_newpsw).getVisibility());

        type(R.id.et_menu_user_bind_phonenumber, "1380000222");
        click(R.id.tv_menu_user_bind_code);
        // A ten-digit number is refused before any code is requested.
        assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());

        type(R.id.et_menu_user_bind_phonenumber, "13800002222");
        click(R.id.tv_menu_user_bind_code);
        awaitToast("已发送验证码");
        // After one more idle, the code button shows a seconds count in place of its label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59秒", text(R.id.tv_menu_user_bind_code));

        // lastCode reads the code the server issued for this phone; appending a digit makes it
        // wrong.
        String code = server.lastCode("13800002222");
        type(R.id.et_menu_user_bind_code, code + "1");
        type(R.id.et_menu_user_bind_newpsw, "newpass1");
        click(R.id.tv_menu_user_bind_affirm);
        awaitToast("验证码不正确或绑定失败！");

        type(R.id.et_menu_user_bind_code, code);
        click(R.id.tv_menu_user_bind_affirm);
        awaitToast("绑定成功！");
        // The bind turned the visitor into a phone account named by its phone, and the menu
        // closed.
        assertIcon(R.drawable.icon_phone);
        assertEquals("账号：13800002222", text(R.id.tv_username));
        assertTrue(find(R.id.et_menu_user_pswmodify_phone_phonenumber).isEnabled());
        assertClosed();

        tapBall();
        // Reopened, the menu no longer offers the bind item and offers the password item instead.
        assertItems(R.id.rl_menu_user_logout, R.id.rl_menu_user_real, R.id.rl_menu_user_email, R.id.rl_menu_user_pswmodify);
        // The password typed while binding now signs the phone account in.
        assertNotNull(server.login("13800002222", "newpass1"));
    }

    @Test
    public void passwordByOldChecksItsInputAndTheOldPassword() throws Exception {
        open("player01", "secret01");
        click(R.id.rl_menu_user_pswmodify);
        assertEquals("密码修改", text(R.id.tv_menu_text));
        click(R.id.rb_menu_user_pswmodify_phone);
        // Without a bound phone, the phone path is refused with an immediate toast, and the test
        // goes back to the old-password tab.
        assertEquals("请先绑定手机号码！", ShadowToast.getTextOfLatestToast());
        click(R.id.rb_menu_user_pswmodify_psw);

        click(R.id.tv_menu_user_pswmodify_psw_affirm);
        assertEquals("请输入完整的密码信息", ShadowToast.getTextOfLatestToast());
        changeByOld("secret01", "abcdef1", "abcdef2");
        // A confirmation that does not match and a three-character password are each refused at
        // once. The wrong old password below needs the server, so its toast is awaited.
        assertEquals("两次密码输入不相同", ShadowToast.getTextOfLatestToast());
        changeByOld("secret01", "abc", "abc");
        assertEquals("新密码的长度不能少于6位", ShadowToast.getTextOfLatestToast());
        changeByOld("secret02", "newpass1", "newpass1");
        awaitToast("修改密码失败");

        changeByOld("secret01", "newpass1", "newpass1");
        awaitToast("修改密码成功");
        assertClosed();
        // login answers null once the password no longer matches.
        assertNull(server.login("player01", "secret01"));
        assertNotNull(server.login("player01", "newpass1"));
    }

    @Test
    public void aBoundAccountChangesItsPasswordByPhone() throws Exception {
        open("13900001111", "phone003");
        assertIcon(R.drawable.icon_phone);
        // This account is named by its phone number, and its slots hold only logout, mail and
        // password.
        assertItems(R.id.rl_menu_user_logout, R.id.rl_menu_user_email, R.id.rl_menu_user_pswmodify);
        click(R.id.rl_menu_user_pswmodify);
        click(R.id.rb_menu_user_pswmodify_phone);
        assertEquals(View.VISIBLE, find(R.id.layout_menu_user_pswmodify_phone).getVisibility());

        type(R.id.et_menu_user_pswmodify_phone_phonenumber, "13900001111");
        click(R.id.tv_menu_user_pswmodify_phone_code);
        awaitToast("已发送验证码");
        type(R.id.et_menu_user_pswmodify_phone_code, server.lastCode("13900001111"));
        type(R.id.et_menu_user_pswmodify_phone_newpassword, "phone999");
        click(R.id.tv_menu_user_pswmodify_phone_affirm);
        awaitToast("修改密码成功");
        assertNotNull(server.login("13900001111", "phone999"));
    }

    @Test
    public void theServiceItemsOpenPagesAndDial() throws Exception {
        open("player01", "secret01");
        click(R.id.rb_menu_server);
        click(R.id.rl_menu_server_ask);
        assertPage("ask");
        click(R.id.iv_menu_back);
        assertEquals(View.VISIBLE, find(R.id.layout_menu_server).getVisibility());
        click(R.id.rl_menu_server_prefecture);
        assertPage("prefecture");
        click(R.id.iv_menu_back);
        click(R.id.rl_menu_server_callphone);
        // getNextStartedActivity gives null until the answer starts the dial intent; await idles
        // until it does not.
        Intent dial = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the server's service-phone answer.
        assertEquals("tel:4000001234", dial.getDataString());
        assertTrue(events().containsAll(Arrays.asList("open_kfonline_success", "open_kfzq_success")));
    }

    @Test
    public void redDotsFollowTheServerAndClearWhenOpened() throws Exception {
        open("player01", "secret01");
        awaitDots();
        for (int dot : new int[]{R.id.iv_dot_user, R.id.iv_dot_gift, R.id.iv_menu_user_dot_email}) {
            assertEquals(View.VISIBLE, find(dot).getVisibility());
        }
        // A lit item dot lights the ball's tips as well.
        assertEquals(View.VISIBLE, ball().getChildAt(1).getVisibility());
        assertTrue(events().containsAll(Arrays.asList("msg_red_point_show", "gift_red_point_show", "float_red_point_click")));

        click(R.id.rl_menu_user_email);
        assertEquals(View.INVISIBLE, find(R.id.iv_dot_user).getVisibility());
        // Opening mail clears the user tab's dot, but the ball's tips stay while the gift dot is
        // lit. Opening the gift tab then clears them.
        assertEquals(View.VISIBLE, ball().getChildAt(1).getVisibility());
        click(R.id.rb_menu_gift);
        assertEquals(View.INVISIBLE, find(R.id.iv_dot_gift).getVisibility());
        assertEquals(View.GONE, ball().getChildAt(1).getVisibility());

        // showDot finds the item by its label. This label lights the prefecture item and the
        // service tab's dot.
        MenuManager.showDot(true, "客服专区");
        assertEquals(View.VISIBLE, find(R.id.iv_menu_server_dot_prefecture).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.iv_dot_server).getVisibility());
    }

    @Test
    public void theWebViewBridgeLinksAndFileInput() throws Exception {
        open("player01", "secret01");
        click(R.id.rb_menu_gift);
        WebView web = webView();
        // The page reaches the bridge under the name webplugin; the test calls its methods
        // directly.
        MenuBackgroundCls.webplugin bridge = (MenuBackgroundCls.webplugin) shadowOf(web).getJavascriptInterface("webplugin");
        bridge.refresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Set so that the web view reports a page to go back to when back is called.
        shadowOf(web).setCanGoBack(true);
        bridge.back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        bridge.copy("GIFT-2026");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String apk = server.getUrl() + "/game.apk";
        // Both a tel: link and an .apk link are taken from the web view and sent out as
        // ACTION_VIEW intents carrying the same data.
        for (String link : new String[]{"tel:4000001234", apk}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        // A page on the server loads in the web view itself, so the client answers false.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/h5/gift"));

        // A picked file reaches the page; the older platforms' chooser opens the same way and a cancel answers it.
        List<String> picked = new ArrayList<String>();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The newer chooser call answers true and starts an ACTION_CHOOSER. The picked Uri then
        // comes back through AkSDK.onActivityResult as a one-element array.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked.add(Arrays.toString(uris)), null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        AkSDK.getInstance().onActivityResult(MenuBackgroundCls.INPUT_FILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(photo));
        ((MenuBackgroundCls.MyWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(uri -> picked.add(String.valueOf(uri)), "image/*");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        // A cancel with no data hands the older callback null.
        AkSDK.getInstance().onActivityResult(MenuBackgroundCls.INPUT_FILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // The recorder saw the array's text first, then the string "null".
        assertEquals(Arrays.asList("[" + photo + "]", "null"), picked);
    }

    @Test
    public void theOlderPopupPathShowsTheSameMenu() throws Exception {
        open("player01", "secret01");
        // Closes the menu, then hides the ball by hand so the popup path starts from the same
        // state a tap leaves.
        click(R.id.vi);
        ball().setVis(View.GONE);
        MenuManager.showPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup holds the same menu view that the tap path attaches.
        assertTrue(menu().isAttachedToWindow());
        popup.dismiss();
        // Dismissing the popup brings the ball back.
        assertTrue(ball().isVisible());

        tapBall();
        // The tap path still opens the menu after the popup has been used.
        assertTrue(menu().isAttachedToWindow());
    }

    @Test
    public void dkmHttpHandsEachAnswerToItsCallbackOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<String>();
        dkmHttp.HttpCallback callback = new dkmHttp.HttpCallback() {
            @Override
            public void onMessage(String message) {
                // Records whether the text is non-empty and whether the call ran on the main
                // looper.
                calls.add("message " + !message.isEmpty() + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onSuccess(JSONObject data) {
                calls.add("success " + data.optInt("is_email"));
            }

            @Override
            public void onFail(JSONObject data) {
                calls.add("fail " + data.optInt("status") + " " + data.optString("msg"));
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        };
        // A known uid with no role gets status 1 and data holding is_email 1.
        dkmHttp.SdkOnlineEventLog("10001", "player01", null, callback);
        await(() -> calls.size() == 2);
        // An unknown uid gets status 0 and a msg, which are handed whole to onFail.
        dkmHttp.SdkOnlineEventLog("99999", "nobody", null, callback);
        await(() -> calls.size() == 4);
        // With the server stopped, the connection fails and onMessage receives a text.
        server.stop();
        dkmHttp.SdkOnlineEventLog("10001", "player01", null, callback);
        await(() -> calls.size() == 6);
        // Each request made exactly one outcome call, followed by complete.
        assertEquals(Arrays.asList("success 1", "complete", "fail 0 用户不存在", "complete", "message true true", "complete"), calls);
    }

    private void open(String name, String password) throws Exception {
        // The sign-in goes to this test's server and must succeed before AkSDK starts.
        assertTrue(DkmUserModel.login(server, name, password));
        AkSDK.getInstance().onLoginSuccess(game);
        tapBall();
    }

    private void tapBall() {
        assertTrue(ball().isVisible());
        ball().performClick();
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitDots() throws Exception {
        // Gives true once anything is logged under AkSDK_FloatBall and null before that; await
        // treats null like false.
        await(() -> ShadowLog.getLogsForTag("AkSDK_FloatBall").size() > 0 ? true : null);
    }

    private void awaitToast(String text) throws Exception {
        // The same pattern: null until the latest toast shows this text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /**
     * Runs the main looper, where the server's answers arrive, until the condition gives a value.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        T value = condition.call();
        // At most 500 rounds of 10 ms, about five seconds. A null or FALSE value keeps the loop
        // going, and any other value stops it.
        for (int i = 0; i < 500 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.call();
        }
        // A condition still null or FALSE after the last round fails the test here.
        assertNotNull(value);
        assertFalse(Boolean.FALSE.equals(value));
        return value;
    }

    private void assertClosed() {
        assertFalse(menu().isAttachedToWindow());
        assertTrue(ball().isVisible());
    }

    private void assertPage(String page) {
        assertEquals(View.VISIBLE, find(R.id.layout_menu_web).getVisibility());
        // Expects player01's uid, name and token in that order, so it fits only tests signed in as
        // player01.
        assertEquals(server.getUrl() + "/h5/" + page + "?uid=10001&user_name=player01&token=t-10001-a7c3",
                shadowOf(webView()).getLastLoadedUrl());
    }

    private void assertIcon(int drawable) {
        ImageView icon = (ImageView) find(R.id.iv_menu_user_icon);
        // Compares the resource the drawable was created from, not the image itself.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void assertItems(Integer... items) {
        List<Integer> shown = new ArrayList<Integer>();
        // Reads the five slots top to bottom and skips empty ones, so the list holds only the
        // items shown.
        for (int slot : new int[]{R.id.ll_menu_user_one, R.id.ll_menu_user_two, R.id.ll_menu_user_three,
                R.id.ll_menu_user_four, R.id.ll_menu_user_five}) {
            ViewGroup group = (ViewGroup) find(slot);
            if (group.getChildCount() > 0) {
                // Each filled slot holds one item view, whose id names the item.
                shown.add(group.getChildAt(0).getId());
            }
        }
        assertEquals(Arrays.asList(items), shown);
    }

    private void changeByOld(String old, String password, String confirm) {
        type(R.id.et_menu_user_pswmodify_psw_oldpsw, old);
        type(R.id.et_menu_user_pswmodify_psw_newpsw, password);
        type(R.id.et_menu_user_pswmodify_psw_confirm, confirm);
        click(R.id.tv_menu_user_pswmodify_psw_affirm);
    }

    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        // Each message logged under DkmCommonModel counts as one event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DkmCommonModel")) {
            events.add(item.msg);
        }
        return events;
    }

    private static FloatBall ball() {
        return FloatBallManager.getCurrentFloatBall();
    }

    private static View menu() {
        return MenuBackgroundCls.getInstance().getBackground();
    }

    private static View find(int id) {
        return menu().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static void click(int id) {
        // performClick runs the listener, and idling then runs what the listener posted.
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private static WebView webView() {
        // The web view is the first child of fl_menu_web.
        return (WebView) ((ViewGroup) find(R.id.fl_menu_web)).getChildAt(0);
    }
}
