/*
 * Stand-in for WeChat's Android SDK (not served under this package): only what the app calls.
 * WXAPIFactory's IWXAPI plays the WeChat app: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
