/*
 * Checks SDK initialisation against the local server. A fresh install shows the first-run
 * agreement once, and agreeing is saved so a second init skips it. The domain, game data and
 * device-id library context are also set up. The game data must survive Java serialization.
 * Refusing the agreement leads to a confirmation dialog, and a stopped server makes init report
 * false.
 */
package com.selvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bun.miitmdid.core.JLibrary;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.mobile.dialog.YJAgreementConfirmDialog;
import com.selvora.mobile.dialog.YJAgreementDialog;
import com.selvora.mobile.dialog.YJFirstAgreementDialog;
import com.selvora.mobile.utils.YJSharePreferences;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class InitTest extends SdkTestBase {

    @Test
    public void initShowsTheAgreementOnceAndReadsTheConfig() throws Exception {
        initAsNewGame();
        assertEquals("init:true", events.get(0));
        assertEquals("http://127.0.0.1:18080", YJState.get().getDomain());
        assertTrue(YJSharePreferences.isInitFinish);
        assertNotNull(JLibrary.context);
        // Reads the presenter from BaseSDK's static "current" field by reflection, since the test
        // needs its game data.
        IPresenter presenter = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BaseSDK.class, "current"), "iPresenter");
        assertNotNull(presenter.getGameData().showBindTip);
        // Throws NotSerializableException if any part of the game data cannot be serialized, which
        // fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(presenter.getGameData());
        YJFirstAgreementDialog dialog = shown(YJFirstAgreementDialog.class);
        click(dialog, "yj_agreement_agree");
        assertTrue(YJSharePreferences.isPrivacyAgreement(activity));
        assertTrue(!dialog.isShowing());

        events.clear();
        // The second init on the same install must not show the agreement again, since it was
        // accepted above.
        initAsNewGame();
        assertEquals("init:true", events.get(0));
        assertNull(shown(YJFirstAgreementDialog.class));
    }

    @Test
    public void agreementLinksAndRefusal() {
        initAsNewGame();
        YJFirstAgreementDialog dialog = shown(YJFirstAgreementDialog.class);
        Spanned text = (Spanned) ((TextView) dialog.findViewById(id("yj_agreement_content"))).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(null);
        WebView web = shown(YJAgreementDialog.class).findViewById(id("yj_agreement_web"));
        assertEquals("http://127.0.0.1:18080/h5/agreement#privacy-line", shadowOf(web).getLastLoadedUrl());

        // Refusing asks for confirmation and leaves the privacy flag unset.
        click(dialog, "yj_agreement_not_agree");
        assertNotNull(shown(YJAgreementConfirmDialog.class));
        assertTrue(!YJSharePreferences.isPrivacyAgreement(activity));
    }

    @Test
    public void unreachableServerFailsInit() {
        server.stop();
        initAsNewGame();
        assertEquals("init:false", events.get(0));
    }
}
