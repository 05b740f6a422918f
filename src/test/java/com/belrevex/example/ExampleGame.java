package com.belrevex.example;

import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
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

        PayParams order = new PayParams();
        order.setItemId("gem60");
        order.setItemName("60 gems");
        order.setCount(1);
        order.setAmount(600);
        order.setCallbackInfo("order-1");
        plugin.pay(game, order, new PayCallback() {
            @Override
            public void onSuccess(String payInfo) {
                events.add("paid:" + payInfo);
            }

            @Override
            public void onFail(String payInfo) {
                events.add("payFail:" + payInfo);
            }
        });
        idleUntil(() -> events.get(events.size() - 1).startsWith("pay"));
        System.out.println("pay: " + events.get(events.size() - 1));

        plugin.logout(game, null);
        System.out.println("logout: " + events.get(events.size() - 1));

        plugin.exit(game, null, new ExitCallback() {
            @Override
            public void onCustomExit(String msg) {
                System.out.println("exit: " + msg);
            }
        });
    }
}
