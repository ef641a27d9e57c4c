/*
 * Stand-in for the WeChat open SDK, which no registry serves: an answer of the WeChat app
 * (errCode 0 paid, -1 error, -2 cancelled by the user).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
