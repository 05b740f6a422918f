/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SysUtil {
    public static void setFuLLScreen(Activity activity) {
        setFuLLScreen(activity.getWindow());
    }

    public static void setFuLLScreen(Window window) {
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
