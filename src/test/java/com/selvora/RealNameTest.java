/*
 * Tests the real-name flow against SDKStubServer. Logging in opens a YJRealNameFragment form whose
 * ID card entry is checked, and a minor outside the allowed hours is logged out with the tips
 * dialog. The helpers chain together: loginToForm opens the login dialog if needed, taps login and
 * waits for the form; form looks the fragment up by tag; submit fills the form and presses submit.
 * The last test pins the time rule by mocking Calendar and calling DateTool and the SDK's
 * isPlaying through reflection.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.view.*;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.net.utils.DateTool;
import com.selvora.mobile.dialog.*;
import com.selvora.mobile.fragment.YJRealNameFragment;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.*;
import java.util.*;

public class RealNameTest extends SdkTestBase {

    private YJRealNameFragment loginToForm() {
        // A new login is started only when no login dialog is showing, because closing the forced
        // form returns to one that is already open.
        if (shown(YJLoginDialog.class) == null) {
            YJAPI.getInstance().login(activity);
        }
        click(pumpFor(YJLoginDialog.class), "yj_login_btn");
        // The form appears only after server round trips, so the looper is pumped until the
        // fragment exists.
        pumpUntil(() -> form() != null);
        return form();
    }

    private YJRealNameFragment form() {
        return (YJRealNameFragment) activity.getFragmentManager().findFragmentByTag("YJRealNameFragment");
    }

    private void submit(String idCard) {
        fill(form().getView(), "yj_real_submit", "yj_real_name", "张三", "yj_real_id_card", idCard);
    }

    @Test
    public void forcedFormClosesToLoginThenVerifiesToTheToken() {
        // The stub server sends this value as check_verified to any account with no birthday on
        // record; the test expects 2 to give a form that cannot be cancelled.
        server.checkVerified = 2;
        init();
        YJRealNameFragment f = loginToForm();
        assertFalse(f.isCancelable());
        // Account name the form was opened for, kept to compare with the token's username at the
        // end.
        String name = f.getArguments().getString("ActionCode.Argument.account");
        f.getView().findViewById(id("yj_btn_close")).performClick();
        pumpUntil(() -> form() == null && shown(YJLoginDialog.class) != null);

        loginToForm();
        // A 14-digit number is expected to be refused with the format error toast; pump waits a
        // fixed time instead of a condition.
        submit("11010119900101");
        pump();
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        // Eighteen characters with birth date 19900101 give an adult, so the flow goes on to the
        // token and the float view, and the form closes.
        submit("110101199001011234");
        pumpUntil(() -> token != null && floatShown());
        assertEquals(name, token.getUsername());
        assertNull(form());
    }

    @Test
    public void minorOutsidePlayHoursIsLoggedOutWithTheTips() {
        server.clock = Clock.fixed(Instant.parse("2024-06-03T12:30:00Z"), ZoneOffset.UTC); // Mon 20:30 GMT+8
        server.checkVerified = 1;
        init();
        loginToForm();
        // Birth date 20100101 is a minor on 2024-06-03, and the fixed clock falls on a Monday
        // evening, so the anti-addiction check is expected to fail, log out and show the server's
        // message.
        submit("110101201001011234");
        pumpUntil(() -> events.contains("logout"));
        YJCustomAlertDialog tips = pumpFor(YJCustomAlertDialog.class);
        assertEquals("未成年用户仅可在周五、周六、周日20:00-21:00期间登录游戏",
                label(tips.getWindow().getDecorView(), "yj_alert_info"));
        assertFalse(floatShown() || YJAPI.getInstance().isLogged());
    }

    @Test
    public void game344IsLoggedOutWhenTheStateRequestFails() {
        init();
        // Game id 344 is written into the SDK meta-data after init, so only later calls see it.
        BaseSDK.getMetaData().putInt("YJSDK_GAME_ID", 344);
        loginFromDialog();
        pumpUntil(this::floatShown);
        // With the server stopped, the next real-name state request fails.
        server.stop();
        // checkRealNameState is called by reflection on the SDK object kept in BaseSDK.current.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BaseSDK.class, "current"), "checkRealNameState");
        pumpUntil(() -> events.contains("logout"));
        assertFalse(YJAPI.getInstance().isLogged());
    }

    @Test
    public void playHoursOnFixedClocks() throws Exception {
        // YJSDK.getInstance is reached by reflection, and isPlaying is later called on that
        // instance the same way.
        Object sdk = ReflectionHelpers.callStaticMethod(Class.forName("com.selvora.sdk.YJSDK"), "getInstance");
        Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        // CALLS_REAL_METHODS keeps every other Calendar static method real. Both getInstance
        // overloads return a clone, so each call sees the fixed time but cannot change now.
        try (MockedStatic<Calendar> cal = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            cal.when(Calendar::getInstance).thenAnswer(i -> now.clone());
            cal.when(() -> Calendar.getInstance(any(TimeZone.class))).thenAnswer(i -> now.clone());
            // 2024-06-dd (3 Mon, 7 Fri, 9 Sun) T hh:mm = in 20:00-21:00, may play
            for (String t : "07T20:30=11 08T20:00=11 09T21:00=11 07T12:00=00 03T20:30=10 04T20:30=10 06T20:30=10 07T19:59=00 07T21:01=00".split(" ")) {
                // Each entry reads ddThh:mm=XY: the first eight characters give day and time, X at
                // index 9 is the expected isEffectiveDate result and Y at index 10 the expected
                // isPlaying result. For example, 03T20:30=10 is inside the hours on a Monday, so
                // play is refused, and 09T21:00=11 shows that 21:00 itself still counts.
                now.setTimeInMillis(OffsetDateTime.parse("2024-06-" + t.substring(0, 8) + ":00+08:00").toInstant().toEpochMilli());
                assertEquals(t, t.charAt(9) == '1', DateTool.isEffectiveDate("20:00", "21:00"));
                assertEquals(t, t.charAt(10) == '1', ReflectionHelpers.callInstanceMethod(sdk, "isPlaying"));
            }
        }
    }
}
