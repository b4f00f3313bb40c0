/*
 * Minimal game screen that drives the SDK from the game's side. onCreate shows one login button,
 * initialises the SDK with a callback that only prints each result, and then forwards onCreate.
 * onResume, onPause and permission results are forwarded the same way. Login results arrive
 * asynchronously through onLoginResult after the button is clicked.
 */
package com.selvora.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJSDKCallBack;
import com.selvora.game.sdk.YJToken;

/** The game's side only: init, the lifecycle calls and login. */
public class ExampleGameActivity extends Activity {
    /**
     * Package-private so ExampleRun, in the same package, can click it directly.
     */
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(v -> YJAPI.getInstance().login(this));
        setContentView(loginButton);
        // YJAPI wraps this callback and updates its shared login state before each method here
        // runs.
        YJAPI.getInstance().init(this, new YJSDKCallBack() {
            @Override
            public void onInitResult(boolean success) {
                System.out.println("[game] onInitResult " + success);
            }

            @Override
            public void onLoginResult(YJToken token) {
                // A failed login still arrives here, carrying an empty token whose getters return
                // null.
                System.out.println("[game] onLoginResult user=" + token.getUsername() + " uid=" + token.getUserID()
                        + " token=" + token.getToken());
            }

            @Override
            public void onLogout() {
                System.out.println("[game] onLogout");
            }

            @Override
            public void onPayResult(String orderId, String payType, String amount) {
                System.out.println("[game] onPayResult " + orderId + " " + payType + " " + amount);
            }
        });
        YJAPI.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YJAPI.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJAPI.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YJAPI.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
