/*
 * Checks logout and switching user after a dialog login. With NPPA verification on, the server
 * records "1:name" at login and "0:name" at logout. A second logout adds no event. The next login
 * and switchUser reopen the dialog with the last account filled in.
 */
package com.selvora;

import static org.junit.Assert.*;

import com.selvora.game.sdk.YJAPI;
import com.selvora.mobile.dialog.YJLoginDialog;

import org.junit.Test;

import java.util.Arrays;

public class LogoutTest extends SdkTestBase {

    @Test
    public void logoutTellsTheGameAndTheDialogLogsInAgain() {
        // Turns on the reports checked below; each entry is the state followed by the user name.
        server.nppaVerify = true;
        init();
        loginFromDialog();
        pumpUntil(() -> floatShown() && server.nppaReports().size() == 1);
        String name = token.getUsername();
        assertEquals(Arrays.asList("1:" + name), server.nppaReports());

        YJAPI.getInstance().logout(activity);
        pumpUntil(() -> events.contains("logout") && server.nppaReports().size() == 2);
        assertFalse(floatShown());
        assertFalse(YJAPI.getInstance().isLogged());
        assertEquals(Arrays.asList("1:" + name, "0:" + name), server.nppaReports());

        YJAPI.getInstance().logout(activity);
        pump();
        assertEquals(Arrays.asList("init:true", "login:" + name, "logout"), events);

        token = null;
        YJAPI.getInstance().login(activity);
        YJLoginDialog dialog = pumpFor(YJLoginDialog.class);
        assertEquals(name, label(dialog.getWindow().getDecorView(), "yj_login_account"));
        click(dialog, "yj_login_btn");
        pumpUntil(this::floatShown);
        assertEquals(name, token.getUsername());
        assertTrue(YJAPI.getInstance().isLogged());

        // Switching user reports a logout, hides the float button and reopens the dialog with the
        // same account.
        YJAPI.getInstance().switchUser(activity);
        YJLoginDialog again = pumpFor(YJLoginDialog.class);
        assertTrue(events.get(events.size() - 1).equals("logout") && !floatShown());
        assertEquals(name, label(again.getWindow().getDecorView(), "yj_login_account"));
    }
}
