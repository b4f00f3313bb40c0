/*
 * Gson maps the JSON keys uname, uid and token onto these fields. isSuc judges success only by a
 * non-empty token, so a default-constructed instance reads as failed.
 */
package com.selvora.game.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** 登录token，new YJToken()表示未登录 */
public class YJToken {
    @SerializedName("uname")
    private String username;
    @SerializedName("uid")
    private String userID;
    @SerializedName("token")
    private String token;

    public String getUsername() {
        return username;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * BaseSDK overwrites the id here when an open-id revision is active.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuc() {
        return !TextUtils.isEmpty(token);
    }
}
