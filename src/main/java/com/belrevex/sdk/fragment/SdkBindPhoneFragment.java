/*
 * Builds the screen that binds a phone number, or an email when HLAccountSDK.isOversea() is true,
 * to the logged-in account, optionally together with a password. The verify-code button checks the
 * input and posts it, with the current session's token and ids, to a send-code endpoint, and
 * reports the outcome through the SendResultListener. The submit button posts phone, code and
 * session to the bind endpoint. On success the shared UserLoginResponse and channel info are
 * updated from the server's "value" payload. The screen then closes: the whole activity finishes
 * when opened with isAuto, otherwise only this fragment is removed.
 */
package com.belrevex.sdk.fragment;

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
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkBindPhoneFragment extends BaseFragment {
	private View baseView;
	private TextView phoneView;
	private BaseActivity activity;
	/**
	 * Assigned when the fragment is constructed, so both requests and the success handler read and
	 * change this one session object held by the SDK at that moment.
	 */
	UserLoginResponse response = HLAccountSDK.instance.response;
	/**
	 * Counts successful code sends for this fragment instance only and is never reset; once it
	 * reaches 200 the audio endpoint is used instead.
	 */
	private int getCodeCount = 0;

	/**
	 * Stores isAuto in the arguments Bundle so onCreateView can read it back. True adds a title
	 * switch button that opens the name-binding screen, and makes a successful bind finish the
	 * activity.
	 */
	public static BaseFragment getFragment(boolean isAuto) {
		Bundle args = new Bundle();
		args.putBoolean("isAuto", isAuto);

		BaseFragment fragmentHead = new SdkBindPhoneFragment();
		fragmentHead.setArguments(args);
		return fragmentHead;
	}

	/**
	 * Searches inside the inflated layout, so it is only valid after onCreateView has assigned
	 * baseView.
	 */
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();

		baseView = inflater.inflate(R.layout.hl_sdk_bind_phone, container, false);
		// 设置“设置密码”的hint
		PasswordFragment.setHint(activity, baseView, null);

		// Read once here and captured by the click handlers below. Types that are neither "need
		// bind" nor 0 leave the password row at its layout default visibility.
		final int type = AccountManager.getLoginType();
        if(LoginTypeConstants.isNeedBind(type)) {
        	findViewById(R.id.id_fragment_password).setVisibility(View.VISIBLE);
		} else if(type==LoginTypeConstants.belrevex) {
        	findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
		}

		phoneView = ((TextView) findViewById(R.id.hl_login_edit_account));

		// getArguments() must be non-null, so the fragment is expected to be built through
		// getFragment; container is also dereferenced on the next line for resources.
		final boolean isAuto = getArguments().getBoolean("isAuto", false);
		String title = container.getResources().getText(R.string.hl_bind_phone).toString();
		if (isAuto) {
			TitleFragment.setValues(activity, baseView, title,
					new TitleFragment.SwitchBtnClickListener() {
						@Override
						public void onClick() {
							activity.addFragment(SdkBindNameFragment.getFragment(isAuto), false);
						}
					});
			ImageView imageView = (ImageView) baseView.findViewById(R.id.hl_sdk_switch);
			imageView.setImageResource(R.drawable.hl_sdk_user);
		} else {
			TitleFragment.setValues(activity, baseView, title);
		}

		// 设置“获取验证码”按钮点击事件
		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				String phone = phoneView.getText().toString();
				// Overseas builds check the same field as an email, others as a phone number.
				// Invalid input calls onFail before returning, so the code button learns that
				// nothing was sent.
				if(HLAccountSDK.isOversea()){
					if (!Util.checkEmail(phone)) {
					    sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					if (!Util.checkPhone(phone)) {
					    sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				String api = HLAccountSDK.instance.buildPackageInfo
						.getAccessOpenApiUrl();
				String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
				Map<String, String> param = new HashMap<String, String>();
				param.put("mobile", phone);
				param.put("productId", productId);
				param.put("accessToken", response.getAccessToken());
				param.put("uid", response.getUid() + "");
				param.put("channelUid", response.getChannelUid());
				param.put("channel", response.getChannel());
				String phoneCodeUrl;
				// With getCodeCount at 199 the text endpoint is still used; after the 200th
				// successful send it becomes 200, and every later request goes to the audio
				// endpoint.
				if (getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT) {
					phoneCodeUrl = api + "/login/getBindPhoneCode.hl";
				} else { //验证码获取次数超过200次，切换至语音验证码
					phoneCodeUrl = api + "/login/getAudioBindPhoneCode.hl";
				}

				HttpTask task = new HttpTask(activity,
						new AsyncHttpResponse() {
							@Override
							public void getMsg(int resultCode, String jsonString) {
								// A resultCode of 1 means the HTTP call returned; the body is then
								// checked for shape and then for a success flag. Every branch
								// calls exactly one of onSuccess or onFail.
								if (1 == resultCode) {
									if (!Util.checkHttpResponse(jsonString)) {
										Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
										sendResultListener.onFail();
										return;
									}

									Log.d("fastaccess", "请求结果：" + jsonString);
									if (Util.isSuccess(jsonString)) {
										// Incremented only on a server-confirmed send, so failed
										// attempts do not count toward the audio switch.
										getCodeCount++;
										sendResultListener.onSuccess();
										Toast.makeText(
												activity,
												R.string.hl_send_code_success,
												Toast.LENGTH_LONG).show();
									} else {
									    sendResultListener.onFail();
										JSONObject parseObject = JSON.parseObject(jsonString);
										BelrevexToast.makeText(activity,
														Util.createFailInfo(parseObject),
														Toast.LENGTH_LONG).show();
									}
								} else {
								    sendResultListener.onFail();
									Toast.makeText(activity,
											activity.getString(R.string.hl_java_code_community2)
													+ resultCode, Toast.LENGTH_LONG).show();
								}
							}
						});
				task.setUrl(phoneCodeUrl).setParams(param)
						.executeOnHttpTaskExecutor();
			}
		});

		Button commitButton = (Button) findViewById(R.id.hl_Submit);
		UISwitchUtil.switchBtn(commitButton);
		commitButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Looked up in the activity's view tree at click time, not in baseView.
						TextView passwordView = ((TextView) activity
								.findViewById(R.id.hl_login_edit_pwd));

						final String mobile = phoneView.getText().toString();
						String code = VerifyCodeFragment.getVerifyCode(activity);
						String password = passwordView.getText().toString();
						// When the type needs no password, a fixed literal is passed to preCheck
						// instead of user input. The request below omits password in this case, so
						// the literal only reaches preCheck and finalPassword.
						if(!LoginTypeConstants.isNeedBind(type)) {//只绑定手机
							password = "abc123";
						}
						// preCheck validates mobile, password and code together; on false the
						// click ends without any request.
						final boolean isPreCheckPass = SdkRegistPhoneFragment.preCheck(activity,
								mobile, password, code);
						if (!isPreCheckPass) {
							return;
						}

						String api = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
						String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
						Map<String, String> param = new HashMap<String, String>();
						param.put("phone", mobile);
						param.put("code", code);
						param.put("productId", productId);

						param.put("accessToken", response.getAccessToken());
						param.put("uid", response.getUid() + "");
						param.put("channelUid", response.getChannelUid());
						param.put("channel", response.getChannel());

						if(LoginTypeConstants.isNeedBind(type)) {//绑定手机 + 密码
							param.put("password", password);
						}

						// Effectively-final copy, so the anonymous callback can store the password
						// in the guest recovery record.
						final String finalPassword = password;
						HttpTask task = new HttpTask(activity,
								new AsyncHttpResponse() {
									@Override
									public void getMsg(int resultCode, String jsonString) {
										if(1==resultCode){
											if(!Util.checkHttpResponse(jsonString)) {
												Toast.makeText(activity,  R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
												return;
											}

											Log.d("fastaccess", "请求结果：" + jsonString);
											if(Util.isSuccess(jsonString)){
												//继续绑定用户信息
												HLAccountSDK.instance.doBindPhoneSuccess();

												// extendInfo may be null on the shared response, so
												// a map is created before the raw login payload is
												// stored under "logininfo".
												if(response.getExtendInfo()==null) {
													response.setExtendInfo(new HashMap<String, String>());
												}
												JSONObject parseObject = JSON.parseObject(jsonString);
												// The "value" field is a JSON string. It is stored
												// verbatim here and also parsed into LoginInfo for
												// the channel info, whose bind passport then becomes
												// the nickname.
												response.getExtendInfo().put("logininfo", parseObject.getString("value"));
												LoginInfo userLoginInfo = JSON.parseObject(parseObject.getString("value"), LoginInfo.class);
												HLAccountSDK.instance.channelInfo.setUserLoginInfo(userLoginInfo);
												response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());
												// Only for password binds, the locally stored guest
												// recovery entry for this uid is replaced with the
												// mobile and password. The real-name prompt is then
												// offered and any bind-reminder dialog is closed.
												if(LoginTypeConstants.isNeedBind(type)) {
													AccountManager.removeGuestRecoveryAndStoreNew(HLAccountSDK.instance.response.getUid(), mobile, finalPassword, LoginTypeConstants.belrevex);
													ShowLoginToastUtil.tryAlertRealName(activity);
													//如果存在绑定引导提示，则关闭
													SaveRecoveryCodeUtil.tryCancelDialog();
												}
												if(isAuto){
													activity.finish();
												}else{
													removeFragment();
												}
											}else{
												JSONObject parseObject = JSON.parseObject(jsonString);
												BelrevexToast.makeText(activity,
														Util.createFailInfo(parseObject),
														Toast.LENGTH_LONG).show();
											}
										}else{
											// Result codes other than 1 show a generic error here,
											// without the numeric code that the send-code path
											// appends.
											Toast.makeText(activity,
													R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
										}
									}
								});
						task.setUrl(api + "/login/bindPhoneWithPassword.hl").setParams(param).executeOnHttpTaskExecutor();
					}

				});

        // Login type -2 links the keyboard Done action of the password field to commitButton;
        // every other type links the verify-code field instead.
        if(type == LoginTypeConstants.tryLogin) {
            Util.processKeyDone(findViewById(R.id.hl_login_edit_pwd), commitButton);
        } else {
            Util.processKeyDone(findViewById(R.id.hl_yzm_editText), commitButton);
        }

		//添加协议支持
		PrivacyAgreementUtil.process(activity, baseView, commitButton);

		return baseView;
	}
}
