/*
 * Sends the account login request to the open API and hands the raw response to a caller-supplied
 * HttpResult. Passport, password and product id go as form parameters, and a mode flag is added
 * for recovery-code logins. A network failure shows a toast before the failure callback runs.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class BelrevexService {

	/**
	 * Exactly one of these runs per login request: onSuccess with the response body when the task
	 * reports code 1, onFail otherwise.
	 */
	public static interface HttpResult {
		void onSuccess(String result);
		void onFail();
	}

	/**
	 * Read once, when the class is first loaded, so HLAccountSDK.instance and its build package
	 * info must already exist by then.
	 */
	private static String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	private static String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";

	public static void login(final Activity activity,final String passport,final String password,int mode,boolean showProgress , final HttpResult httpResult) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("passport", passport);
		values.put("password", password);
		values.put("productId", productId);
		// Any other mode sends no mode parameter at all.
		if (mode == LoginTypeConstants.recoveryCodeLogin){
			values.put("mode", "recovery");
		}
		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int what, String msg) {
				Log.d("fastaccess", "登录请求结果："+msg);

				// Any code other than 1 is treated as a network error.
				if (what == 1 ) {
					httpResult.onSuccess(msg);
				} else {
					Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
					httpResult.onFail();
				}

			}
		})
				.setUrl(url + "/login/login.hl")
				.setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
				.setParams(values)
				.setShowProgressDialog(showProgress).executeOnHttpTaskExecutor();
	}

}
