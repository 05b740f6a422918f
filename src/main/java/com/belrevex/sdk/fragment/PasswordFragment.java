/*
 * Wires a button to switch a password field between masked and plain text. The class is a plain
 * click listener rather than an Android fragment. onCreateView must bind the field and the button
 * before any click is handled. setHint creates and wires a new instance for each view it is given.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.R;

/**
 * 显示/隐藏密码控件
 *
 */
public class PasswordFragment implements View.OnClickListener {

    private TextView textView;
    private Button button;
    /**
     * Records whether the last click made the text plain; it starts false, so the first click
     * reveals the text.
     */
    private boolean isshow =false;

    /**
     * Looks up the field and the button by id inside the given view and registers this instance as
     * the button's listener.
     */
    public View onCreateView(Activity activity, View view) {

        textView = (TextView) view.findViewById(R.id.hl_login_edit_pwd);

        button = (Button) view.findViewById(R.id.hl_pwd_show);

        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isshow) {
            // HideReturnsTransformationMethod displays the characters unmasked, and the button
            // label changes to the hide text.
            textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            String text = v.getResources().getText(R.string.hl_java_code_PasswordFragment_hide).toString();

            button.setText(text);

        } else {
            textView.setTransformationMethod(PasswordTransformationMethod.getInstance());

            String text = v.getResources().getText(R.string.hl_java_code_PasswordFragment_show).toString();

            button.setText(text);
        }
        // Flipped after either branch, so the clicks alternate between reveal and mask.
        isshow = !isshow;
    }


    /**
     * Each call replaces the button's listener with a new instance whose isshow is false; a null
     * or empty hint leaves the layout's hint unchanged.
     */
    public static void setHint(Activity activity, View view, String hint) {
        PasswordFragment passwordFragment = new PasswordFragment();
        passwordFragment.onCreateView(activity, view);

        if (!Strings.isNullOrEmpty(hint)) {
            passwordFragment.textView.setHint(hint);
        }
    }

}
