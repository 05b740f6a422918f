/*
 * Screen that binds an account name to the current login, and also a password for the types that
 * LoginTypeConstants.isNeedBind accepts. The name is sent with the access token and user ids to
 * /login/bindAccount.hl. On success, the returned "value" is stored in response's extend info,
 * parsed into the channel's LoginInfo, and used to set the nickname. For bind types, the stored
 * guest recovery data is then replaced. isAuto selects the title with a switch to phone or email
 * binding, and decides whether to finish the Activity or only remove this fragment.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkBindNameFragment extends BaseFragment {

    private Activity activity;
    private View baseView;
    /**
     * Both values are read once when the fragment is constructed; type is changed after a
     * successful bind.
     */
    private UserLoginResponse response = HLAccountSDK.instance.response;

    private int type = AccountManager.getLoginType();

    /**
     * isAuto travels in the fragment arguments and is read back in onCreateView.
     */
    public static BaseFragment getFragment(boolean isAuto) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAuto", isAuto);
        BaseFragment fragment = new SdkBindNameFragment();

        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_bind_name, container, false);

        PasswordFragment.setHint(activity, baseView, null);

        Bundle bundle = this.getArguments();
        final boolean isAuto = bundle.getBoolean("isAuto", false);

        String title = container.getResources().getText(R.string.hl_recovery_guest_access_account).toString();

        // In auto mode the title's switch opens SdkBindPhoneFragment with the same flag, and the
        // icon is the email one when overseas and the phone one otherwise.
        if (isAuto) {
            TitleFragment.setValues(activity, baseView, title, new TitleFragment.SwitchBtnClickListener() {
                @Override
                public void onClick() {
                    getHoldingActivity().addFragment(SdkBindPhoneFragment.getFragment(isAuto), false);
                }
            });

            ImageView switchImage = (ImageView) baseView.findViewById(R.id.hl_sdk_switch);

            if (HLAccountSDK.isOversea()) {
                switchImage.setImageResource(R.drawable.hl_sdk_email);
            } else {
                switchImage.setImageResource(R.drawable.hl_sdk_phone);
            }
        } else {
            TitleFragment.setValues(activity, baseView, title);
        }

        final TextView pwdTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);

        final TextView accountTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_account);

        if (HLAccountSDK.isOversea()) {
            accountTextView.setHint(R.string.hl_sdk_bind_name_input_oversea);
        }


        View firstFocus = null;

        // Bind types keep the password section and focus on it, and type 0 hides the section and
        // focuses on the account. Any other type keeps the section, with no first focus and no
        // password check.
        if (LoginTypeConstants.isNeedBind(type)) {
            firstFocus = pwdTextView;
        } else if (type == LoginTypeConstants.belrevex) {
            baseView.findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
            firstFocus = accountTextView;
        }

        final Button button = (Button) baseView.findViewById(R.id.hl_Submit);

        UISwitchUtil.switchBtn(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountTextView.getText().toString();
                String pwd = pwdTextView.getText().toString();

                if (!BelrevexCheckUtil.checkAccountAndToast(activity, account)) return;

                final String accessOpenApiUrl = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();

                String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";

                Map<String, String> map = new HashMap<String, String>();

                // The password is validated and sent only for bind types; the other types send
                // only the account.
                if (LoginTypeConstants.isNeedBind(type)) {

                    if (!BelrevexCheckUtil.checkPasswordAndToast(activity, pwd)) return;

                    map.put("password", pwd);
                }


                map.put("productId", productId);
                map.put("accessToken", response.getAccessToken());
                map.put("uid", response.getUid() + "");
                map.put("channelUid", response.getChannelUid());
                map.put("channel", response.getChannel());
                map.put("account", account);

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int key, String msg) {
                        // Any key other than 1 takes the else branch near the end, which shows a
                        // generic toast.
                        if (1 == key) {
                            // An unreadable response shows the network-error toast, while a
                            // response that is not successful shows the failure text that Util
                            // builds from the parsed body.
                            if (!Util.checkHttpResponse(msg)) {
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + msg);

                            if (!Util.isSuccess(msg)) {
                                BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast
                                        .LENGTH_LONG).show();
                                return;
                            }
                            // The map is created lazily so that the put below cannot hit a null
                            // map.
                            if (response.getExtendInfo() == null) {
                                response.setExtendInfo(new HashMap<String, String>());
                            }

                            JSONObject jsonObject = JSON.parseObject(msg);

                            // The raw "value" string is kept under "logininfo" and is also parsed
                            // into a LoginInfo object.
                            response.getExtendInfo().put("logininfo", jsonObject.getString("value"));
                            LoginInfo loginInfo = JSON.parseObject(jsonObject.getString("value"), LoginInfo.class);

                            HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);

                            // This runs after setUserLoginInfo, so the nickname comes from the
                            // newly stored login info.
                            response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());

                            Toast.makeText(activity, R.string.hl_java_code_SdkBindNameFragment_bind, Toast.LENGTH_LONG).show();

                            // This uses the type from before this bind; after the guest recovery
                            // data is replaced with the new credentials, type is reset to 0.
                            if (LoginTypeConstants.isNeedBind(type)) {
                                AccountManager.removeGuestRecoveryAndStoreNew(response.getUid(), account, pwd, LoginTypeConstants.belrevex);
                                type = LoginTypeConstants.belrevex;
                                ShowLoginToastUtil.tryAlertRealName(activity);
                                SaveRecoveryCodeUtil.tryCancelDialog();
                            }

                            //如果是用于自动登录的情况下绑定,就时保存账号信息的情况,不在fagment处理
                            if (isAuto) {
                                // Auto mode finishes the Activity before saving, using the
                                // overload without an Activity. Otherwise the Activity is passed
                                // in and only this fragment is removed.
                                activity.finish();
                                SaveAccountInfoUtil.alertAndSave(account, pwd);
                            } else {
                                SaveAccountInfoUtil.alertAndSave(activity, account, pwd);
                                removeFragment();
                            }
                        } else {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(accessOpenApiUrl + "/login/bindAccount.hl").setParams(map).executeOnHttpTaskExecutor();


            }
        });

        // Set only for bind types and type 0, and links the first focus to the submit button
        // through Util.processKeyDone.
        if (firstFocus != null) {
            Util.processKeyDone(firstFocus, button);
        }

        // Runs after switchBtn and leaves the submit button disabled until the agreement box is
        // checked.
        PrivacyAgreementUtil.process(activity, baseView, button);

        return baseView;
    }
}
