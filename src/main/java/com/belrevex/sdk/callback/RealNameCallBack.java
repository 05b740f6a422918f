package com.belrevex.sdk.callback;

/** Result of a real-name lookup or authentication. */
public interface RealNameCallBack {
    void onSuccess(boolean hasAuth, boolean isAdult, int identityType, Integer age, String identityCard, String realName);

    void onFail(String msg);
}
