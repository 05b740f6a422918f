/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;

import java.util.Map;

/** What the game calls on a channel plug-in. */
public interface ChannelInterface {
    void onCreate(Context context);

    void applicationInit(Context context);

    Map<Integer, String> getSpecialFunctionCodes();

    void invokeSpecialFunction(int functionCode, Object... args);

    void login(Context context, Object extParams);

    void pay(Context context, PayParams payParams, PayCallback payCallback);

    void accountManage(Context context, Object extParams);

    boolean hasAccountManage();

    void getRealNameAuth(Activity activity, RealNameAuthCallBack callBack, boolean forceCheck);

    void setUserExtData(Context context, Map<String, String> extData);

    void logout(Context context, Object extParams);

    void exit(Context context, Object extParams, ExitCallback exitCallBack);

    void switchAccount(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void setBindPhoneCallback(BindPhoneCallback callback);
}
