/*
 * Registers a new account by phone (an email on overseas builds), verify code and password. The
 * code button checks the address and asks registerPhoneCode to send a code; the submit button
 * posts address, code and password to the signed registerByPhone endpoint, and the reply is
 * handled as a password login by SdkLoginHeadFragment.onUserLoginResponse. preCheck is shared
 * with the find-password and bind-phone screens.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册界面
 */
public class SdkRegistPhoneFragment extends BaseFragment {

    /**
     * Set in onCreateView and captured by the listeners. preCheck is static, so it takes its own
     * activity argument instead.
     */
    private Activity activity;
    private View baseView;

    /**
     * Checks address (email when oversea, else phone), password and code in that order; toasts
     * and returns false at the first failure.
     */
    public static boolean preCheck(Activity activity, String mobile, String password, String code) {
        if (HLAccountSDK.isOversea() ? !Util.checkEmail(mobile) : !Util.checkPhone(mobile)) {
            Toast.makeText(activity, HLAccountSDK.isOversea() ? R.string.hl_input_correct_email
                    : R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The password is checked second, so a bad address is reported first and the password
        // toast is not shown with it.
        if (!BelrevexCheckUtil.checkPasswordAndToast(activity, password)) {
            return false;
        }
        // The code only has to be non-empty, and its value is judged by the server.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(activity, R.string.hl_input_code_err, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_regist_phone, container, false);

        TitleFragment.setValues(activity, baseView, activity.getString(R.string.hl_sdk_regist_phone_title));
        PasswordFragment.setHint(activity, baseView, null);

        final TextView phoneView = (TextView) baseView.findViewById(R.id.hl_login_edit_account);
        final TextView pwdView = (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);
        // Read once when the view is built and captured by both listeners.
        final String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        // Here productId comes from buildPackageInfo itself, not from its channel info as on the
        // logged-in screens.
        final String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";

        // 设置“获取验证码”按钮点击事件; every branch tells the listener exactly once.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                // The address is read when the code button is tapped, so edits after a failed
                // attempt are used on the next tap.
                String phone = phoneView.getText().toString();
                if (HLAccountSDK.isOversea() ? !Util.checkEmail(phone) : !Util.checkPhone(phone)) {
                    // Failure is reported before returning, so the listener is told without any
                    // request being sent.
                    sendResultListener.onFail();
                    Toast.makeText(activity, HLAccountSDK.isOversea() ? R.string.hl_input_correct_email
                            : R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> param = new HashMap<String, String>();
                // On overseas builds the email also travels under the mobile key.
                param.put("mobile", phone);
                param.put("productId", productId);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int resultCode, String jsonString) {
                        // Four outcomes, checked in order: a key other than 1, then a body that is
                        // not a JSON object, then success true, and last a JSON object whose
                        // success is not true, which shows the server's desc or code.
                        if (1 != resultCode) {
                            sendResultListener.onFail();
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        } else if (!Util.checkHttpResponse(jsonString)) {
                            sendResultListener.onFail();
                            Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        } else if (Util.isSuccess(jsonString)) {
                            sendResultListener.onSuccess();
                            Toast.makeText(activity, R.string.hl_send_code_success, Toast.LENGTH_LONG).show();
                        } else {
                            sendResultListener.onFail();
                            BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(jsonString)),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(api + "/login/getRegisterPhoneCode.hl").setParams(param).executeOnHttpTaskExecutor();
            }
        });

        Button commitButton = (Button) baseView.findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(commitButton);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = phoneView.getText().toString();
                final String password = pwdView.getText().toString();
                // The code is fetched through VerifyCodeFragment from the activity, not from a
                // view inside baseView.
                String code = VerifyCodeFragment.getVerifyCode(activity);
                if (!preCheck(activity, mobile, password, code)) {
                    return;
                }
                Map<String, String> param = new HashMap<String, String>();
                // Unlike the code request, this one also carries the code and password, and it is
                // signed with setSignInfo headers.
                param.put("mobile", mobile);
                param.put("code", code);
                param.put("password", password);
                param.put("productId", productId);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int resultCode, String result) {
                        // Parsing, storing and error toasts are left to the login handler.
                        if (1 == resultCode) {
                            // The boolean result is not used here, so unlike name registration no
                            // save prompt follows a successful register.
                            SdkLoginHeadFragment.onUserLoginResponse(activity, result,
                                    new AccountManager.AccountInfo(mobile, password), LoginTypeConstants.belrevex, null);
                        } else {
                            // Any key other than 1 shows the network error here, while the code
                            // request shows a different string for that case.
                            Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(api + "/login/registerByPhone.hl")
                        .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                        .setParams(param).executeOnHttpTaskExecutor();
            }
        });

        // Done on the password field submits, and the code field has no such action on this
        // screen.
        Util.processKeyDone(pwdView, commitButton);
        // Leaves the submit button disabled until the agreement box is checked.
        PrivacyAgreementUtil.process(activity, baseView, commitButton);

        return baseView;
    }
}
