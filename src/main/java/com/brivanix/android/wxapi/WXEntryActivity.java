/*
 * Completes a WeChat login after WeChat returns to the app, showing a progress dialog while it
 * works. The incoming intent is passed to the WeChat SDK. On success, the auth code goes through
 * an RxJava chain: it is exchanged for a WeChat token and openId, then for the WeChat profile,
 * then for the app's own user record, which is stored in UserInfo. A second request then fetches
 * the check-in status, which decides whether to open the check-in screen or simply close. Each
 * exit path closes both this activity and the login page.
 */
package com.brivanix.android.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.BlnUserBean;
import com.brivanix.android.beans.CheckInStatusBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.model.WxAgent;
import com.brivanix.android.model.httpagent.BlnService;
import com.brivanix.android.model.httpagent.WxService;
import com.brivanix.android.ui.CheckInActivity;
import com.brivanix.android.ui.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXEntryActivity extends RxAppCompatActivity {

    /**
     * 日志标签
     */
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Created in onCreate before the intent is handled, so every later callback that cancels it
     * has a dialog to cancel.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        showProgressDialog();
        init();
    }

    private void init() {
        regWX();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录...");
        // Returning false leaves the key event unconsumed. Pressing back cancels the dialog and
        // closes only this page, leaving the login page open.
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    progressDialog.cancel();
                    finish();
            }
            return false;
        });
        progressDialog.show();
    }

    public void regWX() {
        IWXAPI mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWXAPI.handleIntent(getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The cast relies on the successful response being a SendAuth.Resp
                        // carrying the auth code.
                        String code = ((SendAuth.Resp) baseResp).code;
                        login(code);
                        break;
                    default:
                        // Cancelled or denied in WeChat: close this page, as the back key does.
                        progressDialog.cancel();
                        finish();
                }
            }
        });
    }

    /**
     * 登录流程：
     * 1、用code去微信登录服务器，获取微信登录信息
     * 2、用微信登录信息去微信登录服务器，获取微信登录用户的基本信息
     * 3、用微信登录用户的基本信息去bln服务器，获取bln的登录信息
     * 4、保存登录信息
     * 5、获取用户验证信息（是否手机认证、是否门票认证）
     * 6、跳转门票认证 或者 回到首页
     * 7、关闭登陆注册页
     */
    private void login(String code) {
        WxService wxService = WxAgent.getInstance().getService();
        BlnService blnService = BlnAgent.getInstance().getBlnService();

        // Each flatMap feeds the previous result into the next request: code, then token and
        // openId, then the WeChat profile passed to blnService. The work runs on the io scheduler,
        // and the callbacks run on the main thread. bindToLifecycle unsubscribes once the activity
        // is destroyed, so a back press mid-request suppresses the callbacks.
        wxService.getLoginInfo("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code)
                .flatMap(wxLoginBean -> wxService.getUserInfo(wxLoginBean.getAccessToken(), wxLoginBean.getOpenId()))
                .flatMap(blnService::getUserInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((BlnUserBean userInfo) -> {
                    UserInfo.putUserInfo(userInfo);
                }, (Throwable throwable) -> {
                    throwable.printStackTrace();
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }, () -> {
                    // The status lookup waits for completion rather than running on each emission,
                    // so it only starts after putUserInfo has stored the account id it reads.
                    checkUserState(blnService);
                });
    }

    private void checkUserState(BlnService blnService) {
        blnService.getCheckInStatus(UserInfo.getAccountId(), 41)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((CheckInStatusBean bean) -> handleCheckInStatus(bean), throwable -> {
                    throwable.printStackTrace();
                    // Unlike a login failure, a failed status lookup closes without a toast.
                    closeActivity();
                });
    }

    final void handleCheckInStatus(CheckInStatusBean checkInStatus) {
        UserInfo.putPhoneChecked(checkInStatus.isCategoryMember());
        UserInfo.putTicketChecked(checkInStatus.isCheckedIn());

        // If either flag is true, the flow ends here. For example, isCheckedIn false with
        // isCategoryMember true still closes. Only when both are false does the check-in screen
        // open.
        if (checkInStatus.isCheckedIn()) {
            closeActivity();
        } else if (checkInStatus.isCategoryMember()) {
            closeActivity();
        } else {
            skipToCheckInActivity();
        }
    }

    private void closeActivity() {
        progressDialog.cancel();
        LoginActivity.INSTANCE.finish();
        finish();
    }

    private void skipToCheckInActivity() {
        progressDialog.cancel();
        // CheckInActivity is started before both pages finish, so it replaces them on the back
        // stack.
        startActivity(new Intent(this, CheckInActivity.class));
        LoginActivity.INSTANCE.finish();
        finish();
    }
}
