/*
 * Exercises the account screen, real-name verification, the real-name status query and pay through
 * the plug-in's game-facing calls. Each CommonCallback or PayCallback answer is recorded in events
 * as a tagged string. Tests that need a session log in a fresh account on the local server first,
 * then check both the screen and what the server stored, through post. The last test calls
 * IDCardChecker and BelrevexUtil.isAdult directly, with no plug-in.
 */
package com.belrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.utils.BelrevexUtil;
import com.belrevex.sdk.utils.IDCardChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Account manage, real-name authentication and its query, and pay as a game calls them, plus the ID-card rules. */
public class RealNamePayTest extends SdkTestBase {

    /**
     * Records "tag:code:success", plus ":" and the first result when there is one. For example, a
     * status answer becomes "status:3:true:{...}", where the JSON is results[0].
     */
    private CommonCallback record(String tag) {
        return (code, success, results) -> events.add(tag + ":" + code + ":" + success
                + (results.length > 0 ? ":" + results[0] : ""));
    }

    /**
     * The account screen shows the logged-in name, a visible change-password entry, and bind-phone
     * and logout entries.
     */
    @Test
    public void accountManageOpensTheAccountScreenWithItsOptions() throws Exception {
        server.addAccount("manage01", "secret01", null);
        startPlugin();
        loggedInAs("manage01", "secret01");

        plugin.accountManage(game, null);
        BaseContentActivity screen = openStarted(BaseContentActivity.class);

        assertEquals("manage01", text(screen, R.id.hl_TextView_Account));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_sdk_change_pwd).getVisibility());
        assertNotNull(screen.findViewById(R.id.hl_sdk_bind_phone));
        assertNotNull(screen.findViewById(R.id.hl_sdk_logout));
    }

    @Test
    public void realNameAuthChecksLocallyThenStoresAndCallsBack() throws Exception {
        server.addAccount("real01", "secret01", null);
        startPlugin();
        loggedInAs("real01", "secret01");
        // Special function 2 registers the callback that reports the real-name result. The screen
        // is then opened directly by its type.
        plugin.invokeSpecialFunction(2, record("realName"));
        // before is taken after registering, so the local rejections below must add nothing to
        // events.
        int before = events.size();

        BaseContentActivity.start(game, BaseContentActivity.Type_RealNameAuth);
        BaseContentActivity screen = openStarted(BaseContentActivity.class);
        // An empty name fails first, with the name toast, even though the ID is valid.
        type(screen, R.id.hl_real_name, "");
        type(screen, R.id.hl_identity_card, ADULT_ID);
        click(screen, R.id.hl_Submit);
        assertEquals(screen.getString(R.string.hl_input_real_name), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.hl_real_name, "张三");
        // This ID differs from ADULT_ID only in its last character, the check digit, so
        // IDCardChecker rejects it locally and no request is sent.
        type(screen, R.id.hl_identity_card, "110101199003071234");
        click(screen, R.id.hl_Submit);
        assertEquals(screen.getString(R.string.hl_input_real_card_number), ShadowToast.getTextOfLatestToast());
        assertEquals(before, events.size());

        // A valid name and ID go to the server. The callback answers with code 2 and true, the
        // SDK's response is flagged as real-name, and the server stored realName 1 with this ID.
        type(screen, R.id.hl_identity_card, ADULT_ID);
        click(screen, R.id.hl_Submit);
        idleUntil(() -> events.size() > before);
        assertTrue(last(), last().startsWith("realName:2:true:"));
        assertTrue(HLAccountSDK.instance.response.isRealNameAuth());
        JSONObject stored = post("/login/realNameAndAge.hl", "uid", "" + lastLogin.getUid(),
                "accessToken", lastLogin.getAccessToken()).getJSONObject("value");
        assertEquals(1, stored.getIntValue("realName"));
        assertEquals(ADULT_ID, stored.getString("identityCard"));
    }

    @Test
    public void realNameStatusAndAgeReachTheGameAsJson() throws Exception {
        // The account's identity is set on the server beforehand, so special function 3 reports it
        // with no form to fill in.
        long uid = server.addAccount("status01", "secret01", null);
        server.setIdentity(uid, "李四", ADULT_ID);
        startPlugin();
        loggedInAs("status01", "secret01");

        plugin.invokeSpecialFunction(3, record("status"));
        idleUntil(() -> last().startsWith("status:"));

        assertTrue(last(), last().startsWith("status:3:true:"));
        // Removes the prefix, leaving results[0], which is the JSON the game receives.
        JSONObject value = JSON.parseObject(last().substring("status:3:true:".length()));
        assertEquals(1, value.getIntValue("realName"));
        assertEquals(1, value.getIntValue("adult"));
        assertTrue(value.getIntValue("age") >= 18);
    }

    @Test
    public void payIsRefusedBeforeLogin() throws Exception {
        startPlugin();
        // Before login, pay shows a toast and never calls the pay callback, so events holds only
        // init.
        pay();
        assertEquals("必须先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size()); // only "init"
    }

    @Test
    public void payOpensRealNamePageAndFailsWhenLeftUnverified() throws Exception {
        // With showRealNameAuthBeforePay set to 2, pay first opens the real-name page for an
        // unverified account instead of billing.
        server.initConfig.put("showRealNameAuthBeforePay", 2);
        server.addAccount("gate01", "secret01", null);
        startPlugin();
        loggedInAs("gate01", "secret01");

        pay();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseContentActivity.Type_RealNameAuth, intent.getIntExtra("type", -1));
        // The page is built from the exact intent that pay started, and no pay answer has arrived
        // yet.
        ActivityController<BaseContentActivity> page = Robolectric.buildActivity(BaseContentActivity.class, intent).setup();
        idle();
        assertNotNull(page.get().findViewById(R.id.hl_identity_card));
        assertFalse(last().startsWith("pay"));

        // Leaving the page unverified (pause, stop, destroy) is what makes pay fail, with the
        // onPayCheckFinish2 string resource.
        page.pause().stop().destroy();
        idle();
        assertEquals("payFail:" + game.getString(R.string.hl_java_code_onPayCheckFinish2), last());
    }

    @Test
    public void payWithoutGatesReachesBillingWhichAnswersUnpaid() throws Exception {
        // With default server config there is no real-name gate, so pay reaches billing, and the
        // server answers with the fail text "unpaid".
        server.addAccount("pay01", "secret01", null);
        startPlugin();
        loggedInAs("pay01", "secret01");

        pay();
        idleUntil(() -> last().startsWith("pay"));
        assertEquals("payFail:unpaid", last());
    }

    @Test
    public void idCardCheckerAndAdultRules() {
        // Both rejected IDs differ from ADULT_ID only in a few digits: one has the wrong check
        // digit, the other a date of birth of 30 February.
        IDCardChecker checker = new IDCardChecker();
        assertTrue(checker.verify(ADULT_ID));
        assertFalse("wrong check digit", checker.verify("110101199003071234"));
        assertFalse("30 February", checker.verify("110101199002301236"));

        // isAdult compares the age encoded in the ID with the given limit. CHILD_ID passes a limit
        // of 3 but not 18. A string that is not 18 characters long is never adult.
        assertTrue(BelrevexUtil.isAdult(ADULT_ID, 18));
        assertFalse(BelrevexUtil.isAdult(CHILD_ID, 18));
        assertTrue(BelrevexUtil.isAdult(CHILD_ID, 3));
        assertFalse("not 18 characters", BelrevexUtil.isAdult("1101011990", 18));
    }
}
