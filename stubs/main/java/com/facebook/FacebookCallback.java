// Stand-in for FacebookCallback: how the result of a Facebook sign-in is handed back.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
