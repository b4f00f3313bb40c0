/*
 * Shared base for the Robolectric SDK tests: each test gets a server on port 18080, fresh SDK
 * singletons and a new bare Activity. A callback turns every SDK result into a string in events
 * and keeps the login token. The server answers on its own threads while Android work waits on the
 * paused main looper, so tests wait with pumpUntil or pump, which idle the looper between short
 * sleeps. The other helpers find dialogs, fragments and views by resource name through ResLoader.
 */
package com.selvora;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJSDKCallBack;
import com.selvora.game.sdk.YJToken;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.stub.server.SDKStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server on the configured port and a fresh SDK for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SDKStubServer server;
    protected Activity activity;
    /**
     * Callbacks in arrival order; tests compare it as a list, so both order and duplicates matter.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Set by onLoginResult; it stays null until a login completes, which loginFromDialog waits on.
     */
    protected YJToken token;

    @Before
    public void startSdk() throws Exception {
        // The port is fixed and WebBridgeTest's page URLs repeat it, so both must change together;
        // stopServer frees it after each test.
        server = new SDKStubServer(18080);
        server.start();
        restartGame();
    }

    /** A new start of the game: fresh SDK singletons and activity; the device's storage and the server stay. */
    protected void restartGame() throws Exception {
        // Each pair is a class name and a static field; nulling them drops the objects kept by the
        // previous test. A wrong name makes Class.forName or getDeclaredField throw, which fails
        // startSdk.
        for (String[] f : new String[][]{{"com.selvora.sdk.YJSDK", "instance"}, {"com.selvora.game.sdk.YJAPI", "instance"},
                {"com.selvora.game.sdk.YJState", "instance"}, {"com.selvora.game.sdk.recall.YJRecallState", "instance"},
                {"com.selvora.mobile.utils.PermissionHelper", "singleton"}, {"com.selvora.game.sdk.base.BaseSDK", "current"},
                {"com.selvora.mobile.fragment.YJHomeDialogFragment", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // setAccessible lets the write succeed even when the field is private; passing null as
            // the target works because the fields are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        // Cleared as well, so the next init starts as if never finished.
        YJSharePreferences.isInitFinish = false;
        events.clear();
        token = null;
        // setup() takes the activity through create, start and resume, so the SDK gets a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Inits the SDK as a game does, with the privacy agreement already accepted. */
    protected void init() {
        // The agreement is stored first; initAsNewGame alone leaves it as the device has it.
        YJSharePreferences.setPrivacyAgreement(activity, true);
        initAsNewGame();
    }

    protected void initAsNewGame() {
        YJAPI.getInstance().init(activity, new YJSDKCallBack() {
            @Override
            public void onInitResult(boolean success) {
                events.add("init:" + success);
            }

            @Override
            public void onLoginResult(YJToken t) {
                token = t;
                events.add("login:" + t.getUsername());
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }

            @Override
            public void onPayResult(String orderId, String payType, String amount) {
                events.add("pay:" + orderId + ":" + payType + ":" + amount);
            }
        });
        // Waits for the first event, expected to be init's result; if init never reports,
        // pumpUntil fails the test.
        pumpUntil(() -> !events.isEmpty());
    }

    /** Logs in from the login dialog with what it is filled with (a new guest on a fresh device). */
    protected YJLoginDialog loginFromDialog() {
        YJAPI.getInstance().login(activity);
        YJLoginDialog dialog = pumpFor(YJLoginDialog.class);
        click(dialog, "yj_login_btn");
        pumpUntil(() -> token != null);
        return dialog;
    }

    /**
     * Up to 500 rounds of idling the main looper and then checking, with 10 ms sleeps between them
     * so the server threads can answer; that is about 5 seconds before fail. The check comes after
     * idle, so pending main-thread work always runs once, even when the condition already holds.
     */
    protected void pumpUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending server answers arrive. */
    protected void pump() {
        // Unlike pumpUntil it never stops early: 30 rounds of idle plus a 10 ms sleep, about 300
        // ms, for checks made afterwards in either direction.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The newest showing dialog of that class, or null. */
    protected <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end to return the most recently shown match, and skips dialogs that were
        // dismissed since.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    protected <T extends Dialog> T pumpFor(Class<T> type) {
        // Fails by timeout instead of returning null.
        pumpUntil(() -> shown(type) != null);
        return shown(type);
    }

    /** Whether the float view sits on the game activity. */
    protected boolean floatShown() {
        // More than one child of the decor view is taken to mean the float view is attached.
        return ((ViewGroup) activity.getWindow().getDecorView()).getChildCount() > 1;
    }

    protected int id(String name) {
        return ResLoader.get(activity).id(name);
    }

    protected void click(Dialog dialog, String idName) {
        View v = dialog.findViewById(id(idName));
        // A wrong id name gives a null view and a NullPointerException here.
        v.performClick();
    }

    /** The dialog fragment shown under that tag (its simple class name). */
    protected Fragment page(String tag) {
        // Waits for the fragment to be added; like pumpUntil, it fails after about 5 seconds.
        pumpUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Fills a form's fields (id, text, ...), then taps the button. */
    protected void fill(View form, String button, String... idsAndTexts) {
        // Pairs are id then text, and an odd-length array throws ArrayIndexOutOfBoundsException.
        // The button is pressed only after all fields are set.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) form.findViewById(id(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
        form.findViewById(id(button)).performClick();
    }

    protected String label(View v, String idName) {
        return ((TextView) v.findViewById(id(idName))).getText().toString();
    }
}
