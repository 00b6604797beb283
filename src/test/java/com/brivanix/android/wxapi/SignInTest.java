/*
 * Tests WeChat sign-in from the launcher's user tab. LoginActivity's WeChat button starts
 * WXEntryActivity with an answer intent, and each test builds WXEntryActivity from that intent. A
 * first sign-in must mark the user signed in, close LoginActivity through its static INSTANCE, and
 * go on to the phone check. A replayed code must fail, and a cancelled answer must close only the
 * waiting page. weChatAnswer is the shared path into every case.
 */
package com.brivanix.android.wxapi;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.Button;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.CheckInActivity;
import com.brivanix.android.ui.LoginActivity;
import com.brivanix.android.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in through WeChat and out again, from the launcher's user tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ActivityController<MainActivity> main;
    private Button loginBtn;

    @Before
    public void openUserTab() throws Exception {
        Stubs.server();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.mainTabBar)).getTabAt(1).select();
        loginBtn = (Button) main.get().findViewById(R.id.loginBtn);
    }

    /** Opens LoginActivity from the user tab and presses its WeChat button. */
    private Intent weChatAnswer() {
        // Each test starts signed out, so the button must read the sign-in label.
        assertEquals("登录", loginBtn.getText().toString());
        loginBtn.performClick();
        LoginActivity login = Stubs.next(main.get(), LoginActivity.class);
        login.findViewById(R.id.wxLoginBtn).performClick();
        // Returns the intent that LoginActivity started; the tests build WXEntryActivity from it
        // as the answer coming back.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signsInNewUserThenOut() throws Exception {
        Intent answer = weChatAnswer();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Stubs.waitFor(entry::isFinishing);

        assertTrue(UserInfo.isSigned());
        // The server numbers accounts from 1, so a positive id shows that the login call answered.
        assertTrue(UserInfo.getAccountId() > 0);
        // A new account has no bound phone yet, which is why the next screen started is
        // CheckInActivity.
        assertFalse(UserInfo.isPhoneChecked());
        assertTrue(LoginActivity.INSTANCE.isFinishing());
        assertEquals(CheckInActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // After resuming, the user tab offers sign-out on the red button. One click signs out at
        // once and brings back the blue sign-in button.
        main.pause().resume();
        assertEquals("退出登录", loginBtn.getText().toString());
        assertEquals(R.drawable.bg_solid_red_button, shadowOf(loginBtn.getBackground()).getCreatedFromResId());
        loginBtn.performClick();
        assertFalse(UserInfo.isSigned());
        assertEquals("登录", loginBtn.getText().toString());
        assertEquals(R.drawable.bg_solid_blue_button, shadowOf(loginBtn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void refusedCodeFailsAndClosesBoth() throws Exception {
        Intent answer = weChatAnswer();
        // The first run uses up the answer's code, and logout then clears the session so the
        // replay starts signed out.
        Stubs.waitFor(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get()::isFinishing);
        UserInfo.logout();

        // The replay carries the same code, which the server's access-token call accepts only
        // once. The page must toast the failure, close itself and close LoginActivity.
        WXEntryActivity replay = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Stubs.waitFor(replay::isFinishing);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginActivity.INSTANCE.isFinishing());
        assertFalse(UserInfo.isSigned());
    }

    @Test
    public void cancelledSignInClosesTheWaitingPage() throws Exception {
        // The user turns WeChat's request down: the stand-in's answer then carries ERR_USER_CANCEL.
        Intent answer = weChatAnswer().putExtra("wx_resp_err_code", -2);
        // With the cancel code, no sign-in may happen: the latest dialog is no longer showing and
        // LoginActivity stays open for another try.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Stubs.waitFor(entry::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LoginActivity.INSTANCE.isFinishing());
        assertFalse(UserInfo.isSigned());
    }
}
