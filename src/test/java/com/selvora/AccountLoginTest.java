/*
 * Drives the account login flow end to end. It covers a fresh guest login that auto-logs in after
 * a restart, and the dialog filled from stored local accounts, where a wrong password is refused
 * and the dialog reopens. It also checks that channel 127 replaces the user id with a 32-character
 * open id. Each scenario calls init() before login, and reads outcomes from token, events, toasts
 * and broadcasts.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.IssuerUtils;
import com.selvora.mobile.utils.YJSharePreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends SdkTestBase {

    @Test
    public void freshDeviceLoginReachesTheGameAndLogsInAgainOnRestart() throws Exception {
        init();
        YJAPI.getInstance().login(activity);
        YJLoginDialog dialog = pumpFor(YJLoginDialog.class);
        String name = label(dialog.getWindow().getDecorView(), "yj_login_account");
        // On a fresh device the account field is already filled before the user types anything.
        assertFalse(name.isEmpty());
        click(dialog, "yj_login_btn");
        pumpUntil(this::floatShown);
        assertEquals(name, token.getUsername());
        assertFalse(token.getUserID().isEmpty());
        // Index 1 is used because index 0 holds the "init:true" entry that init() records.
        assertEquals("login:" + name, events.get(1));
        assertTrue(YJAPI.getInstance().isLogged());
        assertFalse(dialog.isShowing());
        assertEquals("欢迎回来，" + name, ShadowToast.getTextOfLatestToast());
        Intent event = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.selvora.sdk.YJSDK_EVENT", event.getAction());
        // The broadcast carries event code 10001 along with the account name, so a receiver can
        // identify the login.
        assertEquals(10001, event.getIntExtra("event", 0));
        assertEquals(name, event.getStringExtra("ActionCode.Argument.account"));

        // After the restart no dialog is expected, so the login event here comes from the saved
        // auto-login.
        restartGame();
        init();
        YJAPI.getInstance().login(activity);
        pumpUntil(this::floatShown);
        assertEquals("login:" + name, events.get(1));
        assertNull(shown(YJLoginDialog.class));
    }

    @Test
    public void localAccountsFillTheDialogAndAWrongPasswordIsRefused() throws Exception {
        init();
        View first = loginFromDialog().getWindow().getDecorView(); // a new guest, kept as a local account
        pumpUntil(this::floatShown);
        restartGame();
        // Added after the guest, so "latest01" (added last) fills the field and "earlier1" sits at
        // list position 1.
        YJSharePreferences.addLocalAccount(activity, new AccountInfo("earlier1", "secret1"));
        YJSharePreferences.addLocalAccount(activity, new AccountInfo("latest01", "secret2"));
        init();
        YJAPI.getInstance().login(activity);
        YJLoginDialog dialog = pumpFor(YJLoginDialog.class);
        View v = dialog.getWindow().getDecorView();
        assertEquals("latest01", label(v, "yj_login_account"));
        ListView list = v.findViewById(id("yj_login_account_list"));
        assertEquals("earlier1", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertEquals("secret1", label(v, "yj_login_password"));
        ((CheckBox) v.findViewById(id("yj_login_auto"))).setChecked(false);
        // Cleared so the wait below ends only on the callback from this attempt, not the earlier
        // token.
        token = null;
        click(dialog, "yj_login_btn");
        pumpUntil(() -> token != null);
        assertFalse(token.isSuc());
        assertFalse(YJSharePreferences.isAutoLogin(activity));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A refused login dismisses the dialog and shows exactly one replacement, not one per
        // failure.
        assertEquals(1, loginDialogsShowing());
        YJLoginDialog again = shown(YJLoginDialog.class);
        ((ListView) again.findViewById(id("yj_login_account_list"))).performItemClick(null, 2, 2);
        assertEquals(label(first, "yj_login_password"), label(again.getWindow().getDecorView(), "yj_login_password"));
        token = null;
        click(again, "yj_login_btn");
        pumpUntil(() -> token != null);
        assertTrue(token.isSuc());
        assertEquals(0, loginDialogsShowing());
    }

    /**
     * Counts only login dialogs still visible, so a dismissed one left in the shadow list does not
     * count.
     */
    private long loginDialogsShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof YJLoginDialog && d.isShowing()).count();
    }

    @Test
    public void channel127RevisesTheUidToTheOpenId() {
        // The channel id is written into the manifest meta-data before init() so the SDK reads 127
        // when it starts.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("YJSDK_CHANNELID", 127);
        init();
        loginFromDialog();
        String uid = BaseSDK.getCurrentUser().getUid();
        assertEquals(32, uid.length());
        assertEquals(uid, token.getUserID());
        assertTrue(IssuerUtils.isReviseOpenId && uid.equals(IssuerUtils.reviseOpenId));
    }
}
