/*
 * Application base class a host app may extend; its onCreate calls
 * HLAccountSDK.onApplicationCreate after the platform's onCreate, and AccessChannelApplication
 * checks for this type.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Application;
import android.content.Context;

import com.belrevex.sdk.account.HLAccountSDK;

public class BelrevexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HLAccountSDK.onApplicationCreate(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
