/*
 * Builds the address of a web page at the H5 domain's /online path, adding the intent's
 * serviceType extra (0 when it is absent) and, when a current user with a non-null name exists,
 * that name as user_name.
 */
package com.selvora.mobile.web.activity;

import android.net.Uri;

import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.ILoginCredentials;

/** 客服页面，extra serviceType 为客服类型 */
public class YJOnlineActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        Uri.Builder builder = Uri.parse(YJState.get().getH5Domain() + "/online").buildUpon()
                .appendQueryParameter("serviceType", String.valueOf(getIntent().getIntExtra("serviceType", 0)));
        ILoginCredentials user = BaseSDK.getCurrentUser();
        if (user != null && user.getUname() != null) {
            builder.appendQueryParameter("user_name", user.getUname());
        }
        return builder.build().toString();
    }
}
