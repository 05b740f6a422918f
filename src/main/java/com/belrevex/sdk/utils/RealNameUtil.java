/*
 * Two helpers for real-name checks: one writes an analytics event to the log, the other posts the
 * logged-in account's identifiers to the open API and passes the parsed answer to a
 * RealNameCallBack. The request runs through HttpTask, and its answer arrives in getMsg, where
 * each branch calls either onFail or onSuccess once. The product id and base URL come from
 * HLAccountSDK.instance.buildPackageInfo, which must be set before the call.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class RealNameUtil {

    /** A real-name analytics event; no collector is part of this project, so it goes to the log. */
    public static void sendRealNameBi(Context context, Long uid, String event, String msg, String code) {
        LogUtil.i("realname bi uid=" + uid + " event=" + event + " msg=" + msg + " code=" + code);
    }

    /** Asks the server whether the account is real-name verified, and its age. */
    public static void getRealNameInfo(final Activity activity, BelrevexUserLoginResponse response, final RealNameCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        // Concatenation with "" turns the value into text, since the parameter map holds strings
        // only.
        params.put("productId", "" + HLAccountSDK.instance.buildPackageInfo.getProductId());
        params.put("accessToken", response.getAccessToken());
        params.put("uid", "" + response.getUid());
        params.put("channelUid", response.getChannelUid());
        params.put("channel", response.getChannel());
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int httpStatus, String content) {
                // A status other than 1, or a body that Util.checkHttpResponse rejects, yields the
                // generic network-error text instead of anything from the server.
                if (httpStatus != 1 || !Util.checkHttpResponse(content)) {
                    callBack.onFail(activity.getString(R.string.hl_net_work_error));
                } else if (!Util.isSuccess(content)) {
                    // A well-formed answer that Util.isSuccess rejects passes the server's own
                    // failure info on to the caller.
                    callBack.onFail(Util.createFailInfo(JSON.parseObject(content)));
                } else {
                    // The value field holds a JSON string that is parsed a second time;
                    // getIntValue gives 0 for a missing key, so a missing realName or adult reads
                    // as false, and for example realName 1 with adult 0 gives true, false.
                    JSONObject v = JSON.parseObject(JSON.parseObject(content).getString("value"));
                    callBack.onSuccess(v.getIntValue("realName") == 1, v.getIntValue("adult") == 1, v.getIntValue("identityType"),
                            v.getIntValue("age"), v.getString("identityCard"), v.getString("name"));
                }
            }
        }).setUrl(HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/realNameAndAge.hl").setParams(params).executeOnHttpTaskExecutor();
    }
}
