/*
 * Recovers a guest account. The user enters an account id and a recovery code, which are sent as a
 * login of type -3. A successful login removes the local recovery record for the current uid and
 * shows a success dialog. The layout and view ids are resolved by name through getIdentifier at
 * run time, and the input views are looked up on the hosting activity at click time.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

/**
 * 游客帐号找回
 *
 */
public class SdkFindGuestAccountFragment extends BaseFragment {
	private View baseView;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(getResources().getIdentifier(
				"hl_sdk_recovery_guest", "layout", activity.getPackageName()), container, false);

		String title = container.getResources().getText(R.string.hl_sdk_login_belrevex_guest_find).toString();
		TitleFragment.setValues(activity, baseView, title);

		Button commitButton = (Button) baseView.findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(commitButton);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Resources resources = activity.getResources();

				String packageName = activity.getPackageName();
				TextView idView = (TextView) activity.findViewById(resources
						.getIdentifier("hl_recovery_id", "id", packageName));
				TextView codeView = (TextView) activity.findViewById(resources
						.getIdentifier("hl_recovery_code", "id", packageName));
				final String id = idView.getText().toString();
				final String code = codeView.getText().toString();
				// Both fields need at least 6 characters. For example, a 6-character id with a
				// 5-character code gets a toast and no request.
				if (!(code.length() >= 6 && id.length() >= 6)) {
					Toast.makeText(activity, R.string.hl_recory_input_err,
							Toast.LENGTH_SHORT).show();
					return;
				}

				//登录到指定用户ID或账号
				BelrevexService.login(activity, id, code, LoginTypeConstants.recoveryCodeLogin, true, new BelrevexService.HttpResult() {
					@Override
					public void onSuccess(String responseStr) {
						boolean isLoginSuccess = SdkLoginHeadFragment.onUserLoginResponse(activity, responseStr, new AccountManager.AccountInfo(id, code), LoginTypeConstants.recoveryCodeLogin, null);

						// The uid is read from HLAccountSDK.instance.response after the login
						// handler has run.
						if(isLoginSuccess) {
							//删除账号回收记录
							AccountManager.removeGuestByUid(HLAccountSDK.instance.response.getUid());
							//提示找回成功
							alertRecoverySuccess();
						}
					}
					@Override
					public void onFail() {
					}
				});
			}
		});
		return baseView;
	}

	/**
	 * 找回账号成功
	 */
	private static void alertRecoverySuccess() {
		// Static and built on the game activity rather than this fragment's activity, so it does
		// not use the fragment's own fields.
		final Activity activity = HLAccountSDK.getGameActivity();
		final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
		.create();
		// show() runs before the window content is replaced, so the custom layout set afterwards
		// is the one that stays; its buttons are then found on that window.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setContentView(R.layout.hl_sdk_alert_recovery_success);
		//点击【进入游戏】按钮
		Button enterGameBtn = (Button) dialog.getWindow().findViewById(R.id.hl_enter_game);
		enterGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		//点击【绑定账号】按钮
		Button bindAccountBtn = (Button) dialog.getWindow().findViewById(R.id.hl_Bind_account);
		bindAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Both buttons cancel the dialog; this one also opens the bind page.
				BaseContentActivity.start(activity, BaseContentActivity.Type_Bind);
			}
		});

		UISwitchUtil.switchBtn(enterGameBtn, bindAccountBtn);
	}
}
