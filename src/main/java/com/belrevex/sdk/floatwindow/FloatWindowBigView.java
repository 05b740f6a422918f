/*
 * Expanded floating-window panel with kefu, account, BBS and hide buttons, built from resources
 * looked up by name on the Activity passed as context. The constructor hides the kefu and BBS
 * buttons when the channel info disables them, shrinking the panel, and publishes the final size
 * in static fields that FloatView reads. Touching either side image collapses the panel through
 * MyWindowManager. Badge views on those images show a red dot on the side given by
 * FloatView.isRight while MyWindowManager.showdRedDots is non-empty, and showOrHideRedDot toggles
 * an extra badge for the kefu entry.
 */
package com.belrevex.sdk.floatwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.utils.UISwitchUtil;
import com.belrevex.sdk.view.BadgeView;

/**
 * 用于展示悬浮窗的大悬浮窗
 * 
 */
public class FloatWindowBigView extends LinearLayout {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    private BadgeView badgeViewKefu;

    private BadgeView badgeViewLeft;

    private BadgeView badgeViewRight;

    /**
     * HLAccountSDK.instance with its channelInfo must already be set.
     */
    public FloatWindowBigView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(
                Util.getResID(context, "hl_float_window_big",
                        "layout"), this);
        View big = findViewById(Util.getResID(context,
                "big_window_layout", "id"));
        View btnKefu = findViewById(Util.getResID(context,
                "hl_kefu", "id"));
        View btnAccount = findViewById(Util.getResID(context,
                "hl_account", "id"));
        View btnBBS = findViewById(Util.getResID(context, "hl_bbs",
                "id"));

        View btnHide = findViewById(Util.getResID(context,
                "hl_hide", "id"));

        BELREVEXChannelInfo channelInfo = HLAccountSDK.instance.channelInfo;

        LinearLayout.LayoutParams params = (LayoutParams) big.getLayoutParams();

        if (!channelInfo.isService()) {
            btnKefu.setVisibility(View.GONE);
            // Each hidden button takes 50 dp off the panel width in pixels; at density 3, hiding
            // both removes 300 px. The layout's width must be a fixed size for this subtraction to
            // mean anything.
            params.width -= (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 50, context);
        }

        if (!channelInfo.isBbs()) {
            btnBBS.setVisibility(View.GONE);
            params.width -= (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 50, context);
        }


        big.setLayoutParams(params);

        viewWidth = params.width;
        // Set on every construction, so the latest panel's size wins; FloatView uses viewHeight
        // for both sides of its icon window.
        viewHeight = params.height;

        View btnHideLeft = findViewById(Util.getResID(context,
                "hl_hide_left", "id"));
        View btnHideRight = findViewById(Util.getResID(context,
                "hl_hide_right", "id"));


        // One badge per side image; showAndHide and mainRedDotProcess keep at most one of them
        // visible, matching the side the icon sits on.
        badgeViewLeft = new BadgeView(context, btnHideLeft);

        badgeViewRight = new BadgeView(context, btnHideRight);


        UISwitchUtil.switchFloatWindow((ImageView) btnHideLeft);
        UISwitchUtil.switchFloatWindow((ImageView) btnHideRight);

        btnKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FastSdk.customerService(context);
            }
        });

        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HLAccountSDK.accountManage();
            }
        });

        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录为不显示
                HLAccountSDK.instance.channelInfo.setClientShow(false);
                // clientShow is cleared before MyWindowManager.onLogout to record that the
                // floating window should stay hidden.
                MyWindowManager.onLogout();
            }
        });

        btnBBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Touch rather than click listeners collapse the panel on the first touch; returning false
        // leaves the event for any other handling of the image.
        btnHideLeft.setOnTouchListener(touchListener);
        btnHideRight.setOnTouchListener(touchListener);

        // 如果左边向右显示，那么左边红点隐藏，右边红点显示
        showAndHide();

    }

    private float getRawSize(int unit, float size, Context c) {
        return TypedValue
                .applyDimension(unit, size, c.getResources().getDisplayMetrics());
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyWindowManager.onClick_Hide();
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MyWindowManager.onClick_Hide();
            return false;
        }
    };

    public void showAndHide() {

        if (FloatView.isRight) {
            badgeViewLeft.setVisibilityParent(View.GONE);
            badgeViewRight.setVisibilityParent(View.VISIBLE);
        } else {
            badgeViewLeft.setVisibilityParent(View.VISIBLE);
            badgeViewRight.setVisibilityParent(View.GONE);
        }

        mainRedDotProcess();
    }

    private void mainRedDotProcess() {

        // With no entries in MyWindowManager.showdRedDots both side badges go invisible; otherwise
        // only the badge on the isRight side is visible.
        if (MyWindowManager.showdRedDots.size() == 0) {
            badgeViewLeft.setVisibility(View.INVISIBLE);
            badgeViewRight.setVisibility(View.INVISIBLE);
        } else {
            if (FloatView.isRight) {
                // 如果左边向右显示，那么左边红点隐藏，右边红点显示
                badgeViewRight.setVisibility(View.VISIBLE);
                badgeViewLeft.setVisibility(View.INVISIBLE);
            } else {
                badgeViewLeft.setVisibility(View.VISIBLE);
                badgeViewRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only CustomerService has its own badge; any type also refreshes the side badges.
     */
    public void showOrHideRedDot(boolean show, RedDotType type) {
        if (show) {
            showRedDot(type);
        } else {
            hideRedDot(type);
        }

    }

    private void showRedDot(RedDotType type) {

        try {

            // The side badges are refreshed before the kefu badge, so a failed lookup of the kefu
            // button is logged without losing that refresh.
            mainRedDotProcess();
            if (type == RedDotType.CustomerService) {
                // The kefu badge is made on first use from the view with id id_fw_kf and reused
                // afterwards.
                if (badgeViewKefu == null) {
                    View btn = findViewById(Util.getResID(getContext(),
                            "id_fw_kf", "id"));
                    badgeViewKefu = new BadgeView(getContext(), btn);
                }

                badgeViewKefu.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

    }

    private void hideRedDot(RedDotType type) {
        try {

            if (type == RedDotType.CustomerService) {
                // There is nothing to hide if the kefu badge was never created.
                if (badgeViewKefu != null) {
                    badgeViewKefu.setVisibility(View.INVISIBLE);
                }
            }
            mainRedDotProcess();

        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

    }

}
