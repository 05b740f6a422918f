/*
 * Each test starts the plugin, opens the login or account screens and drives them by typing into
 * and clicking views by id, then checks the fake server with ok(account, pwd) and the recorded
 * events. Waits go through idleUntil, which runs the main looper until a condition holds, because
 * requests and timers finish there. Names and phones come from a static counter, so repeated runs
 * do not clash with accounts the server already has.
 */
package com.belrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;

import org.junit.Test;

/** The account screens driven as a user would. */
public class AccountScreensTest extends SdkTestBase {
    /**
     * Seeded from the clock modulo 1000000 so runs start apart; every use increments it first.
     */
    private static int n = (int) (System.nanoTime() % 1000000);

    private static String phone() {
        // Multiplies by 7 and keeps 8 digits after "139": n becoming 6 gives 42 and so
        // "13900000042"; two calls in a row differ because n grows.
        return "139" + String.format("%08d", ++n * 7 % 100000000);
    }

    /** Runs the main looper until the server accepts these credentials. */
    private void untilAccepted(String account, String pwd) {
        idleUntil(() -> {
            try {
                return ok(account, pwd);
            } catch (Exception e) {
                // An exception from ok counts as not yet accepted, so the wait keeps going.
                return false;
            }
        });
    }

    /**
     * Expects a screen that shows the account field, the code button and the code field.
     */
    private void codeFor(Activity screen, String phone) {
        type(screen, R.id.hl_login_edit_account, phone);
        click(screen, R.id.hl_get_yzm);
        // The code exists only after the fake server has received the send request, so it is read
        // once the wait sees it.
        idleUntil(() -> server.verifyCode(phone) != null);
        type(screen, R.id.hl_yzm_editText, server.verifyCode(phone));
    }

    private BaseContentActivity accountScreen() {
        plugin.accountManage(game, null);
        return openStarted(BaseContentActivity.class);
    }

    @Test
    public void registerByNameAndByPhoneThenLogIn() throws Exception {
        startPlugin();
        String name = "reg" + ++n, ph = phone();
        BaseContentActivity screen = openLogin();
        click(screen, R.id.hl_faceLay_Belrevex);
        click(screen, R.id.hl_regist_name);
        type(screen, R.id.hl_login_edit_account, name);
        type(screen, R.id.hl_login_edit_pwd, "pass1234");
        click(screen, R.id.hl_Submit);
        // lastLoginUid gives "?" while there is no login, so no login event can match until one
        // arrives.
        idleUntil(() -> events.contains("login:" + lastLoginUid()));
        assertTrue(ok(name, "pass1234"));
        plugin.logout(game, null);
        screen = openLogin();
        click(screen, R.id.hl_faceLay_Belrevex);
        click(screen, R.id.hl_regist_phone);
        codeFor(screen, ph);
        type(screen, R.id.hl_login_edit_pwd, "phone123");
        // The count is taken before submitting, so only events caused by this submit end the wait.
        int before = events.size();
        click(screen, R.id.hl_Submit);
        idleUntil(() -> events.size() > before);
        assertTrue(events.get(events.size() - 1).startsWith("login:"));
        plugin.logout(game, null);
        // Logging in again with the phone and its password shows that the phone registration
        // stored that password.
        loggedInAs(ph, "phone123");
    }

    private String lastLoginUid() {
        return lastLogin == null ? "?" : "" + lastLogin.getUid();
    }

    @Test
    public void findPasswordReplacesTheOldOne() throws Exception {
        String ph = phone();
        server.addAccount("finder" + ++n, "oldpass1", ph);
        startPlugin();
        BaseContentActivity screen = openLogin();
        click(screen, R.id.hl_faceLay_Belrevex);
        click(screen, R.id.hl_pwd_forget);
        codeFor(screen, ph);
        type(screen, R.id.hl_login_edit_pwd, "newpass1");
        click(screen, R.id.hl_Submit);
        // Waits for any login event, then checks that the old password is refused and the new one
        // accepted.
        idleUntil(() -> events.stream().anyMatch(e -> e.startsWith("login:")));
        assertFalse(ok(ph, "oldpass1"));
        assertTrue(ok(ph, "newpass1"));
    }

    @Test
    public void findGuestAccountWithRecoveryCode() throws Exception {
        startPlugin();
        BaseContentActivity screen = openLogin();
        click(screen, R.id.hl_trialLogin);
        idleUntil(() -> lastLogin != null);
        String uid = "" + lastLogin.getUid();
        String code = "" + lastLogin.getExtendInfo().get("recoveryCode");
        plugin.logout(game, null);
        // Cleared so the wait below cannot match the guest's first login event.
        events.clear();
        screen = openLogin();
        click(screen, R.id.hl_faceLay_Belrevex);
        click(screen, R.id.hl_find_guest);
        type(screen, R.id.hl_recovery_id, uid);
        type(screen, R.id.hl_recovery_code, code);
        click(screen, R.id.hl_Submit);
        // Passes only when the recovery login reports the same uid as the guest.
        idleUntil(() -> events.contains("login:" + uid));
    }

    @Test
    public void changePasswordAndReplacePhoneFromAccountManage() throws Exception {
        String name = "manage" + ++n, ph = phone(), ph2 = phone();
        server.addAccount(name, "before12", ph);
        startPlugin();
        loggedInAs(name, "before12");
        BaseContentActivity screen = accountScreen();
        click(screen, R.id.hl_sdk_change_pwd);
        type(screen, R.id.hl_old_pwd, "before12");
        type(screen, R.id.hl_login_edit_pwd, "after123");
        click(screen, R.id.hl_Submit);
        // The new password is polled on the server rather than read from the screen.
        untilAccepted(name, "after123");
        assertFalse(ok(name, "before12"));
        // Waits until the account screen shows the replace-phone button again before using it.
        idleUntil(() -> screen.findViewById(R.id.hl_sdk_replace_phone) != null);

        click(screen, R.id.hl_sdk_replace_phone);
        codeFor(screen, ph2);
        // No password is typed for the swap; untilAccepted then checks that the new phone logs in
        // with the account's password.
        click(screen, R.id.hl_Submit);
        untilAccepted(ph2, "after123");
        // The old phone must no longer log in with that password.
        assertFalse(ok(ph, "after123"));
    }

    @Test
    public void bindGuestToNameAndPhone() throws Exception {
        startPlugin();
        String[] heard = {null};
        // A one-element array lets the lambda store "code:success" for the check at the end.
        plugin.invokeSpecialFunction(1, (CommonCallback) (code, success, r) -> heard[0] = code + ":" + success);
        BaseContentActivity screen = openLogin();
        click(screen, R.id.hl_trialLogin);
        idleUntil(() -> lastLogin != null);
        String name = "bound" + ++n, ph = phone();

        screen = accountScreen();
        click(screen, R.id.hl_sdk_bind_account);
        type(screen, R.id.hl_login_edit_account, name);
        type(screen, R.id.hl_login_edit_pwd, "bindpw12");
        click(screen, R.id.hl_Submit);
        untilAccepted(name, "bindpw12");
        // Waits until AccountManager's saved names include the bound name before the next screen
        // opens.
        idleUntil(() -> com.belrevex.sdk.utils.AccountManager.getmUserNames().contains(name));

        screen = accountScreen();
        click(screen, R.id.hl_sdk_bind_phone);
        codeFor(screen, ph);
        click(screen, R.id.hl_Submit);
        idleUntil(() -> heard[0] != null);
        // Expects the special-function callback with code 1 and success once the phone is bound.
        assertEquals("1:true", heard[0]);
        assertTrue(ok(ph, "bindpw12"));
    }
}
