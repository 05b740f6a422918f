/*
 * Changes the password of the logged-in account. The submit button checks the new password and
 * posts the session, the old password and the new one to changePassword. On success the locally
 * saved password for this uid is updated and the screen closes; failures show the server's text.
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

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class SdkChangePasswordFragment extends BaseFragment {

    private Activity activity;
    private View baseView;
    /**
     * The session held by the SDK when the fragment is constructed.
     */
    private UserLoginResponse response = HLAccountSDK.instance.response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_change_password, container, false);

        // The title and password helpers look up their views inside baseView, so they must run
        // after the inflate above.
        TitleFragment.setValues(activity, baseView, activity.getString(R.string.hl_sdk_change_password_title));
        // The shared password field is relabelled as the new password, and the old password has
        // its own view, hl_old_pwd.
        PasswordFragment.setHint(activity, baseView, activity.getString(R.string.hl_new_password));

        final TextView oldPwdView = (TextView) baseView.findViewById(R.id.hl_old_pwd);
        final TextView pwdView = (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);

        Button button = (Button) baseView.findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read when the button is tapped, not when the view is built.
                final String newPwd = pwdView.getText().toString();
                // A rejected new password stops here before any request is built.
                if (!BelrevexCheckUtil.checkPasswordAndToast(activity, newPwd)) return;

                String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                Map<String, String> map = new HashMap<String, String>();
                // productId comes from the channel info here, while the registration screens read
                // it from buildPackageInfo itself.
                map.put("productId", HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "");
                // Session fields come from the response captured when the fragment was
                // constructed, not from the SDK at tap time.
                map.put("accessToken", response.getAccessToken());
                map.put("uid", response.getUid() + "");
                map.put("channelUid", response.getChannelUid());
                map.put("channel", response.getChannel());
                // The old password is sent as typed, with no local check.
                map.put("oldPassword", oldPwdView.getText().toString());
                map.put("password", newPwd);

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int key, String msg) {
                        // The reply is sorted in this order: a key other than 1, then a body that
                        // is not a JSON object, then a JSON object whose success is not true, and
                        // only then success.
                        if (1 != key) {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        } else if (!Util.checkHttpResponse(msg)) {
                            Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        } else if (!Util.isSuccess(msg)) {
                            // createFailInfo yields the reply's desc, else its code, else "error".
                            BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                        } else {
                            // The saved entry of this uid keeps working for the next login.
                            AccountManager.updatePwdByUid(response.getUid(), newPwd, AccountManager.getLoginType());
                            Toast.makeText(activity, R.string.hl_change_password_success, Toast.LENGTH_LONG).show();
                            // Pops this screen through the holding BaseActivity once the saved
                            // password has been updated.
                            removeFragment();
                        }
                    }
                }).setUrl(api + "/login/changePassword.hl").setParams(map).executeOnHttpTaskExecutor();
            }
        });

        // Done on the new-password field submits like the button, and the old-password field gets
        // no such action.
        Util.processKeyDone(pwdView, button);
        return baseView;
    }
}
