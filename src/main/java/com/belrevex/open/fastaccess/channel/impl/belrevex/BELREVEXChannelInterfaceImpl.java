/*
 * Adapts the HLAccountSDK account and payment services to the fast-access ChannelInterface, and
 * can also send events to TouTiaoUtil. The constructor decides once, from the channel's extendInfo
 * JSON, whether TouTiao reporting is on, and onCreate then initializes TouTiaoUtil.
 * applicationInit registers the SDK login callback, initializes PayImpl and reports init success.
 * It must run before login or pay, because PayImpl chooses its backend there. Login results flow
 * from the SDK callback into loginCallback2, while pay wraps the caller's PayCallback so reporting
 * follows the caller's result; lifecycle methods go to the superclass, then the SDK, then TouTiao.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.CommonCallback;
import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.customerservice.IMessageNotice;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道接口实现类
 */
public class BELREVEXChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

	// 是否打开头条报送
	private final boolean hasTouTiao;

	public BELREVEXChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		super(buildPackageInfo);
		// Decided once per instance: an absent or empty touTiaoAid in extendInfo makes every
		// TouTiaoUtil call in this class be skipped, init included.
		hasTouTiao = !TextUtils.isEmpty(JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo()).getString("touTiaoAid"));
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);
		if (hasTouTiao){
			TouTiaoUtil.init(context, buildPackageInfo.getChannelInfo());
		}
	}

	@Override
	public void applicationInit(Context context) {
		// The context must be an Activity; otherwise the cast throws before the SDK is
		// initialized.
		Activity activity = (Activity) context;
		HLAccountSDK.init(activity, buildPackageInfo, new LoginCallback() {
			@Override
			public void onLoginSuccess(UserLoginResponse userLoginResponse) {
				// The success and a login_channel equipment event are reported before the caller's
				// callback runs.
				sendLoginCallbck("success");
				EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);
				boolean isBindPhone = false;
				boolean isBindEmail = false;
				// Only a BelrevexUserLoginResponse carries binding flags; they are copied into
				// extendInfo (created if null) so loginCallback2 receivers can read isBindPhone
				// and isBindEmail. Any other response type leaves both flags false.
				if (userLoginResponse instanceof BelrevexUserLoginResponse) {
					if (userLoginResponse.getExtendInfo() == null) {
						userLoginResponse.setExtendInfo(new HashMap<String, Object>());
					}
					BelrevexUserLoginResponse belrevexUserLoginResponse = (BelrevexUserLoginResponse) userLoginResponse;
					isBindPhone = belrevexUserLoginResponse.isBindPhone();
					isBindEmail = belrevexUserLoginResponse.isBindEmail();
					userLoginResponse.getExtendInfo().put("isBindPhone", isBindPhone);
					userLoginResponse.getExtendInfo().put("isBindEmail", isBindEmail);
                }
                if (hasTouTiao) {
                    // Phone wins over email: both bound gives "phone", only email gives "email",
                    // neither gives "belrevex"; the uid is sent as a string.
                    TouTiaoUtil.login(isBindPhone?"phone":isBindEmail?"email":"belrevex", userLoginResponse.getUid() + "", true);
                }
                loginCallback2.onLoginSuccess(userLoginResponse);
                // Customer service is set up only after the caller has been told of the login.
                initCustomerService(context);
            }

			@Override
			public void onLoginFailed(String failType) {
				sendLoginCallbck("fail:" + failType);
				loginCallback2.onLoginFailed(failType);
				if (hasTouTiao) {
					// A failed login is reported with no user id.
					TouTiaoUtil.login("belrevex", null, false);
				}
			}

			@Override
			public void onLogout(Object... args) {
				loginCallback2.onLogout();
				if (hasTouTiao) {
					TouTiaoUtil.loginOut();
				}
			}
		});
		// PayImpl stores payType and appId here in static state that pay later relies on;
		// landscape comes from the init config.
		PayImpl.init(activity, this, buildPackageInfo, landscape(initConfigResponse));
		// Init success is reported as soon as these calls return, without waiting for any SDK
		// result.
		initCallback.onInitSuccess(null);
	}

	@Override
	public Map<Integer, String> getSpecialFunctionCodes() {
		// Keys must match the codes handled in invokeSpecialFunction; the values are only
		// descriptions.
		Map<Integer, String> rs = new HashMap<>();
		rs.put(1, "设置绑定手机号回调,参数CommonCallback，收到回调即是绑定成功");
		rs.put(2, "设置实名认证回调,参数CommonCallback，收到回调即是绑定成功");
		rs.put(3, "查询实名制情况及是否成年, 返回Json格式");
		return rs;
	}

	@Override
	public void invokeSpecialFunction(final int functionCode, final Object... args) {
		LogUtil.d("invokeSpecialFunction:functionCode=" + functionCode);
		// Code 1 accepts either CommonCallback type: the older one gets process() with no
		// arguments, the callback-package one gets code 1 and true. Any other first argument
		// registers nothing.
		if (functionCode == 1 && args != null && args.length >= 1) {
			if (args[0] instanceof CommonCallback) {
				final CommonCallback callback = (CommonCallback) args[0];
				BindPhoneCallback bindPhoneCallback = new BindPhoneCallback() {
					@Override
					public void onBindSuccess() {
						callback.process();
					}
				};
				HLAccountSDK.setBindPhoneCallback(bindPhoneCallback);
			} else if (args[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
				final com.belrevex.open.fastaccess.channel.callback.CommonCallback callback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) args[0];
				BindPhoneCallback phoneCallback = new BindPhoneCallback() {
					@Override
					public void onBindSuccess() {
						callback.process(functionCode, true);
					}
				};
				HLAccountSDK.setBindPhoneCallback(phoneCallback);
			}
		}
		// Each code is tested on its own, so an unknown code, null args or an empty args array
		// does nothing.
		if (functionCode == 2 && args != null && args.length >= 1 && args[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
			final com.belrevex.open.fastaccess.channel.callback.CommonCallback realNameCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) args[0];
			// The wrapper replaces the SDK's code with functionCode, so the caller sees 2 here (3
			// below), while success and results pass through unchanged.
			com.belrevex.open.fastaccess.channel.callback.CommonCallback callback = new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
				@Override
				public void process(int code, boolean success, Object... results) {
					realNameCallback.process(functionCode, success, results);
				}
			};
			HLAccountSDK.setRealNameCallback(callback);
		}
		if (functionCode == 3 && args != null && args.length >= 1 && args[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
			final com.belrevex.open.fastaccess.channel.callback.CommonCallback realNameCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) args[0];
			com.belrevex.open.fastaccess.channel.callback.CommonCallback callback = new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
				@Override
				public void process(int code, boolean success, Object... results) {
					realNameCallback.process(functionCode, success, results);
				}
			};
			// Unlike code 2, this starts a query now instead of registering a listener; the result
			// JSON reaches the caller through the wrapper.
			HLAccountSDK.queryRealNameStatusAndAge(getCurrentContext(), callback);
		}

	}

	private void initCustomerService(Context context) {
		try {
			// Returns with no side effects when customer service is off; any exception during
			// setup is only logged, so the login flow goes on.
			if (!openCustomerService()) {
				return;
			}
			CustomerServiceVoidImpl.getInterface().init(context, this, buildPackageInfo, new IMessageNotice() {
				@Override
				public void notice(Message message) {
					try {
						int showType = 0;
						// Only message.what 0 is handled: arg1 carries the unread count, zero
						// hides the customer-service red dot, and any other value, negative
						// included, shows it.
						switch (message.what) {
							// 客服红点
							case 0: {
								showType = message.arg1;
								if (showType == 0) {
									// 红点数为0, 不显示
									HLAccountSDK.showOrHideRedDot(false, RedDotType.CustomerService);
								} else {
									// 显示红点
									HLAccountSDK.showOrHideRedDot(true, RedDotType.CustomerService);
								}
							}
							break;
						}
					} catch (Exception e) {
						LogUtil.e(e.getMessage(), e);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	private boolean landscape(String initConfigResponse) {
		try {
			// initConfigResponse holds a JSON object whose "value" field is itself a JSON string.
			// Example: {"value":"{\"landscape\":\"TRUE\"}"} gives true, a value without landscape
			// gives false, and null or unparsable input lands in the catch and gives true.
			JSONObject jsonObject = JSON.parseObject(initConfigResponse);
			jsonObject = JSON.parseObject(jsonObject.getString("value"));
			return "true".equalsIgnoreCase(jsonObject.getString("landscape"));
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public void login(Context context, Object extParams) {
		sendInvokeChannelLogin();
		HLAccountSDK.login(context, initConfigResponse);
	}

	@Override
	public void pay(final Context context, final PayParams payParams, final PayCallback payCallback) {
		// Without a logged-in session the user sees a toast and payCallback is never called.
		if (!HLAccountSDK.isLogined()) {
			Toast.makeText(context, "必须先登录！", Toast.LENGTH_LONG).show();
			return;
		}
		// The caller's callback runs first, then the TouTiao purchase event with the same outcome.
		final PayCallback callback = new PayCallback() {
			@Override
			public void onSuccess(String payInfo) {
				payCallback.onSuccess(payInfo);
				if (hasTouTiao) {
					TouTiaoUtil.pay(payParams, true);
				}
			}

			@Override
			public void onFail(String payInfo) {
				payCallback.onFail(payInfo);
				if (hasTouTiao) {
					TouTiaoUtil.pay(payParams, false);
				}
			}
		};

		// callbackInfo is rewritten before PayImpl.pay because the iapppay path passes it on as a
		// separate argument.
		payParams.setCallbackInfo(getCallBackInfo("", false, payParams.getCallbackInfo()));
		// The context must be an Activity; the uid is turned into a string by concatenation.
		PayImpl.pay((Activity) context, userLoginResponse.getUid() + "", userLoginResponse.getAccessToken(), payParams, buildPackageInfo, initConfigResponse, callback);
	}

	@Override
	public void accountManage(Context context, Object extParams) {
		HLAccountSDK.accountManage();
	}

	@Override
	public boolean hasAccountManage() {
		return true;
	}

	@Override
	public void getRealNameAuth(Activity activity, final RealNameAuthCallBack callBack, boolean forceCheck){
		// callBack is answered exactly once; success needs a successful query whose first result
		// is a JSON String.
		HLAccountSDK.queryRealNameStatusAndAge(getCurrentContext(), new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
			@Override
			public void process(int code, boolean success, Object... results) {
				if (success && results != null && results.length > 0) {
					if (results[0] instanceof String) {
						JSONObject jsonObject = JSON.parseObject(results[0].toString());
						// getIntValue yields 0 for missing keys. Example:
						// {"realName":1,"adult":0,"age":0} gives onSuccess(false, null, null), and
						// realName 0 gives onFail with the not-verified message.
						int realName = jsonObject.getIntValue("realName");
						int adult = jsonObject.getIntValue("adult");
						int age = jsonObject.getIntValue("age");
						if (1 == realName) {
							callBack.onSuccess(1 == adult, age > 0 ? age : null, null);
							return;
						} else {
							callBack.onFail("未实名");
							return;
						}
					}
				}
				// Any other outcome, including an empty result or a non-String first result, is
				// reported as a network error.
				callBack.onFail("网络异常请重试");
			}
		});
	}

	@Override
	protected void setUserExtData0(Context context, Map<String, String> extData) {
		// The SDK always receives the data first; TouTiao reacts only to ACTION "2" (level taken
		// from ROLE_LEVEL) and "3" (reported as a registration).
		HLAccountSDK.setUserExtData(context, extData);
		if (hasTouTiao) {
			String action = extData.get("ACTION");
			if ("2".equals(action)) {
				// 角色升级
				TouTiaoUtil.levelUpate(extData.get("ROLE_LEVEL"));
			} else if ("3".equals(action)) {
				TouTiaoUtil.register("belrevex", true);
			}
		}
	}

	@Override
	public void logout(Context context, Object extParams) {
		// Requires an Activity context.
		HLAccountSDK.logout((Activity) context, extParams);
	}

	@Override
	public void exit(Context context, Object extParams, ExitCallback exitCallBack) {
		HLAccountSDK.exit(context, extParams, exitCallBack);
	}

	@Override
	public void switchAccount(Context context) {
		// Switching is done as a plain logout with no extra parameters; no new login is started
		// here.
		logout(context, null);
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		HLAccountSDK.onPause(context);
		if (hasTouTiao) {
			// Pause and resume reach TouTiao only after the superclass and SDK have handled them.
			TouTiaoUtil.isResume(context, false);
		}
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		HLAccountSDK.onResume(context);
		if (hasTouTiao) {
			TouTiaoUtil.isResume(context, true);
		}
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		HLAccountSDK.onDestroy(context);
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		HLAccountSDK.onActivityResult(context, requestCode, resultCode, data);
	}

	@Override
	public void setBindPhoneCallback(BindPhoneCallback callback) {
		// Uses the same SDK setter as special function code 1.
		HLAccountSDK.setBindPhoneCallback(callback);
	}
}
