/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.util;

public interface AsyncHttpResponse {
    /** Runs on the main thread; httpStatus is 1 for a 2xx answer, 0 otherwise. */
    void getMsg(int httpStatus, String content);
}
