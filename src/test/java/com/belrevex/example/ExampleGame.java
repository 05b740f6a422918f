/*
 * A single test that walks a game through the plugin's life: it seeds a server account, starts the
 * plugin, logs in, opens account management, pays, logs out and exits, printing what each step
 * yields. The helpers and fields it uses come from SdkTestBase. The order matters, since every
 * step after the login needs that logged-in account.
 */
package com.belrevex.example;

import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.sdk.SdkTestBase;

import org.junit.Test;

/**
 * The shortest example game: the framework's part and no more. Run it with
 * mvn -q test -Dtest=ExampleGame; it prints what each callback receives.
 */
public class ExampleGame extends SdkTestBase {

    @Test
    public void play() throws Exception {
        server.addAccount("player01", "secret01", null);
        startPlugin();
        System.out.println("init: " + events);

        loggedInAs("player01", "secret01");
        System.out.println("login: uid=" + lastLogin.getUid() + " token=" + lastLogin.getAccessToken()
                + " extendInfo=" + lastLogin.getExtendInfo());

        plugin.accountManage(game, null);
        System.out.println("accountManage opened: " + openStarted(com.belrevex.sdk.activity.BaseContentActivity.class).getLocalClassName());

        pay();
        // The pay result arrives asynchronously, so the main looper runs until the newest event
        // starts with "pay".
        idleUntil(() -> last().startsWith("pay"));
        System.out.println("pay: " + last());

        plugin.logout(game, null);
        System.out.println("logout: " + last());

        // The callback prints only when the plugin takes its custom-exit path.
        plugin.exit(game, null, new ExitCallback() {
            @Override
            public void onCustomExit(String msg) {
                System.out.println("exit: " + msg);
            }
        });
    }
}
