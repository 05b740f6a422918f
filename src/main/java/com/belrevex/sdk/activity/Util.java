/*
 * Static helpers shared by the account screens: resource lookup by name, phone and email checks,
 * reading JSON reply bodies from the server, resolving a Uri to a file path, and wiring a keyboard
 * Done action to a button. The reply helpers work in sequence. checkHttpResponse first tells
 * whether the body is a JSON object, isSuccess then reads its success flag, and createFailInfo
 * turns a failed reply into toast text.
 */
package com.belrevex.sdk.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.util.regex.Pattern;

public class Util {
    /**
     * Exactly eleven digits with a leading 1: "12345678901" matches, while the ten-digit
     * "2345678901" and "1234567890a" do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists in the app's
     * own package.
     */
    public static int getResID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A reply body is usable when it is a JSON object. */
    public static boolean checkHttpResponse(String body) {
        if (Strings.isNullOrEmpty(body)) {
            return false;
        }
        try {
            // Any parse error is caught, so malformed text gives false instead of an exception.
            return JSON.parseObject(body) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSuccess(String body) {
        // The body is parsed twice, and a missing success field reads as false, so only a JSON
        // object with success true counts.
        return checkHttpResponse(body) && JSON.parseObject(body).getBooleanValue("success");
    }

    /** The server's failure text, else its code. */
    public static String createFailInfo(JSONObject reply) {
        String desc = reply.getString("desc");
        if (!Strings.isNullOrEmpty(desc)) {
            return desc;
        }
        String code = reply.getString("code");
        // Example: {"code":"E1"} gives "E1", and a reply with neither desc nor code gives "error".
        return Strings.isNullOrEmpty(code) ? "error" : code;
    }

    /** The file path behind a file or media content Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes query the DATA column. A null or empty cursor, or any exception, yields
        // null, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** The keyboard's Done on the field presses the button. */
    public static void processKeyDone(View field, final Button button) {
        if (!(field instanceof TextView)) {
            return;
        }
        ((TextView) field).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false so the view keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                    return true;
                }
                return false;
            }
        });
    }
}
