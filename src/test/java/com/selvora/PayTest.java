/*
 * Checks payment, which opens the recharge web activity with an order URL on the local server.
 * pay() places a 600 order, checks the started intent, and builds that activity from it, so the
 * tests can inspect its WebView. Closing the page reports the order to the game unpaid. Paying
 * without a session only shows a toast, and an "alipays" link with no app to handle it closes the
 * page.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.mobile.activity.YJWebReActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {
    private YJWebReActivity page;
    private String order;

    /**
     * Sets page and order for the calling test; it needs a logged-in session, or no activity is
     * started.
     */
    private void pay() {
        YJPayParams p = new YJPayParams();
        p.setPrice(600);
        p.setProductId("gem60");
        p.setRoleId("r1");
        p.setServerId("s1");
        YJAPI.getInstance().pay(activity, p);
        pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(YJWebReActivity.class.getName(), i.getComponent().getClassName());
        order = i.getStringExtra("order_id");
        assertEquals("http://127.0.0.1:18080/pay/page?order_id=" + order, i.getStringExtra("pay_url"));
        page = Robolectric.buildActivity(YJWebReActivity.class, i).setup().get();
    }

    @Test
    public void payOpensRechargePageAndClosingReachesGame() {
        init();
        loginFromDialog();
        pay();
        WebView web = page.findViewById(id("gr_web_recharge"));
        assertEquals("http://127.0.0.1:18080/pay/page?order_id=" + order, shadowOf(web).getLastLoadedUrl());
        // The page is loaded with the SDK domain as its Referer header.
        assertEquals("http://127.0.0.1:18080", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        page.findViewById(id("gr_web_recharge_close")).performClick();
        assertTrue(page.isFinishing());
        // The final event has the form "pay:order:type:price", here with type "alipay" and price
        // 600.
        assertEquals("pay:" + order + ":alipay:600", events.get(events.size() - 1));
        assertFalse(server.isPaid(order));
    }

    @Test
    public void alipayLinkWithoutAppClosesAndNoSessionNoPage() {
        init();
        // Without a login, pay() only shows a toast and starts no activity, even with empty
        // params.
        YJAPI.getInstance().pay(activity, new YJPayParams());
        pump();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        loginFromDialog();
        server.payType = "upmp";
        pay();
        // Makes startActivity fail when no activity matches the intent, so the "alipays" link
        // below finds no app.
        shadowOf(page.getApplication()).checkActivities(true);
        WebView web = page.findViewById(id("gr_web_recharge"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // Returning true means the WebView does not load the link itself; with no app to take it,
        // the page finishes and reports the payment type "upmp".
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertTrue(page.isFinishing());
        assertEquals("pay:" + order + ":upmp:600", events.get(events.size() - 1));
    }
}
