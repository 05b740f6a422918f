/*
 * Thin wrapper that forwards to Toast.makeText with the same arguments; callers still call show.
 */
package com.belrevex.sdk;

import android.content.Context;
import android.widget.Toast;

public class BelrevexToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
