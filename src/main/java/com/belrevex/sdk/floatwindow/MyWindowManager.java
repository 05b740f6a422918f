/*
 * Shows a floating widget over an Activity in one of two forms: a small view or an expanded panel,
 * each added to and removed from the Activity's WindowManager. All state is static and shared.
 * init stores the context and builds both views the first time it runs. onClick_Show swaps the
 * small view for the panel and onClick_Hide swaps it back, with isShowBig recording which form is
 * current. onPause and onResume detach and reattach whichever form is current, and
 * isShowFloatWindow makes each of them act only once per pause or resume. onLogout clears
 * everything, so the next init builds new views.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class MyWindowManager {
    /**
     * 小悬浮窗View的实例
     */
    private static FloatView floatView;

    /**
     * 大悬浮窗View的实例
     */
    private static FloatWindowBigView bigWindow;

    /**
     * 隐藏/显示 悬浮窗
     */
    private static boolean isShowFloatWindow = false;

    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams windowParams = new LayoutParams();

    /**
     * 大悬浮窗View的参数
     */
    private static LayoutParams bigWindowParams = new LayoutParams();

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;

    /**
     * 判断是否处于点击展开状态
     */
    private static boolean isShowBig = false;

    /**
     * 当前批次显示的红点
     */
    protected static Set<RedDotType> showdRedDots = new HashSet<RedDotType>();

    /**
     * Holds the context passed to init; attach and detach cast it to Activity, so it must be an
     * Activity for any window to appear.
     */
    private static Context context;

    /**
     * Calls onPause first so that whichever view is attached gets detached, then drops both views
     * and the manager; clearing them makes the next init create fresh views instead of only
     * restarting the timer.
     */
    public static void onLogout() {
        onPause();
        isShowBig = false;

        windowManager = null;
        floatView = null;
        bigWindow = null;
        showdRedDots.clear();

        FloatView.isRight = false;
    }

    /**
     * 悬浮窗启动入口
     */
    public static void init(Context activityContext, WindowManager manager) {
        context = activityContext;

        // Only the first manager is kept until onLogout nulls it; onPause and onResume use it only
        // as a null check, while attach and detach go through the Activity's own manager.
        if (windowManager == null) {
            windowManager = manager;
        }

        createFloatWindow(activityContext);

    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }


    /**
     * 创建初始化的小悬浮窗
     */
    private static void createFloatWindow(Context activityContext) {
        try {
            // Once the small view exists, a repeated init only restarts its timer and does not
            // attach anything again.
            if (floatView != null) {
                floatView.startTimer();
                return;
            }

            // The panel is built and configured here but stays off screen until createBigWindow
            // attaches it.
            bigWindow = new FloatWindowBigView(activityContext);

            bigWindowParams.x = 0;
            bigWindowParams.y = 0;
            bigWindowParams.type = LayoutParams.TYPE_APPLICATION_PANEL;
            bigWindowParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_TOUCH_MODAL sends touches outside the panel to the windows behind it, and
            // FLAG_NOT_FOCUSABLE leaves key input with the underlying Activity.
            bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            bigWindowParams.width = FloatWindowBigView.viewWidth;
            bigWindowParams.height = FloatWindowBigView.viewHeight;

            // If the context is not an Activity, the cast throws and the catch logs it; floatView
            // then stays null and isShowFloatWindow stays false, but bigWindow is already
            // assigned.
            floatView = new FloatView((Activity) activityContext, windowParams);

            attach(activityContext, floatView, windowParams);

            // Marks the widget as visible so that the next onPause detaches it.
            isShowFloatWindow = true;
        } catch (Exception e) {
            Log.e("fastaccess", "createFloatWindow", e);
        }
    }

    /**
     * 创建展开后的大悬浮窗
     */
    private static void createBigWindow() {
        try {
            if (bigWindow != null) {

                bigWindow.showAndHide();

                // A small view at x 0 keeps the panel at 0. Otherwise the panel's right edge is
                // placed at windowParams.x + viewHeight. For example, with x 1000, viewHeight 100
                // and viewWidth 400, the panel's x is 700.
                bigWindowParams.x = windowParams.x == 0 ? 0
                        : windowParams.x + FloatWindowBigView.viewHeight
                        - FloatWindowBigView.viewWidth;
                bigWindowParams.y = windowParams.y;

                attach(context, bigWindow, bigWindowParams);
            }
        } catch (Exception e) {
            Log.e("fastaccess", "createBigWindow", e);
        }
    }

    /**
     * 展开
     */
    public static void onClick_Show() {
        try {
            // isShowBig is set before the swap so that onPause and onResume then handle the panel.
            // If floatView is null, the first call throws and nothing changes.
            floatView.onDestroy();
            isShowBig = true;
            detach(context, floatView);
            createBigWindow();
        } catch (Exception e) {
            Log.e("fastaccess", "onClick_Show", e);
        }
    }

    /**
     * 折叠
     */
    public static void onClick_Hide() {
        try {
            // Guards against collapsing twice, which would re-add an already attached small view.
            if (!isShowBig) {
                return;
            }
            isShowBig = false;

            floatView.startTimer();

            detach(context, bigWindow);
            attach(context, floatView, windowParams);
        } catch (Exception e) {
            Log.e("fastaccess", "onClick_Hide", e);
        }
    }


    public static void onPause() {
        try {
            // Does nothing before init, after onLogout, or while already paused; clearing the flag
            // makes a repeated pause a no-op and re-arms onResume.
            if (windowManager == null || !isShowFloatWindow) {
                return;
            }

            isShowFloatWindow = false;

            if (isShowBig) {
                detach(context, bigWindow);
            } else {
                floatView.onDestroy();
                detach(context, floatView);
            }
        } catch (Exception e) {
            Log.e("fastaccess", "onPause", e);
        }

    }

    public static void onResume() {
        try {
            // Mirrors onPause: acts only when the widget is hidden, and restores the form that
            // isShowBig selects.
            if (windowManager == null || isShowFloatWindow) {
                return;
            }

            isShowFloatWindow = true;

            if (isShowBig) {
                attach(context, bigWindow, bigWindowParams);
            } else {
                floatView.startTimer();


                attach(context, floatView, windowParams);
            }
        } catch (Exception e) {
            Log.e("fastaccess", "onResume", e);
        }
    }


    /**
     * 添加悬浮窗
     */
    public static void attach(Context context, View view, LayoutParams params) {
        // A null context or null params, and likewise a null view, leave the screen untouched.
        if (context == null || params == null)
            return;
        if (view != null) {
            view.setLayoutParams(params);

            // A view without a window token has not been added yet, so it is added and the method
            // returns. If addView throws, execution falls through to updateViewLayout. Views that
            // are already attached only receive the new params.
            if (view.getWindowToken() == null) {
                try {
                    ((Activity) context).getWindowManager().addView(view,
                            params);
                    return;
                } catch (Throwable e) {
                    LogUtil.e("", e);
                }
            }
            try {
                ((Activity) context).getWindowManager().updateViewLayout(view,
                        params);
            } catch (Throwable e) {
                LogUtil.e("", e);
            }
        }
    }

    /**
     * 删除悬浮窗
     */
    public static void detach(Context context, View view) {
        // Views that are not attached are skipped, so calling detach twice is harmless.
        if (view == null || view.getWindowToken() == null)
            return;
        try {
            ((Activity) context).getWindowManager().removeView(view);
        } catch (Throwable e) {
            LogUtil.e("", e);
        }
    }

    /**
     * Only forwards to floatView; both windows stay attached and the static state is kept.
     */
    public static void onDestroy() {

        if (floatView != null) {
            floatView.onDestroy();
        }

    }

    /**
     * The set is updated before the views. The panel receives the type and the small view only
     * receives the flag. If bigWindow is null, the exception is logged after the set has changed,
     * and floatView is not updated.
     */
    public static void showOrHideRedDot(boolean show, RedDotType type) {

        try {
            if (show) {
                showdRedDots.add(type);
            } else {
                showdRedDots.remove(type);
            }
            bigWindow.showOrHideRedDot(show, type);
            floatView.showOrHideRedDot(show);

        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }
}
