/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the answer of an
 * asynchronous call such as EMClient.login.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
