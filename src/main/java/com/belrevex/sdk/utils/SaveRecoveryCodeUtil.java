/*
 * Shows a dialog with the uid and the recoveryCode from the login response's extendInfo, and does
 * nothing when that code is absent. The dialog is kept in a static field so that only one is held
 * at a time: each new alert first closes the previous one, and tryCancelDialog closes and clears
 * it from any caller.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;

/** Shows a new guest the id and recovery code that bring the guest account back later. */
public class SaveRecoveryCodeUtil {
    /**
     * Shared by every call; null whenever no dialog is held.
     */
    private static AlertDialog dialog;

    public static void alertRecoveryCode(Activity activity, BelrevexUserLoginResponse response) {
        Object code = response.getExtendInfo() == null ? null : response.getExtendInfo().get("recoveryCode");
        if (code == null) {
            return;
        }
        // Closes any earlier dialog first, so two recovery dialogs never stack.
        tryCancelDialog();
        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.hl_sdk_alert_guest);
        ((TextView) window.findViewById(R.id.hl_msg_title)).setText(R.string.hl_recovery_code_title);
        ((TextView) window.findViewById(R.id.hl_msg_text)).setText(activity.getString(R.string.hl_recovery_code_msg, "" + response.getUid(), "" + code));
        window.findViewById(R.id.hl_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryCancelDialog();
            }
        });
    }

    public static void tryCancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next alert starts fresh.
        dialog = null;
    }
}
