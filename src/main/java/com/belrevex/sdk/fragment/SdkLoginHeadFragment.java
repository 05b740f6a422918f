/*
 * Drives the login landing screen: it shows the entry points that fit the device's saved state,
 * starts a login and hands each server reply to one shared response handler. onCreateView inflates
 * the layout and routes every button to onClick. initData then loads the saved accounts into the
 * drop-down adapter, dynamicShow picks which controls are visible, and autoLogin may start a login
 * at once. Stored-account login, trial login and quick registration each end in the static
 * onUserLoginResponse. That handler parses the reply, may save the account, and either finishes
 * login at once or after a real-name check. The fields curAccountInfo, selectPopupWindow,
 * optionsAdapter and layout_option carry state between these steps.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.AccountManager.AccountInfo;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 登录主页
 */

public class SdkLoginHeadFragment extends BaseFragment implements View.OnClickListener{

    private View baseView;
    private Activity activity=null;
    private Button oldAccountLoginBtn;
    private Button hl_trialLogin;
    private Button hl_quickRegister;
    private TextView accountTextView;
    /**
     * The saved account chosen from the drop-down (index 0 after initData). The login button reads
     * its login type and password.
     */
    private AccountInfo curAccountInfo;

    /**
     * Both fields are read from the SDK singleton once, when the fragment is constructed, and
     * later code uses these captured references.
     */
    BELREVEXChannelInfo ci = HLAccountSDK.instance.channelInfo;
    BuildPackageInfo buildPackageInfo =HLAccountSDK.instance.buildPackageInfo;
    // 账号下拉列表布局
    private View layout_option;

    /**
     * Non-null only while a drop-down is open or being toggled. uploadOptionPop creates it and
     * sets it back to null when dismissing, so a null check means "closed".
     */
    private PopupWindow  selectPopupWindow;
    private SdkUserSelectAdapter optionsAdapter;

    /**
     * Callbacks from the drop-down rows. Each one closes the drop-down after updating the
     * selection or the stored account list.
     */
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            // Copies the account at this index into curAccountInfo and the account text field, so
            // the next login uses it.
            setAccountAndPassword(position);
            uploadOptionPop(false);
        }

        @Override
        public void onItemDelete(int position) {
            // Removes the entry from storage first, then refreshes the adapter from the new list
            // so row indexes match storage again.
            AccountManager.removeAccountByIndex(position);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            // Only deleting row 0 changes the shown account. If others remain, the new first entry
            // is shown. If the list is now empty, the field is cleared and dynamicShow switches to
            // the no-saved-account layout.
            if (position == 0) {
                if(AccountManager.getmCount()>0){
                    setAccountAndPassword(0);
                }else{
                    accountTextView.setText("");
                    curAccountInfo=new AccountInfo();
                    dynamicShow();
                }
            }
            uploadOptionPop(false);
        }
    };

    /**
     * Shared handler for login and registration replies. It returns false for a bad HTTP reply, a
     * server failure (with the server's failure text shown) or any exception. It returns true once
     * the reply is accepted, even though a real-name check may still be running. The account is
     * saved only for login types accepted by LoginTypeConstants.isBelrevexLogin. A null isAlert is
     * passed on as false.
     */
    public static boolean onUserLoginResponse(final Activity activity, String body,final AccountInfo account,final int type,
            final Boolean isAlert){
        try {
            if (!Util.checkHttpResponse(body)) {
                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                return false;
            }
            // The body is parsed twice: once as a ReturnValue to read the success flag, and again
            // to take the "value" object as the login response.
            ReturnValue rv = JSON.parseObject(body,ReturnValue.class);
            if(rv.isSuccess()){
                final BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(body).getObject("value", BelrevexUserLoginResponse.class);
                if(LoginTypeConstants.isBelrevexLogin(type)){
                    AccountManager.storeAccount(userLoginResponse.getUid(), account.getAccount(),account.getPassword() , type);
                }
                // 1：成功登录一个session
                if(HLAccountSDK.instance.channelInfo.getShowRealNameAuthType()==1){
                    RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(),userLoginResponse.getUid(),"real_name","pass_config_4.5.2", "27");
                    HLAccountSDK.onLoginFinish(true,
                            userLoginResponse,
                            account.getAccount(), type, isAlert == null ? false : isAlert,
                            null);
                    activity.finish();
                }else{
                    // 2:实名制校验,不通过则作为失败
                    RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(),userLoginResponse.getUid(),"real_name","identity_check_4.5.2", "27");
                    // Any other auth type waits for the real-name lookup. Login finishes only
                    // inside onSuccess, and every rejection goes through onFail.
                    RealNameUtil.getRealNameInfo(HLAccountSDK.getGameActivity(), userLoginResponse,new RealNameCallBack() {
                        @Override
                        public void onSuccess(boolean isAuthenticated,boolean isAdult, int identityType, Integer age,String identityCard,String realName) {
                            // An unverified identity is routed through onFail, which leads to the
                            // real-name entry page.
                            if(!isAuthenticated){
                                onFail(HLAccountSDK.getGameActivity().getString(R.string.hl_real_name_authentication_old));
                                return;
                            }
                            // Only auth type 2 requires an adult. With type 2 a minor fails, while
                            // with type 3 (or any value other than 1 or 2) a minor still passes.
                            boolean realNamePass = isAdult || HLAccountSDK.instance.channelInfo.getShowRealNameAuthType()!=2;

                            if(!realNamePass){
                                onFail(HLAccountSDK.getGameActivity().getString(R.string.hl_real_name_adult_fail));
                                return;
                            }else{
                                // 保存各种信息.
                                if(age!=null){
                                    userLoginResponse.setAdultInfo(isAdult ? Constants.ADULT_ALREADY : Constants.ADULT_ADOLESCENT, age, identityType);
                                }

                                if(!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(identityCard)){
                                    // 设置身份证号
                                    userLoginResponse.onRealNameAuthSuccess(realName, identityCard);
                                }

                                // Login completes and the activity closes before the result event
                                // is sent. The event uses the game activity, not the closed one.
                                HLAccountSDK.onLoginFinish(true, userLoginResponse, account.getAccount(), type, isAlert == null ? false : isAlert,null);
                                activity.finish();
                                RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(),userLoginResponse.getUid(),"get_realName_info_result","success,adult:"+isAdult, "91");

                            }

                        }
                        @Override
                        public void onFail(String msg) {
                            // Every failure is reported to analytics before it is handled.
                            RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(),userLoginResponse.getUid(),"get_realName_info_result",msg, "91");


                            // The "return_login" message sends the user back to a fresh landing
                            // screen, but only if the host is a BaseActivity that is still
                            // running. No toast or real-name page follows.
                            if("return_login".equals(msg)){
                                if(activity instanceof BaseActivity&& !activity.isFinishing()) {
                                    ((BaseActivity) activity).cleanFragmentShowOnly(new SdkLoginHeadFragment());
                                }
                                return;
                            }


                            // For other failures, the message is shown and the real-name entry
                            // page is opened. Page 3 receives the serialized login response and
                            // openRealNameType 1.
                            Toast.makeText(HLAccountSDK.getGameActivity(), msg, Toast.LENGTH_SHORT).show();

                            //弹出实名制输入框
                            Bundle bundle = new Bundle();
                            bundle.putInt("openRealNameType", 1);
                            bundle.putString("openRealNameData", JSON.toJSONString(userLoginResponse));
                            BaseContentActivity.start(HLAccountSDK.getGameActivity(),BaseContentActivity.Type_RealNameAuth,bundle);
                            // Registers this same callback with the real-name page. Its outcome
                            // then re-enters onSuccess or onFail above, so a later success still
                            // completes the login.
                            SdkRealNameAuthFragment.setCallBack(this);
                        }
                    });

                }
            }else{
                BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(body)), Toast.LENGTH_LONG).show();
                return false;

            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            return false;
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle paramBundle) {

        super.onCreate(paramBundle);
        activity=getActivity();

        // The layout is looked up by name in the host package. The title text comes from a string
        // resource.
        baseView=layoutInflater.inflate(this.getResources().getIdentifier("hl_sdk_login_head", "layout", activity.getPackageName()), viewGroup,false);
        String name=viewGroup.getResources().getText(R.string.hl_company_name).toString();


        TitleFragment.setValues(activity, baseView, name);

        // Only the Hl_Sdk_Close2 close button is visible here; the other one is hidden.
        baseView.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);

        // Must run before switchHeadBtn below, which reads oldAccountLoginBtn, and before
        // dynamicShow, which changes its visibility.
        initViews();


        // 试玩
        hl_trialLogin=(Button) baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id"));
        hl_trialLogin.setOnClickListener(this);
        // 快速注册
         hl_quickRegister=(Button)baseView.findViewById(Util.getResID(activity,"hl_quickRegister","id"));
        hl_quickRegister.setOnClickListener(this);
        // 账号登录
        Button registerBtn =(Button) baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id"));
        registerBtn.setOnClickListener(this);

        // 账号登录入口
        View loginFaceBtn = baseView.findViewById(Util.getResID(activity, "hl_faceLay_Belrevex", "id"));

         // 多种登陆方式
        UISwitchUtil.switchBottom(loginFaceBtn, (ImageView)baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")),
                (TextView)baseView.findViewById(Util.getResID(activity, "hl_faceTxt_Belrevex", "id")));
        loginFaceBtn.setOnClickListener(this);

        // 登录按钮
        Button loginBtn = (Button) baseView.findViewById(activity.getResources().getIdentifier("hl_Login", "id", activity.getPackageName()));
        loginBtn.setOnClickListener(this);

        UISwitchUtil.switchHeadBtnText(activity, registerBtn);
        UISwitchUtil.switchHeadBtn(oldAccountLoginBtn, hl_trialLogin);
        UISwitchUtil.switchBtn(registerBtn, loginBtn);




        // The account field is clickable. onClick uses a tap on it to close an open drop-down.
        accountTextView=(TextView) baseView.findViewById(getResources().getIdentifier("hl_login_edit_account", "id", activity.getPackageName()));
        accountTextView.setOnClickListener(this);
        Button more_user = (Button) baseView.findViewById(Util.getResID(activity, "more_user", "id"));
        more_user.setOnClickListener(this);

        // The order matters. initData sets curAccountInfo and creates the drop-down content,
        // dynamicShow sets visibility, and autoLogin may then click the login button. That click
        // reads both the visibility of oldAccountLoginBtn and curAccountInfo.
        initData();

        dynamicShow();
        // 按上次的登录方式自动登录
        autoLogin(loginBtn);
        return baseView;
    }

    private void initViews() {
        // 老的账号账号信息
        oldAccountLoginBtn=(Button) baseView.findViewById(Util.getResID(activity, "hl_welcome", "id"));
        oldAccountLoginBtn.setOnClickListener(this);
    }

    //监听按钮事件
    @Override
    public void onClick(View v) {

        if (v.getId() == Util.getResID(activity, "hl_welcome", "id")){
            // Opens the account login page pre-filled with the device-bound account.
            startBelrevexLogin(ci.getCurrentDeviceBindAccount());
        }else if(v.getId()==Util.getResID(activity, "more_user", "id")){
        	// The drop-down opens only when saved accounts exist. Tapping again closes it, because
        	// uploadOptionPop(true) toggles.
        	if(AccountManager.getmCount()>0){
                uploadOptionPop(true);
            }
        } else if(v.getId()==Util.getResID(activity, "hl_login_edit_account", "id")){
            if(selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        } else if(v.getId()==Util.getResID(activity, "hl_Login", "id")){
            // When the device-bound button is showing there is no saved account, so the account
            // login page opens empty. Otherwise the saved account's type decides: type -2 (guest)
            // goes through trial login, and any other type logs in with the stored password.
            if(oldAccountLoginBtn.getVisibility()==View.VISIBLE){
                // 当前设备在游戏中绑定过账号信息，可快速一键登陆。
                startBelrevexLogin(null);
            } else {
                // 来自选中的账号密码
                if (curAccountInfo.getLoginType() == LoginTypeConstants.tryLogin){
                    tryLogin(false);
                }else{
                    login(curAccountInfo);
                }
            }
        } else if(v.getId() == Util.getResID(activity, "hl_faceLay_Belrevex", "id")){
            // The bottom icon and the account-login button both open the same account login page
            // with no pre-filled account.
            addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));
        }else if(v.getId()==Util.getResID(activity, "hl_Belrevex_Login", "id")){
            addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));
        }else if(v.getId()==Util.getResID(activity, "hl_trialLogin", "id")){
            tryLogin(true);
        }else if(v.getId()==Util.getResID(activity, "hl_quickRegister", "id")){
            quickRegister();
        }

    }

    /**
     * 快速注册
     */
    private void quickRegister() {

        // The button is disabled until the reply arrives, so repeated taps don't send duplicate
        // requests. It is re-enabled in the callback whatever the result.
        if(hl_quickRegister!=null){
            hl_quickRegister.setEnabled(false);
        }
        // A full-screen loading view is shown instead of the task's own progress dialog, which is
        // turned off below.
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
        Map<String, String> params = new HashMap<String, String>();
        // The request carries the channel id and product id. Signed headers are added from
        // AccessHttpService.setSignInfo.
        params.put("channelId", buildPackageInfo.getChannelInfo().getId() + "");
        params.put("productId", productId);

        HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int state, String body) {
                if(hl_quickRegister!=null){
                    hl_quickRegister.setEnabled(true);
                }
                view.setVisibility(View.GONE);
                // State 1 is treated as a delivered reply. Any other state is shown as a network
                // error after the loading view is hidden.
                if (state == 1) {
                    Log.d("fastaccess", "快速注册结果：" + state);
                    if (!Util.checkHttpResponse(body)) {
                        Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        // The new account name and password are read from the reply's extendInfo
                        // map. The method returns quietly if either string is empty.
                        UserLoginResponse res = JSON.parseObject(body).getObject("value", UserLoginResponse.class);
                        String account = Objects.toString(res.getExtendInfo().get("quickRegisterAccount"), "");
                        String password = Objects.toString(res.getExtendInfo().get("quickRegisterPassword"), "");
                        if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
                            return;
                        }
                        AccountInfo accountInfo = new AccountInfo(account,password);
                        // The reply goes through the shared handler with login type 0. The new
                        // credentials are offered for saving only when that handler accepts the
                        // reply.
                        if(onUserLoginResponse(activity,body,accountInfo,LoginTypeConstants.belrevex,null)){
                            SaveAccountInfoUtil.alertAndSave(account,password);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage(), e);
                    }

                    return;
                }
                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            }
        });
        // The request goes to the quickRegister.hl path under the open API base URL from the build
        // package info.
        task.setUrl(url+"/login/quickRegister.hl")
                .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                .setParams(params)
                .setShowProgressDialog(false)
                .executeOnHttpTaskExecutor();

    }

    /**
     * 打开账号登录页
     * @param account String
     */
    private void startBelrevexLogin(String account) {
        // A null account opens the login page without a pre-filled name.
        addFragment(SdkLoginBelrevexFragment.getLoginFragment(account));
    }

    /**
     * 动态显示  动态显示回归账号与新账号注册入口逻辑
     */
    private void dynamicShow() {
    	
        // Three layouts are possible. With saved accounts, the account row and login button are
        // shown. With only a device-bound account, the welcome button and login button are shown.
        // With neither, quick register or trial login is shown together with the account-login
        // entry.
        if(AccountManager.getmCount()>0){
            baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.VISIBLE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);
        } else if(!Strings.isNullOrEmpty(ci.getCurrentDeviceBindAccount())){
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
            LinearLayout fastLoginIconsLayout = (LinearLayout)baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            // The face image is taken out of the fast-login icon row whenever no account is saved.
            fastLoginIconsLayout.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));
            baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
            oldAccountLoginBtn.setVisibility(View.VISIBLE);

            String own=activity.getResources().getText(R.string.hl_sdk_login_head_old_account1).toString();
            String last=activity.getResources().getText(R.string.hl_sdk_login_head_login).toString();
            // Builds the welcome label from two string resources around the bound account. For
            // example, with account "abc" the text is own + "abc" + " " + last.
            String name = own + ci.getCurrentDeviceBindAccount() + " "+last;
            oldAccountLoginBtn.setText(name);
        }else {
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.GONE);
            LinearLayout fastLoginIconsLayout = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            fastLoginIconsLayout.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));
            // HLAccountSDK.isQuickRegister decides whether the empty state offers quick
            // registration or trial login. Exactly one of the two is shown.
            if(HLAccountSDK.isQuickRegister()){
                // 快速注册可见
                baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.VISIBLE);
                baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            }else{
                baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.VISIBLE);
                baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            }

            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);
        }
    }


    /**
     * 账号登录
     */
    private void login(AccountInfo accountInfo)
    {

        // Shares the full-screen loading view with the other login paths.
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();


        // The account name is read from the text field, while the password and login type come
        // from accountInfo.
        final String account = accountTextView.getText().toString();
        String password = accountInfo.getPassword();
        BelrevexService.login(activity, account, password, accountInfo.getLoginType(), false, new BelrevexService.HttpResult() {
            @Override
            public void onSuccess(String responseBody) {
                view.setVisibility(View.GONE);
                long now = System.currentTimeMillis();
                // Keeps the loading view from flashing on fast replies. A reply after 120 ms adds
                // a 500 ms pause (about 620 ms in total), while one at 300 ms or later adds none.
                if (now - startTime < 300L) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A rejected reply opens the account login page pre-filled with the same account
                // so the user can retry by hand.
                if (!onUserLoginResponse(activity, responseBody, new AccountInfo(
                                account,
                                accountInfo.getPassword()),
                        accountInfo.getLoginType(),
                        null)){
                    addFragment(SdkLoginBelrevexFragment.getLoginFragment(account));
                }

            }

            @Override
            public void onFail() {

                // On transport failure only the loading view is hidden. No message is shown here.
                view.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 尝试登录
     */
    private void tryLogin(final boolean tryEnter) {
        // Trial login uses the same channel and product parameters and the same signed headers as
        // quick registration, but a different endpoint.
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", buildPackageInfo.getChannelInfo().getId() + "");
        params.put("productId", productId);

        HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int state, String body) {
            	
                if (state == 1) {
                    Log.d("fastaccess", "试玩登录结果：" + state);
                   
                    long now = System.currentTimeMillis();
                    // Same short-reply delay as login: under 300 ms adds a 500 ms pause.
                    if (now - startTime < 300L) {
                        try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
                    // Trial replies are handled with the fixed guest/guest credentials and login
                    // type -2. tryEnter becomes the isAlert flag. The loading view stays visible
                    // on success, since the activity is closed or the real-name flow takes over.
                    if (!onUserLoginResponse(activity, body, new AccountInfo("guest", "guest"), LoginTypeConstants.tryLogin, tryEnter)) {
                        view.setVisibility(View.GONE);
                    }
                    return;
                }
                view.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            }
        });

        task.setUrl(url+"/login/trialLogin.hl")
                .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                .setParams(params)
                .setShowProgressDialog(false)
                .executeOnHttpTaskExecutor();
    }

    /**
     * 最后的登录模式自动登录.
     */
    private void autoLogin(Button loginBtn) {

        // The last stored login type picks the automatic action. Type 0 simulates a tap on the
        // login button, so it follows the onClick rules. Types -2 and -3 both start trial login.
        // Any other value leaves the screen idle.
        int loginType = AccountManager.getLoginType();// 自动登录侧重设备试玩账户
        switch (loginType){
            case LoginTypeConstants.belrevex:
                loginBtn.callOnClick();
                break;
            case LoginTypeConstants.tryLogin:
                tryLogin(false);
                break;
            case LoginTypeConstants.recoveryCodeLogin:
                tryLogin(false);
                break;

        }

    }

    /**
     * Looks up the saved account by its list index. The index must be valid for AccountManager's
     * current list.
     */
    private void setAccountAndPassword(int position){
        AccountInfo accountInfo = AccountManager.getAccountByIndex(position) ;
        curAccountInfo= accountInfo;

        // Guest entries are shown with the AccountManager.SP_GUEST_CN label instead of the stored
        // name "guest". curAccountInfo still keeps the real record.
        if("guest".equals(accountInfo.getAccount())){
            accountTextView.setText(AccountManager.SP_GUEST_CN);
        } else {
            accountTextView.setText(accountInfo.getAccount());
        }
    }

    public void initData() {
        // Selects the first saved account, if any, so the login button has a current account.
        if(AccountManager.getmCount()>0){
            setAccountAndPassword(0);

        }
        // The drop-down layout and adapter are created once. Later calls, such as those from
        // onResume, only reload the names into the adapter.
        if(optionsAdapter==null){
            layout_option=activity.getLayoutInflater().inflate(Util.getResID(activity, "hl_sdk_layout_options", "layout"), null);
            final ListView lv = (ListView) layout_option.findViewById(Util.getResID(activity, "layout_options_list", "id"));

            optionsAdapter= new SdkUserSelectAdapter(activity, AccountManager.getmUserNames());
            optionsAdapter.setOnClicked(onItemClicked);
            lv.setAdapter(optionsAdapter);
        }else{
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the account list and layout when the screen returns. The account list in
        // storage may have changed on other screens, for example after an account is saved through
        // onUserLoginResponse.
        initData();
        dynamicShow();

    }



    /**
     * 显示或关闭账号下拉框
     * @param show 是否显示
     */
    public void uploadOptionPop(boolean show){

        // With show true the method toggles. An existing popup is dismissed and cleared, and
        // nothing new opens. Otherwise a new focusable popup holding layout_option is shown under
        // the account row.
        if(show) {
            if (selectPopupWindow != null) {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                selectPopupWindow = null;
                return;
            }

            // Depends on initData having created layout_option.
            selectPopupWindow = new PopupWindow(layout_option, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
            // An empty background drawable is set before showing. Together with outside-touchable
            // below, this lets a tap outside the popup close it.
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selectPopupWindow.showAsDropDown(baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")),
                    0, 0);
            final View decorView = selectPopupWindow.getContentView().getRootView();
            if(decorView != null){
                int visibility = decorView.getSystemUiVisibility();
                // On API levels 12 to 18 the flags are replaced by the fixed value 8. From API 19
                // the immersive-sticky, layout-fullscreen, fullscreen and hide-navigation flags
                // are added to the current ones.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    visibility = 8;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                final int finalVisibility = visibility;
                // Whenever the system changes the popup window's UI visibility, this listener
                // applies the chosen flags again, so the popup keeps the full-screen state.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        decorView.setSystemUiVisibility(finalVisibility);
                    }
                });
                decorView.setSystemUiVisibility(visibility);
            }
            selectPopupWindow.setOutsideTouchable(true);
            selectPopupWindow.update();
        }else {
            // With show false the popup is closed only if one exists, then cleared so the next
            // open creates a new window.
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }
}
