/*
 * Connects HLAccountSDK to application startup through the framework's application delegate: on
 * create it runs the base handling, then HLAccountSDK.onApplicationCreate.
 * isInheritedChannelApplication reports whether the host app already extends BelrevexApplication.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Application;
import android.content.Context;

import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.belrevex.sdk.account.HLAccountSDK;

public class AccessChannelApplication extends AbstractApplicationImpl {

	@Override
	public boolean isInheritedChannelApplication(Application app) {
		return (app instanceof BelrevexApplication);
	}

	@Override
	public void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
		HLAccountSDK.onApplicationCreate(app);
	}

	@Override
	public void attachBaseContext(Application app, Context base) {
		super.attachBaseContext(app, base);

	}

}
