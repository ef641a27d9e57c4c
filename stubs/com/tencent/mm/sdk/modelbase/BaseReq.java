/*
 * Stand-in for the WeChat open SDK, which no registry serves: a request sent to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
