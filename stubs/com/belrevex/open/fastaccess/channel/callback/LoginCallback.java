/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

public interface LoginCallback {
    void onLoginSuccess(UserLoginResponse userLoginResponse);

    void onLoginFailed(String failType);

    void onLogout(Object... args);
}
