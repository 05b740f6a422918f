/*
 * Collects a real name and ID card number, checks them locally and by age, then posts them to the
 * realNameAuth.hl endpoint and reports the result through a static RealNameCallBack. onCreateView
 * picks the login response and decides whether the screen can be closed or must offer logout
 * instead. It also wires the submit button and the overseas checkbox, and both lead to doVerify for
 * the network call. The callback is shared by all instances and should be set through setCallBack
 * before the fragment is shown. Success and logout clear the callback, and onDestroyView reports
 * onFail if it is still set.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexUtil;
import com.belrevex.sdk.utils.IDCardChecker;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkRealNameAuthFragment extends BaseFragment implements ActivityCallBack{

	/**
	 * Static, so it outlives any one fragment; it is nulled after success or logout so that
	 * onDestroyView does not send a second, failing result.
	 */
	private static RealNameCallBack callBack;

	private EditText realText;
	private EditText identityText;
	private TextView realMsg;
	/**
	 * Source of uid, token and channel fields for every request and BI event; starts as the SDK's
	 * response and is replaced by Intent JSON when that JSON is valid.
	 */
	private BelrevexUserLoginResponse response;
	/**
	 * Read from the Intent extra "openRealNameType". Value 1, with a channel auth type other than
	 * 1, makes the screen mandatory: close hidden, logout shown and back key blocked. Value 2 only
	 * swaps the ID-card title text.
	 */
	private int realNameType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hl_sdk_real_name_auth, container, false);
		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		// Reset to 0 so a null Intent or a missing extra leaves the screen in its closable mode.
		realNameType=0;
		response = HLAccountSDK.instance.response;
		if(intent!=null) {
			realNameType = intent.getIntExtra("openRealNameType", 0);
			String loginResponseJson = intent.getStringExtra("openRealNameData");
			// With neither Intent JSON nor an SDK response there is no uid or token to send, so
			// the fragment removes itself and returns the bare view without wiring any listeners.
			if(TextUtils.isEmpty(loginResponseJson) && HLAccountSDK.instance.response == null) {
				removeFragment();
				return view;
			}
			// Invalid or empty JSON is ignored and the SDK response stays in use.
			if(JSON.isValid(loginResponseJson)) {
				response = JSON.parseObject(loginResponseJson, BelrevexUserLoginResponse.class);
			}
		}
		TitleFragment.setValues(activity, view, "");
		// Same condition as onBackPressed: the screen is closable when the channel auth type is 1
		// or realNameType is not 1; otherwise it is forced.
		if(HLAccountSDK.instance == null || HLAccountSDK.instance.channelInfo.getShowRealNameAuthType()== 1|| realNameType != 1) {
			view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.GONE);
			Button logout = (Button) view.findViewById(R.id.hl_real_logout);
			logout.setVisibility(View.VISIBLE);
			// Logout clears the stored login type, reports "return_login" to the callback and
			// nulls it, so the later onDestroyView does not report a second failure.
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RealNameUtil.sendRealNameBi(getHoldingActivity(),response.getUid(), "start_real_name", "取消验证返回登陆", "93");
					AccountManager.clearLoginType();
					if(callBack != null) {
						callBack.onFail("return_login");
					}
					callBack = null;
					removeFragment();
				}
			});

			// realMsg is only assigned here, so the submit handler's reset to the tips text
			// happens only on this forced retry path.
			if(response.isRealNameAuth()) {
				realMsg = (TextView) view.findViewById(R.id.hl_real_name_msg);
				realMsg.setText("您之前的实名信息未通过认证，请重新录入正确的实名信息重新认证");
			}
		}

		if(realNameType == 2){
			TextView text=(TextView )view.findViewById(R.id.hl_identity_card_tit);
			if(text!=null)text.setText(R.string.hl_sdk_real_name_auth_hour);
		}
		view.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);

		realText = (EditText) view.findViewById(R.id.hl_real_name);
		identityText = (EditText) view.findViewById(R.id.hl_identity_card);

		view.findViewById(R.id.hl_Submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(realMsg != null) {
					realMsg.setText(R.string.hl_sdk_real_name_auth_tips);
				}
				//小于8岁不允许进行实名验证


				final String realName = realText.getText().toString();
				final String identityCard = identityText.getText().toString();
				// Gate order: local format check, then under 8 blocked, then under 18 blocked if
				// the channel auth type is 2, then under 18 asked to confirm, else submitted.
				// Example: a 12-year-old with channel type 1 passes the 8-year test, fails the
				// 18-year test and gets the confirmation dialog.
				if(check(realName, identityCard)) {
					if(BelrevexUtil.isAdult(identityCard, 8)) {
						//1.渠道开启18岁限制 2.用户未成年
						if(HLAccountSDK.instance.channelInfo.getShowRealNameAuthType() == 2 && !BelrevexUtil.isAdult(identityCard, 18)) {
							Toast.makeText(getHoldingActivity(), "您输入的身份信息未满18周岁，无法提供游戏服务", Toast.LENGTH_LONG).show();
							if(identityText != null) {
								identityText.setText("");
							}
							if(realText != null) {
								realText.setText("");
							}

							RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "小于18岁且开启18岁限制", "93");
						} else if(!BelrevexUtil.isAdult(identityCard, 18)) {

							// The custom layout is set on the window after show(), because
							// AlertDialog installs its own content when first shown and would
							// replace a view set earlier.
							final AlertDialog alertDialog = new AlertDialog.Builder(getHoldingActivity(),AlertDialog.THEME_HOLO_LIGHT)
									.setTitle("").create();

							alertDialog.show();
							Window window = alertDialog.getWindow();
							SysUtil.setFuLLScreen(window);
							window.setContentView(R.layout.hl_sdk_real_name_msg);

							// One listener serves both buttons: it dismisses first, then only the
							// submit id proceeds to doVerify, and any other id counts as going back to
							// edit.
							View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(alertDialog.isShowing()) {
										alertDialog.dismiss();
									}
									if(v.getId() == R.id.hl_real_submit) {
										doVerify(realName, identityCard, false);
									} else {
										RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "小于18岁返回修改", "93");
									}
								}
							};
							UISwitchUtil.switchLogo((ImageView)window.findViewById(R.id.id_logo));
							window.findViewById(R.id.hl_real_submit).setOnClickListener(onClickListener);
							window.findViewById(R.id.hl_real_cancel).setOnClickListener(onClickListener);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "小于18岁提示修改", "93");
						} else {
							doVerify(realName, identityCard, false);
						}
					} else {
						Toast.makeText(getHoldingActivity(), "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求，未满8周岁的未成年用户将受到防沉迷系统限制，无法向您提供游戏服务。", Toast.LENGTH_LONG).show();
						if(identityText != null) {
							identityText.setText("");
						}
						if(realText != null) {
							realText.setText("");
						}
						RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "小于8岁", "93");
					}

				} else {
					RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "未通过本地校验", "93");
				}
			}
		});


		//港澳台及外籍人士
		TextView overSeaText = (TextView) view.findViewById(R.id.hl_pwd_btn010);
		final CheckBox overSeaCheck = (CheckBox) view.findViewById(R.id.hl_cb_protocol);

		if(overSeaText != null) {
			overSeaText.setText("港澳台及外籍人士");
			if(overSeaCheck != null) {
				// The checkbox works as a trigger, not a stored choice: both dialog buttons
				// uncheck it again.
				overSeaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "click_oversea", "93");
							AlertDialog dialog = new AlertDialog.Builder(getHoldingActivity(),AlertDialog.THEME_HOLO_LIGHT).
									setTitle("").
									setMessage("您选择了港澳台及外籍人士，请确认您已年满18周岁。选择本项，客服人员将会联系您进行身份确认").
									setNegativeButton("返回", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											overSeaCheck.setChecked(false);
											RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "oversea_返回修改", "93");
										}
									}).
									setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											overSeaCheck.setChecked(false);
											// The uid string fills both the name and identity
											// fields, and isOversea true is sent; the local check
											// and the age gates are skipped on this path.
											String identity = response.getUid() + "";
											doVerify(identity, identity, true);
											RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "oversea_验证成功", "93");
										}
									}).setCancelable(false).create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				});
			}
		}


		// The "open" display event is sent every time the view is built with a response.
		RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "show_real_name","open", "92");
		return view;
	}

	/**
	 * Builds the request from build-package channel info and the login response, then runs it with
	 * a progress dialog. In getMsg, status 1 means the transport succeeded; the body must then
	 * pass Util.checkHttpResponse, be valid JSON and pass Util.isSuccess. Only
	 * value.authenticationType equal to AUTHENTICATION_PASS closes the fragment; every other
	 * branch shows a toast and leaves the form open for another try.
	 */
	private void doVerify(String realName, String identityCard, final boolean isOversea) {
		String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
		String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
		String channelId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId() + "";
		Map<String, String> paramsEncrypted = new HashMap<>();
		paramsEncrypted.put("productId", productId);
		paramsEncrypted.put("channelId", channelId);
		paramsEncrypted.put("accessToken", response.getAccessToken());
		paramsEncrypted.put("uid", response.getUid() + "");
		paramsEncrypted.put("channelUid", response.getChannelUid());
		paramsEncrypted.put("channel", response.getChannel());
		paramsEncrypted.put("identity", identityCard);
		paramsEncrypted.put("name", realName);
		//港澳台专用
		paramsEncrypted.put("isOversea", isOversea + "");


		new HttpTask(
				getActivity(),
				new AsyncHttpResponse() {

					@Override
					public void getMsg(int status, String result) {
						LogUtil.d("请求结果：" + result);
						if (1 == status) {
							if (Util.checkHttpResponse(result) && JSON.isValid(result)) {
								JSONObject reply = JSON.parseObject(result);
								if (Util.isSuccess(result)) {
									JSONObject value = reply.getJSONObject("value");
									int authenticationType = value.getIntValue("authenticationType");

									//验证成功
									if (authenticationType == Constants.AUTHENTICATION_PASS) {
										RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name_result", "验证成功", "94");
										int adult = value.getIntValue("adult");
										int age = value.getIntValue("age");
										// The session follows the verified identity, so later pay
										// checks see it; the game's real-name callback hears it too.
										response.onRealNameAuthSuccess(realName, identityCard);
										response.setAdultInfo(adult, age, isOversea ? Constants.IDENTITY_TYPE_OVERSEA : Constants.IDENTITY_TYPE_CHINA);
										if (HLAccountSDK.instance.getRealNameCallback() != null) {
											HLAccountSDK.instance.getRealNameCallback().process(0, true, value.toJSONString());
										}
										if(callBack != null) {
											// adult equal to ADULT_ALREADY becomes the boolean
											// flag, and the oversea flag picks the identity type;
											// the submitted name and ID are passed back unchanged.
											callBack.onSuccess(true, adult== Constants.ADULT_ALREADY, isOversea ? Constants.IDENTITY_TYPE_OVERSEA : Constants.IDENTITY_TYPE_CHINA,age,identityCard,realName);
											callBack = null;
										}
										removeFragment();

									} else {
										BelrevexToast.makeText(getActivity(), getString(R.string.hl_input_real_card_err), Toast.LENGTH_LONG).show();
										RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name_result", "未通过腾讯云校验", "94");
									}

								} else {
									BelrevexToast.makeText(getActivity(), Util.createFailInfo(reply), Toast.LENGTH_LONG).show();
									RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name_result", "身份证信息异常被拦截", "94");
								}
							} else {
								Toast.makeText(getActivity(), R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
								RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name_result", "网络异常", "94");
							}
						} else {
							RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name_result", "用户网络异常", "94");
							Toast.makeText(getActivity(), R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
						}
					}
				}).setUrl(url + "/real_name/realNameAuth.hl").setShowProgressDialog(true)
				.setParams(paramsEncrypted).executeOnHttpTaskExecutor();
		// Sent right after the task is queued, so it precedes the result event.
		RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(), "start_real_name", "开始验证", "93");
	}

	/**
	 * Name is checked first, so only one toast appears. A null name, a name under 2 characters
	 * such as "李", or one containing a digit such as "张3" fails. The ID must then pass
	 * IDCardChecker.verify.
	 */
	private boolean check(String realName, String identityCard) {
		if(realName == null|| realName.length() < 2 || BelrevexUtil.containNumeric(realName)) {
			Toast.makeText(getActivity(), R.string.hl_input_real_name, Toast.LENGTH_LONG).show();
			return false;
		}
		if(identityCard == null || !new IDCardChecker().verify(identityCard)) {
			Toast.makeText(getActivity(), R.string.hl_input_real_card_number, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(callBack != null) {
			callBack.onFail("");
		}
		callBack = null;
	}

	public static void setCallBack(RealNameCallBack c) {
		SdkRealNameAuthFragment.callBack = c;
	}

	@Override
	public boolean onBackPressed() {
		if (HLAccountSDK.instance == null || HLAccountSDK.instance.channelInfo.getShowRealNameAuthType()== 1|| realNameType != 1) {
			return false;
		}
		// 强制实名时拦截返回键
		return true;
	}
}
