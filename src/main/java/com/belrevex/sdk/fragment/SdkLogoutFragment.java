/*
 * Shows the account settings screen for the logged-in user and routes every button on it through
 * the fragment's single onClick handler. onCreateView shows the nickname and then calls
 * refreshShow, which sets the bind, replace, change-password, real-name and notice controls from
 * the login type and LoginInfo. Long-pressing the avatar copies the UDID, and a fast run of avatar
 * taps opens a version-info dialog whose copy button puts that text on the clipboard. The static
 * timeClick queue holds the recent tap times and is shared by every instance. versionDialog keeps
 * the open dialog so that a new one replaces it and copying closes it.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 账号设置界面
 */
public class SdkLogoutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 最后5次点击的时间
     */
    private static final Queue<Long> timeClick = new LinkedList<>();
    private View baseView;
    private Activity activity;

    private TextView hl_TextView_Account;
    private ImageView headImageView;
    /**
     * Holds the version dialog currently open; it is dismissed before a new one is built and set
     * to null after its text is copied.
     */
    private AlertDialog versionDialog;

    public View findViewById(int id) {
        return baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_logout, container, false);

        // Close and logout both use this fragment as their listener and are dispatched by view id
        // in onClick.
        baseView.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(this);

        Button hl_sdk_logout = (Button) baseView.findViewById(R.id.hl_sdk_logout);
        UISwitchUtil.switchLogoutBtn(hl_sdk_logout);
        hl_sdk_logout.setOnClickListener(this);

        headImageView = (ImageView) findViewById(Util.getResID(activity, "hl_iv_head", "id"));
        headImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so Android still delivers a
                // click on release and the long press also counts as an avatar tap.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("udid", AccessHttpService.getUDID()));
                    Toast.makeText(activity, R.string.hl_udid_copy_success, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        headImageView.setOnClickListener(this);
        hl_TextView_Account = (TextView) findViewById(Util.getResID(activity, "hl_TextView_Account", "id"));

        String nickName = HLAccountSDK.instance.response.getNickName();
        // Only the leading "游客" is swapped, and only when SP_GUEST_CN is set to something other
        // than "游客": for example "游客123" becomes "Guest 123".
        if (AccountManager.SP_GUEST_CN != null && !AccountManager.SP_GUEST_CN.equals("游客") && !TextUtils.isEmpty(nickName) && nickName.startsWith("游客")) {
            nickName = nickName.replaceFirst("游客", "Guest ");
        }
        hl_TextView_Account.setText(nickName);
        // refreshShow reads the nickname back from hl_TextView_Account, so the text must be set
        // before this call.
        refreshShow(AccountManager.getLoginType(), HLAccountSDK.instance.channelInfo.getUserLoginInfo());
        return baseView;
    }

    /**
     * 刷新帐号信息界面
     */
    public void refreshShow(int loginType, LoginInfo info) {
        // If the shown nickname passes Util.checkPhone and LoginInfo has a different non-empty
        // phone, the label and the cached response nickname both switch to that phone, so a
        // phone-number nickname follows a changed binding.
        String nickName = hl_TextView_Account.getText().toString();
        if (Util.checkPhone(nickName) && !Strings.isNullOrEmpty(info.getPhone()) && !nickName.equals(info.getPhone())) {
            hl_TextView_Account.setText(info.getPhone());
            HLAccountSDK.instance.response.setNickName(info.getPhone());
        }
        Button bindPhone = (Button) findViewById(Util.getResID(activity, "hl_sdk_bind_phone", "id"));
        Button replacePhone = (Button) findViewById(Util.getResID(activity, "hl_sdk_replace_phone", "id"));
        // The replace button and the real-name line start hidden on every call, and only the
        // branches below turn them back on.
        replacePhone.setVisibility(View.GONE);
        UISwitchUtil.switchPhoneBtn(bindPhone);
        Button bindAccount = (Button) findViewById(Util.getResID(activity, "hl_sdk_bind_account", "id"));
        // Listeners are attached each time refreshShow runs, which is safe to repeat because all
        // of them point to this fragment.
        bindPhone.setOnClickListener(this);
        replacePhone.setOnClickListener(this);
        bindAccount.setOnClickListener(this);
        Button changePwd = (Button) findViewById(Util.getResID(activity, "hl_sdk_change_pwd", "id"));
        TextView realNameAuthTV = (TextView) findViewById(R.id.hl_sdk_realname_auth);
        realNameAuthTV.setVisibility(View.GONE);

        TextView notice = (TextView) findViewById(Util.getResID(activity, "hl_sdk_notice", "id"));
        if (HLAccountSDK.isOversea()) {
            notice.setText(R.string.hl_sdk_logout_tips_oversea);
            bindPhone.setText(R.string.hl_sdk_logout_bind_email);
            replacePhone.setText(R.string.hl_sdk_logout_change_email);
        }

        /*实名认证相关*/
        View hl_sdk_change_id = findViewById(Util.getResID(activity, "hl_sdk_change_id", "id"));
        // The change-identity row appears only when the response does not mark the user as adult.
        if (!HLAccountSDK.instance.response.isAdult()) {
            hl_sdk_change_id.setVisibility(View.VISIBLE);
            hl_sdk_change_id.setOnClickListener(this);
        } else {
            hl_sdk_change_id.setVisibility(View.GONE);
        }
        // Three cases follow: login types that LoginTypeConstants.isNeedBind reports as needing
        // binding, type 0 (account login), and every other type.
        if (LoginTypeConstants.isNeedBind(loginType)) {// 游客, 不显示修改密码
            // 游客头像显示不同图片
            headImageView.setImageResource(R.drawable.hl_sdk_user_icon);
            changePwd.setVisibility(View.GONE);
            findViewById(Util.getResID(activity, "hl_zhanwei", "id")).setVisibility(View.INVISIBLE);
        } else if (loginType == LoginTypeConstants.belrevex) {// 显示账号信息
            if (HLAccountSDK.instance.response.isRealNameAuth()) {
                realNameAuthTV.setVisibility(View.VISIBLE);
                String identityCard = HLAccountSDK.instance.response.getIdentityCard();
                realNameAuthTV.setText(activity.getResources().getText(R.string.hl_real_name_authentication).toString() + identityCard);
                // The top margins are zeroed only when the parent gives LinearLayout params, so
                // other parent layouts keep their margins.
                if (realNameAuthTV.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) realNameAuthTV.getLayoutParams();
                    llp.topMargin = 0;
                }
                if (notice.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) notice.getLayoutParams();
                    llp.topMargin = 0;
                }
            } else {
                realNameAuthTV.setVisibility(View.GONE);
            }

            UISwitchUtil.switchHeader(headImageView);
            findViewById(Util.getResID(activity, "hl_zhanwei", "id")).setVisibility(View.GONE);
            changePwd.setVisibility(View.VISIBLE);
            changePwd.setOnClickListener(this);

            // Bound to both: the notice shows the bound address, email when oversea and phone
            // otherwise, and the replace button appears only for phone.
            if (info.isBindPhoneOrEmail() && info.isBoundAccount()) {// 既绑定了手机号，同时绑定账号
                if (HLAccountSDK.isOversea()) {
                    notice.setText(activity.getResources().getText(R.string.hl_sdk_replace_email_1_bind).toString() + info.getEmail());
                    replacePhone.setVisibility(View.GONE);
                } else {
                    notice.setText(activity.getResources().getText(R.string.hl_sdk_replace_phone_1_bind).toString() + info.getPhone());
                    replacePhone.setVisibility(View.VISIBLE);
                }

                bindPhone.setVisibility(View.GONE);
                bindAccount.setVisibility(View.GONE);
            } else if (info.isBindPhoneOrEmail()) {// 绑定手机号，未绑定账号
                if (HLAccountSDK.isOversea()) {
                    notice.setText(activity.getResources().getText(R.string.hl_sdk_replace_email_1_bind).toString() + info.getEmail());
                    replacePhone.setVisibility(View.GONE);
                    // This cast has no instanceof check, unlike the margin code above, so
                    // bindAccount's parent must supply LinearLayout params.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bindAccount.getLayoutParams();
                    layoutParams.leftMargin = 0;
                } else {
                    notice.setText(activity.getResources().getText(R.string.hl_sdk_replace_phone_1_bind).toString() + info.getPhone());
                    replacePhone.setVisibility(View.VISIBLE);
                }

                bindPhone.setVisibility(View.GONE);
                bindAccount.setVisibility(View.VISIBLE);
            } else if (info.isBoundAccount()) {// 未绑定手机号，已绑定账号
                bindPhone.setVisibility(View.VISIBLE);
                replacePhone.setVisibility(View.GONE);
                bindAccount.setVisibility(View.GONE);
            }

        } else {// 其他登录方式
            // INVISIBLE rather than GONE keeps the space of the notice, bind row and password
            // button, so the layout does not shift.
            headImageView.setImageResource(R.drawable.hl_sdk_user_icon);
            notice.setVisibility(View.INVISIBLE);
            findViewById(Util.getResID(activity, "hl_ll_bind", "id")).setVisibility(View.INVISIBLE);
            changePwd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every clickable view on this screen and in the version dialog comes through this one
        // method, and each is matched by id.
        int id = view.getId();
        if (id == R.id.hl_sdk_change_id) {
            SdkRealNameAuthFragment fragment = new SdkRealNameAuthFragment();
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_bind_account) { // 绑定账号
            BaseFragment fragment = SdkBindNameFragment.getFragment(false);
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_bind_phone) { // 绑定手机号
            BaseFragment fragment = SdkBindPhoneFragment.getFragment(false);
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_replace_phone) { // 更换绑定手机号
            SdkReplacePhone1Fragment fragment = new SdkReplacePhone1Fragment();
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_change_pwd) { // 修改密码
            SdkChangePasswordFragment fragment = new SdkChangePasswordFragment();
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_logout) { // 退出
            // Logs out first and then closes the screen; Close only closes it.
            HLAccountSDK.logout(activity, null);
            removeFragment();
        } else if (id == R.id.Hl_Sdk_Close) { // 关闭
            removeFragment();
        } else if (id == R.id.hl_iv_head) { // 版本信息

            long clickTime = System.currentTimeMillis();

            // The queue holds up to five tap times. When a tap arrives with five stored, the
            // oldest is polled, and if it is under 5000 ms old the queue is cleared and the dialog
            // opens. For example, taps at 0, 1, 2, 3 and 4 s fill the queue, and a sixth tap at
            // 4.5 s polls 0 and gets 4500 < 5000. Otherwise the current time is pushed after the
            // poll, so the queue stays at five.
            if (timeClick.size() >= 5) {
                Long old = timeClick.poll();
                if (old != null) {
                    if (clickTime - old < 5000) { // 5秒内完成5次点击
                        timeClick.clear();
                        StringBuilder mess = new StringBuilder();

                        // The uid stays 0 when the SDK instance or its response is null.
                        Long uid = 0L;
                        if (null != HLAccountSDK.instance) {
                            if (null != HLAccountSDK.instance.response) {
                                uid = HLAccountSDK.instance.response.getUid().longValue();
                            }
                        }
                        mess.append("\nuid：").append(uid).append("\n");

                        BufferedReader reader = null;
                        String revision = null;
                        try {
                            // Reads at most the first two lines of the sdk_version.txt asset,
                            // trims them, changes ASCII colons to full-width ones and joins them
                            // with a blank line.
                            reader = new BufferedReader(new InputStreamReader(getHoldingActivity().getAssets().open("sdk_version.txt")));
                            String line1 = reader.readLine();
                            if (!TextUtils.isEmpty(line1)) {
                                revision = line1.trim().replace(":", "：");
                            }
                            String line2 = reader.readLine();
                            if (!TextUtils.isEmpty(line2)) {
                                revision = (revision == null ? "" : revision + "\n\n") + line2.trim().replace(":", "：");
                            }
                        } catch (Exception e) {
                            LogUtil.e("获取sdk版本文件失败", e);
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(revision)) {
                            mess.append("\n").append(revision).append("\n");
                        }

                        try {
                            // The app's versionName comes from its own package; if the lookup
                            // fails the Version line is left out.
                            PackageInfo packageInfo = getHoldingActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
                            mess.append("\nVersion：").append(packageInfo.versionName).append("\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mess.append("\n");
                        mess.append("UDID：").append(AccessHttpService.getUDID()).append("\n");

                        // Any earlier dialog is closed first, so only one version dialog is open
                        // at a time.
                        if (versionDialog != null && versionDialog.isShowing()) {
                            versionDialog.dismiss();
                        }
                        // The dialog is shown before its window is used, and its content is then
                        // replaced with the custom hl_sdk_alert_guest layout.
                        versionDialog = new AlertDialog.Builder(getHoldingActivity(), AlertDialog.THEME_HOLO_LIGHT).show();
                        Window window = versionDialog.getWindow();
                        if (window != null) {
                            window.setContentView(R.layout.hl_sdk_alert_guest);
                            TextView msgTitle = (TextView) window.findViewById(R.id.hl_msg_title);
                            msgTitle.setText(R.string.hl_version_info);
                            TextView msgText = (TextView) window.findViewById(R.id.hl_msg_text);
                            msgText.setText(mess.toString());
                            Button btnCommit = (Button) window.findViewById(R.id.hl_commit);
                            btnCommit.setText(R.string.hl_copy);
                            // The full message is stored as the button's tag, and the hl_commit
                            // branch of onClick reads it back for the clipboard.
                            btnCommit.setTag(mess.toString());
                            btnCommit.setOnClickListener(this);
                            SysUtil.setFuLLScreen(window);
                        }
                        // Returning here skips pushing this tap, so the queue stays empty and a
                        // new run of taps starts from zero.
                        return;

                    }
                }
            }
            // 压入当前时间
            timeClick.offer(clickTime);
        } else if (id == R.id.hl_commit) {
            Object tag = view.getTag();
            // Only a String tag is copied; the success toast appears even when no clipboard
            // service is available.
            if (tag instanceof String) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(getString(R.string.hl_version_info), tag + ""));
                }
                Toast.makeText(activity, R.string.hl_copy_success, Toast.LENGTH_SHORT).show();

                if (versionDialog != null && versionDialog.isShowing()) {
                    // The listener is cleared before dismissing, so another click on the button
                    // cannot copy again.
                    view.setOnClickListener(null);
                    versionDialog.dismiss();
                    versionDialog = null;
                }
            }
        }

    }
}
