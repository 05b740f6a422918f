/*
 * Covers what surrounds a logged-in session: logout, switching account and exit, the float window
 * across pause and resume and its red dots, customer-service messages, user data passed to the
 * SDK, the web page activities and the permission activity. playing() gives a freshly logged-in
 * account with the float icon shown. dotsShown() opens the big float window by tapping the icon
 * and counts the visible BadgeViews in its view tree. Some checks read SDK state directly, by
 * reflection where a field is private.
 */
package com.belrevex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.CommunityWebViewActivity;
import com.belrevex.sdk.activity.WebViewActivity;
import com.belrevex.sdk.floatwindow.FloatView;
import com.belrevex.sdk.floatwindow.FloatWindowBigView;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.util.PermissionsActivity;
import com.belrevex.sdk.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logout, switch and exit, float window and red dots, customer service, user data, web pages, permissions. */
public class SessionTest extends SdkTestBase {

    /**
     * The final idle lets the float icon be added after the login callback.
     */
    private void playing(String account) throws Exception {
        server.addAccount(account, "secret01", null);
        startPlugin();
        loggedInAs(account, "secret01");
        idle();
    }

    /** Taps the small icon, which opens the big window, and counts the red dots shown in it. */
    private int dotsShown() {
        // A down and up at (5, 5) act as a tap on the small icon. If the big window is already
        // open, the small icon is gone, so counting starts straight away.
        FloatView small = window(FloatView.class);
        if (small != null) {
            small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            idle();
        }
        FloatWindowBigView big = window(FloatWindowBigView.class);
        assertNotNull("big window open", big);
        return countShown(big);
    }

    private int countShown(View v) {
        // isShown also checks that every ancestor is visible, so a badge inside a hidden container
        // is not counted. The recursion walks every child of each ViewGroup.
        int n = v instanceof BadgeView && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += countShown(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void logoutSwitchAccountAndExit() throws Exception {
        playing("session01");
        assertNotNull(window(FloatView.class));

        // Switching account reports logout, removes the float icon and clears the SDK's login. A
        // new login brings the icon back.
        plugin.switchAccount(game);
        assertEquals("logout", last());
        assertNull(window(FloatView.class));
        assertFalse(HLAccountSDK.isLogined());

        long other = server.addAccount("session02", "secret02", null);
        loggedInAs("session02", "secret02");
        assertEquals("login:" + other, last());
        idle();
        assertNotNull(window(FloatView.class));

        plugin.logout(game, null);
        assertEquals("logout", last());
        assertNull(window(FloatView.class));

        List<String> exit = new ArrayList<>();
        // The exit callback receives the exit string resource exactly once.
        plugin.exit(game, null, exit::add);
        assertEquals(Collections.singletonList(game.getString(R.string.hl_java_code_exit)), exit);
    }

    @Test
    public void floatWindowFollowsLifecycleAndRedDot() throws Exception {
        playing("session03");
        FloatView small = window(FloatView.class);
        assertNotNull(small);

        // Pause removes the float icon, and resume adds back the same instance. Destroy leaves it
        // in place.
        plugin.onPause(game);
        idle();
        assertNull(window(FloatView.class));
        plugin.onResume(game);
        idle();
        assertSame(small, window(FloatView.class));
        plugin.onDestroy(game);
        assertSame(small, window(FloatView.class));

        // The first dotsShown opens the big window, which replaces the small icon. The second call
        // therefore finds the big window already open and counts there.
        HLAccountSDK.showOrHideRedDot(true, RedDotType.CustomerService);
        assertEquals(1, dotsShown());
        assertNull(window(FloatView.class));
        HLAccountSDK.showOrHideRedDot(false, RedDotType.CustomerService);
        assertEquals(0, dotsShown());
    }

    @Test
    public void customerServiceMessageTogglesRedDot() throws Exception {
        // getInterface returns a shared object, so clearing it first stops a listener from an
        // earlier test from reacting to the messages below.
        CustomerServiceVoidImpl.getInterface().init(null, null, null, null); // no listener left from before
        playing("session04");
        // Only arg1 differs between the two messages: 3 lights the customer-service dot and 0
        // clears it.
        Message unread = Message.obtain(null, 0, 3, 0);
        CustomerServiceVoidImpl.getInterface().receive(unread);
        assertEquals(1, dotsShown());
        CustomerServiceVoidImpl.getInterface().receive(Message.obtain(null, 0, 0, 0));
        assertEquals(0, dotsShown());
    }

    @Test
    public void userDataReachesSdk() throws Exception {
        startPlugin();
        Map<String, String> data = new HashMap<>();
        // Of the data passed, ZONE_NAME is the value that ends up in the SDK's private serverName
        // field.
        data.put("ACTION", "1");
        data.put("ZONE_NAME", "S7 龙城");
        plugin.setUserExtData(game, data);
        Field serverName = HLAccountSDK.class.getDeclaredField("serverName");
        serverName.setAccessible(true);
        assertEquals("S7 龙城", serverName.get(HLAccountSDK.instance));
    }

    @Test
    public void webPagesOpenWithUrlAndHeaders() {
        SerializableMap headers = new SerializableMap();
        headers.setMap(Collections.singletonMap("X-Token", "t-42"));
        WebViewActivity.startActivity(game, null, "127.0.0.1:18931/agreement.html", headers);
        WebView page = openStarted(WebViewActivity.class).findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18931/agreement.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(headers.getMap(), shadowOf(page).getLastAdditionalHttpHeaders());

        // With a class given, the same start method opens that activity instead. A full URL is
        // loaded unchanged.
        WebViewActivity.startActivity(game, CommunityWebViewActivity.class, "https://bbs.example/t/1", headers);
        assertEquals(CommunityWebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        WebView bbs = openStarted(CommunityWebViewActivity.class).findViewById(R.id.webview);
        assertEquals("https://bbs.example/t/1", shadowOf(bbs).getLastLoadedUrl());
    }

    @Test
    public void permissionRequestRunsAndReports() {
        List<Boolean> reported = new ArrayList<>();
        ArrayList<String> wanted = new ArrayList<>(Collections.singletonList(Manifest.permission.CAMERA));
        // The request starts PermissionsActivity, which asks for the permissions when it is set
        // up. The request code and permissions are then read back from the shadow.
        PermissionsActivity.request(game, wanted, 0, (code, ok, results) -> reported.add(ok));
        ActivityController<PermissionsActivity> started = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(started.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Rotated while the dialog is up: the answer is still awaited, and reaches the new instance.
        Activity screen = started.recreate().get();
        assertTrue(reported.isEmpty());

        // The grant is delivered to the recreated instance. The callback then reports true once
        // and the activity finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(true), reported);
        assertTrue(screen.isFinishing());
    }
}
