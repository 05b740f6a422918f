/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;

/** The framework's static entry: routes calls to the loaded channel plug-in. */
public class FastSdk {
    static ChannelInterface channel;

    public static void logout(Context context, Object extParams) {
        channel.logout(context, extParams);
    }

    public static void customerService(Context context) {
        CustomerServiceVoidImpl.getInterface().show(context);
    }
}
