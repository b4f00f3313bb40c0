/*
 * Reads the SDK's key=value config from assets as UTF-8. It copies selected values, plus the
 * activity, the application context and the screen orientation, into the shared YJState. A read
 * failure is only logged; the properties stay empty, so every key reads as an empty string.
 */
package com.selvora.game.sdk;

import android.app.Activity;

import com.selvora.common.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** assets下 grConfig.ini 的SDK配置(key=value)，读取时填入YJState */
public class YJSDKParams {
    private final Properties properties = new Properties();

    public YJSDKParams(Activity activity) {
        try {
            InputStream in = activity.getAssets().open(YJConstants.INI_FILE_NAME_SDK_CONFIG);
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Log.e("read " + YJConstants.INI_FILE_NAME_SDK_CONFIG + " failed: " + e);
        }
        YJState state = YJState.get();
        state.mainActivity = activity;
        state.appContext = activity.getApplicationContext();
        state.screenOrientation = activity.getResources().getConfiguration().orientation;
        state.domain = get("domain");
        state.h5Domain = get("h5Domain");
        state.themeName = get("themeName");
        state.pluginName = get("pluginName");
        state.customVersion = get("customVersion");
    }

    /**
     * Returns the trimmed value, or an empty string when the key is absent; never null.
     */
    public String get(String key) {
        return properties.getProperty(key, "").trim();
    }
}
