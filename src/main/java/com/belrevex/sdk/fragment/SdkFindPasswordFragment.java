/*
 * Resets a forgotten password using a code sent to a phone, or to an email on overseas builds. The
 * code button checks the address and asks the server to send a code, switching to the audio
 * endpoint after 200 successful sends. The submit button posts the address, code and new password
 * to a signed endpoint, and its reply is processed as a login. When that login succeeds, the
 * locally stored password for the resulting uid is updated to the new one.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkFindPasswordFragment extends BaseFragment {
	private View baseView;
	private TextView passwordView;
	private TextView phoneView;
	private Activity activity;
	/**
	 * Counts this instance's successful sends only and is never reset.
	 */
	private int getCodeCount =0;

	/**
	 * Searches baseView, so it is only valid after onCreateView has inflated it.
	 */
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(
				getResources().getIdentifier("hl_sdk_find_pwd_phone",
						"layout", activity.getPackageName()),
				viewGroup, false);

		// viewGroup is dereferenced for resources, so this fragment expects a non-null container.
		String title = viewGroup.getResources().getText(R.string.hl_sdk_find_pwd_phone_reset).toString();
		TitleFragment.setValues(activity, baseView, title);

		String hint = viewGroup.getResources().getText(R.string.hl_new_password).toString();
		// Sets the password field hint to the "new password" text, whereas the bind screen passes
		// null.
		PasswordFragment.setHint(activity, baseView, hint);

		Resources resources = getResources();
		String packageName = activity.getPackageName();
		phoneView = (TextView) findViewById(resources.getIdentifier(
				"hl_login_edit_account", "id", packageName));

		passwordView = (TextView) findViewById(resources.getIdentifier(
				"hl_login_edit_pwd", "id", packageName));

		// 设置“获取验证码”按钮点击事件
		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {

			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				String phone = phoneView.getText().toString();

				// An invalid address calls onFail and returns before any request, so the
				// verify-code button learns that nothing was sent.
				if(HLAccountSDK.isOversea()){
					if (!Util.checkEmail(phone)) {
					    sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_email,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					if (!Util.checkPhone(phone)) {
					    sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_phone,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				String api = HLAccountSDK.instance.buildPackageInfo
						.getAccessOpenApiUrl();
				String productId = HLAccountSDK.instance.buildPackageInfo
						.getProductId() + "";
				// Only mobile and productId are sent here; unlike the bind screen, there is no
				// session token or uid.
				Map<String, String> param = new HashMap<String, String>();
				param.put("mobile", phone);
				param.put("productId", productId);
                String phoneCodeUrl;
                // For example, after 199 successes the next request still uses the text endpoint;
                // after the 200th it uses the audio one.
                if(getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT) {
                    phoneCodeUrl = api + "/login/getFindPasswordCode.hl";
                } else {//验证码获取次数超过200次，切换至语音验证码
                    phoneCodeUrl = api + "/login/getAudioFindPasswordCode.hl";
                }

				HttpTask task = new HttpTask(activity,
						new AsyncHttpResponse() {
							@Override
							public void getMsg(int resultCode, String jsonString) {
								// Each branch calls exactly one of onSuccess or onFail, and
								// getCodeCount only grows on a server-confirmed send.
								if (1 == resultCode) {
									if (!Util.checkHttpResponse(jsonString)) {
									    sendResultListener.onFail();
										Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
										return;
									}

									Log.d("fastaccess", "请求结果：" + jsonString);
									if (Util.isSuccess(jsonString)) {
										getCodeCount++;
										sendResultListener.onSuccess();
										Toast.makeText(
												activity,
												R.string.hl_find_password_code_status,
												Toast.LENGTH_LONG).show();
									} else {
									    sendResultListener.onFail();
										JSONObject parseObject = JSON.parseObject(jsonString);
										BelrevexToast.makeText(activity,
														Util.createFailInfo(parseObject),
														Toast.LENGTH_LONG)
												.show();
									}
								} else {
								    sendResultListener.onFail();
									Toast.makeText(activity,
											R.string.hl_java_code_community2,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				task.setUrl(phoneCodeUrl).setParams(param)
						.executeOnHttpTaskExecutor();
			}
		});

		Button commitButton = (Button) findViewById(Util.getResID(activity,
				"hl_Submit", "id"));
		UISwitchUtil.switchBtn(commitButton);
		commitButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String mobile = phoneView.getText().toString();
						String code = VerifyCodeFragment.getVerifyCode(activity);
						final String password = passwordView.getText().toString();

				        // preCheck validates mobile, new password and code together; on failure
				        // the click ends with no request.
				        final boolean isPreCheckPass = SdkRegistPhoneFragment.preCheck(activity, mobile, password, code);
						if(!isPreCheckPass) {
							return;
						}

						String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
						String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
						Map<String, String> param = new HashMap<String, String>();
						param.put("mobile", mobile);
						param.put("code", code);
						param.put("productId", productId);
						param.put("password", password);

						// The result goes to onUserLoginResponse whatever resultCode is, so
						// parsing and error display are left to that method. Account type 0 and
						// AccountInfo(mobile, password) are passed along with it.
						HttpTask httpTask = new HttpTask(activity, new AsyncHttpResponse() {
							@Override
							public void getMsg(int resultCode, String result) {
								//处理登录结果
								boolean isLoginSuccess = SdkLoginHeadFragment.onUserLoginResponse(activity, result,
										new AccountManager.AccountInfo(mobile, password), LoginTypeConstants.belrevex, null);

								//更新密码
								if(isLoginSuccess) {
									// The stored password for the returned uid is replaced only
									// after a successful login, so a rejected code leaves the
									// saved entry unchanged.
									AccountManager.updatePwdByUid(HLAccountSDK.instance.response.getUid(), password, LoginTypeConstants.belrevex);
								}
							}
						});

						// Unlike the code request, this one carries signature headers from
						// AccessHttpService.setSignInfo, built from an empty map.
						httpTask.setUrl(api + "/login/findPassword2.hl")
								.setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
								.setParams(param).executeOnHttpTaskExecutor();
					}
				});

		// Links the keyboard Done action of the password field to commitButton through
		// Util.processKeyDone.
		Util.processKeyDone(findViewById(getResources()
				.getIdentifier("hl_login_edit_pwd", "id",
						activity.getPackageName())), commitButton);

		return baseView;
	}
}
