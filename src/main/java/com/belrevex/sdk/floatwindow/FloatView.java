/*
 * Draggable floating icon shown as an application panel window over the activity. The constructor
 * takes the given layout params and sizes the window as a square of FloatWindowBigView.viewHeight.
 * It then picks the left or right icon from the static isRight flag and starts a 3-second timer
 * that reapplies that icon and, on the right side, sets x to the screen width. Touches move the
 * window through MyWindowManager's WindowManager. A release within 10 px of the press is a tap
 * that opens the big window; any other release snaps the icon to the nearer screen edge and
 * updates isRight.
 */
package com.belrevex.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示在屏幕上的悬浮窗
 * 
 */
@SuppressLint("ViewConstructor")
public class FloatView extends ImageView {

    /**
     * Tap tolerance in pixels on each axis: a press at (100, 200) released at (105, 207) is a tap,
     * one released at (112, 200) is a drag.
     */
    private static final int MAX_OFFSET = 10;

    /**
     * Static, so the side the icon last snapped to is shared by every FloatView and read by
     * FloatWindowBigView for its badges.
     */
    public static boolean isRight = false;

    /**
     * 记录悬浮窗的参数，以便更新它的位置
     */
    private WindowManager.LayoutParams windowManagerParams;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录当前手指位置在悬浮窗上的横坐标值
     */
    private float xInView;

    /**
     * 记录当前手指位置在悬浮窗上的纵坐标值
     */
    private float yInView;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    private int defaultResource;

    private int focusLeftResource;

    private int focusRightResource;

    private int leftResource;

    private int rightResource;

    /**
     * Last id given to setImageResource; onDraw compares it with leftResource and rightResource to
     * place the red dot.
     */
    private int currentResource;

    // 每3s刷新一次图标
    private Timer timer;

    /**
     * Created on the thread that builds the view, so timer ticks posted through it touch the view
     * there rather than on the Timer thread.
     */
    private Handler handler = new Handler();

    private boolean showRedDot;

    Paint paint = new Paint();

    /**
     * 根据传入的悬浮窗参数创建悬浮图标。
     * 
     * @param context
     * @param params
     */
    public FloatView(Activity context, WindowManager.LayoutParams params) {
        super(context);

        defaultResource = Util.getResID(context, "alias_fw_icon_default",
                "drawable");
        focusLeftResource = Util.getResID(context, "alias_fw_icon_default",
                "drawable");
        focusRightResource = Util.getResID(context, "alias_fw_icon_default",
                "drawable");

        leftResource = Util.getResID(context, "alias_fw_icon_left", "drawable");
        rightResource = Util.getResID(context, "alias_fw_icon_right",
                "drawable");

        int[] defs = UISwitchUtil.getFloatWindowDefLeftRight();
        // These ids replace those looked up by name above: index 0 serves as the default and both
        // focus icons, 1 as the left icon, 2 as the right icon.
        focusLeftResource = focusRightResource = defaultResource = defs[0];
        leftResource = defs[1];
        rightResource = defs[2];

        windowManagerParams = params;
        // As a panel that is neither touch-modal nor focusable, touches outside the icon and key
        // input go to the window beneath.
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不可聚焦
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManagerParams.x = 0;// The x position you want the window to be
        // placed
        windowManagerParams.y = 0;// the y position you want the window to be
        // placed
        windowManagerParams.width = FloatWindowBigView.viewHeight;// 把布局的宽与高设置成icon的宽和高。
        windowManagerParams.height = FloatWindowBigView.viewHeight;

        if (isRight) {
            setImageResource(rightResource);
        } else {
            setImageResource(leftResource);
        }

        startTimer();
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs every 3000 ms after a first 3000 ms delay; the null check keeps one timer
            // across repeated calls, and onDestroy clears it so it can start again.
            timer.scheduleAtFixedRate(new RefreshTask(), 3000, 3000);
        }
    }

    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isRight) {
                            setImageResource(rightResource);

                            int screenWidth = getContext().getResources()
                                    .getDisplayMetrics().widthPixels;

                            // Each tick on the right side sets x to the current screen width and
                            // pushes the params to the window.
                            windowManagerParams.x = screenWidth;
                            MyWindowManager.getWindowManager().updateViewLayout(
                                    FloatView.this, windowManagerParams);
                        } else {
                            setImageResource(leftResource);
                        }
                    } catch (Exception e) {
                        // Errors in a tick are logged, so the timer keeps running.
                        LogUtil.e(e.getMessage(), e);
                    }
                }
            });

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!showRedDot) {
            return;
        }
        //涂成红色，在右上角的区域画圆点
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        // Example at density 2: radius 6 px and margin 10 px. In a 100 px wide view the dot sits
        // at x 90 for the default icon, 60 for the right icon and 40 for the left icon, 10 px from
        // the top.
        int radius = dipToPixels(3);
        int margin = radius + dipToPixels(2);

        //右上角
        int cx = getWidth() - margin;

        // The right icon is checked first, so if both side ids were equal the dot would go right
        // of center.
        if (currentResource == rightResource) {
            //显示为右边
            cx = getWidth() / 2 + margin;
        } else if (currentResource == leftResource) {
            cx = getWidth() / 2 - margin;
        }

        canvas.drawCircle(cx, margin, radius, paint);
    }

    /**
     * 显示或隐藏红点。
     * 
     * @param show 是否显示
     */
    protected void showOrHideRedDot(boolean show) {
        showRedDot = show;
        // invalidate schedules onDraw, so the dot appears or disappears on the next frame.
        invalidate();
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        currentResource = resid;
    }

    /**
     * 只是实现了拖动和点击，拖动结束时移动贴合屏幕左右。
     * 
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is taken as the status bar height and subtracted from raw
        // y, so stored y values are measured from that frame's top.
        int statusBarHeight = rect.top;

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        int xStart = 0;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The touch offset inside the icon is kept so updateViewPosition places the window's
            // top-left corner, not the finger point.
            xInView = event.getX();
            yInView = event.getY();
            xDownInScreen = event.getRawX();
            yDownInScreen = event.getRawY() - statusBarHeight;
            xInScreen = xDownInScreen;
            yInScreen = yDownInScreen;

            // 为了更新小悬浮图标显带箭头的方向相应
            if (isRight) {
                setImageResource(focusRightResource);
            } else {
                setImageResource(focusLeftResource);
            }

            break;
        case MotionEvent.ACTION_UP:
            if (Math.abs(xDownInScreen - xInScreen) < MAX_OFFSET
                    && Math.abs(yDownInScreen - yInScreen) < MAX_OFFSET) {
                // 当前位置手指的位置，相对与最开始手指按下时的位置不超过十个像素时才确定会点击事件
                MyWindowManager.onClick_Show();
            } else {
                // 按左右位置界定，直接移动到层边缘。
                setImageResource(defaultResource);// 当手指抬起时去掉箭头；
                // screenWidth / 2 is integer division before widening (1080 gives 540); the side
                // is chosen by the finger's x, not the icon's center.
                float middle = screenWidth / 2;
                if (xInScreen <= middle) {// 向左移动
                    xStart = 0;
                    xInScreen = xStart + xInView;
                    isRight = false;

                } else {
                    // Example: screenWidth 1080 and width 120 give xStart 960. Adding xInView here
                    // and subtracting it in updateViewPosition makes x exactly xStart, while y
                    // stays where the last move left it.
                    xStart = screenWidth
                            - windowManagerParams.width;

                    xInScreen = xStart + xInView;
                    isRight = true;
                }
                // 根据手指在小图标的位置确定移动的位置，而不是固定在0或者宽度减去

                updateViewPosition();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - statusBarHeight;
            // 手指移动的时候更新小悬浮窗的位置
            setImageResource(defaultResource);// 当手指移动时去掉箭头
            updateViewPosition();
            break;
        default:
            break;
        }
        // Returning true for every action keeps the whole gesture, including move and up,
        // delivered to this view.
        return true;
    }

    private void updateViewPosition() {

        // Window position is the finger position minus the offset recorded at press time,
        // truncated to int.
        windowManagerParams.x = (int) (xInScreen - xInView);
        windowManagerParams.y = (int) (yInScreen - yInView);
        MyWindowManager.getWindowManager().updateViewLayout(this,
                windowManagerParams);
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private int dipToPixels(int p) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                p,
                getResources().getDisplayMetrics());
    }

}
