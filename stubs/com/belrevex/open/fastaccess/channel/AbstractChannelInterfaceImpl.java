/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.Map;

/**
 * Base of a channel plug-in: keeps the packaging config, the game's init and login callbacks, the
 * current context and the last login, and reports channel events to the log.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {
    public static UserLoginResponse userLoginResponse;

    protected final BuildPackageInfo buildPackageInfo;
    /** The framework's copy of the server init config; this stand-in fetches none, so it stays null. */
    protected String initConfigResponse;
    protected InitCallback initCallback;
    protected LoginCallback loginCallback2;
    private Context currentContext;

    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
        FastSdk.channel = this;
    }

    /** The game hands in its callbacks before applicationInit. */
    public void setCallbacks(InitCallback initCallback, LoginCallback loginCallback) {
        this.initCallback = initCallback;
        this.loginCallback2 = loginCallback;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    @Override
    public void onCreate(Context context) {
        currentContext = context;
    }

    @Override
    public void onPause(Context context) {
        currentContext = context;
    }

    @Override
    public void onResume(Context context) {
        currentContext = context;
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setUserExtData(Context context, Map<String, String> extData) {
        setUserExtData0(context, extData);
    }

    protected abstract void setUserExtData0(Context context, Map<String, String> extData);

    protected void sendLoginCallbck(String result) {
        LogUtil.i("channel login result: " + result);
    }

    protected void sendInvokeChannelLogin() {
        LogUtil.i("channel login invoked");
    }

    /** Wraps the game's callback info with the channel and product it was paid through. */
    protected String getCallBackInfo(String orderId, Boolean test, String callbackInfo) {
        JSONObject info = new JSONObject();
        info.put("orderId", orderId);
        info.put("test", test);
        info.put("channelId", buildPackageInfo.getChannelInfo().getId());
        info.put("productId", buildPackageInfo.getProductId());
        info.put("callbackInfo", callbackInfo);
        return info.toJSONString();
    }

    /** The channel turns customer service on with openCustomerService in its extendInfo. */
    protected boolean openCustomerService() {
        JSONObject ext = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo());
        return ext != null && ext.getBooleanValue("openCustomerService");
    }
}
