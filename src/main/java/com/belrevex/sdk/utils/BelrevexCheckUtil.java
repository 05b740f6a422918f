package com.belrevex.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.belrevex.sdk.account.R;

/** Local rules for a new account name and password; a failure is shown as a toast. */
public class BelrevexCheckUtil {

    public static boolean checkAccountAndToast(Activity activity, String account) {
        if (account != null && account.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) {
            return true;
        }
        Toast.makeText(activity, R.string.hl_input_account_err, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean checkPasswordAndToast(Activity activity, String password) {
        if (password != null && password.matches("\\S{6,20}")) {
            return true;
        }
        Toast.makeText(activity, R.string.hl_input_password_err, Toast.LENGTH_SHORT).show();
        return false;
    }
}
