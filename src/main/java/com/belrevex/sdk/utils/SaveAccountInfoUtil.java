/*
 * Pops up a dialog that shows the new account's name and password in one formatted message, using
 * the guest-alert layout. Its commit button copies that same message to the clipboard and then
 * closes the dialog. The overload taking only name and password uses the game activity held by
 * HLAccountSDK.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;

/** Shows a new account's name and password; its button copies them to the clipboard. */
public class SaveAccountInfoUtil {

    public static void alertAndSave(String account, String pwd) {
        alertAndSave(HLAccountSDK.getGameActivity(), account, pwd);
    }

    public static void alertAndSave(final Activity activity, String account, String pwd) {
        // The dialog is shown first and its window's content then replaced by the layout, so the
        // lookups below find that layout's views.
        final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.hl_sdk_alert_guest);
        final String text = activity.getString(R.string.hl_save_account_msg, account, pwd);
        ((TextView) window.findViewById(R.id.hl_msg_title)).setText(R.string.hl_save_account_title);
        ((TextView) window.findViewById(R.id.hl_msg_text)).setText(text);
        window.findViewById(R.id.hl_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // With no clipboard service the copy is skipped, but the dialog still closes.
                if (cm != null) {
                    // "account" is only the clip's label; the copied text is the whole message,
                    // name and password included.
                    cm.setPrimaryClip(ClipData.newPlainText("account", text));
                }
                dialog.dismiss();
            }
        });
    }
}
