/*
 * Shows a full-screen page without a title bar that explains why permissions are needed, and asks
 * for them at the same time. Callers put the permission list and request code into
 * PermissionKeeper before starting it. onCreate builds the text from manifest meta-data keyed by
 * permission name and calls requestPermissions. When the result arrives, the shared fields are
 * cleared, the result goes to YJAPI with the main activity, and the page closes.
 */
package com.selvora.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJState;

public class PermissionExplainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResLoader.get(PermissionExplainActivity.this).layout("yj_per_explain_layout"));
        textView = (TextView) findViewById(ResLoader.get(PermissionExplainActivity.this).id("yj_permission_explain"));
        // With no pending permissions there is nothing to ask for, so the page closes at once.
        if (PermissionKeeper.INSTANCE.needReqPermissions == null) {
            finish();
            return;
        }
        Bundle bundle = getMetaData(this);
        String explainStr = "";
        // Only permissions that have a meta-data entry add a line, e.g. two permissions with one
        // entry give one line ending in a newline.
        for (int i =0; i < PermissionKeeper.INSTANCE.needReqPermissions.length; i++) {
            if (bundle.containsKey(PermissionKeeper.INSTANCE.needReqPermissions[i])) {
                explainStr = explainStr + bundle.getString(PermissionKeeper.INSTANCE.needReqPermissions[i]) + "\n";
            }
        }
        textView.setText(explainStr);
        ActivityCompat.requestPermissions(this, PermissionKeeper.INSTANCE.needReqPermissions, PermissionKeeper.INSTANCE.requestCode);
    }

    /**
     * Returns an empty Bundle instead of null when there is no meta-data or the lookup fails, so
     * the containsKey loop never sees null.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai) {
                if (null != ai.metaData) {
                    return ai.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clearing before forwarding means a later launch without new data finishes right away.
        PermissionKeeper.INSTANCE.needReqPermissions = null;
        PermissionKeeper.INSTANCE.requestCode = 0;
        YJAPI.getInstance().onRequestPermissionsResult(YJState.get().getMainActivity(), requestCode, permissions, grantResults);
        finish();
    }
}
