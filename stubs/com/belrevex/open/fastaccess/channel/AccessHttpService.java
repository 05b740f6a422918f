/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/** HTTP settings of the framework and the device id and signature headers of its requests. */
public class AccessHttpService {
    private static int connectTimeout = 20000;
    private static int readTimeout = 12000;
    private static int retries = 1;
    private static String udid;

    public static void init(Activity activity, BuildPackageInfo buildPackageInfo, int connectTimeout, int readTimeout, int retries) {
        AccessHttpService.connectTimeout = connectTimeout;
        AccessHttpService.readTimeout = readTimeout;
        AccessHttpService.retries = retries;
        udid(activity);
    }

    public static int connectTimeout() {
        return connectTimeout;
    }

    public static int readTimeout() {
        return readTimeout;
    }

    public static int retries() {
        return retries;
    }

    public static String getUDID() {
        return udid;
    }

    /** Adds the device id, a timestamp and their signature to the headers. */
    public static Map<String, String> setSignInfo(Context context, Map<String, String> headers) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        headers.put("udid", udid(context));
        headers.put("timestamp", timestamp);
        headers.put("sign", md5(udid + timestamp));
        return headers;
    }

    /** The device's Android id, else a random id kept in the app's preferences. */
    private static synchronized String udid(Context context) {
        if (udid == null) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (udid == null) {
                SharedPreferences sp = context.getSharedPreferences("fastaccess", Context.MODE_PRIVATE);
                udid = sp.getString("udid", null);
                if (udid == null) {
                    udid = UUID.randomUUID().toString();
                    sp.edit().putString("udid", udid).apply();
                }
            }
        }
        return udid;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
