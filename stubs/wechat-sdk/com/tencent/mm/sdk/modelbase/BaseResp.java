/*
 * Stand-in for WeChat's Android SDK (not served under this package): only what the app calls.
 * WXAPIFactory's IWXAPI plays the WeChat app: see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request; errCode is ErrCode.ERR_OK when the user agreed. */
public abstract class BaseResp {

    /**
     * Only ERR_OK here; WeChat also defines failure codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
