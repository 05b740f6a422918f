/*
 * Replaces the phone bound to the logged-in account. The code button checks the new phone and asks
 * getReplacePhoneCode to send a code to it; the submit button posts the session, new phone and
 * code to replacePhone. On success the returned login info is stored like in the bind-phone
 * screen, the saved account named by the old phone is renamed to the new one, and the screen closes.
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
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 更换绑定手机号界面
 */
public class SdkReplacePhone1Fragment extends BaseFragment {

    /**
     * Set in onCreateView and used by both request callbacks for toasts.
     */
    private Activity activity;
    private View baseView;
    /**
     * The session held by the SDK when the fragment is constructed.
     */
    private UserLoginResponse response = HLAccountSDK.instance.response;

    /**
     * Session params shared by both requests.
     */
    private Map<String, String> sessionParams() {
        // A new map is built on every call, so the mobile key added for the code request never
        // reaches the replace request, and the other way round.
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "");
        // These four fields come from the response captured at construction, so both requests
        // carry the same session.
        map.put("accessToken", response.getAccessToken());
        map.put("uid", response.getUid() + "");
        map.put("channelUid", response.getChannelUid());
        map.put("channel", response.getChannel());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_replace_phone1, container, false);

        // This screen has no password field, so PasswordFragment.setHint is not called here.
        TitleFragment.setValues(activity, baseView, activity.getString(R.string.hl_sdk_replace_phone_title));

        final TextView phoneView = (TextView) baseView.findViewById(R.id.hl_login_edit_account);
        // Read once when the view is built and captured by both listeners.
        final String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();

        // 设置“获取验证码”按钮点击事件; every branch tells the listener exactly once.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                String phone = phoneView.getText().toString();
                // Only the phone pattern is checked, with no email branch for overseas builds, so
                // an eleven-digit number starting with 1 is required.
                if (!Util.checkPhone(phone)) {
                    sendResultListener.onFail();
                    Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> param = sessionParams();
                // The new phone goes under mobile for the code request but under phone for the
                // replacePhone request below.
                param.put("mobile", phone);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int resultCode, String jsonString) {
                        // Same order as the other code requests: a key other than 1, then a body
                        // that is not a JSON object, then success, then a server failure shown
                        // with its desc or code.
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
                }).setUrl(api + "/login/getReplacePhoneCode.hl").setParams(param).executeOnHttpTaskExecutor();
            }
        });

        Button commitButton = (Button) baseView.findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(commitButton);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newPhone = phoneView.getText().toString();
                // The code is read before the phone check but tested only after it, so a bad phone
                // is reported first.
                String code = VerifyCodeFragment.getVerifyCode(activity);
                if (!Util.checkPhone(newPhone)) {
                    Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is checked locally, and the server judges the code itself.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, R.string.hl_input_code_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> param = sessionParams();
                param.put("phone", newPhone);
                param.put("code", code);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int resultCode, String jsonString) {
                        if (1 != resultCode) {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        } else if (!Util.checkHttpResponse(jsonString)) {
                            Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        } else if (!Util.isSuccess(jsonString)) {
                            BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(jsonString)),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The old phone is read before the new login info replaces it.
                            LoginInfo oldInfo = HLAccountSDK.instance.channelInfo.getUserLoginInfo();
                            // With no login info, oldPhone stays null and is still passed to
                            // replacePhone.
                            String oldPhone = oldInfo == null ? null : oldInfo.getPhone();
                            // The extend map is created on first use, so the put below has a map
                            // to write into.
                            if (response.getExtendInfo() == null) {
                                response.setExtendInfo(new HashMap<String, Object>());
                            }
                            JSONObject parseObject = JSON.parseObject(jsonString);
                            // The raw value JSON is kept as a string under logininfo in the
                            // session, and the next line parses the same string into a LoginInfo
                            // for the channel info.
                            response.getExtendInfo().put("logininfo", parseObject.getString("value"));
                            LoginInfo loginInfo = JSON.parseObject(parseObject.getString("value"), LoginInfo.class);
                            HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                            // A saved account named by the old phone now logs in with the new one.
                            AccountManager.replacePhone(oldPhone, newPhone);
                            Toast.makeText(activity, R.string.hl_replace_phone_success, Toast.LENGTH_LONG).show();
                            // Pops this screen once the session, channel info and saved accounts
                            // have been updated.
                            removeFragment();
                        }
                    }
                }).setUrl(api + "/login/replacePhone.hl").setParams(param).executeOnHttpTaskExecutor();
            }
        });

        // Done on the verify-code field submits, since on this screen the code is the last input
        // rather than a password.
        Util.processKeyDone(baseView.findViewById(R.id.hl_yzm_editText), commitButton);
        return baseView;
    }
}
