/*
 * Sets drawables and texts on views that the screens pass in. Two static settings steer it:
 * uiType, where only "long" changes anything here (the head button's text), and giftPng, which
 * picks the icon in switchBottom. Both hold their defaults until changed and keep their value
 * afterwards, so they must be set before screens are built to affect them. privacyAgreement turns
 * a whole text into a link to the open API's agreement page.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.WebViewActivity;

/** Applies the SDK's look (logo, buttons, icons) to the screens, following the server's UI type. */
public class UISwitchUtil {
    /**
     * A null type is stored as "normal", so this field is never null.
     */
    private static String uiType = "normal";
    private static boolean giftPng;

    public static void setUiType(String type) {
        uiType = type == null ? "normal" : type;
    }

    public static void setGiftPng(boolean show) {
        giftPng = show;
    }

    public static void switchLogo(ImageView logo) {
        if (logo != null) {
            logo.setImageResource(R.drawable.hl_sdk_logo);
        }
    }

    public static void switchBtn(Button... buttons) {
        for (Button button : buttons) {
            // Every button passed gets the same background, so a null element throws here.
            button.setBackgroundResource(R.drawable.hl_sdk_btn);
        }
    }

    public static void switchLogoutBtn(Button button) {
        switchBtn(button);
    }

    public static void switchHeadBtn(Button... buttons) {
        switchBtn(buttons);
    }

    /** The account-login entry reads as a login when the server asks for the long UI. */
    public static void switchHeadBtnText(Activity activity, Button button) {
        // Any value but "long", "normal" included, leaves the text from the layout in place.
        if ("long".equals(uiType)) {
            button.setText(R.string.hl_sdk_login_head_login);
        }
    }

    public static void switchPhoneBtn(Button button) {
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hl_sdk_phone, 0, 0, 0);
    }

    public static void switchHeader(ImageView head) {
        head.setImageResource(R.drawable.hl_sdk_user);
    }

    public static void switchBottom(View entry, ImageView icon, TextView text) {
        // Only the icon changes: giftPng true shows the logo, false the user picture.
        icon.setImageResource(giftPng ? R.drawable.hl_sdk_logo : R.drawable.hl_sdk_user);
    }

    public static void switchFloatWindow(ImageView icon) {
        icon.setImageResource(R.drawable.alias_fw_icon_left);
    }

    /** Float icons: default, left side, right side. */
    public static int[] getFloatWindowDefLeftRight() {
        return new int[]{R.drawable.alias_fw_icon_default, R.drawable.alias_fw_icon_left, R.drawable.alias_fw_icon_right};
    }

    /** The agreement text links to the agreement page of the open API. */
    public static void privacyAgreement(final Activity activity, TextView textView) {
        SpannableString text = new SpannableString(activity.getString(R.string.hl_privacy_agreement));
        // The span runs from 0 to the text's length, so a tap anywhere on the text opens the page.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is built at tap time, so it uses whatever base URL buildPackageInfo
                // holds then.
                WebViewActivity.startActivity(activity, null, HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/agreement.html", null);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
