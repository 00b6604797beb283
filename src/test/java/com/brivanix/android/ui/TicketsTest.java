/*
 * Follows the conference tab's check-in button through its gates. It asks first for sign-in, then
 * for a verified phone. Once the phone matches an attendee, it opens the ticket list, which must
 * load each ticket with its image and close itself after the door check-in. main is kept as a
 * controller so the test can pause and resume MainActivity and read the refreshed button label.
 */
package com.brivanix.android.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The conference tab's check-in button, the tickets, and the check-in at the door. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    private ActivityController<MainActivity> main;
    private Button checkInBtn;

    @Before
    public void openConferenceTab() throws Exception {
        Stubs.server();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        checkInBtn = (Button) main.get().findViewById(R.id.checkInBtn);
    }

    @Test
    public void checkInButtonAsksForSignInThenPhone() throws Exception {
        assertEquals("签到", checkInBtn.getText().toString());
        checkInBtn.performClick();
        // Each refusal is a dialog whose positive button opens the page that lifts it: sign-in
        // first, then the phone check.
        Stubs.answerDialog("你还没有登录，无法签到", "去登录");
        Stubs.next(main.get(), LoginActivity.class);

        Stubs.signIn();
        checkInBtn.performClick();
        Stubs.answerDialog("你还不是大会用户，无法签到", "去验证");
        Stubs.next(main.get(), CheckInActivity.class);
    }

    @Test
    public void listsTicketsAndPollsUntilCheckedInAtTheDoor() throws Exception {
        int accountId = Stubs.signIn().getAccountId();
        // The server answers is_not_checked when the phone matches an attendee whose ticket has
        // not been checked in yet.
        assertEquals("is_not_checked", Stubs.verifyPhone("13800000002"));
        checkInBtn.performClick();
        TicketsActivity tickets = Stubs.next(main.get(), TicketsActivity.class);

        LinearLayout list = (LinearLayout) tickets.findViewById(R.id.ticketsList);
        // This attendee has two tickets, which must be listed in the order they appear in the
        // conference data.
        Stubs.waitFor(() -> list.getChildCount() == 2);
        assertEquals("全程票", ((TextView) list.getChildAt(0).findViewById(R.id.typeTv)).getText().toString());
        assertEquals("晚宴票", ((TextView) list.getChildAt(1).findViewById(R.id.typeTv)).getText().toString());
        ImageView ticketImg = (ImageView) list.getChildAt(1).findViewById(R.id.ticketImg);
        Stubs.waitFor(() -> ticketImg.getDrawable() != null);

        // The check-in is made on the server only. The page must notice it on its own, confirm
        // with a dialog, store the flag, and go on to the agenda.
        Stubs.scanTicket(accountId);
        Stubs.answerDialog("已成功签到", "确定");
        assertTrue(UserInfo.isTicketChecked());
        assertTrue(tickets.isFinishing());
        Stubs.next(tickets, AgendaActivity.class);

        // Pausing and resuming gives MainActivity the chance to read the stored flag again, so the
        // button shows the checked-in label.
        main.pause().resume();
        assertEquals("已签到", checkInBtn.getText().toString());
    }
}
