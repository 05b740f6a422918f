package com.belrevex.sdk.callback;

/** A fragment that wants the Back key first; true consumes it. */
public interface ActivityCallBack {
    boolean onBackPressed();
}
