/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;
import android.os.Message;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Stand-in for the framework's customer-service module (a service not rebuilt here): it keeps the
 * plug-in's notice listener and hands it each incoming message.
 */
public class CustomerServiceVoidImpl {
    private static final CustomerServiceVoidImpl INSTANCE = new CustomerServiceVoidImpl();
    private IMessageNotice notice;

    public static CustomerServiceVoidImpl getInterface() {
        return INSTANCE;
    }

    public void init(Context context, AbstractChannelInterfaceImpl channel, BuildPackageInfo buildPackageInfo, IMessageNotice notice) {
        this.notice = notice;
    }

    /** An incoming message, e.g. what 0 with arg1 the unread count. */
    public void receive(Message message) {
        if (notice != null) {
            notice.notice(message);
        }
    }

    public void show(Context context) {
        LogUtil.i("customer service opened");
    }
}
