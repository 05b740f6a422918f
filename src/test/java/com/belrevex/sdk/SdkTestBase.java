/*
 * Shared Robolectric base for the SDK tests. It starts one OpenApiServer for the whole run and
 * resets the SDK's static state before each test. Its helpers start the plug-in as the framework
 * does, drive the screens, and call the server directly. The game's init, login and pay callbacks
 * append short tagged strings to events, which tests read through last(), while lastLogin keeps
 * the latest login response for its uid and token. Server answers come in on another thread and
 * reach the main looper, so helpers that wait for them use idleUntil, whereas idle only runs work
 * already queued.
 */
package com.belrevex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.impl.belrevex.BELREVEXChannelInterfaceImpl;
import com.belrevex.openapi.OpenApiServer;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.floatwindow.MyWindowManager;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.utils.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once, and the plug-in the way the game does, and drives the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Eighteen-character ID numbers that IDCardChecker accepts. isAdult gives true for ADULT_ID at
     * 18 and false for CHILD_ID.
     */
    protected static final String ADULT_ID = "110101199003071233";
    protected static final String CHILD_ID = "110101202003071238";
    /**
     * Static, so one server and its registered accounts are shared by every test in the JVM.
     * Nothing here stops it.
     */
    protected static OpenApiServer server;
    /**
     * Copy of initConfig as the server first started. It is restored before each test so that
     * values a test puts, such as showRealNameAuthBeforePay, do not carry over to the next.
     */
    private static Map<String, Object> defaults;

    /**
     * A plain Activity that plays the game's part, built anew for each test.
     */
    protected Activity game;
    protected BELREVEXChannelInterfaceImpl plugin;
    /** What the game's callbacks heard, in order. */
    protected final List<String> events = new ArrayList<>();
    /**
     * Set by the login callback. It is not cleared in startServerAndGame, so a test that reads it
     * should have logged in itself.
     */
    protected UserLoginResponse lastLogin;

    @Before
    public void startServerAndGame() {
        // Only the first test starts the server; later tests reuse it.
        if (server == null) {
            server = new OpenApiServer(OpenApiServer.PORT);
            server.start();
            defaults = new HashMap<>(server.initConfig);
        }
        // Restores the default config, and clears serverTime so the server uses real time unless a
        // test (the curfew one) sets it.
        server.initConfig.clear();
        server.initConfig.putAll(defaults);
        server.serverTime = null;
        // The SDK instance, the stored login response and the real-name callback are all static,
        // so each must be cleared or one test's session leaks into the next.
        HLAccountSDK.instance = null;
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        SdkRealNameAuthFragment.setCallBack(null);
        try { // AccountManager keeps the saved accounts in static state: each test starts with none
            Field saved = AccountManager.class.getDeclaredField("saveAccounts");
            saved.setAccessible(true);
            saved.set(null, new ArrayList<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearFloatWindow() {
        // Removes the float windows after each test, so that window() in the next test cannot find
        // one left over.
        MyWindowManager.onLogout();
    }

    /** The game window's view of the given kind that the SDK added to its WindowManager, or null. */
    protected <T extends View> T window(Class<T> cls) {
        // Returns the first view of that type among those the SDK added through the game's
        // WindowManager.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        return null;
    }

    protected BuildPackageInfo packageInfo() throws Exception {
        // This is the same asset that HLAccountSDK.init reads when no plug-in is in front.
        try (InputStream in = game.getAssets().open("belrevex_login_config.json")) {
            return JSON.parseObject(read(in), BuildPackageInfo.class);
        }
    }

    /** The framework's part: create the plug-in, hand it the callbacks, onCreate, applicationInit. */
    protected BELREVEXChannelInterfaceImpl startPlugin() throws Exception {
        // Callbacks are set before onCreate and applicationInit, so the init answer is already
        // recorded as "init".
        plugin = new BELREVEXChannelInterfaceImpl(packageInfo());
        plugin.setCallbacks(new InitCallback() {
            @Override
            public void onInitSuccess(Object result) {
                events.add("init");
            }

            @Override
            public void onInitFail(String msg) {
                events.add("initFail:" + msg);
            }
        }, loginCallback());
        plugin.onCreate(game);
        plugin.applicationInit(game);
        return plugin;
    }

    /**
     * Each call returns a new callback, but all of them write to the same events and lastLogin.
     */
    protected LoginCallback loginCallback() {
        return new LoginCallback() {
            @Override
            public void onLoginSuccess(UserLoginResponse response) {
                lastLogin = response;
                events.add("login:" + response.getUid());
            }

            @Override
            public void onLoginFailed(String failType) {
                events.add("fail:" + failType);
            }

            @Override
            public void onLogout(Object... args) {
                events.add("logout");
            }
        };
    }

    /** Whether the server accepts these credentials. */
    protected boolean ok(String account, String pwd) throws Exception {
        // Posts to the server's login endpoint, bypassing the SDK, and reads only its success
        // flag.
        return post("/login/login.hl", "passport", account, "password", pwd).getBooleanValue("success");
    }

    /** The last thing the game's callbacks heard. */
    protected String last() {
        // Throws if events is empty, so callers use it only after at least the init event.
        return events.get(events.size() - 1);
    }

    /** The game pays for 60 gems; the pay callback's answer lands in events as paid:/payFail:. */
    protected void pay() {
        // A fixed order: item gem60, count 1, amount 600, callback info order-1. The answer comes
        // from the server thread later, so callers wait for it with idleUntil.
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
        idle();
    }

    /** Runs the main looper until cond holds (HTTP answers arrive from another thread). */
    protected void idleUntil(BooleanSupplier cond) {
        // Waits up to 10 s. Each round runs queued main-looper work, checks the condition, then
        // sleeps 15 ms so the server thread can post. On timeout the failure message shows events
        // and the last toast.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached; events=" + events + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the SDK started, created and resumed. */
    protected <T extends Activity> T openStarted(Class<T> cls) {
        // Waits for an intent and takes it off the queue, so the next call sees the next activity
        // started. It then builds the activity through setup, which creates, starts and resumes
        // it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** plugin.login and the login screen it opens. */
    protected BaseContentActivity openLogin() {
        plugin.login(game, null);
        return openStarted(BaseContentActivity.class);
    }

    /** Password login as a user would type it, from the login screen's account-login entry. */
    protected BaseContentActivity passwordLogin(String account, String password) {
        BaseContentActivity screen = openLogin();
        // The account entry switches the screen to the account and password form.
        click(screen, R.id.hl_faceLay_Belrevex);
        type(screen, R.id.hl_login_edit_account, account);
        type(screen, R.id.hl_login_edit_pwd, password);
        click(screen, R.id.hl_Login);
        return screen;
    }

    protected void loggedInAs(String account, String password) {
        int before = events.size();
        passwordLogin(account, password);
        // Waits for a new event that is a login. If a fail event comes instead, the condition
        // never holds and idleUntil fails after its timeout.
        idleUntil(() -> events.size() > before && last().startsWith("login:"));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // If the view is missing, the failure names the resource entry instead of throwing a bare
        // NullPointerException.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        // Only sets the text and does not run the looper. The click that follows runs it.
        view.setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A direct call to the stand-in server, for checking what it stored. */
    protected static JSONObject post(String path, String... keyValues) throws Exception {
        // keyValues holds name and value pairs, and only values are URL-encoded. For example,
        // ("uid","7","accessToken","a b") becomes uid=7&accessToken=a+b. An odd count throws at
        // keyValues[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + OpenApiServer.PORT + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // An error status makes getInputStream throw, so a failing call fails the test.
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(read(in));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at end of stream, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
