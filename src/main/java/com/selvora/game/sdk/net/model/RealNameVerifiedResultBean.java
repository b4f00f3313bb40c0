/*
 * Maps the realname/state reply. data starts as an empty VerifiedResult, so it is non-null when
 * the reply has no data key.
 */
package com.selvora.game.sdk.net.model;

/** 实名认证状态 */
public class RealNameVerifiedResultBean {
    public int ret;
    public VerifiedResult data = new VerifiedResult();

    public static class VerifiedResult {
        public int isVerified;
        public int loginLimitTime;
        public String brithday;
    }
}
