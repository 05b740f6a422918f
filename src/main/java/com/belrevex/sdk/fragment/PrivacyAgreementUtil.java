/*
 * Sets up the privacy-agreement text and makes the given buttons usable only while the agreement
 * checkbox is checked.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.UISwitchUtil;

public class PrivacyAgreementUtil {

    public static void process(final Activity activity, View baseView, final Button... buttons) {

        TextView textView = (TextView) baseView.findViewById(R.id.hl_pwd_btn010);
        UISwitchUtil.privacyAgreement(activity, textView);

        // The buttons start disabled and afterwards follow the checkbox state.
        for (Button button : buttons) {
            button.setEnabled(false);
        }

        CheckBox checkBox = (CheckBox) baseView.findViewById(R.id.hl_cb_protocol);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (Button button : buttons) {
                    button.setEnabled(isChecked);
                }
            }
        });
        // The listener runs only when the state actually changes, so the buttons end up enabled
        // only if the checkbox was unchecked before this call.
        checkBox.setChecked(true);
    }
}
