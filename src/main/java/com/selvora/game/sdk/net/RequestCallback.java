/*
 * A single callback for a finished request, taking the request's mark and its result object, which
 * may be null.
 */
package com.selvora.game.sdk.net;

/** 网络请求回调，mark为请求标识 */
public interface RequestCallback {
    void onRequestFinished(String mark, Object object);
}
