/*
 * Covers the two ways a new account appears without typing credentials: the guest button and the
 * register form. Both end on the account display dialog, which logs the account in at once.
 * saveAnswering() taps save, answers the storage permission request and counts PNG images in the
 * media store. This shows that granting saves the account picture and denying saves none.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.selvora.game.sdk.YJAPI;
import com.selvora.mobile.dialog.YJAccountShowDialog;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJRegisterDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuestAccountTest extends SdkTestBase {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private String text(android.app.Dialog d, String idName) {
        return label(d.getWindow().getDecorView(), idName);
    }

    /** Taps save on the account dialog and answers the storage permission as the user would. */
    private int saveAnswering(YJAccountShowDialog dialog, int answer) {
        click(dialog, "yj_btn_save");
        // The permission request is asserted only after pump() has run the save click's work.
        pump();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // 0 is PackageManager.PERMISSION_GRANTED, so only then is the permission also granted in
        // the shadow app before the result is delivered; -1 is a denial.
        if (answer == 0) {
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        YJAPI.getInstance().onRequestPermissionsResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{answer});
        pump();
        // The account dialog closes whether the permission was granted or denied.
        assertFalse(dialog.isShowing());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            // Returns the row count only when the first row is a PNG, otherwise 0, so a denied
            // save yields 0.
            return c.moveToFirst() && "image/png".equals(c.getString(0)) ? c.getCount() : 0;
        }
    }

    @Test
    public void guestButtonShowsTheNewAccountAndSavesItsPicture() {
        // With this flag set, the bind-phone alert appears once the picture has been saved.
        server.showBindPhone = true;
        init();
        YJAPI.getInstance().login(activity);
        YJLoginDialog login = pumpFor(YJLoginDialog.class);
        click(login, "yj_login_guest");
        YJAccountShowDialog dialog = pumpFor(YJAccountShowDialog.class);
        assertFalse(login.isShowing());
        String name = text(dialog, "yj_et_account");
        // The guest account is logged in as soon as its details are shown, before the user saves
        // anything.
        assertEquals("login:" + name, events.get(1));
        assertFalse(text(dialog, "yj_et_password").isEmpty());
        assertEquals("注册成功，请牢记您的账号和密码", text(dialog, "yj_title_text"));

        assertEquals(1, saveAnswering(dialog, 0));
        assertEquals("截图已保存至系统相册，请留意查看！", ShadowToast.getTextOfLatestToast());
        assertEquals("为了您的账号安全，请尽快绑定手机", text(shown(YJCustomAlertDialog.class), "yj_alert_info"));
    }

    @Test
    public void registerDialogChecksLengthsAndTakenNamesThenLogsIn() {
        init();
        YJAPI.getInstance().login(activity);
        YJLoginDialog login = pumpFor(YJLoginDialog.class);
        String guest = text(login, "yj_login_account");
        click(login, "yj_login_register");
        YJRegisterDialog register = pumpFor(YJRegisterDialog.class);
        assertFalse(login.isShowing());
        View form = register.getWindow().getDecorView();
        // "abc12" has 5 characters, under the 6-20 range, so the form is refused locally with no
        // server call.
        fill(form, "yj_register_btn", "yj_register_account", "abc12", "yj_register_password", "secret1");
        assertEquals("账号长度为6-20位", ShadowToast.getTextOfLatestToast());
        // Only the account field is refilled; the password stays "secret1" from the previous fill.
        fill(form, "yj_register_btn", "yj_register_account", guest);
        // The taken-name check answers asynchronously, so the test waits for that toast.
        pumpUntil(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());

        fill(form, "yj_register_btn", "yj_register_account", "player01");
        YJAccountShowDialog dialog = pumpFor(YJAccountShowDialog.class);
        assertEquals("login:player01", events.get(1));
        assertEquals("secret1", text(dialog, "yj_et_password"));
        // A denial (-1) still closes the dialog but stores no image.
        assertEquals(0, saveAnswering(dialog, -1));
    }
}
