/*
 * Robolectric tests of phone verification on the check-in screen, each starting with a new
 * signed-in account. They cover input checks, the code button's countdown, wrong and right codes,
 * and a phone already verified by another account. Toasts signal that a step is done, since the
 * requests run in the background.
 */
package com.brivanix.android.ui;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone verification with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private CheckInActivity checkIn;
    private EditText phoneEt;
    private EditText codeEt;

    @Before
    public void open() throws Exception {
        Stubs.server();
        Stubs.signIn();
        checkIn = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        phoneEt = (EditText) checkIn.findViewById(R.id.phoneEt);
        codeEt = (EditText) checkIn.findViewById(R.id.codeEt);
    }

    private void submit(String phone, String code, String toast) throws Exception {
        phoneEt.setText(phone);
        codeEt.setText(code);
        checkIn.findViewById(R.id.submitBtn).performClick();
        Stubs.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifiesPhoneWithTicketAndOpensTickets() throws Exception {
        Button codeBtn = (Button) checkIn.findViewById(R.id.codeBtn);
        codeBtn.performClick();
        // Empty and malformed numbers are rejected synchronously, because the toast is read right
        // after the click, and the button stays enabled.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phoneEt.setText("15412345678");
        codeBtn.performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(codeBtn.isClickable());

        String phone = "13800000001";
        phoneEt.setText(phone);
        codeBtn.performClick();
        // A valid number disables the button for the countdown.
        assertFalse(codeBtn.isClickable());
        Stubs.waitFor(() -> Stubs.smsCodeOf(phone) != null);
        // Advancing the main looper by 60 seconds ends the countdown and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeBtn.isClickable());

        submit(phone, "", "请填写验证码");
        // Appending 0 always gives a wrong code; for example, 1234 becomes 12340. The screen stays
        // open.
        submit(phone, Stubs.smsCodeOf(phone) + "0", "验证失败");
        assertFalse(checkIn.isFinishing());
        submit(phone, Stubs.smsCodeOf(phone), "验证成功");
        assertTrue(UserInfo.isPhoneChecked());
        // Verification sets only the phone flag; checking in on site is separate, so the ticket
        // flag stays false.
        assertFalse(UserInfo.isTicketChecked());
        assertTrue(checkIn.isFinishing());
        Stubs.next(checkIn, TicketsActivity.class);
    }

    @Test
    public void refusesPhoneOfAnotherAccountAndSkipCloses() throws Exception {
        String phone = "13800000005";
        // The first account verifies the phone, then a second sign-in makes a new account current,
        // and that account asks for the same phone.
        Stubs.verifyPhone(phone);
        Stubs.signIn();
        checkIn.findViewById(R.id.codeBtn).performClick();
        phoneEt.setText(phone);
        checkIn.findViewById(R.id.codeBtn).performClick();
        Stubs.waitFor(() -> Stubs.smsCodeOf(phone) != null);
        submit(phone, Stubs.smsCodeOf(phone), "该手机已被其他账户验证");
        assertFalse(UserInfo.isPhoneChecked());
        assertFalse(checkIn.isFinishing());

        // Both skip and the up arrow close the screen without verifying.
        shadowOf(checkIn).clickMenuItem(R.id.skip);
        assertTrue(checkIn.isFinishing());
        CheckInActivity again = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }
}
