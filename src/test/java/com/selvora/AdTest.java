/*
 * Checks reward-video ads through a stub ad plugin. Each listener callback is logged into events
 * as a string, so a test can compare the whole order of callbacks at once. One test plays an ad to
 * its reward and close. The other shows the load failures for a missing plugin and for an empty
 * placement.
 */
package com.selvora;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.game.sdk.plugin.ad.BaseRewardVideoListener;
import com.selvora.stub.ad.StubAdPlugin;

import org.junit.Test;

public class AdTest extends SdkTestBase {
    /**
     * Ad type 0 is passed with the placement id; pump() then lets queued main-thread work deliver
     * the callbacks before the caller inspects events.
     */
    private void show(String placement) {
        YJAPI.getInstance().showAd(activity, 0, new AdOptions.Builder().setPlacementId(placement).build(),
                new BaseRewardVideoListener() {
                    public void onAdLoaded() { events.add("loaded"); }
                    public void onAdLoadFailed(String e) { events.add("failed:" + e); }
                    public void onAdShow(String i) { events.add("show:" + i); }
                    public void onAdShowFailed(String i, String e) { events.add("showFailed"); }
                    public void onAdClicked(String i) { events.add("clicked:" + i); }
                    public void onAdClose(String i) { events.add("close:" + i); }
                    public void onAdReward(String i) { events.add("reward:" + i); }
                });
        pump();
    }

    @Test
    public void rewardVideoRewardsAndCloses() {
        init();
        show("p9");
        // The ad's own view is the first child of the content frame of the window the stub last
        // showed; its child 0 triggers the click and child 1 gives the reward and then the close.
        ViewGroup ad = (ViewGroup) ((ViewGroup) StubAdPlugin.lastShown.findViewById(android.R.id.content)).getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertEquals("[init:true, loaded, show:p9, clicked:p9, reward:p9, close:p9]", events.toString());
    }

    @Test
    public void noPlacementOrNoPluginFailsToLoad() {
        // Called before init(), so the failure comes from having no plugin, and no "init" entry
        // appears.
        show("p9");
        assertEquals("[failed:no ad plugin configured]", events.toString());
        events.clear();
        init();
        // With a plugin present, an empty placement id is refused at load time rather than at show
        // time.
        show("");
        assertEquals("[init:true, failed:placement id is empty]", events.toString());
    }
}
