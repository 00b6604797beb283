/*
 * Lets the user verify a phone number by SMS for the current account. The code button requests a
 * code and then stays disabled for one minute. The submit button sends the number and the typed
 * code for verification. Both buttons check the number with isRightPhoneNum before any network
 * call, and both requests run on an IO thread, deliver on the main thread and are bound to the
 * activity lifecycle. A successful verification stores two flags in UserInfo and, for the two
 * checked states, opens TicketsActivity and closes this screen.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.SmsCodeSendBean;
import com.brivanix.android.beans.SmsCodeVerifyBean;
import com.brivanix.android.beans.SmsSendBody;
import com.brivanix.android.beans.SmsVerifyBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CheckInActivity extends RxAppCompatActivity {

    private static final String TAG = CheckInActivity.class.getSimpleName();

    /**
     * Looked up in init and then used by both button-state helpers and by the request callbacks,
     * so init must run before either helper is called.
     */
    private Button codeBtn;

    /**
     * Re-enables the code button a minute after a code is requested; emptied when the page goes.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initToolbar and init, because both look up their
        // views in it.
        setContentView(R.layout.activity_check_in);
        initToolbar();
        init();
    }

    private void init() {
        codeBtn = (Button) findViewById(R.id.codeBtn);
        //提交按钮
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        final EditText phoneEt = (EditText) findViewById(R.id.phoneEt);
        final EditText codeEt = (EditText) findViewById(R.id.codeEt);
        //请求短信验证码
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read fresh on each tap. It is checked for emptiness before format
                // so the user gets the more specific message, although an empty string would also
                // fail the format check.
                String phoneNum = phoneEt.getText().toString();
                // 1.非空校验
                if (phoneNum.equals("")) {
                    Toast.makeText(CheckInActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 2.格式校验
                if (!isRightPhoneNum(phoneNum)) {
                    Toast.makeText(CheckInActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 3.按钮变为不可用状态
                setCodeBtnDisabled();
                // The button is disabled before the request is sent and a re-enable is queued for
                // 60000 ms, so taps are ignored for that minute even while the first request is
                // still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCodeBtnUsable();
                    }
                }, 60000);
                // 4.进行请求
                BlnAgent.getInstance().getBlnService().sendSmsCode(new SmsSendBody(phoneEt.getText().toString(), UserInfo.getAccountId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<SmsCodeSendBean>() {
                            // Success only logs, and the button stays disabled until the queued
                            // re-enable fires.
                            @Override
                            public void call(SmsCodeSendBean smsCodeSendBean) {
                                Log.i(TAG, "验证码请求成功");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                Toast.makeText(CheckInActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                // On failure the queued re-enable is dropped and the button is
                                // made usable at once, so the user can retry without waiting out
                                // the minute.
                                handler.removeCallbacksAndMessages(null);
                                setCodeBtnUsable();
                            }
                        });
            }
        });
        //提交验证码
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same two phone checks as the code button, plus a non-empty code check; the
                // code's format is left to the server.
                String phoneNum = phoneEt.getText().toString();
                String code = codeEt.getText().toString();
                if (phoneNum.equals("")) {
                    Toast.makeText(CheckInActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isRightPhoneNum(phoneNum)) {
                    Toast.makeText(CheckInActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (code.equals("")) {
                    Toast.makeText(CheckInActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // bindToLifecycle unsubscribes when the activity is torn down, so these callbacks
                // do not run against a finished screen.
                BlnAgent.getInstance().getBlnService().verifySmsCode(new SmsVerifyBody(phoneEt.getText().toString(), code, UserInfo.getAccountId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<SmsCodeVerifyBean>() {
                            @Override
                            public void call(SmsCodeVerifyBean smsCodeVerifyBean) {
                                // Both flags are saved from every successful response before the
                                // message is examined, so they are updated even when the message
                                // leads to a failure toast.
                                UserInfo.putPhoneChecked(smsCodeVerifyBean.isCategoryMember());
                                UserInfo.putTicketChecked(smsCodeVerifyBean.isCheckedin());
                                // Only the two checked states leave the screen. For example, a
                                // reply of "is_checked" shows a success toast, opens
                                // TicketsActivity and finishes this activity, while a message not
                                // listed here changes nothing on screen.
                                switch (smsCodeVerifyBean.getMessage()) {
                                    case "is_not_checked":
                                        Toast.makeText(CheckInActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(CheckInActivity.this, TicketsActivity.class));
                                        finish();
                                        break;
                                    case "is_checked":
                                        Toast.makeText(CheckInActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(CheckInActivity.this, TicketsActivity.class));
                                        finish();
                                        break;
                                    // The number is tied to another account, so the user stays
                                    // here to enter a different one.
                                    case "phone_number_has_been_used":
                                        Toast.makeText(CheckInActivity.this, "该手机已被其他账户验证", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "sms_valid_failed":
                                    case "ticket_not_found":
                                        Toast.makeText(CheckInActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                Toast.makeText(CheckInActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clears the pending one-minute re-enable before the activity goes, so it cannot run on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The disabled look is not clickable, with a solid grey background and white text;
     * setCodeBtnUsable reverses each of these three changes.
     */
    private void setCodeBtnDisabled() {
        codeBtn.setClickable(false);
        codeBtn.setBackgroundResource(R.drawable.bg_solid_grey_button);
        codeBtn.setTextColor(getResources().getColor(R.color.white));
    }

    final void setCodeBtnUsable() {
        codeBtn.setClickable(true);
        codeBtn.setBackgroundResource(R.drawable.bg_border_grey_button);
        codeBtn.setTextColor(getResources().getColor(R.color.color_999));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(getResources().getString(R.string.check_ticket));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_check_in, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the skip item and the up arrow close the screen without verifying, and the event
        // still goes to the superclass for the return value.
        switch (item.getItemId()) {
            case R.id.skip:
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //检查是否是合法的手机号
    private boolean isRightPhoneNum(String phoneNum) {
        // The lookahead demands exactly eleven digits, and the rest demands a leading 1 followed
        // by a second and third digit from the listed groups. For example, "13912345678" passes,
        // "15412345678" fails because 5 may not be followed by 4, and "1391234567" fails on
        // length.
        String telRegex = "^(?=\\d{11}$)^1(?:3\\d|4[57]|5[^4\\D]|7[^249\\D]|8\\d)\\d{8}$";
        return phoneNum.matches(telRegex);
    }
}
