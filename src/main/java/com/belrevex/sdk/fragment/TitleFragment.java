/*
 * Wires a title bar already inflated inside base: it sets the title text and logo, gives the two
 * close buttons their actions and shows the switch button only when a listener is passed. Every
 * view is looked up by id under base, so base must contain all of them, and the activity must be a
 * BaseActivity for the first close button to work.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.utils.UISwitchUtil;

/** Fills a screen's title bar: title, back (one screen), close (the whole page) and an optional switch. */
public class TitleFragment {

    public interface SwitchBtnClickListener {
        void onClick();
    }

    public static void setValues(Activity activity, View base, String title) {
        // Passing null here means the switch button is always hidden.
        setValues(activity, base, title, null);
    }

    public static void setValues(final Activity activity, View base, String title, final SwitchBtnClickListener listener) {
        ((TextView) base.findViewById(R.id.hl_title)).setText(title);
        UISwitchUtil.switchLogo((ImageView) base.findViewById(R.id.id_logo));
        base.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) activity).removeFragment();
            }
        });
        base.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole activity, not only the screen on top.
                activity.finish();
            }
        });
        View switchBtn = base.findViewById(R.id.hl_sdk_switch);
        if (listener == null) {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
            switchBtn.setVisibility(View.GONE);
            return;
        }
        switchBtn.setVisibility(View.VISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
