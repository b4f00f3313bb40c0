/*
 * Covers the bind-phone tip shown after login and the bind form it opens. The server flags decide
 * whether the tip appears on first login only or again after a set number of hours. loginTip()
 * logs out, logs in again and returns whatever alert appears. The tests follow the tip into the
 * form, where a wrong code is refused and the issued code succeeds. They then check that the
 * personal centre shows the phone as bound.
 */
package com.selvora;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.*;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.mobile.utils.YJSharePreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    /** Logs in again; the tip shown, or null. */
    private YJCustomAlertDialog loginTip() {
        YJAPI.getInstance().logout(activity);
        pumpUntil(() -> !YJAPI.getInstance().isLogged());
        token = null;
        loginFromDialog();
        // Waits until something is added over the activity's content, so the alert, if any, has
        // had its chance to appear.
        pumpUntil(() -> ((ViewGroup) activity.getWindow().getDecorView()).getChildCount() > 1);
        return shown(YJCustomAlertDialog.class);
    }

    @Test
    public void firstLoginTipOpensTheBindForm() {
        server.showBindPhone = true;
        init();
        YJCustomAlertDialog tip = loginTip();
        assertEquals("为了您的账号安全，请尽快绑定手机", label(tip.getWindow().getDecorView(), "yj_alert_info"));
        BaseSDK.sendAction(116, null, null);
        View home = page("YJHomeDialogFragment").getView();
        shown(YJCustomAlertDialog.class).dismiss();
        click(tip, "yj_alert_positive");
        Fragment form = page("YJBindPhoneFragment");
        fill(form.getView(), "yj_bind_get_code", "yj_bind_phone", PHONE);
        pumpUntil(() -> server.issuedCode(PHONE) != null);
        // "0" is not the issued code, so the server refuses it and the form stays open.
        fill(form.getView(), "yj_bind_submit", "yj_bind_code", "0");
        pump();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isAdded());
        fill(form.getView(), "yj_bind_submit", "yj_bind_code", server.issuedCode(PHONE));
        pumpUntil(() -> !form.isAdded());
        assertTrue(BaseSDK.getCurrentUser().isBindPhone());
        assertEquals("已绑定", label(home, "gr_personal_center_changebindphone_status"));
        assertFalse(home.findViewById(id("gr_personal_center_changebindphone_layout")).isClickable());

        server.showBindPhoneHour = true;
        // With the hourly re-show turned on, an account that is already bound still gets no tip.
        assertNull(loginTip());
    }

    @Test
    public void tipOnFirstLoginThenAfterTheHours() {
        server.showBindPhone = server.showBindPhoneHour = true;
        // 720 hours is the gap the server sets before the tip may show again.
        server.limitBindPhoneHour = 720;
        init();
        loginTip().dismiss();
        // The two logins within 720 hours of the first tip show no tip.
        assertNull(loginTip());
        assertNull(loginTip());
        // Backdates the last tip by 721 hours, past the 720-hour limit. 721*3600 = 2,595,600 still
        // fits an int, and the trailing L makes the multiply by 1000 long, giving 2,595,600,000
        // ms, which would overflow an int.
        YJSharePreferences.updateLastShowBindPhoneTime(activity, token.getUsername(),
                System.currentTimeMillis() - 721 * 3600 * 1000L);
        loginTip().dismiss();
        assertNull(loginTip());
        // Action 402 shows the bind alert on demand, regardless of the hour limit just checked.
        BaseSDK.sendAction(402, null, null);
        assertNotNull(shown(YJCustomAlertDialog.class));
    }
}
