/*
 * Builds and drives the floating-ball menu overlay from one shared instance. That instance
 * inflates the background layout once and wires the four bottom tabs, the account and
 * customer-service entries, three form pages and an embedded WebView. Most clicks go through
 * onClick, which dispatches first by view class and then by resolved resource id. Form input is
 * checked locally and handed to an IMenuEventCallback, whose outcomes come back through the public
 * result methods such as bindPhone(boolean, String, int), onCertificationResult and
 * onModifyPasswordResult. Red dots on child entries roll up into their tab dot, and when none
 * remain the float ball tips are hidden. init must run before any other method, and
 * setEventListener before clicks or prepare, since both read the cached views and mListener
 * without null checks.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.dkm.sdk.bean.DkmUserInfo;
import com.dkm.sdk.model.DkmUserModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示浮标纯色透明层
 * 
 *
 */
public class MenuBackgroundCls implements View.OnClickListener {

	/**
	 * Created eagerly with the class; every view field stays null until init is called on it.
	 */
	private static MenuBackgroundCls instance = new MenuBackgroundCls();
	/**
	 * Root of the inflated layout; init uses its null check so the views are built only on the
	 * first call.
	 */
	private View menuView = null;
	private View menuUserView = null;
	private View menuServerView = null;
	/**
	 * Context from the first init call. It is cast to Activity for runOnUiThread and
	 * startActivityForResult, so a non-Activity context fails with ClassCastException at those
	 * points.
	 */
	private Context mContext;
	/**
	 * Snapshot of the logged-in user. initUserVisView, prepare and a successful bind reload it
	 * from DkmUserModel, and most actions pass it to mListener.
	 */
	private DkmUserInfo mDkmUserInfo;
	/**
	 * Set by setEventListener; click handlers call it without a null check.
	 */
	private IMenuEventCallback mListener;

	/**
	 * Replaced by a fresh instance on every page load in setWebViewLoading.
	 */
	private WebView mWebView;
	private LinearLayout mWebViewContainer;

	private RadioButton rb_user;
	private RadioButton rb_gift;
	private RadioButton rb_server;
	private RadioButton rb_rootWeb;
	private View iv_menu_back;
	private View dot_user;
	private View dot_gift;
	private View dot_server;
	private View dot_rootWeb;
	private View dot_logout;
	private View dot_real;
	private View dot_email;
	private View dot_pswmodify;
	private View dot_bind;
	private View dot_ask;
	private View dot_callphone;
	private View dot_prefecture;

	/**
	 * Ids are resolved at runtime by resource name through ResourcesUtil and compared against
	 * v.getId() in onClick and onClickUserMenu.
	 */
	private int id_menu_back;
	private int id_user_logout;
	private int id_user_real;
	private int id_user_email;
	private int id_user_bind;
	private int id_user_pswmodify;

	private int id_server_ask;
	private int id_server_callphone;
	private int id_server_prefecture;

	private int id_menu_gift;
	private int id_menu_user;
	private int id_menu_server;
	private int id_menu_rootWeb;
	private int id_web_fail;

	private View menuUserBindView;
	private View menuUserRealView; // 实名认证
	private View menuUserPswmodifyView;// 密码修改
	private View menuUserPswmodifyPhoneView;

	private View menuUserPswmodifyPswView;
	private View menuUserSubLogoutView;// 注销账号
	private View menuUserSubRealnameView;// 实名认证
	private View menuUserSubEmailView;// 我的邮件
	private View menuUserSubBindView;// 绑定手机
	private View menuUserSubPswmodifyView;// 密码修改

	/**
	 * Five fixed slots on the account page. initUserVisView fills them in order from the first,
	 * and unused trailing slots stay empty.
	 */
	private ViewGroup menuUserOneView;
	private ViewGroup menuUserTwoView;
	private ViewGroup menuUserThreeView;
	private ViewGroup menuUserFourView;
	private ViewGroup menuUserFiveView;
	/**
	 * Entries to show, in display order. At most five are ever added, matching the five slots, so
	 * index i always has a slot to go into.
	 */
	private List<View> userviews = new ArrayList<View>(); // 要显示的视图
	private List<ViewGroup> userEmptyviews = new ArrayList<ViewGroup>();// 可以显示视图的空间

	// 验证码倒计时秒数
	int times = 60;

	private int id_menu_user_bind_code;
	private int id_menu_user_bind_return;
	private int id_menu_user_bind_affirm;
	private int id_menu_user_real_affirm;

	private int id_menu_user_pswmodify_phone_code;
	private int id_menu_user_pswmodify_phone_affirm;
	private int id_menu_user_pswmodify_phone_return;
	private int id_menu_user_pswmodify_psw_affirm;
	private int id_menu_user_pswmodify_psw_return;

	private int id_menu_user_pswmodify_phone;
	private int id_menu_user_pswmodify_psw;

	private View tv_menu_user_bind_code;
	private View tv_menu_user_bind_return;
	private View tv_menu_user_bind_affirm;

	private View tv_menu_user_real_affirm;

	private View tv_menu_user_pswmodify_phone_code;
	private View tv_menu_user_pswmodify_phone_affirm;
	private View tv_menu_user_pswmodify_phone_return;

	private View tv_menu_user_pswmodify_psw_affirm;
	private View tv_menu_user_pswmodify_psw_return;

	private View rl_web_fail;

	private View rl_user_logout;
	private View rl_user_real;
	private View rl_user_email;
	private View rl_user_pswmodify;
	private View rl_user_bind;

	private View rl_server_ask;
	private View rl_server_callphone;
	private View rl_server_prefecture;

	private RadioGroup rg_menu_user_pswmodify;

	private EditText et_menu_user_bind_code; // 验证码
	private EditText et_menu_user_bind_phonenumber;
	private EditText et_menu_user_bind_newpsw;// 游客绑定手机时可修改密码

	private EditText et_menu_user_real_name; // 实名认证姓名
	private EditText et_menu_user_real_code; // 身份证号码

	private EditText et_menu_user_pswmodify_phone_phonenumber; // 手机号码
	private EditText et_menu_user_pswmodify_phone_code; // 验证码
	private EditText et_menu_user_pswmodify_phone_newpassword; // 新密码

	private EditText et_menu_user_pswmodify_psw_oldpsw; // 旧密码
	private EditText et_menu_user_pswmodify_psw_newpsw; // 新密码
	private EditText et_menu_user_pswmodify_psw_confirm; // 确认新密码

	// 左上角返回页 标题
	private TextView menuText;
	// 用户名
	private TextView menuUsernameText;

	/**
	 * Holds "file:" plus the absolute path of the latest temp photo. onActivityResult falls back
	 * to it when the result carries no data Uri.
	 */
	private String mCameraPhotoPath;
	// 网页选择文件的回调，选中或取消后由 onActivityResult 交回
	private ValueCallback<Uri[]> mFilePathCallback;

	private MenuBackgroundCls() {
	}

	public static MenuBackgroundCls getInstance() {
		return instance;
	}

	/**
	 * On the first call this inflates the layout and caches all views. Later calls, even with
	 * another context, do nothing because menuView is already set.
	 */
	public void init(Context context) {

		if (menuView == null) {
			mContext = context;
			int id = ResourcesUtil.getLayoutId(context, "dkm_menu_background");
			menuView = View.inflate(context, id, null);
			// Tapping this view closes the whole menu through MenuManager.
			menuView.findViewById(ResourcesUtil.getViewID(mContext, "vi"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MenuManager.onDismiss();
						}
					});

			menuUserView = menuView.findViewById(ResourcesUtil.getViewID(
					mContext, "layout_menu_user"));
			menuServerView = menuView.findViewById(ResourcesUtil.getViewID(
					mContext, "layout_menu_server"));
			// Must be assigned before initSubMenu, which looks up the web-failure view and the
			// WebView container inside it.
			menuWebView = menuView.findViewById(ResourcesUtil.getViewID(
					mContext, "layout_menu_web"));
			menuUserBindView = menuView.findViewById(ResourcesUtil.getViewID(
					mContext, "layout_menu_user_bind"));
			Log.e("MenuBackgroundCls", "init");
			menuUserRealView = menuView.findViewById(ResourcesUtil.getViewID(
					mContext, "layout_menu_user_real"));

			menuUserPswmodifyView = menuView.findViewById(ResourcesUtil
					.getViewID(mContext, "layout_menu_user_pswmodify"));

			menuUserOneView = (ViewGroup) menuUserView.findViewById(ResourcesUtil.getViewID(
        					mContext, "ll_menu_user_one"));
        			menuUserTwoView = (ViewGroup) menuUserView.findViewById(ResourcesUtil.getViewID(
        					mContext, "ll_menu_user_two"));
        			menuUserThreeView = (ViewGroup) menuUserView.findViewById(ResourcesUtil.getViewID(
        					mContext, "ll_menu_user_three"));
        			menuUserFourView = (ViewGroup) menuUserView.findViewById(ResourcesUtil.getViewID(
        					mContext, "ll_menu_user_four"));
        			menuUserFiveView = (ViewGroup) menuUserView.findViewById(ResourcesUtil.getViewID(
        					mContext, "ll_menu_user_five"));

        			// Clearing first keeps the list at exactly these five slots in this order, so
        			// entry i always lands in slot i.
        			userEmptyviews.clear();
        			userEmptyviews.add(menuUserOneView);
        			userEmptyviews.add(menuUserTwoView);
        			userEmptyviews.add(menuUserThreeView);
        			userEmptyviews.add(menuUserFourView);
        			userEmptyviews.add(menuUserFiveView);

			// Order matters: initDot reads dots inside the entry views that initSubMenu inflates,
			// so swapping these calls would hit null views.
			initMainMenu();
			initSubMenu();

			initDot();

			menuText = (TextView) menuView.findViewById(ResourcesUtil
					.getViewID(context, "tv_menu_text"));

			menuUsernameText = (TextView) menuUserView
					.findViewById(ResourcesUtil.getViewID(context,
							"tv_username"));

		}

	}

	/**
	 * Chooses the account icon by user type: 2 gets the phone icon, 5 the visitor icon, and any
	 * other value the plain account icon. Drawable ids are looked up through the SDK activity, and
	 * mDkmUserInfo must already be loaded.
	 */
	private void initUserIcon() {
        	    				ImageView menuIcon = (ImageView) menuUserView.findViewById(ResourcesUtil.getViewID(
        	    						mContext, "iv_menu_user_icon"));
        	    				if (mDkmUserInfo.getUserType() == 2) { //手机号
        	    					int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
        	    							"icon_phone");

        	    					menuIcon.setImageResource(id);
        	    				}else if (mDkmUserInfo.getUserType() == 5) {// 游客
        	    					int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
        	    							"icon_visitor");
        	    					menuIcon.setImageResource(id);
        	    				} else {// 其他的
        	    					int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
        	    							"icon_account");
        	    					menuIcon.setImageResource(id);
        	    				}


	}

	
	/**
	 * 提示点的初始化
	 */
	private void initDot() {
		//主菜单提示点
		dot_user = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_user"));
		dot_gift = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_gift"));
		dot_rootWeb = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_rootWeb"));
		dot_server = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_server"));
		// Every dot starts hidden; setDotShow turns individual dots on later.
		dot_user.setVisibility(View.INVISIBLE);
		dot_gift.setVisibility(View.INVISIBLE);
		dot_rootWeb.setVisibility(View.INVISIBLE);
		dot_server.setVisibility(View.INVISIBLE);
		
		//用户中心子菜单提示点
		dot_logout = menuUserSubLogoutView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_logout"));
		// Account dots are looked up inside the separately inflated entry views, not menuView,
		// because those entries are not attached to any slot yet when this runs.
		dot_real = menuUserSubRealnameView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_real"));
		dot_email = menuUserSubEmailView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_email"));
		dot_bind = menuUserSubBindView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_bind"));
		dot_pswmodify = menuUserSubPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_pswmodify"));
		dot_logout.setVisibility(View.INVISIBLE);
		dot_real.setVisibility(View.INVISIBLE);
		dot_email.setVisibility(View.INVISIBLE);
		dot_bind.setVisibility(View.INVISIBLE);
		dot_pswmodify.setVisibility(View.INVISIBLE);
		
		//客服中心子菜单提示点
		dot_ask = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_ask"));
		// Service dots live in the service page, which is already part of menuView.
		dot_callphone = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_callphone"));
		dot_prefecture = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_prefecture"));
		dot_ask.setVisibility(View.INVISIBLE);
		dot_callphone.setVisibility(View.INVISIBLE);
		dot_prefecture.setVisibility(View.INVISIBLE);
	
	}
	
	/**
	 * 修改密码页，改密方式的radiobutton控件，根据用户是否绑定手机号决定是否可用
	 */
	private void checkChangePswState() {
		// Does nothing while no user is loaded. With no bound phone (getBindPhone() == 0) it
		// forces the old-password option, disables the phone-number field and gives the phone
		// option a listener that shows a toast asking to bind a phone first.
		if (mDkmUserInfo != null) {
			RadioButton pswModifyPhoneView = (RadioButton) menuUserPswmodifyView.findViewById(id_menu_user_pswmodify_phone);
			RadioButton pswmodifyView = (RadioButton) menuUserPswmodifyView.findViewById(id_menu_user_pswmodify_psw);
			if (mDkmUserInfo.getBindPhone() == 0) {
				pswModifyPhoneView.setChecked(false);
				pswmodifyView.setChecked(true);
				pswModifyPhoneView.setClickable(false);
				pswModifyPhoneView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showToast("请先绑定手机号码！");
						
					}
				});
				et_menu_user_pswmodify_phone_phonenumber.setEnabled(false);
			}else {
				// With a bound phone the toast listener is removed and the field re-enabled. This
				// also resets a user who bound a phone since the last prepare.
				pswModifyPhoneView.setOnClickListener(null);
				et_menu_user_pswmodify_phone_phonenumber.setEnabled(true);
			}
		}
	}
	
	/**
	 * 根据用户信息加载可显示的视图
	 */
	public void initUserVisView(){
		// Starts from all five entries in fixed order, then drops real-name when getIdCheck() ==
		// 1, bind when getBindPhone() == 1, and password change for user type 5. Example: a
		// visitor with a checked id and no phone keeps logout, email and bind in slots one to
		// three. Slots four and five stay empty.
		mDkmUserInfo = DkmUserModel.getLoginUserInfo();
		userviews.clear();
		userviews.add(menuUserSubLogoutView);
		userviews.add(menuUserSubRealnameView);
		userviews.add(menuUserSubEmailView);
		userviews.add(menuUserSubBindView);
		userviews.add(menuUserSubPswmodifyView);
		if (mDkmUserInfo.getIdCheck() == 1) {
			userviews.remove(menuUserSubRealnameView);
		}
		int type = mDkmUserInfo.getBindPhone();
		if (type == 1) {
			userviews.remove(menuUserSubBindView);
		}
		if (mDkmUserInfo.getUserType() == 5) {
			userviews.remove(menuUserSubPswmodifyView);
		}

		// Every slot is emptied first because a View can have only one parent. Adding an entry
		// still attached to its old slot would throw IllegalStateException.
		for (int i = 0; i < userEmptyviews.size(); i++) {// 清空可以显示的标签
			userEmptyviews.get(i).removeAllViews();
		}
		
		for (int i = 0; i < userviews.size(); i++) {//添加显示
			
			userEmptyviews.get(i).addView(userviews.get(i));
		}
	}
	
	
	
	
	/**
	 * 绑定手机号成功
	 * @param phoneNum
	 */
	private void BindPhoneSucc(String phoneNum,int who) {
		// Drops the bind entry, repacks the rest into the slots from the first, and shows the
		// account page. When who is 0 the phone icon and phoneNum are shown as the account; any
		// other value shows the account icon and stored user name. Exceptions are printed and
		// swallowed.
		try {
			userviews.remove(menuUserSubBindView);
			for (int i = 0; i < userEmptyviews.size(); i++) {// 清空可以显示的标签
				userEmptyviews.get(i).removeAllViews();
			}
			
			for (int i = 0; i < userviews.size(); i++) {
				
				userEmptyviews.get(i).addView(userviews.get(i));
			}
			// Hides every page, including the bind form the user was on, before showing the
			// account page again.
			setLayoutVisGone();
			menuUserView.setVisibility(View.VISIBLE);

			if(who == 0){
				ImageView menuIcon = (ImageView) menuUserView.findViewById(ResourcesUtil.getViewID(
        						mContext, "iv_menu_user_icon"));

	    		int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
							"icon_phone");

        		menuIcon.setImageResource(id);

				setUserNameText(phoneNum);
			}else{
				ImageView menuIcon = (ImageView) menuUserView.findViewById(ResourcesUtil.getViewID(
										mContext, "iv_menu_user_icon"));

    					int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),
    							"icon_account");

    		    menuIcon.setImageResource(id);

				setUserNameText(mDkmUserInfo.getUserName());
			}

			// Same effect as the bound-phone branch of checkChangePswState, since the user now has
			// a phone.
			RadioButton pswModifyPhoneView = (RadioButton) menuUserPswmodifyView.findViewById(id_menu_user_pswmodify_phone);
			pswModifyPhoneView.setOnClickListener(null);
			et_menu_user_pswmodify_phone_phonenumber.setEnabled(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示或隐藏小红点
	 * 
	 * @param index
	 *            三级菜单的内容
	 */
	public void setDotShow(boolean show, String index) {
		
		// index is matched exactly against entry labels, and a null index does nothing. Gift and
		// official-site labels touch only their own tab dot. Service labels set the child dot and,
		// only when showing, the service tab dot. Any other string, including an unknown label,
		// falls into the account branch, where showing lights the account tab dot.
		if (index != null) {
			// Hiding never clears a parent dot directly; checkDot below clears it once no child
			// dot is left.
			int vis = ( show == true ? View.VISIBLE : View.INVISIBLE);
			
			if ("礼包中心".equals(index)) {
				dot_gift.setVisibility(vis);
			} else if ("游戏官网".equals(index)) {
				dot_rootWeb.setVisibility(vis);
			} else if ("在线咨询".equals(index)) {
				dot_ask.setVisibility(vis);
				if (vis == View.VISIBLE) {
					dot_server.setVisibility(vis);
				}
			} else if ("立即致电".equals(index)) {
				dot_callphone.setVisibility(vis);
				if (vis == View.VISIBLE) {
					dot_server.setVisibility(vis);
				}
			} else if ("客服专区".equals(index)) {
				dot_prefecture.setVisibility(vis);
				if (vis == View.VISIBLE) {
					dot_server.setVisibility(vis);
				}
			}else {
				// Example: setDotShow(true, "我的邮件") shows dot_email and dot_user.
				// setDotShow(false, "我的邮件") hides dot_email, then checkDot hides dot_user if no
				// other account dot is visible.
				if (vis == View.VISIBLE) {
					dot_user.setVisibility(vis);
				}
				if ("注销帐号".equals(index)) {
					dot_logout.setVisibility(vis);
				}else if ("实名认证".equals(index)) {
					dot_real.setVisibility(vis);
				}else if ("我的邮件".equals(index)) {
					dot_email.setVisibility(vis);
				}else if ("绑定手机".equals(index)) {
					dot_bind.setVisibility(vis);
				}else if ("密码修改".equals(index)) {
					dot_pswmodify.setVisibility(vis);
				}
			}
			
			// Rolls the change up to the tab dots and, when all are hidden, to the float ball
			// tips.
			checkDot();

		}
	}
	/**
	 * 初始主菜单样式
	 */
	private void initMainMenu(){
		
		// 初始化 底部主菜单
        id_menu_gift = ResourcesUtil.getViewID(mContext, "rb_menu_gift");
        // Tab ids are kept so onClickMainMenu can tell which tab was clicked.
        id_menu_server = ResourcesUtil.getViewID(mContext, "rb_menu_server");
        id_menu_user = ResourcesUtil.getViewID(mContext, "rb_menu_user");
        id_menu_rootWeb = ResourcesUtil.getViewID(mContext, "rb_menu_rootWeb");
        rb_gift = (RadioButton) menuView.findViewById(id_menu_gift);
        rb_user = (RadioButton) menuView.findViewById(id_menu_user);
        rb_server = (RadioButton) menuView.findViewById(id_menu_server);
        rb_rootWeb = (RadioButton) menuView.findViewById(id_menu_rootWeb);
        
        // 设置点击监听，记录当前选的是哪个
        rb_gift.setOnClickListener(this);
        // All four tabs use this class as listener; onClick sends RadioButtons to onClickMainMenu.
        rb_user.setOnClickListener(this);
        rb_server.setOnClickListener(this);
        rb_rootWeb.setOnClickListener(this);

        // 默认选中
        rb_user.setChecked(true);

	}

	

	/**
	 * 初始副菜单样式
	 */
	private void initSubMenu() {

		// The back arrow stays hidden until setClickSubMenuInit opens a sub-page.
		id_menu_back = ResourcesUtil.getViewID(mContext, "iv_menu_back");
		iv_menu_back = menuView.findViewById(id_menu_back);
		iv_menu_back.setVisibility(View.INVISIBLE);
		iv_menu_back.setOnClickListener(this);
		
		// onClick passes a view to onClickUserMenu only when it is a RelativeLayout. These rows
		// and the service rows reach that method by class, and it then matches them by id.
		id_user_logout = ResourcesUtil.getViewID(mContext, "rl_menu_user_logout");
		id_user_real = ResourcesUtil.getViewID(mContext, "rl_menu_user_real");// 实名认证
		id_user_email = ResourcesUtil.getViewID(mContext, "rl_menu_user_email");// 我的邮件
		id_user_bind = ResourcesUtil.getViewID(mContext, "rl_menu_user_bind");// 绑定手机
		id_user_pswmodify = ResourcesUtil.getViewID(mContext, "rl_menu_user_pswmodify");// 密码修改

		
		//账户中心-注销账户
		int id = ResourcesUtil.getLayoutId(mContext,"dkm_menu_user_sub_logout");
		// Each entry is inflated with no parent so initUserVisView can place it in whichever slot
		// is free.
		menuUserSubLogoutView = View.inflate(mContext, id, null);
		rl_user_logout = menuUserSubLogoutView.findViewById(id_user_logout);
		
		//账户中心-密码修改
		id = ResourcesUtil.getLayoutId(mContext,"dkm_menu_user_sub_pswmodify");
		menuUserSubPswmodifyView = View.inflate(mContext, id, null);
		rl_user_pswmodify = menuUserSubPswmodifyView.findViewById(id_user_pswmodify);
		//账户中心-实名认证
		id = ResourcesUtil.getLayoutId(mContext,"dkm_menu_user_sub_realname");
		menuUserSubRealnameView = View.inflate(mContext, id, null);
		rl_user_real = menuUserSubRealnameView.findViewById(id_user_real);
		//账户中心-我的邮件
		id = ResourcesUtil.getLayoutId(mContext,"dkm_menu_user_sub_email");
		menuUserSubEmailView = View.inflate(mContext, id, null);
		rl_user_email = menuUserSubEmailView.findViewById(id_user_email);
		//账户中心-绑定手机
		id = ResourcesUtil.getLayoutId(mContext,"dkm_menu_user_sub_bind");
		menuUserSubBindView= View.inflate(mContext, id, null);
		rl_user_bind = menuUserSubBindView.findViewById(id_user_bind);
		
		/**
		 * 账户中心子菜单
		 */
		rl_user_logout.setOnClickListener(this);
		// These listeners all point to this class, so their handling lives in onClickUserMenu.
		rl_user_real.setOnClickListener(this);
		rl_user_email.setOnClickListener(this);
		rl_user_bind.setOnClickListener(this);
		rl_user_pswmodify.setOnClickListener(this);
		
		// 客服中心子菜单
		id_server_ask = ResourcesUtil.getViewID(mContext, "rl_menu_server_ask");// 在线咨询
        id_server_callphone = ResourcesUtil.getViewID(mContext, "rl_menu_server_callphone");// 立即致电
        id_server_prefecture = ResourcesUtil.getViewID(mContext, "rl_menu_server_prefecture");// 客服专区
        // Service rows are fixed children of the service page and are never moved between slots.
        rl_server_ask = menuServerView.findViewById(id_server_ask);
        rl_server_callphone = menuServerView.findViewById(id_server_callphone);
        rl_server_prefecture = menuServerView.findViewById(id_server_prefecture);
        
        rl_server_ask.setOnClickListener(this);
        rl_server_callphone.setOnClickListener(this);
        rl_server_prefecture.setOnClickListener(this);
        
        id_web_fail = ResourcesUtil.getViewID(mContext, "rl_menu_web_fail");// web加载失败
        // Its click is also routed to this class. If this view is a RelativeLayout it reaches the
        // empty id_web_fail branch of onClickUserMenu, which only re-runs checkDot.
        rl_web_fail = menuWebView.findViewById(id_web_fail);
        rl_web_fail.setOnClickListener(this);
		
        // Container into which initWebView puts each newly created WebView.
        mWebViewContainer = (LinearLayout) menuWebView.findViewById(ResourcesUtil.getViewID(mContext, "fl_menu_web"));
        
		
        id_menu_user_bind_code = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_code");//绑定手机-获取验证码
		// The code buttons are cast to TextView in getVerificationCodeSuccess for the countdown
		// text. Those clicks reach the id branch of onClick unless the views are RadioButtons or
		// RelativeLayouts.
		tv_menu_user_bind_code = menuUserBindView.findViewById(id_menu_user_bind_code);
		tv_menu_user_bind_code.setOnClickListener(this);
		
		et_menu_user_bind_phonenumber = (EditText) menuUserBindView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_phonenumber"));// 绑定手机-手机号码
		et_menu_user_bind_code = (EditText) menuUserBindView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_code"));// 绑定手机-验证码
		// Made visible only for visitors by setBindMenuEditPswVis. bindPhone reads and requires it
		// only while it is visible.
		et_menu_user_bind_newpsw = (EditText) menuUserBindView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_newpsw"));// 绑定手机-新密码（游客可改）
		
		id_menu_user_bind_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_return");//绑定手机-返回按钮
		tv_menu_user_bind_return = menuUserBindView.findViewById(id_menu_user_bind_return);
		tv_menu_user_bind_return.setOnClickListener(this);
		
		id_menu_user_bind_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_affirm");//绑定手机-确认按钮
		tv_menu_user_bind_affirm = menuUserBindView.findViewById(id_menu_user_bind_affirm);
		tv_menu_user_bind_affirm.setOnClickListener(this);
		
		et_menu_user_real_name = (EditText) menuUserRealView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_real_name"));// 实名认证-姓名
		et_menu_user_real_code = (EditText) menuUserRealView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_real_code"));// 实名认证-身份证号码
		id_menu_user_real_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_real_affirm");//实名认证-点击完成
		tv_menu_user_real_affirm = menuUserRealView.findViewById(id_menu_user_real_affirm);
		tv_menu_user_real_affirm.setOnClickListener(this);
		
		// The password page holds two panels, by phone and by old password, swapped by the radio
		// group below.
		menuUserPswmodifyPhoneView = menuUserPswmodifyView.findViewById(ResourcesUtil
				.getViewID(mContext, "layout_menu_user_pswmodify_phone"));
		//密码修改-手机验证-手机号码
		et_menu_user_pswmodify_phone_phonenumber = (EditText) menuUserPswmodifyPhoneView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_phonenumber"));
		//密码修改-手机验证验证-验证码
		et_menu_user_pswmodify_phone_code = (EditText) menuUserPswmodifyPhoneView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_code"));
		//密码修改-手机验证验证-新密码
		et_menu_user_pswmodify_phone_newpassword = (EditText) menuUserPswmodifyPhoneView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_newpassword"));
		
		//密码修改-手机验证-返回按钮
		id_menu_user_pswmodify_phone_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_return");
		tv_menu_user_pswmodify_phone_return = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_return);
		tv_menu_user_pswmodify_phone_return.setOnClickListener(this);
		//密码修改-手机验证-确认按钮
		id_menu_user_pswmodify_phone_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_affirm");
		tv_menu_user_pswmodify_phone_affirm = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_affirm);
		tv_menu_user_pswmodify_phone_affirm.setOnClickListener(this);
		//密码修改-手机验证-获取验证码
		id_menu_user_pswmodify_phone_code = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_code");
		tv_menu_user_pswmodify_phone_code = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_code);
		tv_menu_user_pswmodify_phone_code.setOnClickListener(this);
		
		menuUserPswmodifyPswView = menuUserPswmodifyView.findViewById(ResourcesUtil
				.getViewID(mContext, "layout_menu_user_pswmodify_psw"));
		//密码修改-原密码-原密码
		et_menu_user_pswmodify_psw_oldpsw = (EditText) menuUserPswmodifyPswView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_oldpsw"));
		//密码修改-原密码-新密码
		et_menu_user_pswmodify_psw_newpsw = (EditText) menuUserPswmodifyPswView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_newpsw"));
		//密码修改-原密码-确认新密码
		et_menu_user_pswmodify_psw_confirm = (EditText) menuUserPswmodifyPswView
				.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_confirm"));
		
		//密码修改-原密码-返回按钮
		id_menu_user_pswmodify_psw_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_psw_return");
		tv_menu_user_pswmodify_psw_return = menuUserPswmodifyPswView
				.findViewById(id_menu_user_pswmodify_psw_return);
		tv_menu_user_pswmodify_psw_return.setOnClickListener(this);
		//密码修改-原密码-确定按钮
		id_menu_user_pswmodify_psw_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_psw_affirm");
		tv_menu_user_pswmodify_psw_affirm = menuUserPswmodifyPswView
				.findViewById(id_menu_user_pswmodify_psw_affirm);
		tv_menu_user_pswmodify_psw_affirm.setOnClickListener(this);

		//密码修改-radiobutton选择栏
		id_menu_user_pswmodify_phone = ResourcesUtil.getViewID(mContext, "rb_menu_user_pswmodify_phone");
		id_menu_user_pswmodify_psw = ResourcesUtil.getViewID(mContext, "rb_menu_user_pswmodify_psw");
		
		rg_menu_user_pswmodify = (RadioGroup) menuUserPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "rg_menu_user_pswmodify"));
		// Switching the mode hides the keyboard and shows only the matching panel. Any other
		// checked id leaves both panels as they are.
		rg_menu_user_pswmodify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					MenuManager.hideSoftKeyboard();
					if (checkedId == id_menu_user_pswmodify_phone) {
						menuUserPswmodifyPswView.setVisibility(View.GONE);
						menuUserPswmodifyPhoneView.setVisibility(View.VISIBLE);
					}else if(checkedId == id_menu_user_pswmodify_psw){
						menuUserPswmodifyPhoneView.setVisibility(View.GONE);
						menuUserPswmodifyPswView.setVisibility(View.VISIBLE);
					}
			}
		});
		
	}

	/**
	 * Page that hosts the WebView and the load-failure overlay; assigned in init.
	 */
	private View menuWebView;

	/*
     * 初始化webview
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {

        // A new WebView is built on every call. The container is cleared first so only the newest
        // one is attached.
        mWebView = new WebView(mContext);    
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        if(mWebViewContainer != null){
        	mWebViewContainer.removeAllViews();
            mWebViewContainer.addView(mWebView);
        }
        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled so pages can call the webplugin bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);// 允许文件读取
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); 
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//渲染优先级高  
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//加载缓存。  
        //此方法是设置这个webview可以使用localStorage,默认是false
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true); 
        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        // Images load automatically from KitKat upward and not below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        }else{
            settings.setLoadsImagesAutomatically(false);
        }

        // Exposes the public @JavascriptInterface methods of webplugin to page script under the
        // name "webplugin".
        mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);

        mWebView.setWebChromeClient(new MyWebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {
            // 在Webview中的 URL状态发生变化的时候调用
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Schemes other than http and https, such as tel: or sms:, are handed to another
                // app with ACTION_VIEW. Returning true stops the WebView from loading them, and a
                // launch failure is only printed.
                boolean ret = true;                 

                //如果不是这两个开端的，可能是跳转到拨号或者短信
                if(!url.startsWith("http:") && !url.startsWith("https:")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector removes any explicit target, so the
                        // intent resolves only through its data and browsable category.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        mContext.startActivity(intent);
                    } catch(Exception e) {
                    	e.printStackTrace();
                    }
                }else{
                    // The check looks only at the end of the URL. Example: ".../game.apk" goes to
                    // the system viewer, while ".../game.apk?v=1" loads inside the WebView through
                    // super.
                    if (url.endsWith(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(viewIntent);
                    } else {
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }

                }
                return ret;
            }

            // 在结束加载网页时调用
            @Override
            public void onPageFinished(WebView view, String url) {
            	// The failure overlay is hidden when a page finishes. With onPageStarted showing
            	// it, it covers the WebView during loading and stays up if loading never finishes.
            	rl_web_fail.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // 在开始加载网页时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                rl_web_fail.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

        });
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory for the camera to write into.
     * createTempFile adds a random part between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and ".jpg",
     * so names do not collide. It throws IOException when the file cannot be created.
     */
    @SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

	/**
	 * 游戏 Activity 的 onActivityResult 转到这里，把选中的文件（或拍的照片）交回网页，取消时交回 null
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or arriving when no chooser is pending, are ignored.
		if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
			return;
		}
		Uri[] results = null;
		// A picked file arrives as the data Uri and wins over the camera path.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			results = new Uri[]{data.getData()};
		} else if (resultCode == Activity.RESULT_OK && mCameraPhotoPath != null) {
			results = new Uri[]{Uri.parse(mCameraPhotoPath)};
		}
		// null is passed on cancel or failure, so the page's file input is always answered.
		// Clearing the field makes a second result a no-op until the next chooser sets it again.
		mFilePathCallback.onReceiveValue(results);
		mFilePathCallback = null;
	}

	/**
	 * Destroys the previous WebView and builds a new one, so history and page state never carry
	 * over between menu pages. loadUrl is posted through runOnUiThread, which runs at once when
	 * already on the UI thread.
	 */
	private void setWebViewLoading(final String url) {
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		initWebView();
		Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
		
	}

    /**
     * onJsAlert confirms the alert result at once, then delegates to the default handling.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * Adapts a single-Uri callback to the array form. Example: {uriA} forwards uriA, and a
         * cancel (null) forwards null. The null FileChooserParams is never read by
         * onShowFileChooser.
         */
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType) {
            onShowFileChooser(mWebView, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    uploadMsg.onReceiveValue(value == null ? null : value[0]);
                }
            }, null);
        }


        /**
         * The capture hint is dropped; the chooser always offers gallery and, when possible,
         * camera.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app can handle ACTION_IMAGE_CAPTURE.
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                	ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix makes Uri.parse in onActivityResult yield a file Uri.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    // If the file could not be created, the camera option is left out of the
                    // chooser.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                // An empty array is still a valid EXTRA_INITIAL_INTENTS, so the chooser shows only
                // the content picker.
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            ((Activity) mContext).startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }
    }

    /**
     * Methods callable from page script. Bridge calls arrive off the UI thread, so refresh, back
     * and copy post their WebView and clipboard work through runOnUiThread.
     */
    public class webplugin {
        /**
         * Name under which page script sees this object.
         */
        public static final String ANDROIDJSPLUG = "webplugin";
        @JavascriptInterface
        public void refresh(){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.reload();
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            });
        }
        @JavascriptInterface
        public void back(){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Steps back only within the WebView's own history; on the first page it
                        // does nothing.
                        if (mWebView != null) {
                            if(mWebView.canGoBack()){
                                mWebView.goBack();
                            }
                        }

                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            });
        }
        @JavascriptInterface
        public void opengift(String url){

        }
        @JavascriptInterface
        public void closeweb(){

        }
        @JavascriptInterface
        public void openkefuonline(String url){

        }

        @JavascriptInterface
        public void callphone(String phone){
        }

        @JavascriptInterface
        public void copy(final String str){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses android.text.ClipboardManager's setText; any exception is swallowed
                        // silently.
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(str);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @JavascriptInterface
        public void paySuccess(){

        }

        @JavascriptInterface
        public void payFail(){

        }

        @JavascriptInterface
        public void backGame(){

        }
        @JavascriptInterface
        public void errorBackGame(){

        }
    }


	/**
	 * 设置用户中心上的用户名
	 * 
	 * @param str
	 *            用户的名字
	 */
	public void setUserNameText(String str) {
		// The "账号：" prefix is always added; a null str shows as "账号：null" through string
		// concatenation.
		menuUsernameText.setText("账号："+str);
	}

	/**
	 * 获取视图背景层
	 * 
	 * @return 背景层视图
	 */
	public View getBackground() {
		// null until init has run.
		return menuView;
	}


	@Override
	public void onClick(View v) {
		// Dispatch goes by class first: RadioButtons go to the tab handler and RelativeLayouts to
		// the entry handler. Any other view is matched by id.
		if (v instanceof RadioButton) {
			onClickMainMenu(v);
		}else if (v instanceof RelativeLayout) {
			onClickUserMenu(v);
		}else {
			int id = v.getId();
			// The back arrow and all three return buttons lead back to the page of the checked
			// tab. On the gift or official-site tab every page stays hidden, since only account
			// and service open sub-pages.
			if (id == id_menu_back
					|| id == id_menu_user_bind_return
					|| id == id_menu_user_pswmodify_phone_return
					|| id == id_menu_user_pswmodify_psw_return) {
				MenuManager.hideSoftKeyboard();
				setLayoutVisGone();
				if (rb_user.isChecked()) {
						menuUserView.setVisibility(View.VISIBLE);
						menuText.setText("账户中心");
				}else if (rb_server.isChecked()) {
					menuServerView.setVisibility(View.VISIBLE);
					menuText.setText("客服中心");
				}
			}else if (id == id_menu_user_bind_code) {//绑定手机-获取验证码
				// "bind" and "editpwd" select which phone field is read and are passed on to
				// mListener.
				getVerificationCode("bind");
			}else if (id == id_menu_user_bind_affirm) {//绑定手机确认
				bindPhone();
			}else if (id == id_menu_user_real_affirm) {//实名认证确认
				affirmRealName();
			}else if (id == id_menu_user_pswmodify_phone_code) {//修改密码-获取验证码
				getVerificationCode("editpwd");
			}else if (id == id_menu_user_pswmodify_psw_affirm) {//通过原密码修改密码
				changePswByOld();
			}else if (id == id_menu_user_pswmodify_phone_affirm) {//通过手机号修改密码
				changePswByPhone();
			}
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so views keep their layout space. Callers then make exactly
	 * one page visible.
	 */
	private void setLayoutVisGone() {
		iv_menu_back.setVisibility(View.INVISIBLE);
		/**
		 * 四个主菜单
		 */
		menuUserView.setVisibility(View.INVISIBLE);
		menuServerView.setVisibility(View.INVISIBLE);
		menuWebView.setVisibility(View.INVISIBLE);
		/**
		 * 用户中心子类
		 */
		menuUserBindView.setVisibility(View.INVISIBLE);
		menuUserRealView.setVisibility(View.INVISIBLE);
		menuUserPswmodifyView.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Shared entry into any sub-page: hides everything, shows the back arrow and sets the title.
	 */
	private void setClickSubMenuInit(String menuName)
	{
		setLayoutVisGone();
		iv_menu_back.setVisibility(View.VISIBLE);
		menuText.setText(menuName);
	}
	
	/**
	 * @param v 点击用户中心的某项之后变换主菜单的显示
	 */
	private void onClickUserMenu(View v) {
		// Handles both account rows and service rows by id. A dot's visibility is checked before
		// it is hidden, so "red point click" events fire only when the user tapped an entry that
		// had a visible dot.
		int id = v.getId();
		if (id == id_user_logout) {
			// Logout goes to the listener and the menu is closed without showing any page.
			mListener.onLogout();
			dot_logout.setVisibility(View.INVISIBLE);
			MenuManager.onDismiss();

		}else if (id == id_user_real) {
			setClickSubMenuInit("实名认证");
			menuUserRealView.setVisibility(View.VISIBLE);
			dot_real.setVisibility(View.INVISIBLE);
		}else if (id == id_user_email) {
			//我的邮件
			setClickSubMenuInit("我的邮件");
			menuWebView.setVisibility(View.VISIBLE);
			// The URL comes from the listener for the current user and reloads the WebView from
			// scratch.
			setWebViewLoading(mListener.onMyEmail(mDkmUserInfo));
			mListener.upEvent("open_msg_success", null);
			
			if (dot_email.getVisibility() == View.VISIBLE) {
				mListener.upEvent("msg_red_point_click", null);
			}
			dot_email.setVisibility(View.INVISIBLE);
			
		}else if (id == id_user_bind) {
			setClickSubMenuInit("绑定手机");
			menuUserBindView.setVisibility(View.VISIBLE);
			mListener.upEvent("open_phonebind_success", null);
			
			if (dot_bind.getVisibility() == View.VISIBLE) {
				mListener.upEvent("bind_phone_red_point_click", null);
			}
			dot_bind.setVisibility(View.INVISIBLE);
			
		}else if (id == id_user_pswmodify) {
			setClickSubMenuInit("密码修改");
			menuUserPswmodifyView.setVisibility(View.VISIBLE);
			mListener.upEvent("open_edit_pwd_success", null);
			
      dot_pswmodify.setVisibility(View.INVISIBLE);

		}else if (id == id_server_ask) {
			//在线咨询
			setClickSubMenuInit("客服中心");
			menuWebView.setVisibility(View.VISIBLE);
			setWebViewLoading(mListener.getServerOnlineAskH5Url(mDkmUserInfo));
			mListener.upEvent("open_kfonline_success", null);
			dot_ask.setVisibility(View.INVISIBLE);
		}else if (id == id_server_callphone) {
			//点击拨打电话
			callPhone();
			// The dial itself is done by the listener in callPhone; this row opens no page.
			dot_callphone.setVisibility(View.INVISIBLE);
		}else if (id == id_server_prefecture) {
			setClickSubMenuInit("客服中心");
			menuWebView.setVisibility(View.VISIBLE);
			//客服专区
			setWebViewLoading(mListener.getServerPrefectureH5Url(mDkmUserInfo));
			mListener.upEvent("open_kfzq_success", null);
			dot_prefecture.setVisibility(View.INVISIBLE);
		}else if (id == id_web_fail) {
		}
		
		// Runs for every entry click so parent dots and float-ball tips follow the child dots.
		checkDot();

	}

	/**
	 * 检查红点，根据子类的提示红点状态决定父类的红点是否显示
	 */
	private void checkDot() {
		// Three levels: account children decide dot_user, service children decide dot_server, and
		// the tab dots decide the float ball tips. It only ever hides parents, never shows them.
		// Example: with only dot_email visible, dot_user stays and the tips stay; after dot_email
		// is hidden, dot_user goes, and if no tab dot remains hideTips is called.
		if (dot_real.getVisibility() == View.VISIBLE || dot_email.getVisibility() == View.VISIBLE
				|| dot_bind.getVisibility() == View.VISIBLE || dot_pswmodify.getVisibility() == View.VISIBLE
				|| dot_logout.getVisibility() == View.VISIBLE) {
			
		}else {
			dot_user.setVisibility(View.INVISIBLE);
		}
		
		if (dot_ask.getVisibility() == View.VISIBLE ||dot_callphone.getVisibility() == View.VISIBLE
				||dot_prefecture.getVisibility() == View.VISIBLE) {
			
		}else {
			dot_server.setVisibility(View.INVISIBLE);
		}
		
		// getCurrentFloatBall() is dereferenced without a null check.
		if (dot_user.getVisibility() == View.VISIBLE ||dot_gift.getVisibility() == View.VISIBLE
				||dot_rootWeb.getVisibility() == View.VISIBLE
				||dot_server.getVisibility() == View.VISIBLE) {
			
		}else {
			// 关闭FloatBall提示
			FloatBallManager.getCurrentFloatBall().hideTips();
		}
	}
	
	/**
	 * 账号按键是否存在红点
	 */
	public boolean isUserShowDot() {
		// Reports the account tab dot regardless of which tab is selected.
		return (dot_user.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * @return 用户登录状态下，账号按键是否存在红点
	 */
	public boolean isUserClick() {
		// True only when the account tab is selected and its dot is showing.
		return (rb_user.isChecked() && dot_user.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * 清空所有的提示点
	 */
	public void cancelDots(){
		// Clears every tab and entry dot and the float ball tips, bypassing checkDot.
		dot_user.setVisibility(View.INVISIBLE);
		dot_logout.setVisibility(View.INVISIBLE);
		dot_real.setVisibility(View.INVISIBLE);
		dot_email.setVisibility(View.INVISIBLE);
		dot_pswmodify.setVisibility(View.INVISIBLE);
		dot_bind.setVisibility(View.INVISIBLE);
		dot_rootWeb.setVisibility(View.INVISIBLE);
		dot_gift.setVisibility(View.INVISIBLE);
		dot_server.setVisibility(View.INVISIBLE);
		dot_prefecture.setVisibility(View.INVISIBLE);
		dot_callphone.setVisibility(View.INVISIBLE);
		dot_ask.setVisibility(View.INVISIBLE);
		// Called unconditionally, so a current float ball must exist here too.
		FloatBallManager.getCurrentFloatBall().hideTips();
	}

	/**
	 * 主菜单点击，切换显示对应的页面
	 */
	private void onClickMainMenu(View v) {

		// Every tab is unchecked and then the clicked one checked, so exactly one stays checked
		// however the tabs are grouped in the layout.
		RadioButton rb = (RadioButton) v;
		rb_gift.setChecked(false);
		rb_user.setChecked(false);
		rb_server.setChecked(false);
		rb_rootWeb.setChecked(false);
		rb.setChecked(true);

		// Shown as the title if the id matches none of the four tabs.
		String menuName = "未知";
		
		MenuManager.hideSoftKeyboard();
		setLayoutVisGone();
		iv_menu_back.setVisibility(View.INVISIBLE);// 隐藏回退按钮

		int id = v.getId();

		if (id == id_menu_user) {
			menuName = "账户中心";
			menuUserView.setVisibility(View.VISIBLE);
			// The account dot is not cleared here; it disappears only when checkDot finds no
			// account child dot.
			if (dot_user.getVisibility() == View.VISIBLE) {
				mListener.upEvent("usercenter_red_point_click", null);
			}
		} else if (id == id_menu_gift) {
			menuName = "礼包中心";
			
			menuWebView.setVisibility(View.VISIBLE);
			//礼包webview
			setWebViewLoading(mListener.onGameGift(mDkmUserInfo));
			// The gift dot is cleared right after its event, then checkDot updates the tips.
			mListener.upEvent("open_gift_pwd_success", null);
			
			if (dot_gift.getVisibility() == View.VISIBLE) {
				mListener.upEvent("gift_red_point_click", null);
			}
			dot_gift.setVisibility(View.INVISIBLE);
			checkDot();
			
		} else if (id == id_menu_rootWeb) {
			menuName = "游戏官网";
			menuWebView.setVisibility(View.VISIBLE);
			//游戏官网webview
			setWebViewLoading(mListener.onGameRootWeb(mDkmUserInfo));
			mListener.upEvent("open_gamesite_success", null);
			dot_rootWeb.setVisibility(View.INVISIBLE);
			checkDot();
			
		} else if (id == id_menu_server) {
			menuName = "客服中心";
			menuServerView.setVisibility(View.VISIBLE);
			mListener.upEvent("open_kf_success", null);
			// Forces a redraw of the service page after it is made visible.
			menuServerView.invalidate();
		}
		menuText.setText(menuName);

	}

	/**
	 * 设置菜单事件回调监听器
	 * 
	 * @param listener
	 *            菜单事件回调监听器
	 */
	public void setEventListener(IMenuEventCallback listener) {
		// Must be set before the first click, prepare or result callback, since those paths call
		// it unchecked.
		mListener = listener;
	}

	/**
	 * 获取手机验证码
	 */
	private void getVerificationCode(String codeType) {
		// Any other codeType leaves phoneNum empty and only shows the toast. Only a minimum of 11
		// characters is checked. Example: "12345" is rejected, while any string of 11 or more
		// characters is sent to mListener.
		MenuManager.hideSoftKeyboard();
		String phoneNum = "";
		if ("editpwd".equals(codeType)) {//修改密码，根据手机号码修改密码
			phoneNum =  et_menu_user_pswmodify_phone_phonenumber.getText().toString();
		}else if ("bind".equals(codeType)) {//绑定新手机号码
			phoneNum =  et_menu_user_bind_phonenumber.getText().toString();
		}
		
		if ("".equals(phoneNum) || phoneNum.length() < 11) {
			showToast("请输入完整的手机号码");
		}else {
			// The listener sends the code; success comes back through getVerificationCodeSuccess
			// and failure through getVerificationFail.
			mListener.setIdentifyingCode(mDkmUserInfo, phoneNum, codeType);
		}
	}
	/**
	 * 设置获取验证码
	 * 
	 * @param codeType :验证码类型
	 */
	public void getVerificationCodeSuccess(String codeType) {

		// times == 60 means no countdown is running, so a second success during a countdown is
		// ignored.
		if (times == 60) {
			showToast("已发送验证码");

			TextView btn;
			EditText et;
			if ("bind".equals(codeType)) {
				btn = (TextView) tv_menu_user_bind_code;
				et = et_menu_user_bind_code;
			}else {
				btn = (TextView) tv_menu_user_pswmodify_phone_code;
				et = et_menu_user_pswmodify_phone_code;
			}
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			et.findFocus();
			MenuManager.showSoftKeyboard();
			btn.setOnClickListener(null);
			// The runnable is posted with no delay, so the first tick shows "59秒" at once and each
			// later tick runs one second apart.
			final Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					times--;
					// Reaching zero restores the text and listener and resets times to 60.
					// bindPhone and onModifyPasswordResult set times to 0 mid-countdown, so the
					// next tick drops it to -1 and ends here early.
					if (times <= 0) {
						times = 60;
						btn.setText("获取验证码");
						btn.setOnClickListener(MenuBackgroundCls.this);
					}else {
						btn.setText(times + "秒");
						h.postDelayed(this, 1000);
					}
				}
			}, 0);
		}
	}
	
	/**
	 * 绑定手机：确认点击
	 */
	private void bindPhone() {
		// Code and phone must be non-empty. A new password is required only while its field is
		// visible (visitors); otherwise "" is sent.
		String code = et_menu_user_bind_code.getText().toString();
		String phone = et_menu_user_bind_phonenumber.getText().toString();
		MenuManager.hideSoftKeyboard();
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
			showToast("请输入完整的信息！");
		}else {
			String newPsw = "";
			if (et_menu_user_bind_newpsw.getVisibility() == View.VISIBLE) {
				newPsw = et_menu_user_bind_newpsw.getText().toString();
				if (TextUtils.isEmpty(newPsw)) {
					showToast("请输入完整的信息！");
					return;
				}
			}
			// The outcome comes back through the public bindPhone(boolean, String, int).
			mListener.onBindPhone(mDkmUserInfo, code, phone, newPsw );
		}
		
	}
	
	/**
	 * 绑定手机的回调
	 * @param isSucc
	 */
	public void bindPhone(boolean isSucc, String phoneNum, int who) {
		// On success this reloads the user, repacks the entries, clears every field, ends any
		// running countdown and closes the menu. On failure only a toast shows and the input is
		// kept.
		if (isSucc) {
			mDkmUserInfo = DkmUserModel.getLoginUserInfo();
			showToast("绑定成功！");
			BindPhoneSucc(phoneNum,who);
			setEditNull();
			// Setting 0 rather than 60 lets the pending tick end the countdown and restore the
			// button; setting 60 directly would leave that tick decrementing.
			if (times != 60) {
				times = 0;
			}
			MenuManager.onDismiss();
		}else {
			showToast("验证码不正确或绑定失败！");
		}
	
	}
	
	private void showToast(String msg){
		// Short toast on mContext.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 实名认证：确认点击
	 */
	private void affirmRealName() {
		// Both fields must be non-empty. The confirm button's listener is removed after sending,
		// so repeat taps do nothing until onCertificationResult puts it back.
		String name = et_menu_user_real_name.getText().toString();
		String code = et_menu_user_real_code.getText().toString();
		MenuManager.hideSoftKeyboard();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
			showToast("请输入完整的实名认证信息");
		}else {
			mListener.onCertification(mDkmUserInfo, name, code);
			tv_menu_user_real_affirm.setOnClickListener(null);
		}
	}
	
	/**
	 * On success idCheck is set to 1 on the held user object before initUserVisView rebuilds the
	 * entries, then the account page is shown and fields are cleared. On failure idCheck is set to
	 * 0 and the input is kept.
	 */
	public void onCertificationResult(boolean b) {
		if (b) {
			showToast("实名认证成功");
			mDkmUserInfo.setIdCheck(1);
			initUserVisView();
			goToUserMenu();
			setEditNull();
		}else {
			showToast("身份证输入有误");
			mDkmUserInfo.setIdCheck(0);
		}
		// The confirm listener is restored for both outcomes.
		tv_menu_user_real_affirm.setOnClickListener(this);
	}
	
	/**
	 * Shows the account page and refreshes the displayed user name from mDkmUserInfo.
	 */
	private void goToUserMenu(){
		setLayoutVisGone();
		menuUserView.setVisibility(View.VISIBLE);
		
		setUserNameText(mDkmUserInfo.getUserName());
	}
	/**
	 * 通过原密码修改
	 */
	private void changePswByOld() {
		// Checks run in order: all filled, then new equals confirm, then length at least 6.
		// Example: "abc12" typed twice passes the first two checks and fails the length check with
		// 5 characters.
		String oldpsw = et_menu_user_pswmodify_psw_oldpsw.getText().toString();
		String newpsw = et_menu_user_pswmodify_psw_newpsw.getText().toString();
		String confirm = et_menu_user_pswmodify_psw_confirm.getText().toString();
		MenuManager.hideSoftKeyboard();
		if (TextUtils.isEmpty(oldpsw) || TextUtils.isEmpty(newpsw) || TextUtils.isEmpty(confirm)) {
			showToast("请输入完整的密码信息");
		}else if (!newpsw.equals(confirm)) {
			showToast("两次密码输入不相同");
		}else if (newpsw.length() < 6) {
			showToast("新密码的长度不能少于6位");
		}else {
			mListener.onModifyPasswordByOld(mDkmUserInfo, oldpsw, newpsw);
		}
	}
	
	/**
	 * Success runs prepare, which resets the whole menu to the account tab and clears fields. It
	 * then ends any countdown and closes the menu.
	 */
	public void onModifyPasswordResult(boolean b) {
		if (b) {
			prepare();
			showToast("修改密码成功");
			if (times != 60) {
				times = 0;
			}
			MenuManager.onDismiss();
		}else {
			showToast("修改密码失败");
		}
	}
	/**
	 * 通过手机号修改密码
	 */
	private void changePswByPhone() {
		// There is no confirm field here. The length rule matches the old-password path, and the
		// phone number is only checked for being non-empty.
		String phone = et_menu_user_pswmodify_phone_phonenumber.getText().toString();
		String newpsw = et_menu_user_pswmodify_phone_newpassword.getText().toString();
		String smsCode = et_menu_user_pswmodify_phone_code.getText().toString();
		MenuManager.hideSoftKeyboard();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(newpsw)) {
			showToast("请输入完整的信息");
		}else if (newpsw.length() < 6) {
			showToast("新密码的长度不能少于6位");
		}else {
			mListener.onModifyPasswordByMob(mDkmUserInfo, phone, smsCode, newpsw);
		}
	}
	
	/**
	 * 绑定手机页：游客显示新密码输入框，其他用户隐藏
	 */
	private void setBindMenuEditPswVis() {
		 // Only user type 5 sees the new-password field on the bind page.
		 if (mDkmUserInfo.getUserType() == 5) {
			 et_menu_user_bind_newpsw.setVisibility(View.VISIBLE);
		 }else {
			 et_menu_user_bind_newpsw.setVisibility(View.GONE);
			 
		 }
	}
	
	/**
	 * 准备层，初始化状态信息
	 */
	public void prepare() {
		// Reloads the user, rebuilds the entries, shows the account page and selects the account
		// tab, then clears fields. Last it updates the password-mode state, the bind password
		// field and the icon. onClickMainMenu may call mListener, so the listener must already be
		// set.
		mDkmUserInfo = DkmUserModel.getLoginUserInfo();
		initUserVisView();
		goToUserMenu();
		onClickMainMenu(rb_user);
		setEditNull();
		
		checkChangePswState();
		
		setBindMenuEditPswVis();
		
		initUserIcon();

	}
	
	/*
	 * 清空输入框
	 */
	public void setEditNull(){
		// setText(null) leaves the field empty, as TextView treats null as an empty string.
		et_menu_user_bind_code.setText(null);
		et_menu_user_bind_phonenumber.setText(null);
		et_menu_user_pswmodify_phone_code.setText(null);
		et_menu_user_pswmodify_phone_newpassword.setText(null);
		et_menu_user_pswmodify_phone_phonenumber.setText(null);
		et_menu_user_pswmodify_psw_confirm.setText(null);
		et_menu_user_pswmodify_psw_newpsw.setText(null);
		et_menu_user_pswmodify_psw_oldpsw.setText(null);
		et_menu_user_real_code.setText(null);
		et_menu_user_real_name.setText(null);
	}

	public void getVerificationFail(String info) {
		// Shows the listener's failure text as a toast; the countdown is not started.
		showToast(info);
	}

	private void callPhone() {
		// Dialing is left entirely to the listener, which gets the context and current user.
		mListener.callServerPhone(mContext, mDkmUserInfo);
	}
	
	/**
	 * Sent with the chooser in onShowFileChooser and checked in onActivityResult; forwarded
	 * results with other codes are ignored.
	 */
	public final static int INPUT_FILE_REQUEST_CODE = 1;

}
