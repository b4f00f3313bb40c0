package com.selvora.game.sdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills this object from a JSON game-info response using the SerializedName keys, e.g.
 * "exchange_rate" goes into exchangeRate; keys missing from the JSON leave the defaults null, 0 or
 * false.
 */
public class GameInfoData implements Serializable {

    private static final long serialVersionUID = 8878546916917439523L;
    @SerializedName("game_sign")
    public String gameSign;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("oaid_secret_key")
    public String oaid_secret_key;
    @SerializedName("exchange_rate")
    public int exchangeRate;
    @SerializedName("game_byname")
    public String gameShort;
    @SerializedName("nppa_verify")
    public boolean nppaVerify;
    /**
     * Holds the nested show_bind object with two phone-binding flags and an integer limit.
     */
    @SerializedName("show_bind")
    public ShowBindTip showBindTip;

    public class ShowBindTip implements Serializable {
        @SerializedName("show_bind_phone")
        public boolean showBindPhone;
        @SerializedName("show_bind_phone_hour")
        public boolean showBindPhoneHour;
        @SerializedName("limit_bind_phone_hour")
        public int limitBindPhoneHour;

    }
}
