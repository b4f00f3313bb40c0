/*
 * Runs the example game end to end under Robolectric against SDKStubServer. Each user step is a
 * click followed by pump, which drains the main looper while replies arrive and prints any newly
 * shown dialogs and toasts. The steps follow the SDK's flow: init shows the privacy dialog, which
 * must be accepted first. Then the game's button opens the SDK login dialog, and that dialog's
 * login button is clicked.
 */
package com.selvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvora.stub.server.SDKStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the stand-in server on the port of grConfig.ini, runs the example game under
 * Robolectric as a new user would, and prints what the SDK shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Dialogs already printed, so a dialog that is still showing during later pumps is not printed
     * again.
     */
    private final Set<Dialog> printed = new HashSet<>();
    /**
     * Number of toasts already reported; only the latest toast's text is printed, so two toasts
     * within one pump produce one line.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        SDKStubServer server = new SDKStubServer(18080);
        server.start();
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            pump();
            // The privacy dialog is the latest one because a fresh run has no recorded agreement.
            Dialog privacy = ShadowDialog.getLatestDialog();
            System.out.println("[user] taps 同意");
            privacy.findViewById(id(privacy, "yj_agreement_agree")).performClick();
            pump();
            System.out.println("[user] taps the game's 登录 button");
            game.loginButton.performClick();
            pump();
            Dialog login = ShadowDialog.getLatestDialog();
            System.out.println("[user] taps 登录 in the SDK's login dialog");
            login.findViewById(id(login, "yj_login_btn")).performClick();
            pump();
        } finally {
            // Stops the server even when a click or a view lookup throws.
            server.stop();
        }
    }

    private static int id(Dialog d, String name) {
        return d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName());
    }

    /** Runs the main looper while the SDK talks to the server, printing new dialogs and toasts. */
    private void pump() throws InterruptedException {
        // Fifty rounds of 20 ms give about one second; idle runs queued main-thread work, and the
        // sleep lets other threads deliver their replies.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printed.add(d)) {
                System.out.println("[sdk] dialog " + d.getClass().getSimpleName() + ":");
                print(d.getWindow().getDecorView(), "    ");
            }
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[sdk] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the view tree depth first and skips invisible views together with their children.
     * Button is checked before the hint because a Button is itself a TextView. Views with neither
     * text nor a hint are left out.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof Button ? "button" : t.getHint() != null ? "field" : "text";
            if (t.length() > 0 || t.getHint() != null) {
                // An empty field prints its hint in parentheses after the empty text.
                System.out.println(indent + kind + ": " + t.getText() + (t.length() == 0 ? " (" + t.getHint() + ")" : ""));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
