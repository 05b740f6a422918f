/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface RealNameAuthCallBack {
    void onSuccess(boolean adult, Integer age, String extra);

    void onFail(String msg);
}
