/*
 * Shows and hides a full-window user-centre menu built around the shared background view from
 * MenuBackgroundCls. init must run first: it records the activity's content view, wires the
 * background to a callback that forwards menu actions to Module and event tracking, builds the
 * window parameters, and wraps the background in a PopupViewContainer. showMenu starts the red-dot
 * request, removes any menu already showing, refreshes the user view and adds the container to the
 * window manager. onDismiss, also reached from the container's back-key and touch handling,
 * removes it again and shows the float ball if it was hidden. All state lives in static fields
 * shared by these calls.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.bean.DkmUserInfo;
import com.dkm.sdk.model.DkmCommonModel;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class MenuManager {
    /**
     * Anchor view for showPopupWindow; it stays null until init runs.
     */
    static View sRoot;

    /**
     * Non-null only while the deprecated popup is showing; onDismiss dismisses it and resets it to
     * null.
     */
    private static PopupWindow sPopupWin = null;
    /**
     * Root of the overlay window; it holds the background view and is added and removed as one
     * unit.
     */
    private static PopupViewContainer popupViewContainer;
    private static WindowManager sWindowManager;
    private static WindowManager.LayoutParams sWinParams;

    @SuppressLint("NewApi")
    public static void init(Activity context) {
        // The Activity argument only supplies the content view and the container's context; the
        // window manager comes from the SDK's current activity instead.
        sRoot = context.findViewById(android.R.id.content);
        MenuBackgroundCls.getInstance().init(context);
        MenuBackgroundCls.getInstance().setEventListener(getCallback());
        initWindowManagerParams();
        popupViewContainer = new PopupViewContainer(context);

        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A background drawable that was built with no bitmap.
        popupViewContainer.setBackground(new BitmapDrawable());
        View background = MenuBackgroundCls.getInstance().getBackground();
        // After signing in again, the background still sits in the earlier init's container.
        if (background.getParent() != null) {
            ((ViewGroup) background.getParent()).removeView(background);
        }
        // MATCH_PARENT makes the background fill the container, which itself fills the window.
        popupViewContainer.addView(background, backgroundParams);
    }

    public static void prepare() {
        MenuBackgroundCls.getInstance().prepare();
    }

    private static void initView() {
        MenuBackgroundCls.getInstance().initUserVisView();
    }

    private static IMenuEventCallback getCallback() {
        // Each method forwards to Module or to event tracking; setIdentifyingCode passes only the
        // mobile and code type on, not the user.
        return new IMenuEventCallback() {
            @Override
            public void setIdentifyingCode(DkmUserInfo user, String mobile, String codeType) {
                Module.getVerCode(mobile, codeType);
            }

            @Override
            public String onMyEmail(DkmUserInfo user) {
                return Module.getMyEmailH5Url(user);
            }

            @Override
            public void onModifyPasswordByMob(DkmUserInfo user, String mobile, String code,
                                              String password) {
                Module.changePasswordByPhone(user, mobile, code, password);
            }

            @Override
            public void onModifyPasswordByOld(DkmUserInfo user, String old, String password) {
                Module.changePasswordByOld(user, old, password);
            }

            @Override
            public void onLogout() {
                Module.logout();
                // Tracked after Module.logout returns, so an exception from logout skips the
                // event.
                DkmCommonModel.trackEvent("logout_success",null);
            }

            @Override
            public String onGameRootWeb(DkmUserInfo user) {
                return Module.getRootWebH5Url(user);
            }

            @Override
            public String onGameGift(DkmUserInfo user) {
                return Module.getGiftH5Url(user);
            }

            // 认证
            @Override
            public void onCertification(DkmUserInfo user, String name, String code) {
                Module.setRealNameAuthentication(user, name, code);
            }

            // 绑定手机号
            @Override
            public void onBindPhone(DkmUserInfo user, String code, String mobile, String password) {
                Module.BindPhone(user, code, mobile, password);
            }

            @Override
            public String getServerOnlineAskH5Url(DkmUserInfo user) {
                return Module.getServerOnlineAskH5Url(user);
            }

            @Override
            public String getServerPrefectureH5Url(DkmUserInfo user) {
                return Module.getServerPrefectureH5Url(user);
            }

            // 客服电话
            @Override
            public void callServerPhone(Context context, DkmUserInfo user) {
                Module.callServerPhone(context, user);
            }

            @Override
            public void upEvent(String event, HashMap<String, Object> maps) {
                DkmCommonModel.trackEvent(event, maps);
            }
        };
    }

    @SuppressLint("RtlHardcoded")
    public static void showMenu() {
        try {
            // This only starts the request; the dots are set from its callback in requestDot.
            requestDot();

            // Removes the container first, because adding a view that is already attached to the
            // window manager throws; if nothing is attached, the resulting error is swallowed
            // inside onDismiss.
            onDismiss();

            initView();
            sWindowManager.addView(popupViewContainer, sWinParams);
            // These events are reached only after addView succeeds, since an exception jumps
            // straight to the catch.
            DkmCommonModel.trackEvent("open_usercenter_success",null);
            if (MenuBackgroundCls.getInstance().isUserShowDot()){
                DkmCommonModel.trackEvent("usercenter_red_point_show",null);
            }
            if (MenuBackgroundCls.getInstance().isUserClick()){
                DkmCommonModel.trackEvent("usercenter_red_point_click",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("RtlHardcoded")
    private static void initWindowManagerParams() {
        sWindowManager = (WindowManager) AkSDK.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        sWinParams = new WindowManager.LayoutParams();
        // The window covers the whole screen, so the container's own bounds are the screen bounds.
        sWinParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take key focus and the container
        // receives the back key.
        sWinParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        sWinParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        sWinParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        sWinParams.gravity = Gravity.LEFT | Gravity.TOP;
        sWinParams.x = 0;
        sWinParams.y = 0;

        // The animation style is looked up by name from the application's resources.
        sWinParams.windowAnimations = ResourcesUtil.getStyleId(x.app(), "AniTranslucent");
    }

    @Deprecated
    @SuppressLint("RtlHardcoded")
    public static void showPopupWindow() {
        // Clears the overlay and any earlier popup, so the background can move into the new popup.
        onDismiss();
        final View animateView = MenuBackgroundCls.getInstance().getBackground();
        // The popup takes the background from showMenu's container and hands it back on dismiss.
        popupViewContainer.removeView(animateView);
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(animateView);
        // A non-null background together with outside-touchable and focusable lets the popup close
        // on outside touches and on back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(ResourcesUtil.getStyleId(x.app(), "AniTranslucent"));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the background back into the container so a later showMenu can show it
                // again.
                popupViewContainer.addView(animateView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                if (FloatBallManager.getCurrentFloatBall() != null && !FloatBallManager.getCurrentFloatBall().isVisible()) {
                    FloatBallManager.getCurrentFloatBall().setVis(View.VISIBLE);
                }
            }
        });
        sPopupWin = popupWindow;
        // Uses sRoot from init; without it this call has no anchor to show at.
        sPopupWin.showAtLocation(sRoot, Gravity.LEFT | Gravity.TOP, 0, 0);
        sRoot.invalidate();
    }

    public static void onDismiss() {
        try {
            // Runs while the background is still attached, because its window token is needed to
            // hide the keyboard.
            hideSoftKeyboard();
            if (sPopupWin != null) {
                sPopupWin.dismiss();
                sPopupWin = null;
            }
            // Throws when the container is not attached; the catch then skips the float-ball step
            // below.
            sWindowManager.removeViewImmediate(popupViewContainer);
            // Shows the float ball again only if it exists and is currently hidden.
            if (FloatBallManager.getCurrentFloatBall() != null && !FloatBallManager.getCurrentFloatBall().isVisible()) {
                FloatBallManager.getCurrentFloatBall().setVis(View.VISIBLE);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void logout() {
        // Clears the menu's dots.
        MenuBackgroundCls.getInstance().cancelDots();
    }


    public static void showDot(boolean isShow, String tag) {
        // The tag picks which dot to change, as with the labels requestDot passes to
        // FloatBallManager.
        MenuBackgroundCls.getInstance().setDotShow(isShow, tag);
    }

    static void hideSoftKeyboard() {
        View contentView = MenuBackgroundCls.getInstance().getBackground();
        // Null until the background exists, and with no view there is no window token to pass.
        if (contentView != null) {
            InputMethodManager imm = (InputMethodManager) x.app().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    static void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) x.app().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than forcing it open, so calling it while the keyboard
        // is visible can hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static void requestDot() {
        // User and role values come from the SDK's static config as they are when the menu opens.
        AkRoleParam roleParam = AkSDKConfig.onEnterRoleInfo;
        String user_id = AkSDKConfig.sNewUid;
        String user_name = AkSDKConfig.sUserName;
        dkmHttp.SdkOnlineEventLog(user_id, user_name, roleParam, new dkmHttp.HttpCallback() {
            // Per-request flag: set when either dot is turned on, so the click event below is
            // tracked at most once per response.
            boolean click = false;

            @Override
            public void onMessage(String message) {
                Log.e("AkSDK_FloatBall", "请求红点失败");
            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.e("AkSDK_FloatBall", "请求红点成功");
                // optInt falls back to 0, so a missing key never turns a dot on.
                int email_num = data.optInt("is_email", 0);
                data.optInt("is_info", 0);
                int gift_num = data.optInt("is_gift", 0);
                // Example: is_email 1 and is_gift 0 sets only the mail dot, tracks
                // msg_red_point_show, and then float_red_point_click once.
                if (email_num == 1) {
                    FloatBallManager.setDotVis(true, "我的邮件");
                    DkmCommonModel.trackEvent("msg_red_point_show", null);
                    click=true;
                }
                if (gift_num == 1) {
                    FloatBallManager.setDotVis(true, "礼包中心");
                    DkmCommonModel.trackEvent("gift_red_point_show", null);
                    click=true;
                }
                if (click){
                    DkmCommonModel.trackEvent("float_red_point_click", null);
                }
            }

            @Override
            public void onFail(JSONObject data) {
                Log.e("AkSDK_FloatBall", "请求红点失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Root view of the overlay window; it turns back presses and touches outside its bounds into
     * onDismiss.
     */
    private static class PopupViewContainer extends FrameLayout {
        private static final String TAG = "PopupWindow.PopupViewContainer";

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            return super.onCreateDrawableState(extraSpace);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Starts as true, so a back key that is being tracked is consumed rather than passed
            // on.
            boolean result = true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                // With no dispatcher state to track the key in, the event goes to normal dispatch.
                if (state == null) {
                    result = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        state = getKeyDispatcherState();
                        // Closes only on the up that matches a tracked, uncancelled down, so a
                        // cancelled press does not close the menu.
                        if (state != null && state.isTracking(event) && !event.isCanceled()) {
                            onDismiss();
                            return result;
                        }
                    }
                    result = super.dispatchKeyEvent(event);
                }
            } else {
                result = super.dispatchKeyEvent(event);
            }
            return result;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches handled by the background's child views never get here; only the ones they
            // leave unconsumed do.
            boolean result = true;

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            // A down outside the container's bounds, for example at x = -1 or at x equal to the
            // width, closes the menu.
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (touchX < 0 || touchX >= getWidth() || touchY < 0 || touchY >= getHeight())) {
                onDismiss();
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                onDismiss();
            } else {
                result = super.onTouchEvent(event);
            }
            return result;
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Accessibility events go to the background view when there is one, and to the
            // container otherwise.
            View animateView = MenuBackgroundCls.getInstance().getBackground();
            if (animateView != null) {
                animateView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }

}
