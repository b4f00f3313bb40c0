/*
 * Tests how PermissionHelper asks for runtime permissions under Robolectric. The first test goes
 * through YJAPI's result and resume hooks, and the second through the strict-mode dialog and the
 * explain activity. Each request is made by ask, whose callbacks append "granted:key" or
 * "denied:key" to the shared events list from SdkTestBase, so the assertions compare that list in
 * order. asked reads the request code of the activity's latest permission request from its shadow.
 * Later assertions index into events by the positions that earlier steps filled, so the order of
 * steps matters.
 */
package com.selvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.widget.TextView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.mobile.activity.PermissionExplainActivity;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.mobile.utils.PermissionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

public class PermissionTest extends SdkTestBase {
    /**
     * Android permission names as plain strings; the second test also uses a name as a meta-data
     * key, where CAMERA maps to custom explain text.
     */
    static final String PHONE = "android.permission.READ_PHONE_STATE", CAMERA = "android.permission.CAMERA",
            STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE", AUDIO = "android.permission.RECORD_AUDIO",
            LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    /**
     * Requests permissions for a scene key and records the outcome in events. The deny callback
     * records the denial and returns false, because ArrayList.add always returns true and its
     * result is negated.
     */
    void ask(String key, String... permissions) {
        PermissionHelper.getInstance(activity).requestPermission(activity, key,
                (k, p) -> events.add("granted:" + k), (k, p) -> !events.add("denied:" + k), permissions);
    }

    /**
     * Request code of the last requestPermissions call seen by the activity's shadow; it keeps the
     * previous value when nothing new is requested, so an unchanged code shows that no request
     * went out.
     */
    int asked() {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void grantedAndDeniedThroughYJAPI() {
        ask("early", CAMERA); // before init: granted at once
        // Removing the early grant leaves init's entry first, which the full-list assertion below
        // depends on.
        assertEquals("granted:early", events.remove(0));
        init();
        ask("login", PHONE, STORAGE);
        assertEquals(100, asked());
        // The grant is put on the shadow application as well as reported in the result, so both
        // agree for the helper.
        shadowOf(activity.getApplication()).grantPermissions(PHONE, STORAGE);
        // In the result array, 0 and -1 are PackageManager.PERMISSION_GRANTED and
        // PERMISSION_DENIED.
        YJAPI.getInstance().onRequestPermissionsResult(activity, 100, new String[]{PHONE, STORAGE}, new int[]{0, 0});
        ask("snap", CAMERA);
        assertEquals(104, asked());
        YJAPI.getInstance().onRequestPermissionsResult(activity, 104, new String[]{CAMERA}, new int[]{-1});
        // No grant was set for CAMERA, so the -1 result ends in denied:snap; the list also shows
        // that the login grant fired exactly once.
        assertEquals(Arrays.asList("init:true", "granted:login", "denied:snap"), events);

        // "go to settings"; coming back re-checks the pending request
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before CAMERA is granted and onResume
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // With CAMERA now granted on the shadow, resume is expected to complete the pending snap
        // request as granted:snap.
        YJAPI.getInstance().onResume(activity);
        // a scene asked recently is not asked again unless forced
        PermissionHelper.getInstance(activity).requestPermission(activity, "snap", true, false,
                (k, p) -> events.add("again:" + k), null, STORAGE);
        // The re-request for scene snap passes true and false before its callbacks and has a null
        // deny callback. It is expected to report again:snap at once and to send no new request,
        // since asked() still returns 104.
        assertEquals(Arrays.asList("granted:snap", "again:snap"), events.subList(3, 5));
        assertEquals(104, asked());

        // a denial reaches only the request that asked for that permission
        ask("loc", LOCATION);
        ask("mic", AUDIO);
        // The result names only AUDIO, so only the mic request may finish; loc stays pending and
        // adds no event.
        YJAPI.getInstance().onRequestPermissionsResult(activity, 105, new String[]{AUDIO}, new int[]{-1});
        assertEquals(Arrays.asList("denied:mic"), events.subList(5, events.size()));
        ask("cam", CAMERA); // a later grant leaves the denied requests alone
        // loc is still absent: neither the AUDIO denial nor the CAMERA grant completes the
        // LOCATION request.
        assertEquals(Arrays.asList("denied:mic", "granted:cam"), events.subList(5, events.size()));
    }

    @Test
    public void strictDialogAndExplainActivity() {
        init();
        // The flags go into the package's meta-data bundle after init, and the requests that
        // follow are expected to obey them.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("YJSDK_IS_STRICT_PERMISSION", true);
        ask("strict", STORAGE, PHONE);
        // shown returns the newest showing dialog of that class; a null here would fail at
        // findViewById.
        YJCustomAlertDialog dialog = shown(YJCustomAlertDialog.class);
        String info = ((TextView) dialog.findViewById(id("yj_alert_info"))).getText().toString();
        // (?s) lets .* cross newlines; the text must end with one labelled line per permission,
        // storage then phone, in the order they were asked.
        assertTrue(info.matches("(?s).*\n存储权限：.*\n电话权限：.*"));
        // The negative button still leads to granted:strict; get(1) is used because get(0) holds
        // init:true.
        click(dialog, "yj_alert_negative");
        assertEquals("granted:strict", events.get(1));
        ask("strict", STORAGE, PHONE);
        click(shown(YJCustomAlertDialog.class), "yj_alert_positive");
        // After the positive button, a system request goes out with code 100.
        assertEquals(100, asked());

        meta.putBoolean("YJSDK_IS_STRICT_PERMISSION", false);
        meta.putBoolean("YJSDK_IS_PERMISSION_EXPLAIN", true);
        // A meta-data entry keyed by the permission name supplies its explain text. CAMERA shows
        // "cam", while PHONE, with no entry, gets the built-in line asserted below.
        meta.putString(CAMERA, "cam");
        ask("explain", CAMERA, PHONE);
        // Built with Robolectric's default intent, not one taken from the activity, and it is
        // still expected to show text for both permissions of the pending request.
        PermissionExplainActivity explain = Robolectric.buildActivity(PermissionExplainActivity.class).setup().get();
        assertEquals("cam\n电话权限：读取设备标识用于保护账号安全\n",
                ((TextView) explain.findViewById(id("yj_permission_explain"))).getText().toString());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, PHONE);
        // Calling its result hook directly with code 100 is expected to complete the explain
        // request as granted.
        explain.onRequestPermissionsResult(100, new String[]{CAMERA, PHONE}, new int[]{0, 0});
        assertTrue(events.contains("granted:explain"));
    }
}
