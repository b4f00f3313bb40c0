/*
 * Tests the JavaScript bridge of the SDK's WebViewActivity. After login a gift page is opened, and
 * the test calls the WebViewJsInterfaceImp methods that page script would call. open takes the
 * intent the previous activity started and builds that activity under Robolectric, since nothing
 * launches it by itself. Effects are read from the shadow WebView's last evaluated script and
 * loaded URL, from the stub ad dialog, from the stub server and from events.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.utils.MethodPasser;
import com.selvora.mobile.activity.YJWebReActivity;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.web.activity.WebViewActivity;
import com.selvora.mobile.web.activity.WebViewJsInterfaceImp;
import com.selvora.mobile.web.activity.YJOnlineActivity;
import com.selvora.stub.ad.StubAdPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class WebBridgeTest extends SdkTestBase {
    private WebViewActivity page;
    private WebView web;
    private WebViewJsInterfaceImp js;

    private <T extends Activity> T open(Class<T> cls, Activity from) {
        // getNextStartedActivity consumes the intent, so each started activity can be opened only
        // once; if there is no intent, getComponent throws a NullPointerException.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private void openPage() {
        init();
        loginFromDialog();
        Utils.openWebActivity(activity, "http://127.0.0.1:18080/h5/gift", "礼包", new Bundle());
        page = open(WebViewActivity.class, activity);
        web = page.findViewById(id("yj_web_view"));
        // The bridge object is fetched from the shadow under the name the activity registered it
        // with.
        js = (WebViewJsInterfaceImp) shadowOf(web).getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
    }

    /**
     * Goes from the dialog's content frame to the stub's layout and clicks its second child, the
     * close button. That click dismisses the dialog, grants the reward for ad types 0 and 5, then
     * reports the close.
     */
    private void closeAd() {
        ((ViewGroup) ((ViewGroup) StubAdPlugin.lastShown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
    }

    private void pay(String buyNum) {
        // Only buyNum varies between the tests: a valid count and a non-numeric one.
        js.pay(buyNum, "60", "ext", "600", "gem", "宝石", "", "r1", "1", "勇者", "s1", "一服", "0");
    }

    @Test
    public void bridgePaysCallsMethodsAndShowsAds() {
        openPage();
        pay("1");
        // Order creation goes through the server, so the test waits for the pay activity's intent.
        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The pay URL must carry the server's order id, which starts with YJ.
        assertTrue(open(YJWebReActivity.class, page).getIntent().getStringExtra("pay_url").contains("order_id=YJ"));

        Object[][] got = new Object[1][];
        YJAPI.getInstance().registerMethod("share", new MethodPasser() {
            public void onPass(Object... args) {
                got[0] = args;
            }
        });
        // Arguments arrive as a JSON array string; the number comes back as a Double, hence 2.0 in
        // the expected text.
        js.callMethod("share", "[\"wx\",2]");
        pump();
        assertEquals("[wx, 2.0]", Arrays.toString(got[0]));

        js.setCallbackFunction(1, "onAd");
        js.setCallbackFunctionId(1, "f7");
        js.showAd(1, "p1", 0);
        pump();
        // The callback name and function id set for ad type 1 are expected in the first script
        // call, with callback_type 3.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches("onAd\\('\\{\"funId\":\"f7\",\"callback_type\":3,.*"));
        closeAd();
        // Advances the main looper clock by two seconds, so any delayed work after the close runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"callback_type\":5,\"ad_info\":\"p1\""));
        js.showAd(2, "p2", 0); // an interstitial closes with no reward
        pump();
        closeAd();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"callback_type\":5,\"ad_info\":\"p2\""));
    }

    @Test
    public void bridgeRoleServiceAndPageCalls() {
        openPage();
        pay("x");
        pump();
        // A non-numeric buy count is expected to start no pay activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Role fields are passed as strings; with type 3, the page extras and the server's stored
        // role are expected to carry role r1.
        js.submitExtendData("3", "s1", "一服", "勇者", "9", "r1", "0", "0", "", "", "", "", "0", "0", "", "", "0", "", "0", "0", "");
        pump();
        assertEquals("r1|勇者|s1", page.getExtras().getString("role_id") + "|" + page.getExtras().getString("role_name") + "|" + page.getExtras().getString("server_id"));
        assertTrue(server.role(token.getUsername()).contains("\"roleID\":\"r1\""));

        js.login();
        pump();
        // Calling login while logged in is expected to add nothing beyond init and the first
        // login.
        assertEquals(2, events.size());

        js.openCustomerService(2);
        pump();
        WebView online = open(YJOnlineActivity.class, page).findViewById(id("yj_web_view"));
        // The customer service URL is expected to carry the service type and the username.
        assertEquals("http://127.0.0.1:18080/h5/online?serviceType=2&user_name=" + token.getUsername(), shadowOf(online).getLastLoadedUrl());

        js.load("http://127.0.0.1:18080/h5/news");
        // load adds query parameters, including the role id submitted earlier.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127.0.0.1:18080/h5/news\\?.*role_id=r1.*"));
        js.logout();
        pumpUntil(() -> events.contains("logout"));
        js.login();
        // After logout, login from the bridge is expected to show the login dialog again.
        pumpFor(YJLoginDialog.class);
        js.back();
        assertTrue(page.isFinishing());
    }
}
