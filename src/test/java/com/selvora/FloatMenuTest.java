/*
 * Exercises the float button's menu after login: which entries are visible, their red-dot tips,
 * and the URLs and user name each entry opens. open() dismisses any previous popup, taps the float
 * button and returns the new menu. tap() clicks an entry and reports the started URL plus whether
 * the user name matches. The landscape test feeds in public-account titles, an external link, a
 * recall asset and recall server data. It then walks the recall text through its failure states.
 */
package com.selvora;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.*;
import com.selvora.game.sdk.recall.YJRecallState;
import com.selvora.mobile.floatView.YJMenu;
import com.selvora.mobile.widget.TipRadioButton;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.*;
import java.time.Duration;
import java.util.List;
import java.util.zip.*;

public class FloatMenuTest extends SdkTestBase {
    static final String H5 = "http://127.0.0.1:18080/h5/";

    /**
     * The float button is the newest decor child; anything other than a FrameLayout there means it
     * is not shown yet, so null is returned.
     */
    static ViewGroup floatView(Activity a) {
        ViewGroup d = (ViewGroup) a.getWindow().getDecorView();
        View v = d.getChildAt(d.getChildCount() - 1);
        return v instanceof FrameLayout ? (ViewGroup) v : null;
    }

    /**
     * Dismissing the old popup first makes sure the latest popup read after the click is the new
     * menu, not a stale one.
     */
    YJMenu open() {
        PopupWindow old = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (old != null) old.dismiss();
        pumpUntil(() -> floatView(activity) != null);
        floatView(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (YJMenu) shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    TextView v(YJMenu m, String name) {
        // Names starting with "ll_" are full ids; others get a prefix, e.g. "gift_left" becomes
        // "gr_rbtn_float_gift_left".
        return m.getContentView().findViewById(id(name.startsWith("ll_") ? name : "gr_rbtn_float_" + name));
    }

    boolean tip(YJMenu m, String name) {
        return ((TipRadioButton) v(m, name + "_left")).isShowTip();
    }

    String tap(YJMenu m, String name) {
        v(m, name).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getStringExtra("url") + " " + i.getBundleExtra("params").getString("user_name").equals(token.getUsername());
    }

    @Test
    public void sideMenuAfterLogin() {
        server.lastGiftId = 5;
        init();
        loginFromDialog();
        YJMenu menu = open();
        // Child 1 of the float frame is its red dot, held here so its visibility can be checked
        // after later menu actions.
        View red = floatView(activity).getChildAt(1);
        for (String s : new String[]{"msg_left", "gift_left", "suggest_left"}) assertEquals(VISIBLE, v(menu, s).getVisibility());
        for (String s : new String[]{"gzh_left", "ext_menu", "recall_menu"}) assertEquals(GONE, v(menu, s).getVisibility());
        assertTrue(tip(menu, "gift") && !tip(menu, "msg"));
        assertEquals(H5 + "gift true", tap(menu, "gift_left"));

        assertFalse(tip(open(), "gift"));
        v(open(), "homepage_left").performClick();
        pumpUntil(() -> activity.getFragmentManager().findFragmentByTag("YJHomeDialogFragment") != null);
        assertEquals(GONE, red.getVisibility());

        server.unread = 2;
        YJMenu m = open();
        pumpUntil(() -> tip(m, "msg"));
        assertEquals(VISIBLE, red.getVisibility());
        assertEquals(H5 + "message true", tap(m, "msg_left"));
        assertTrue(tip(open(), "msg"));
    }

    @Test
    @Config(qualifiers = "land")
    public void dialogMenuAndRecallGates() throws Exception {
        File zip = File.createTempFile("recall", ".zip"); // a recall version
        // An archive whose only entry is an empty "assets/recallConfig" is added as an asset path,
        // so that asset exists for the SDK.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/recallConfig"));
        }
        zip.deleteOnExit();
        activity.getAssets().addAssetPath(zip.getPath());
        server.menu.clear();
        server.wxQrcode = server.wxName = "yj";
        server.wxTitles = List.of("t1", "t2");
        server.extLink = H5 + "act";
        server.extName = "Fest";
        server.extIcon = "drawable://" + ResLoader.get(activity).drawable("yj_alipay_port");
        server.recallQualified = true;
        server.recallMsg = "no";
        server.recallUrl = H5 + "recall";
        server.recallReturnTime = 1;
        server.recallActEndTime = System.currentTimeMillis() / 1000 + 2 * 86400 + 100;
        init();
        loginFromDialog();
        YJMenu menu = open();
        for (String s : new String[]{"msg_left", "gift_left"}) assertEquals(GONE, v(menu, s).getVisibility());
        assertEquals(VISIBLE, v(menu, "recall_menu").getVisibility());
        TextView ext = v(menu, "ext_menu");
        assertEquals("Fest", ext.getText());
        pumpUntil(() -> ext.getCompoundDrawables()[1] != null);
        assertFalse(ext.getCompoundDrawables()[1].getBounds().isEmpty());
        assertEquals("t1", v(menu, "ll_gzh_tv_foucsed_red").getText());
        // After three seconds the public-account label has rotated from the first title to the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("t2", v(menu, "ll_gzh_tv_foucsed_red").getText());
        assertEquals(H5 + "gzh true", tap(menu, "ll_gzh_tv_foucsed_red"));
        assertEquals(H5 + "act true", tap(open(), "ext_menu"));

        // Submitting role data of type 3 is what leads to the recall URL being filled in.
        YJUserExtraData role = new YJUserExtraData();
        role.setDataType(3);
        YJAPI.getInstance().submitExtendData(activity, role);
        pumpUntil(() -> !YJRecallState.get().getRecallUrl().isEmpty());
        assertTrue(v(menu = open(), "ll_recall_tv").getText().toString().startsWith("活动时间仅剩：2天0时1分"));
        assertEquals(H5 + "recall true", tap(menu, "recall_menu"));
        YJRecallState state = YJRecallState.get();
        // Each following step adds one more failure, and the text shows that not having entered
        // the game outranks a missing URL, and that lacking qualification outranks both.
        state.setRecallUrl("");
        assertEquals("获取回归链接错误，请联系客服", v(open(), "ll_recall_tv").getText());
        state.setEnterGame(false);
        assertEquals("请先选择角色进入游戏后再打开活动页面", v(open(), "ll_recall_tv").getText());
        state.setRecallQualifications(false);
        assertEquals("no", v(open(), "ll_recall_tv").getText());
    }
}
