/*
 * Stand-in for the WeChat open SDK, which no registry serves. It never takes a payment: the
 * WeChat app is not installed, no request is sent, and handleIntent answers every intent with a
 * pay answer cancelled by the user (errCode -2), so the app asks its server for the order state.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handler.onResp(new BaseResp(ConstantsAPI.COMMAND_PAY_BY_WX, -2));
                return true;
            }
        };
    }
}
