/*
 * Walks through the personal centre opened by action 116. It checks the account, id, version and
 * bind and verify statuses shown there, and an agreement link. It then submits a real-name form
 * and watches the status update in place. A second test changes the password, logs out from the
 * centre, and logs in again with the new password filled in. With the relogin meta-data set to
 * false, logging out leaves the user logged out with no login dialog.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.mobile.dialog.*;
import com.selvora.mobile.utils.YJSharePreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends SdkTestBase {

    /**
     * Action 116 opens the centre, and its view comes from the fragment tagged
     * "YJHomeDialogFragment".
     */
    private View home() {
        BaseSDK.sendAction(116, null, null);
        return page("YJHomeDialogFragment").getView();
    }

    @Test
    public void centreShowsTheAccountAndVerifiesItsName() {
        init();
        loginFromDialog();
        assertTrue(YJSharePreferences.isShowMyAccountRedP(activity));
        View v = home();
        assertFalse(YJSharePreferences.isShowMyAccountRedP(activity));
        assertEquals(token.getUsername(), label(v, "gr_current_account"));
        assertEquals(token.getUserID(), label(v, "df_tv_user_id"));
        assertEquals("Ayj-1.9.6-default", label(v, "hx_rbtn_version_name"));
        assertEquals("未绑定", label(v, "gr_personal_center_changebindphone_status"));
        assertEquals("未认证", label(v, "gr_personal_center_fcm_status"));

        Spanned links = (Spanned) ((TextView) v.findViewById(id("gr_personal_user_agreement"))).getText();
        // Span index 1 is the privacy link, which opens the agreement page at its privacy anchor.
        links.getSpans(0, links.length(), ClickableSpan.class)[1].onClick(null);
        WebView web = pumpFor(YJAgreementDialog.class).findViewById(id("yj_agreement_web"));
        assertEquals("http://127.0.0.1:18080/h5/agreement#privacy-line", shadowOf(web).getLastLoadedUrl());

        v.findViewById(id("gr_personal_center_fcm_layout")).performClick();
        fill(page("YJRealNameFragment").getView(), "yj_real_submit", "yj_real_name", "张三", "yj_real_id_card", "11010119900101123X");
        // The status label changes on the centre view that is already open, without reopening it.
        pumpUntil(() -> label(v, "gr_personal_center_fcm_status").equals("已认证"));
    }

    @Test
    public void changedPasswordLogsInAfterTheLogout() {
        init();
        // The generated password is read from the login dialog so the change form can be given the
        // right old password.
        String pwd = label(loginFromDialog().getWindow().getDecorView(), "yj_login_password"), name = token.getUsername();
        View v = home();
        v.findViewById(id("gr_personal_center_changepwd_layout")).performClick();
        Fragment form = page("YJChangePwdFragment");
        // Appending "x" makes the old password wrong, so the server refuses and the form stays
        // added.
        fill(form.getView(), "yj_change_pwd_submit", "yj_old_pwd", pwd + "x", "yj_new_pwd", "newpass1");
        pump();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isAdded());
        // Only the old-password field is refilled; the new password keeps "newpass1".
        fill(form.getView(), "yj_change_pwd_submit", "yj_old_pwd", pwd);
        pumpUntil(() -> !form.isAdded());

        v.findViewById(id("gr_logout_account")).performClick();
        YJLoginDialog login = pumpFor(YJLoginDialog.class);
        assertEquals("newpass1", label(login.getWindow().getDecorView(), "yj_login_password"));
        token = null;
        click(login, "yj_login_btn");
        pumpUntil(() -> token != null);
        assertEquals(name, token.getUsername());
        BaseSDK.sendAction(100, null, null); // the centre closed by the logout must not be updated
        Fragment verify = page("YJRealNameFragment");
        fill(verify.getView(), "yj_real_submit", "yj_real_name", "张三", "yj_real_id_card", "11010119900101123X");
        pumpUntil(() -> !verify.isAdded());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("YJSDK_LOGOUT_RELOGIN", false);
        home().findViewById(id("gr_logout_account")).performClick();
        pumpUntil(() -> !YJAPI.getInstance().isLogged());
        assertNull(shown(YJLoginDialog.class));
    }
}
