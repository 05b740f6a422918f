package com.belrevex.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;

public class ShowLoginToastUtil {

    /** Reminds an unverified user after login that real-name authentication is due. */
    public static void alert(Activity activity, int loginType) {
        Toast.makeText(activity, R.string.hl_sdk_real_name_auth_tips, Toast.LENGTH_LONG).show();
    }

    /** After a guest binds, opens real-name authentication when the channel asks for it after login. */
    public static void tryAlertRealName(Activity activity) {
        if (HLAccountSDK.instance.channelInfo.getShowRealNameAuthAfterLogin() == 1 && !HLAccountSDK.instance.response.isRealNameAuth()) {
            BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth);
        }
    }
}
