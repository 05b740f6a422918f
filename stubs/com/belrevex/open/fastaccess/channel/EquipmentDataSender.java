/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/** Reports device events; here they are only logged. */
public class EquipmentDataSender {
    public static void send(UserExtDataKeys.Action action) {
        LogUtil.i("equipment event: " + action);
    }
}
