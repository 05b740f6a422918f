/*
 * Stand-in for the billing service that PayImpl hands a checked order to. Billing is not rebuilt
 * here: every order is answered unpaid.
 */
package com.belrevex.sdk.pay;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

public class HLPaySDK {
    public static final String UNPAID = "unpaid";

    public static void init(AbstractChannelInterfaceImpl channelInterface, BuildPackageInfo buildPackageInfo, boolean landscape) {
        LogUtil.i("HLPaySDK stand-in init, landscape=" + landscape);
    }

    public static void pay(Activity activity, PayParams payParams, PayCallback callback) {
        LogUtil.i("HLPaySDK stand-in: order " + payParams.getItemId() + " not paid");
        callback.onFail(UNPAID);
    }
}
