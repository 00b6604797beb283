/*
 * Stand-in for WeChat's Android SDK (not served under this package): only what the app calls.
 * WXAPIFactory's IWXAPI plays the WeChat app: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /**
     * This stub's handleIntent never calls onReq.
     */
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
