/*
 * Tests role submission through YJAPI.submitExtendData before and after login, with the server's
 * guide flag on so that the float ball's third child, treated as the guide, becomes visible.
 * Before login the call is expected to be refused with a toast and stored nowhere. After login the
 * same object is expected to be kept in YJState and stored on the server. Opening the menu is
 * expected to hide the guide for good.
 */
package com.selvora;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.view.*;

import com.selvora.game.sdk.*;
import com.selvora.game.sdk.recall.YJRecallState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RoleDataTest extends SdkTestBase {

    @Test
    public void enteringTheGameAfterLogin() {
        server.guide = true;
        init();
        YJUserExtraData role = new YJUserExtraData();
        role.setDataType(3);
        role.setRoleID("r7");
        YJAPI.getInstance().submitExtendData(activity, role);
        pumpUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(YJState.get().getUserExtraData());

        loginFromDialog();
        YJAPI.getInstance().submitExtendData(activity, role); // as the game does on its token, before the ball shows
        pumpUntil(() -> FloatMenuTest.floatView(activity) != null);
        ViewGroup ball = FloatMenuTest.floatView(activity);
        assertEquals(VISIBLE, ball.getChildAt(2).getVisibility());
        pumpUntil(() -> YJRecallState.get().isEnterGame());
        assertSame(role, YJState.get().getUserExtraData());
        assertTrue(server.role(token.getUsername()).contains("\"roleID\":\"r7\""));

        ball.getChildAt(0).performClick(); // opening the menu hides the guide; it shows once
        YJAPI.getInstance().submitExtendData(activity, role);
        assertEquals(GONE, ball.getChildAt(2).getVisibility());
    }
}
