/*
 * Routes payment to one of two backends, chosen from the belrevexPayType and appId values in the
 * channel's extendInfo. init stores those values in static fields and initializes the chosen
 * backend, so it must run before pay, which repeats the same test. The Iapppay backend is reached
 * only through reflection. HLPaySDK is initialized by reflection but is called directly for
 * payment, once HLAccountSDK.beforePay approves.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.pay.HLPaySDK;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PayImpl {

    private static Class hlPaySDK;

    private static Class iapppay;

    static {
        // Each class is looked up in its own try, so one missing class does not stop the other; a
        // failed lookup leaves its field null, and the reflective calls below then throw into
        // their catch blocks.
        try {
            hlPaySDK = Class.forName("com.belrevex.sdk.pay.HLPaySDK");
        } catch (Throwable e) {
        }
        try {
            iapppay = Class.forName("com.belrevex.open.fastaccess.channel.iapppay.Iapppay");
        } catch (Throwable e) {
        }
    }

    private static Class<?> iPayResultCallback;
    private static String iappPayAppId;
    private static String payType;

    public static void init(Activity context, AbstractChannelInterfaceImpl channelInterface, BuildPackageInfo buildPackageInfo, boolean landscape) {
        String extInfo = buildPackageInfo.getChannelInfo().getExtendInfo();
        JSONObject jsonObject = JSON.parseObject(extInfo);
        iappPayAppId = jsonObject.getString("appId");
        payType = jsonObject.getString("belrevexPayType");

        // Iapppay needs both the exact type "iapppay" and a non-empty appId; for example, type
        // "iapppay" with no appId falls back to HLPaySDK.
        if ("iapppay".equals(payType) && !TextUtils.isEmpty(iappPayAppId)) {
            try {
                // Both init targets are static methods, hence the null receiver.
                Method method = iapppay.getMethod("init", Activity.class, boolean.class, String.class);
                method.invoke(null, context, landscape, iappPayAppId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                Method method = hlPaySDK.getMethod("init", AbstractChannelInterfaceImpl.class, BuildPackageInfo.class, boolean.class);
                method.invoke(null, channelInterface, buildPackageInfo, landscape);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void pay(final Activity context, final String userId, final String accessToken, final PayParams payParams, final BuildPackageInfo buildPackageInfo, final String initConfigResponse, final PayCallback callback) {
        // Same test over the same static fields as init, so pay uses the backend that init set up.
        if ("iapppay".equals(payType) && !TextUtils.isEmpty(iappPayAppId)) {
            try {
                Method method = iapppay.getMethod("startPay", Activity.class, String.class, String.class, PayParams.class, BuildPackageInfo.class, PayCallback.class);
                // callbackInfo is passed both on its own and inside payParams.
                method.invoke(null, context, iappPayAppId, payParams.getCallbackInfo(), payParams, buildPackageInfo, callback);
            } catch (Throwable e) {
                e.printStackTrace();
                callback.onFail(e.toString());
            }
        } else {
            // HLPaySDK receives the session data through a new map that is set as the extend of
            // payParams.
            Map<String, String> extend = new HashMap<String, String>();
            extend.put("accessToken", accessToken);
            extend.put("userId", userId);
            extend.put("initConfigResponse", initConfigResponse);
            payParams.setExtend(extend);
            // beforePay gates the payment: on success HLPaySDK.pay runs with the caller's
            // callback; on failure the error is shown in a toast and passed to callback.onFail.
            HLAccountSDK.beforePay(context, new HLAccountSDK.StartPayCallback() {
                @Override
                public void onSuccess() {
                    try {
                        HLPaySDK.pay(context, payParams, callback);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFail(e.toString());
                    }
                }

                @Override
                public void onFail(String error) {
                    BelrevexToast.makeText(context, error, Toast.LENGTH_LONG).show();
                    callback.onFail(error);
                }
            });

        }
    }

    private static String mapToString(Map<String, String> extend) {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : extend.entrySet()) {
            if (buf.length() != 0)
                buf.append("&");
            buf.append(entry.getKey());
            buf.append("=");
            buf.append(entry.getValue());
        }
        return buf.toString();
    }
}
