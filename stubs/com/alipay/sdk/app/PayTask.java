/*
 * Stand-in for the Alipay payment SDK, which no registry serves. It never takes a payment: pay
 * answers at once, in the Alipay result format, with resultStatus 6001 (the user left without
 * paying), so the app asks its server for the order state as it does after any answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
