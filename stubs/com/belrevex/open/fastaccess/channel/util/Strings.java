/*
 * Stand-in for the game's channel framework ("fastaccess") that loads this plug-in; only the members the plug-in calls.
 */
package com.belrevex.open.fastaccess.channel.util;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
