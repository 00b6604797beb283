/*
 * Stand-in for WeChat's Android SDK (not served under this package): only what the app calls.
 * WXAPIFactory's IWXAPI plays the WeChat app: see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

/** A request that the app sends to WeChat. */
public abstract class BaseReq {
}
