/*
 * Builds the account-and-password login screen and sends the typed credentials to the login
 * service. getLoginFragment stores an optional account under "failAccount" in the arguments, and
 * onCreateView reads it back to prefill the account field. onCreateView inflates the layout by
 * resource name and wires four buttons that push the find-password, find-guest, name-register and
 * phone-register fragments through addFragment. The login button calls login(), which checks both
 * fields and hands a successful server response to SdkLoginHeadFragment.onUserLoginResponse.
 * Oversea builds change the account hint and the phone-register button text.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

/**
 * Hoolai账号登陆界面
 */
public class SdkLoginBelrevexFragment extends BaseFragment {
    private View baseView;
    private Activity activity;

    private TextView accountTextView;
    private TextView passwordTextView;

    /**
     * Lookups go through baseView, which is only set in onCreateView; a call before inflation
     * throws NullPointerException.
     */
    public View findViewById(int id){
        return baseView.findViewById(id);
    }
    /**
     * 创建登录fragment
     * @param failAccount 当前用户的account,非空则预填到账号输入框
     */
    public static BaseFragment getLoginFragment(String failAccount){
        Bundle bundle = new Bundle();
        // Null and empty accounts leave the key out, and onCreateView reads it with a "" default,
        // so both cases give an empty account field.
        if(!Strings.isNullOrEmpty(failAccount)) {
            bundle.putString("failAccount",failAccount);
        }
        SdkLoginBelrevexFragment sdkLoginBelrevexFragment = new SdkLoginBelrevexFragment();
        // onCreateView calls getArguments() with no null check, so it relies on the Bundle set
        // here.
        sdkLoginBelrevexFragment.setArguments(bundle);
        return sdkLoginBelrevexFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The layout id is resolved by name at runtime against the host activity's package, not
        // through the generated R class.
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_belrevex", "layout", activity.getPackageName()), container, false);

        //标题
        String title = container.getResources().getText(R.string.hl_company_name_access_certificate).toString();
        TitleFragment.setValues(activity, baseView, title);

        // 登录界面的忘记密码
        Button hl_pwd_forget = (Button) findViewById(Util.getResID(activity, "hl_pwd_forget", "id"));
        hl_pwd_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SdkFindPasswordFragment fragment = new SdkFindPasswordFragment();
                addFragment(fragment);
            }
        });
        Button hl_find_guest = (Button)findViewById(Util.getResID(activity,"hl_find_guest","id"));
        hl_find_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkFindGuestAccountFragment fragment = new SdkFindGuestAccountFragment();
                addFragment(fragment);
            }
        });

        // 登录界面的立即注册按钮
        Button regist_name = (Button) findViewById(Util.getResID(activity, "hl_regist_name", "id"));
        regist_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SdkRegistNameFragment fragment = new SdkRegistNameFragment();
                addFragment(fragment);
            }
        });

        Button btn_register_phone = (Button) findViewById(Util.getResID(activity, "hl_regist_phone", "id"));
        UISwitchUtil.switchPhoneBtn(btn_register_phone);
        btn_register_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkRegistPhoneFragment fragment = new SdkRegistPhoneFragment();
                addFragment(fragment);
            }
        });
        // 输入数字账号或邮箱账号的登录按钮
        Button btn_login = (Button) findViewById(getResources().getIdentifier("hl_Login", "id", activity.getPackageName()));
        UISwitchUtil.switchBtn(btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        passwordTextView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
        accountTextView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
        // Only the label changes in oversea mode; the button still opens SdkRegistPhoneFragment.
        if (HLAccountSDK.isOversea()) {
            accountTextView.setHint(R.string.hl_sdk_login_head_tips_oversea);
            btn_register_phone.setText(R.string.hl_sdk_login_belrevex_guest_email_register);
        }

        Util.processKeyDone(passwordTextView,btn_login);

        // An account passed in through getLoginFragment fills the field so the user only has to
        // retype the password.
        String account = getArguments().getString("failAccount","");
        accountTextView.setText(account);
        return baseView;
    }


    private void login() {
        final String account = accountTextView.getText().toString();
        final String pwd = passwordTextView.getText().toString();
        // Both fields must be non-empty: for example account "abc" with an empty password shows
        // the toast and sends no request.
        if (account.length() > 0 && pwd.length() > 0) {
            BelrevexService.login(activity, account, pwd, LoginTypeConstants.belrevex, true, new BelrevexService.HttpResult() {
                @Override
                public void onSuccess(String response) {
                    // The raw response is passed on together with the account and password exactly
                    // as typed, so the caller can store them as AccountInfo; the login type is
                    // passed the same way as in the login call.
                    SdkLoginHeadFragment.onUserLoginResponse(activity, response,  new AccountManager.AccountInfo(account,pwd),LoginTypeConstants.belrevex,null);
                }

                // A failed request does nothing here; the fields and screen stay as they are.
                @Override
                public void onFail() {
                }
            });
        } else {
            Toast.makeText(activity, R.string.hl_input_account_password, Toast.LENGTH_SHORT).show();
        }
    }
}
