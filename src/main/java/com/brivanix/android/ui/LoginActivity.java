/*
 * Login screen whose button sends a WeChat authorization request. The answer arrives elsewhere,
 * and INSTANCE keeps a reference to the latest screen created so that other code can reach it.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivanix.android.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 功能： 登录页，通过微信登录；WXEntryActivity 完成登录后关闭本页
 */
public class LoginActivity extends AppCompatActivity {

    public static LoginActivity INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        setContentView(R.layout.activity_login);

        findViewById(R.id.wxLoginBtn).setOnClickListener(v -> {
            SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope lets the profile be read afterwards; in OAuth the state value
            // comes back with the reply.
            req.scope = "snsapi_userinfo";
            req.state = "login";
            WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).sendReq(req);
        });
    }
}
