/*
 * Full-screen, title-less host that picks its first fragment from the int "type" extra and reports
 * an outcome to HLAccountSDK when destroyed. start() puts the type, plus any extra bundle, into
 * the intent. onCreate reads the type in firstFragment, defaulting to Type_Login, and adds the
 * matching fragment. A type outside the four constants adds no fragment. onDestroy uses the same
 * stored type to decide what to report.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.belrevex.sdk.fragment.SdkLoginHeadFragment;
import com.belrevex.sdk.fragment.SdkLogoutFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;

public class BaseContentActivity extends BaseActivity {

	public static final int Type_Login = 0;
	public static final int Type_Logout = 1;
	public static final int Type_Bind = 2;
	public static final int Type_RealNameAuth = 3;

	/**
	 * Stays -1 until firstFragment reads the intent.
	 */
	private int currentType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysUtil.setFuLLScreen(this);
		setContentView(R.layout.hl_ac_activity_main);

		firstFragment();
	}

	private void firstFragment() {
		Intent intent = getIntent();
		currentType = intent.getIntExtra("type", Type_Login);
		if (currentType == Type_Login) {
			addFragment(new SdkLoginHeadFragment());
		} else if (currentType == Type_Logout) {
			addFragment(new SdkLogoutFragment());
		} else if (currentType == Type_Bind) {
			addFragment(SdkBindPhoneFragment.getFragment(true));
		} else if (currentType == Type_RealNameAuth) {
			addFragment(new SdkRealNameAuthFragment());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("BaseContentActivity onDestroy currentType=" + currentType);
		// Decided only by the type read at creation: Type_Login reports a login failure, Bind and
		// RealNameAuth report the pay check finished, and Logout reports nothing.
		if (currentType == Type_Login) {
			HLAccountSDK.onLoginFail("user close login page");
		}else if(currentType == Type_Bind || currentType == Type_RealNameAuth){
			HLAccountSDK.onPayCheckFinish(this, currentType);
		}
	}

	@Override
	protected int getFragmentContentId() {
		return R.id.id_content;
	}

	public static void start(Activity context, int type) {
		start(context, type, null);
	}
	
	public static void start(Activity context, int type, Bundle extra) {
		LogUtil.d("start BaseContentActivity type=" + type);
		// When the SDK instance is missing, the caller's stack is logged as warnings, but the
		// activity is still started.
		if(HLAccountSDK.instance==null){
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			for(StackTraceElement t:stackTrace){
				LogUtil.w(t.toString());
			}
		}
		Intent intent = new Intent(context, BaseContentActivity.class);
		intent.putExtra("type", type);
		// Extras are added after "type", so an extra bundle holding its own "type" key overrides
		// the argument.
		if (extra != null) intent.putExtras(extra);
		context.startActivity(intent);
	}

}
