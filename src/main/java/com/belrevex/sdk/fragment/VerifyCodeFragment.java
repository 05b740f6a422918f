/*
 * Each press disables the button and hands the caller's listener a SendResultListener; the caller
 * sends the code and reports back through it. onSuccess starts a 60-second timer that shows the
 * seconds left and re-enables the button at the end, while onFail re-enables it at once.
 * getVerifyCode reads the code field of the activity's current layout.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.sdk.account.R;

/** The verify-code row: its button asks for a code, then counts down 60 s before the next one. */
public class VerifyCodeFragment {

    public interface VerifyCodeBtnClickListener {
        void onClick(SendResultListener sendResultListener);
    }

    public interface SendResultListener {
        void onSuccess();

        void onFail();
    }

    public static void setVerifyCodeBtnClickListener(final Activity activity, TextView phoneView, View base, final VerifyCodeBtnClickListener listener) {
        final Button button = (Button) base.findViewById(R.id.hl_get_yzm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot ask for another code
                // meanwhile; the listener must call onSuccess or onFail, or the button stays
                // disabled.
                button.setEnabled(false);
                listener.onClick(new SendResultListener() {
                    @Override
                    public void onSuccess() {
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long left) {
                                // Integer division truncates, so left = 59400 ms shows 59.
                                button.setText(activity.getString(R.string.hl_code_countdown, (int) (left / 1000)));
                            }

                            @Override
                            public void onFinish() {
                                // Restores the label and the button together once the 60 s are
                                // over.
                                button.setText(R.string.hl_get_code);
                                button.setEnabled(true);
                            }
                        }.start();
                    }

                    @Override
                    public void onFail() {
                        button.setEnabled(true);
                    }
                });
            }
        });
    }

    public static String getVerifyCode(Activity activity) {
        // Looks the field up in the whole activity rather than under base, and trims surrounding
        // spaces from what was typed.
        return ((TextView) activity.findViewById(R.id.hl_yzm_editText)).getText().toString().trim();
    }
}
