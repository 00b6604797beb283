/*
 * Stand-in for WeChat's Android SDK (not served under this package): only what the app calls.
 * WXAPIFactory's IWXAPI plays the WeChat app: see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in through WeChat: the request asks for a scope, the answer carries an authorisation code. */
public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Lacks WeChat's state field, so Req.state never comes back.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}
