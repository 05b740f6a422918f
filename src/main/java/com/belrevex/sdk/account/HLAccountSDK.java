/*
 * Keeps one process-wide account object that holds the game activity, the packaging config, the
 * parsed channel settings and the login state, and routes the game's account calls through it.
 * Initialization builds that object from a given or asset-loaded config, wraps the game's login
 * callback, and sets up the account store and HTTP service. Most later static calls either check
 * for the object or use it directly. Login first makes sure the server init config is loaded, then
 * marks a login in progress and opens the content activity; the UI reports back through
 * onLoginFinish, which stores the response and opens follow-up screens. Payment checks are split
 * across beforePay and onPayCheckFinish, which share the pending startPayCallback.
 */
package com.belrevex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.CheckAdultLoginCallBack;
import com.belrevex.sdk.floatwindow.MyWindowManager;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名 HLAccountSDK
 */
public class HLAccountSDK {
    private static boolean communityOpenWithBrowser;
    /**
     * 标识是否是海外SDK，为true时切换到海外逻辑
     */
    private boolean isOversea;
    /**
     * 打包配置信息
     */
    public BuildPackageInfo buildPackageInfo;
    /**
     * 登陆回调接口实例
     */
    public LoginCallback loginCallback;
    /**
     * 渠道信息
     */
    public BELREVEXChannelInfo channelInfo;
    /**
     * 是否正在登陆中
     */
    private boolean isLogining = false;
    /**
     * 是否已登录
     */
    public boolean isLogined = false;
    /**
     * 服名
     */
    private String serverName;
    /**
     * Activity实例
     */
    private Activity activity;
    /**
     * 开天账号登陆信息
     */
    public BelrevexUserLoginResponse response;
    private CommonCallback realNameCallback;

    /**
     * 判断是否是快速注册用户
     */
    private boolean quickRegister = false;
    /**
     * 单例方法
     * 构造方法私有化实现单例
     */
    public static HLAccountSDK instance;

    /**
     * channelInfo is decoded from the channel's extend-info JSON, so its settings, such as the
     * float window flags, exist from construction; initConfig later overwrites only some of its
     * fields.
     */
    private HLAccountSDK(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
        this.channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), BELREVEXChannelInfo.class);
    }

    public static synchronized void init(Activity gameActivity, BuildPackageInfo buildPackageInfo, LoginCallback loginCallback) {
        init(gameActivity, buildPackageInfo, loginCallback, false);
    }

    /**
     * The instance is created only on the first call, so a later init keeps the first
     * buildPackageInfo and channelInfo but replaces the oversea flag, the activity and the
     * callback. The game's callback is always wrapped in CheckAdultLoginCallBack, so loginCallback
     * never points at the game's own object.
     */
    public static synchronized void init(Activity gameActivity, BuildPackageInfo buildPackageInfo, LoginCallback loginCallback, boolean isOversea) {
        LogUtil.d("HLSDK init");
        if (HLAccountSDK.instance == null) {
            HLAccountSDK.instance = new HLAccountSDK(buildPackageInfo);
        }
        HLAccountSDK.instance.isOversea = isOversea;
        HLAccountSDK.instance.activity = gameActivity;
        HLAccountSDK.instance.loginCallback = new CheckAdultLoginCallBack(loginCallback, gameActivity);
        AccountManager.init(gameActivity);
    }

    /**
     * 必须先调用这个方法进行初始化
     */
    public static synchronized void init(Activity gameActivity, LoginCallback loginCallback) {
        init(gameActivity, loginCallback, false);
    }

    /**
     * 必须先调用这个方法进行初始化
     */
    public static synchronized void init(Activity gameActivity, LoginCallback loginCallback, boolean isOversea) {
        // On a failed config read this returns before creating the instance and before
        // AccessHttpService.init. A first-time failure therefore leaves instance null, and guarded
        // calls only log the init error.
        BuildPackageInfo buildPackageInfo = getBelrevexLoginConfigInfo(gameActivity);
        if (null == buildPackageInfo) {
            Toast.makeText(gameActivity, R.string.hl_java_code_init, Toast.LENGTH_SHORT).show();
            return;
        }
        init(gameActivity, buildPackageInfo, loginCallback, isOversea);
        AccessHttpService.init(gameActivity, buildPackageInfo, 20000, 12000, 3);

    }

    /**
     * Reads the whole asset as UTF-8 and joins the lines without separators, which does not change
     * the JSON's meaning. Any exception, such as a missing asset or a parse error, is logged and
     * gives null.
     */
    private static BuildPackageInfo getBelrevexLoginConfigInfo(Activity gameActivity) {
        BuildPackageInfo buildPackageInfo = null;
        try {
            InputStream inputStream = gameActivity.getAssets().open("belrevex_login_config.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            StringBuilder builder = new StringBuilder();
            while (((line = bufferedReader.readLine()) != null)) {
                builder.append(line);
            }
            inputStream.close();
            bufferedReader.close();
            buildPackageInfo = JSON.parseObject(builder.toString(), BuildPackageInfo.class);
        } catch (Exception e) {
            LogUtil.e("初始化失败,读取或者解析hoolai_login_config出错", e);
        }
        return buildPackageInfo;
    }

    public CommonCallback getRealNameCallback() {
        return realNameCallback;
    }

    public static void setRealNameCallback(CommonCallback realNameCallback) {
        // Dereferences instance without a check, so this must only be called after a successful
        // init.
        HLAccountSDK.instance.realNameCallback = realNameCallback;
    }

    public static Activity getGameActivity() {
        // Returns the activity passed to the most recent init.
        return HLAccountSDK.instance.activity;
    }

    /**
     * 登陆方法
     */
    public static void login(final Context context, final String extra) {
        // Without init this only logs and returns; the caller's callback is not told about the
        // failure.
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        try {
            // isLogining is reset only in onLoginFinish, so a repeated login call while the login
            // UI is open does nothing.
            if (HLAccountSDK.instance.isLogining) {
                return;
            }
            Boolean autoShowBindPhone = HLAccountSDK.instance.channelInfo.getAutoShowBindPhoneFromServer();
            if (null == autoShowBindPhone) {

                if (!TextUtils.isEmpty(extra)) {
                    // A non-empty extra is treated as the same JSON the getInitConfig request
                    // would return, so no network request is made.
                    HLAccountSDK.instance.initConfig(context, extra);
                } else {
                    String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId=" + HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId();
                    new HttpTask((Activity) context, new AsyncHttpResponse() {
                        @Override
                        public void getMsg(int httpStatus, String content) {
                            LogUtil.d("response=" + content);
                            // Only httpStatus 1 counts as a received reply; any other status shows
                            // a network toast and reports an empty failure message.
                            if (httpStatus == 1) {
                                HLAccountSDK.instance.initConfig(context, content);
                            } else {
                                Toast.makeText(context, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                HLAccountSDK.instance.loginCallback.onLoginFailed("");
                            }

                        }
                    }).setUrl(url).executeOnHttpTaskExecutor();
                }

            } else {
                HLAccountSDK.instance.isLogining = true;
                HLAccountSDK.instance.startLoginHeadActivity(context);
            }

        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static boolean isLogined() {
        if (HLAccountSDK.instance == null) {
            return false;
        }
        return HLAccountSDK.instance.isLogined;
    }


    /**
     * Expects an object whose "value" field holds another JSON object. Text flags count as true
     * only when they equal "true" ignoring case, and missing numeric keys read as 0, which turns
     * those checks off.
     */
    private void initConfig(final Context context, String content) {
        try {
            JSONObject reply = JSON.parseObject(content);
            JSONObject value = JSON.parseObject(reply.getString("value"));
            channelInfo.setAutoShowBindPhoneFromServer("true".equalsIgnoreCase(value.getString("autoShowBindPhone")));

            channelInfo.setShowRealNameAuthType(value.getIntValue("showRealNameAuthType"));
            channelInfo.setShowRealNameAuthAfterLogin(value.getIntValue("showRealNameAuthAfterLogin"));
            channelInfo.setShowUpgradeAccountBeforePay(value.getIntValue("showUpgradeAccountBeforePay"));
            channelInfo.setShowRealNameAuthBeforePay(value.getIntValue("showRealNameAuthBeforePay"));
            // The node id, service and BBS flags are forced to empty or false, whatever the server
            // sends.
            channelInfo.setNodeId("");
            channelInfo.setForum("true".equalsIgnoreCase(value.getString("openForum")));
            channelInfo.setService(false);
            channelInfo.setBbs(false);
            channelInfo.setLoginController(value.getString("channels"));

            channelInfo.setLandscape("true".equalsIgnoreCase(value.getString("landscape")));
            //根据配置信息，设置显示变长/正常界面
            UISwitchUtil.setUiType(value.getString("uitype"));
            //根据配置信息，设置显示礼包盒子小图标 1显示  其他不显示
            UISwitchUtil.setGiftPng(1 == value.getIntValue("showGiftIcon"));
            String loginInfoText = value.getString("loginInfo");
            // The login info is decoded only when its text contains "udid"; otherwise the user
            // login info from construction stays.
            if (!Strings.isNullOrEmpty(loginInfoText) && loginInfoText.contains("udid")) {
                channelInfo.setUserLoginInfo(JSON.parseObject(value.getJSONObject("loginInfo").toJSONString(), LoginInfo.class));
            }

            // quickRegister becomes true after any successful config load.
            quickRegister = true;

            // isLogining is set only after parsing succeeds, so a parse failure leaves login
            // retryable.
            HLAccountSDK.instance.isLogining = true;
            HLAccountSDK.instance.startLoginHeadActivity(context);

        } catch (Exception e) {
            // Every failure is shown as a network error and reported to the login callback with an
            // empty message.
            LogUtil.e("初始化失败！", e);
            Toast.makeText(context, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            HLAccountSDK.instance.loginCallback.onLoginFailed("");
        }
    }


    /**
     * 账号管理
     */
    public static void accountManage() {
        LogUtil.d("HLSDK accountManage");
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // 如果没登陆，返回
        if (!HLAccountSDK.instance.isLogined) {
            return;
        }
        BaseContentActivity.start(HLAccountSDK.instance.activity, BaseContentActivity.Type_Logout);
    }


    /**
     * 设置游戏服务器上的一些信息，目前只记录区服名字 ZONE_NAME
     */

    public static void setUserExtData(Context context, Map<String, String> serverData) {
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // Only ZONE_NAME is kept and other keys are ignored; if the key is absent, serverName
        // becomes null.
        HLAccountSDK.instance.serverName = serverData.get("ZONE_NAME");
    }

    /**
     * 启动登陆界面
     */
    private void startLoginHeadActivity(Context context) {
        LogUtil.d("HLSDK startLoginHeadActivity");
        // context is cast to Activity, so the caller must pass an Activity; a ClassCastException
        // from login is caught and logged there.
        BaseContentActivity.start((Activity) context, BaseContentActivity.Type_Login);
    }

    /**
     * 登出
     */
    public static void logout(final Activity gameActivity, Object extra) {
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // The float window is told only when it is both enabled for the channel and marked shown,
        // which onLoginFinish does after a Belrevex login.
        if (HLAccountSDK.instance.channelInfo.isShowFloatWindow() && HLAccountSDK.instance.channelInfo.isClientShow()) {
            MyWindowManager.onLogout();
        }
        // Clears the stored login type and the logged-in flag but keeps response, so code that
        // reads response after logout still sees the last user.
        AccountManager.clearLoginType();
        HLAccountSDK.instance.isLogined = false;
        String msg = gameActivity.getResources().getText(R.string.hl_java_code_logout).toString();
        HLAccountSDK.instance.loginCallback.onLogout(msg);
    }

    /**
     * 如果需要在绑定电话后操作游戏逻辑，需要调用这个方法设置回调
     */
    public static void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // The callback replaces any earlier one; doBindPhoneSuccess reads it at call time.
        HLAccountSDK.instance.bindPhoneCallback = bindPhoneCallback;
    }

    private BindPhoneCallback bindPhoneCallback;

    /**
     * 绑定成功后回调
     */
    public void doBindPhoneSuccess() {
        // With no callback set, a bind success is only logged.
        LogUtil.d("HLSDK doBindPhoneSuccess " + (HLAccountSDK.instance.bindPhoneCallback != null));
        if (HLAccountSDK.instance.bindPhoneCallback != null) {
            HLAccountSDK.instance.bindPhoneCallback.onBindSuccess();
        }
    }

    /**
     * 通过 ExitCallback.onCustomExit 交由游戏开发者自定义退出逻辑
     */

    public static void exit(Context context, Object extra, ExitCallback exitCallback) {
        LogUtil.i("退出SDK");
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // Sends only a localized message to the game's exit handler; no SDK state is cleared here.
        String msg = context.getResources().getText(R.string.hl_java_code_exit).toString();
        exitCallback.onCustomExit(msg);
    }


    /**
     * 在支付前调用，按配置提示升级账号或实名认证，无需提示时直接回调 onSuccess
     */
    public static void beforePay(Context context, StartPayCallback startPayCallback) {
        LogUtil.d("HLSDK beforePay");
        // The callback is stored before any check page opens so that onPayCheckFinish can finish
        // the payment later.
        HLAccountSDK.instance.startPayCallback = startPayCallback;
        // Example: showUpgradeAccountBeforePay 1 and login type -2 open page 2 and keep the
        // callback pending.
        if (HLAccountSDK.instance.channelInfo.getShowUpgradeAccountBeforePay() == 1) {
            if (AccountManager.getLoginType() == LoginTypeConstants.tryLogin) {
                BaseContentActivity.start((Activity) context, BaseContentActivity.Type_Bind);
                return;
            }
        }

        // response is read only when the real-name setting is at least 1, because && stops early;
        // that case needs a finished login. It applies only to login type 0.
        if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthBeforePay() >= 1 && !HLAccountSDK.instance.response.isRealNameAuth()
                && AccountManager.getLoginType() == LoginTypeConstants.belrevex) {
            BaseContentActivity.start((Activity) context, BaseContentActivity.Type_RealNameAuth);
            return;
        }
        // With no check needed, the callback is answered at once and dropped so a stale one cannot
        // be answered again.
        startPayCallback.onSuccess();
        HLAccountSDK.instance.startPayCallback = null;
    }


    /**
     * Non-null only while a payment check page is pending.
     */
    private StartPayCallback startPayCallback;

    /**
     * 在支付前的检查页面结束后调用
     */
    public static void onPayCheckFinish(Context context, int result) {
        LogUtil.d("HLSDK onPayCheckFinish");
        // Without a pending callback, for example after it was already answered, the result is
        // ignored.
        if (HLAccountSDK.instance.startPayCallback == null)
            return;
        // Result 2 repeats the upgrade check: a login type still at -2 fails the payment.
        // Otherwise the real-name rule is applied before succeeding; unlike beforePay, that rule
        // here does not test for login type 0.
        if (result == BaseContentActivity.Type_Bind) {
            if (AccountManager.getLoginType() == LoginTypeConstants.tryLogin) {
                String message = context.getResources().getText(R.string.hl_java_code_onPayCheckFinish).toString();
                HLAccountSDK.instance.startPayCallback.onFail(message);
            } else {
                if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthBeforePay() >= 1 && !HLAccountSDK.instance.response.isRealNameAuth()) {
                    BaseContentActivity.start((Activity) context, BaseContentActivity.Type_RealNameAuth);
                    return;
                }
                HLAccountSDK.instance.startPayCallback.onSuccess();
            }
        } else if (result == BaseContentActivity.Type_RealNameAuth) {
            // Result 3 blocks payment only when the setting is 2 and the user is still unverified.
            // Example: with setting 1, an unverified user still gets onSuccess.
            if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthBeforePay() == 2 && !HLAccountSDK.instance.response.isRealNameAuth()) {
                String message = context.getResources().getText(R.string.hl_java_code_onPayCheckFinish2).toString();
                HLAccountSDK.instance.startPayCallback.onFail(message);
            } else {
                HLAccountSDK.instance.startPayCallback.onSuccess();
            }
        }
        // Results other than 2 and 3 reach here without answering the callback, which is then
        // dropped.
        HLAccountSDK.instance.startPayCallback = null;

    }

    /**
     * 对应的是游戏生命周期中activity的onPause
     */
    public static void onPause(Context context) {
        // Before init this logs at debug level only, since it can run while the game is still
        // starting.
        if (null == HLAccountSDK.instance) {
            LogUtil.d("HLAccountSDK必须先进行初始化");
            return;
        }
        // Same float-window condition as logout: both the channel flag and the shown flag must be
        // set.
        if (HLAccountSDK.instance.channelInfo.isShowFloatWindow() && HLAccountSDK.instance.channelInfo.isClientShow()) {
            MyWindowManager.onPause();
        }
    }

    /**
     * 对应的是游戏生命周期中activity的onResume
     */
    public static void onResume(Context context) {
        if (null == HLAccountSDK.instance) {
            LogUtil.d("HLAccountSDK 还没有初始化（游戏刚启动时打印这个日志属于正常情况）");
            return;
        }
        // Uses the same two flags as onPause, so pause and resume are forwarded together or not at
        // all.
        if (HLAccountSDK.instance.channelInfo.isShowFloatWindow() && HLAccountSDK.instance.channelInfo.isClientShow()) {
            MyWindowManager.onResume();
        }
    }

    /**
     * 对应的是游戏生命周期中activity的onDestroy
     */
    public static void onDestroy(Context context) {
        if (null == HLAccountSDK.instance) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // Forwarded under the same flag check as onPause and onResume.
        if (HLAccountSDK.instance.channelInfo.isShowFloatWindow() && HLAccountSDK.instance.channelInfo.isClientShow()) {
            MyWindowManager.onDestroy();
        }
    }

    public static void onLoginFail(String msg) {
        // The null response and the zero login type are never read on the failure path.
        onLoginFinish(false, null, "", 0, false, msg);
    }

    public static void onLoginFinish(boolean loginSuccess, BelrevexUserLoginResponse loginResponse, String token, int loginType, boolean noRepeatLogin, String failMessage) {
        try {
            LogUtil.d("HLSDK onLoginFinish");
            // Only the first report after a login started is handled; duplicate or unrequested
            // reports are dropped. The flag is cleared before any other work, so a new login can
            // start even if a later step throws.
            if (!HLAccountSDK.instance.isLogining) {
                return;
            }
            HLAccountSDK.instance.isLogining = false;
            if (loginSuccess) {

                RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(), loginResponse.getUid(), "login_finish", "login_success", "28");
                // The server's "logininfo" text is used when present; otherwise the login info is
                // built from the response, and the device UDID is included only for login type -2.
                if (loginResponse.getExtendInfo() != null && loginResponse.getExtendInfo().get("logininfo") != null) {
                    HLAccountSDK.instance.channelInfo.setUserLoginInfo(JSON.parseObject((String) loginResponse.getExtendInfo().get("logininfo"), LoginInfo.class));
                } else {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setUid(loginResponse.getUid());
                    loginInfo.setChannel(loginResponse.getChannel());
                    loginInfo.setChannelUid(loginResponse.getChannelUid());
                    if (LoginTypeConstants.tryLogin == loginType) {
                        loginInfo.setUdid(AccessHttpService.getUDID());
                    }
                    HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                }
                // The response is stored both on the channel base class and on this instance. The
                // game callback runs before any follow-up screen opens.
                AbstractChannelInterfaceImpl.userLoginResponse = loginResponse;
                HLAccountSDK.instance.response = loginResponse;
                HLAccountSDK.instance.isLogined = true;

                HLAccountSDK.instance.loginCallback.onLoginSuccess(loginResponse);
                // Recovery-code, bind, float-window and real-name follow-ups run only for Belrevex
                // login types.
                if (LoginTypeConstants.isBelrevexLogin(loginType)) {
                    // noRepeatLogin shows the recovery code instead of the bind page. Example:
                    // type -2, autoShowBindPhone true and showRealNameAuthAfterLogin 1 open page
                    // 2.
                    if (noRepeatLogin) {
                        SaveRecoveryCodeUtil.alertRecoveryCode(HLAccountSDK.instance.activity, loginResponse);
                    } else if (HLAccountSDK.instance.channelInfo.getAutoShowBindPhoneFromServer()){
                        if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthAfterLogin() != 2 && loginType == LoginTypeConstants.tryLogin) {
                            BaseContentActivity.start(HLAccountSDK.instance.activity, BaseContentActivity.Type_Bind);
                        }
                    }

                    if (HLAccountSDK.instance.channelInfo.isShowFloatWindow()) {
                        // Marks the float window as shown so that the lifecycle and logout hooks
                        // start forwarding to it.
                        HLAccountSDK.instance.channelInfo.setClientShow(true);
                        MyWindowManager.init(HLAccountSDK.instance.activity, (WindowManager) HLAccountSDK.instance.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
                    }

                    if (!HLAccountSDK.instance.response.isRealNameAuth()) {

                        // Setting 1 opens the real-name page only for login type 0, passing
                        // openRealNameType 2; setting 2 shows a login toast for any type.
                        if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthAfterLogin() == 1 && loginType == LoginTypeConstants.belrevex) {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("openRealNameType", 2);
                            BaseContentActivity.start(HLAccountSDK.instance.activity, BaseContentActivity.Type_RealNameAuth, mBundle);
                        }

                        if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthAfterLogin() == 2) {
                            ShowLoginToastUtil.alert(getGameActivity(), loginType);
                        }
                    }
                }
            } else {
                // A failed login clears the stored login type as well as the logged-in flag.
                HLAccountSDK.instance.isLogined = false;
                AccountManager.clearLoginType();
                HLAccountSDK.instance.loginCallback.onLoginFailed(failMessage);
            }
        } catch (Exception e) {
            // Any exception in the success path is reported as a failed login with its message,
            // even if onLoginSuccess was already called.
            HLAccountSDK.instance.loginCallback.onLoginFailed(e.getMessage());
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        // Only logs the request code; no result is handled.
        LogUtil.d("requestCode=" + requestCode);
    }

    public static void showOrHideRedDot(boolean showOrHide, RedDotType type) {
        LogUtil.d("HLSDK showOrHideRedDot");
        // Forwarded without checking init or the float-window flags.
        MyWindowManager.showOrHideRedDot(showOrHide, type);
    }

    // 查询游戏内用户实名认证状态和游戏内用户年龄
    public static void queryRealNameStatusAndAge(Context activity, final CommonCallback commonCallback) {
        // Needs a finished login, because the token, uid and channel fields come from response.
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/realNameAndAge.hl";
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("productId", "" + HLAccountSDK.instance.buildPackageInfo.getProductId());
        postParams.put("accessToken", HLAccountSDK.instance.response.getAccessToken());
        postParams.put("uid", "" + HLAccountSDK.instance.response.getUid());
        postParams.put("channelUid", HLAccountSDK.instance.response.getChannelUid());
        postParams.put("channel", HLAccountSDK.instance.response.getChannel());
        new HttpTask((Activity) activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int httpStatus, String content) {
                LogUtil.d("response=" + content);
                // The callback gets true and the reply's "value" text only when the HTTP status is
                // 1 and Util.isSuccess accepts the body; every other case gives false with no
                // value.
                if (httpStatus == 1) {
                    if (Util.isSuccess(content)) {
                        JSONObject res = JSON.parseObject(content);
                        String value = res.getString("value");
                        commonCallback.process(0, true, value);
                        return;
                    }
                }
                commonCallback.process(0, false);
            }
        }).setUrl(url).setParams(postParams).executeOnHttpTaskExecutor();
    }

    /**
     * 判断是否是海外SDK，为true时切换到海外逻辑
     */
    public static boolean isOversea() {
        // Returns the flag from the latest init; there is no null check.
        return HLAccountSDK.instance.isOversea;
    }

    /**
     * The payment checks answer with onSuccess or onFail, then drop the reference.
     */
    public interface StartPayCallback {
        void onSuccess();

        void onFail(String message);
    }

    public static boolean isQuickRegister() {
        // Returns false before init, and true after initConfig has succeeded in this process.
        if (HLAccountSDK.instance == null)
            return false;
        return HLAccountSDK.instance.quickRegister;
    }

    public static void onApplicationCreate(Context context) {
    }
}
