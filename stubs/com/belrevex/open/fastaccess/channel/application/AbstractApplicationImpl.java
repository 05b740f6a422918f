/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.application;

import android.app.Application;
import android.content.Context;

/** The framework's application delegate that a plug-in extends. */
public abstract class AbstractApplicationImpl {
    public abstract boolean isInheritedChannelApplication(Application app);

    public void onApplicationCreate(Application app) {
    }

    public void attachBaseContext(Application app, Context base) {
    }
}
