/*
 * Adapts the untyped RequestCallback into a typed one. It first shows the subclass's optional null
 * message as a toast, then passes the result on, cast to T.
 */
package com.selvora.game.sdk.net;

import android.text.TextUtils;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;

/** 带类型的请求回调，结果为空时提示getNullTips() */
public abstract class DefaultCallback<T> implements RequestCallback {

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinished(String mark, Object object) {
        // A toast appears only for a null result with non-empty tips. onResult is still called
        // with null afterwards, so subclasses must handle null.
        if (object == null && !TextUtils.isEmpty(getNullTips())) {
            ToastUtils.toastShow(YJState.get().getMainActivity(), getNullTips());
        }
        // The cast is unchecked because of erasure; a mismatched type surfaces as
        // ClassCastException when the subclass's onResult receives it.
        onResult(mark, (T) object);
    }

    public abstract void onResult(String mark, T result);

    public String getNullTips() {
        return null;
    }
}
