/*
 * Stand-in for an ad network, behind the SDK's ad plugin interface. It "loads" on the main
 * looper and shows a plain dialog; closing it grants the reward for reward/full-screen videos.
 */
package com.selvora.stub.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.game.sdk.plugin.ad.BaseRewardVideoListener;
import com.selvora.game.sdk.plugin.ad.IAdPlugin;

public class StubAdPlugin implements IAdPlugin {
    /** The dialog this plugin showed last, so a test can press its close button. */
    public static Dialog lastShown;

    public StubAdPlugin() {
    }

    @Override
    public void showAd(final Activity activity, final int adType, AdOptions options,
                       final BaseRewardVideoListener listener) {
        final String info = options == null ? null : options.getPlacementId();
        if (info == null || info.isEmpty()) {
            listener.onAdLoadFailed("placement id is empty");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
                final Dialog dialog = new Dialog(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView ad = new TextView(activity);
                ad.setText("广告 " + info);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(info);
                    }
                });
                Button close = new Button(activity);
                close.setText("关闭");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (adType == 0 || adType == 5) listener.onAdReward(info);
                        listener.onAdClose(info);
                    }
                });
                layout.addView(ad);
                layout.addView(close);
                dialog.setContentView(layout);
                dialog.setCancelable(false);
                dialog.show();
                lastShown = dialog;
                listener.onAdShow(info);
            }
        });
    }
}
