/*
 * Registers a new account by name and password. The submit button checks both fields and posts
 * them to the signed registerByName endpoint. The reply is handled by
 * SdkLoginHeadFragment.onUserLoginResponse, so a new account is logged in through the same path
 * as a password login, and on success the new credentials are offered for saving.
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

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号注册界面
 */
public class SdkRegistNameFragment extends BaseFragment {

    private Activity activity;
    private View baseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_regist_name, container, false);

        TitleFragment.setValues(activity, baseView, activity.getString(R.string.hl_sdk_regist_name_title));
        PasswordFragment.setHint(activity, baseView, null);

        final TextView accountTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_account);
        final TextView pwdTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);

        final Button button = (Button) baseView.findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountTextView.getText().toString();
                final String pwd = pwdTextView.getText().toString();

                if (!BelrevexCheckUtil.checkAccountAndToast(activity, account)) return;
                if (!BelrevexCheckUtil.checkPasswordAndToast(activity, pwd)) return;

                String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("passport", account);
                map.put("password", pwd);
                map.put("productId", HLAccountSDK.instance.buildPackageInfo.getProductId() + "");

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int key, String msg) {
                        if (1 == key) {
                            // Parsing, storing and error toasts are left to the login handler;
                            // the save prompt follows only an accepted login.
                            if (SdkLoginHeadFragment.onUserLoginResponse(activity, msg,
                                    new AccountManager.AccountInfo(account, pwd), LoginTypeConstants.belrevex, null)) {
                                SaveAccountInfoUtil.alertAndSave(account, pwd);
                            }
                        } else {
                            Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(api + "/login/registerByName.hl")
                        .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                        .setParams(map).executeOnHttpTaskExecutor();
            }
        });

        Util.processKeyDone(pwdTextView, button);
        // Leaves the submit button disabled until the agreement box is checked.
        PrivacyAgreementUtil.process(activity, baseView, button);

        return baseView;
    }
}
