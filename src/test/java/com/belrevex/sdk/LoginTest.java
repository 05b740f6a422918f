/*
 * Drives the SDK's login paths through the plug-in the way a game would, and checks what the
 * game's callbacks record in events. Each test starts from the clean state SdkTestBase sets up: no
 * SDK instance, no saved accounts and the default server config. It adds accounts on the local
 * OpenApiServer, starts the plug-in, and walks the login screen with click and type. Answers come
 * back from the server thread, so the test waits for them with idleUntil. The tests cover init
 * with and without the framework, the choice of saved accounts, password errors, auto and quick
 * login, the night limit for minors, and the application hooks.
 */
package com.belrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.impl.belrevex.AccessChannelApplication;
import com.belrevex.open.fastaccess.channel.impl.belrevex.BelrevexApplication;
import com.belrevex.open.fastaccess.channel.impl.belrevex.PayImpl;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.floatwindow.FloatView;
import com.belrevex.sdk.fragment.SdkLoginBelrevexFragment;
import com.belrevex.sdk.utils.AccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;

/** Start, init, the login screen, password, auto and quick login, the curfew, the hooks. */
public class LoginTest extends SdkTestBase {
    /** Idles the main looper for a while, so that a request sent by mistake would be answered. */
    private void settle() throws InterruptedException {
        // Twenty rounds of a 25 ms sleep and then idle, about half a second in all. Tests use this
        // where they assert that nothing happened, because idleUntil can only wait for something
        // that does happen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * startPlugin must report exactly one init event and copy the asset config's product id and
     * API URL into the SDK instance. The URL's port matches the one OpenApiServer listens on.
     */
    @Test
    public void pluginStartInitialisesSdkAndPay() throws Exception {
        startPlugin();
        assertEquals(Collections.singletonList("init"), events);
        assertEquals(1001L, (long) HLAccountSDK.instance.buildPackageInfo.getProductId());
        assertEquals("http://127.0.0.1:18931", HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl());
        // payType is static, so reflection reads it with get(null).
        Field payType = PayImpl.class.getDeclaredField("payType");
        payType.setAccessible(true);
        assertEquals("belrevex", payType.get(null));
    }

    /**
     * This is the three-argument init, with no plug-in in front. The oversea flag is already set
     * from the asset, but quick register stays off until login has loaded the config.
     */
    @Test
    public void initWithoutFrameworkReadsAssetAndLoadsConfigOnLogin() {
        HLAccountSDK.init(game, loginCallback(), true);
        assertTrue(HLAccountSDK.isOversea());
        assertFalse(HLAccountSDK.isQuickRegister());

        // With a null config, login opens the screen and loads the config itself, and that config
        // turns quick register on.
        HLAccountSDK.login(game, null);
        BaseContentActivity screen = openStarted(BaseContentActivity.class);
        assertTrue(HLAccountSDK.isQuickRegister());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_quickRegister).getVisibility());
        // Opening the account entry shows the account field, whose hint is the oversea text,
        // matching isOversea above.
        click(screen, R.id.hl_faceLay_Belrevex);
        assertEquals(game.getString(R.string.hl_sdk_login_head_tips_oversea),
                ((TextView) screen.findViewById(R.id.hl_login_edit_account)).getHint().toString());
    }

    @Test
    public void loginScreenOffersSavedAccountsAndUsesGivenConfig() throws Exception {
        // Logging in as each account and then logging out saves both accounts, with the most
        // recent one first.
        long first = server.addAccount("head01", "secret01", null);
        server.addAccount("head02", "secret02", null);
        startPlugin();
        loggedInAs("head01", "secret01");
        plugin.logout(game, null);
        loggedInAs("head02", "secret02");
        plugin.logout(game, null);

        // The screen pre-fills the most recent saved account, head02.
        BaseContentActivity screen = openLogin();
        assertEquals("head02", text(screen, R.id.hl_login_edit_account));
        click(screen, R.id.more_user);
        // Tapping more_user opens a popup whose list offers the saved accounts, newest first:
        // index 0 is head02 and index 1 is head01.
        ListAdapter offered = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_options_list)).getAdapter();
        assertEquals(2, offered.getCount());
        assertEquals("head01", offered.getItem(1));
        // Picking head01 fills the account field. The password is never typed here, so the login
        // that follows relies on what was saved for that account.
        offered.getView(1, null, null).findViewById(R.id.hl_option_name).performClick();
        assertEquals("head01", text(screen, R.id.hl_login_edit_account));
        click(screen, R.id.hl_Login);
        idleUntil(() -> last().equals("login:" + first));

        // Reset the SDK, then init with the two-argument overload and log in with a JSON config
        // string. The given config is used at once, so the screen's intent is already queued
        // without idling for a request. showRealNameAuthType 3 comes straight from that JSON.
        HLAccountSDK.instance = null;
        HLAccountSDK.init(game, loginCallback());
        HLAccountSDK.login(game, "{\"value\":{\"showRealNameAuthType\":3,\"uitype\":\"normal\"}}");
        assertNotNull("opened at once, with no request", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(3, HLAccountSDK.instance.channelInfo.getShowRealNameAuthType());
    }

    @Test
    public void passwordLoginReachesGameAndRefusesWrongOrEmptyInput() throws Exception {
        long uid = server.addAccount("pass01", "secret01", null);
        startPlugin();

        // With an empty password, and later with an empty account, the screen stays on the login
        // fragment and shows the same input toast.
        BaseContentActivity screen = passwordLogin("pass01", "");
        assertTrue(screen.getCurrentFragment() instanceof SdkLoginBelrevexFragment);
        assertEquals(game.getString(R.string.hl_input_account_password), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.hl_login_edit_account, "");
        type(screen, R.id.hl_login_edit_pwd, "secret01");
        click(screen, R.id.hl_Login);
        assertEquals(game.getString(R.string.hl_input_account_password), ShadowToast.getTextOfLatestToast());

        // A wrong password gets the server's failure toast. settle then confirms that neither a
        // login nor a fail event reached the game, so events still holds only init.
        type(screen, R.id.hl_login_edit_account, "pass01");
        type(screen, R.id.hl_login_edit_pwd, "wrong999");
        click(screen, R.id.hl_Login);
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(Collections.singletonList("init"), events);

        // The right password produces login:uid. The returned access token is then used directly
        // against realNameAndAge, to show that the server accepts it.
        type(screen, R.id.hl_login_edit_pwd, "secret01");
        click(screen, R.id.hl_Login);
        idleUntil(() -> last().equals("login:" + uid));
        assertTrue(post("/login/realNameAndAge.hl", "uid", "" + uid, "accessToken", lastLogin.getAccessToken())
                .getBooleanValue("success"));
        // The float icon is added after the login callback, so the looper must run once more
        // before it can be found.
        idle();
        assertNotNull(window(FloatView.class));
    }

    @Test
    public void autoLoginFollowsSavedLoginTypeUntilLogout() throws Exception {
        // After one password login, opening the login screen again logs in with no input. After
        // logout, opening it again reports nothing.
        long uid = server.addAccount("auto01", "secret01", null);
        startPlugin();
        loggedInAs("auto01", "secret01");
        events.clear();

        openLogin();
        idleUntil(() -> events.contains("login:" + uid));

        plugin.logout(game, null);
        events.clear();
        openLogin();
        settle();
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void quickRegisterShowsSavesAndLogsIn() throws Exception {
        // Tapping quick register creates an account on the server, logs in and shows a dialog with
        // the new credentials. The test waits until both the login and the dialog have happened.
        startPlugin();
        BaseContentActivity screen = openLogin();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_quickRegister).getVisibility());
        click(screen, R.id.hl_quickRegister);
        idleUntil(() -> lastLogin != null && ShadowAlertDialog.getLatestAlertDialog() != null);

        // The new account is saved at index 0, because SdkTestBase empties the saved list before
        // each test.
        AccountManager.AccountInfo saved = AccountManager.getAccountByIndex(0);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.hl_save_account_msg, saved.getAccount(), saved.getPassword()),
                ((TextView) shown.getWindow().findViewById(R.id.hl_msg_text)).getText().toString());
        // The login response's extendInfo carries the same account name, and ok() confirms that
        // the server accepts the saved password.
        assertEquals(lastLogin.getExtendInfo().get("quickRegisterAccount"), saved.getAccount());
        assertTrue(ok(saved.getAccount(), saved.getPassword()));
    }

    /**
     * Gives the account an identity, turns on real-name type 3, and sets the server's clock to
     * 23:00 today in local time. It then logs in by password and waits for any new event, success
     * or fail alike.
     */
    private void loginAt23(String account, String idCard) {
        long uid = server.addAccount(account, "secret01", null);
        server.setIdentity(uid, "王五", idCard);
        server.initConfig.put("showRealNameAuthType", 3);
        // serverTime is epoch milliseconds. SdkTestBase sets it back to null before each test.
        server.serverTime = LocalDate.now().atTime(23, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int before = events.size();
        passwordLogin(account, "secret01");
        idleUntil(() -> events.size() > before);
    }

    /**
     * CHILD_ID gets "fail:" with an empty fail type, and a showing dialog that contains the
     * real-name message view. The same setup with ADULT_ID logs in.
     */
    @Test
    public void curfewBlocksMinorsAtNightButNotAdults() throws Exception {
        startPlugin();
        loginAt23("minor01", CHILD_ID);
        assertEquals("fail:", last());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertNotNull(alert.getWindow().findViewById(R.id.hl_real_name_msg));
        plugin.logout(game, null);

        events.clear();
        loginAt23("adult01", ADULT_ID);
        assertTrue(last(), last().startsWith("login:"));
    }

    @Test
    @Config(application = BelrevexApplication.class)
    public void applicationHooksReachSdkBeforeInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccessChannelApplication hook = new AccessChannelApplication();
        assertTrue(hook.isInheritedChannelApplication(app));
        assertFalse(hook.isInheritedChannelApplication(new Application()));
        hook.onApplicationCreate(app);
        startPlugin();
        assertEquals(Collections.singletonList("init"), events);
    }
}
