/*
 * Integer codes for login types, with helpers that group the account's own types: guest and
 * recovery-code logins count as own logins and are the only ones flagged as needing binding.
 */
package com.belrevex.sdk.utils;

public class LoginTypeConstants {

    public static final int belrevex = 0;
    public static final int qq = 1;
    public static final int wx = 2;
    public static final int wb = 3;
    public static final int tryLogin = -2;
    public static final int recoveryCodeLogin = -3;
    /**
     * Stored by the two-argument AccountInfo constructor and returned by getLoginType when nothing
     * is saved.
     */
    public static final int defaultType = -1;

    public static boolean isBelrevexLogin(int loginType){
        return loginType ==  belrevex || loginType == LoginTypeConstants.tryLogin || loginType == LoginTypeConstants.recoveryCodeLogin;
    }

    public static boolean isNeedBind(int loginType){
        return loginType == LoginTypeConstants.tryLogin || loginType == LoginTypeConstants.recoveryCodeLogin;
    }

    public static final int SMS_TO_PHONE_COUNT = 200;

}
