/*
 * Robolectric tests of the agenda screen against the shared test server. They check the day tabs
 * and slot rows drawn from the served agenda, and the prompts a lecture tap gives until the
 * account is signed in, phone-verified and checked in.
 */
package com.brivanix.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.adapter.ScheduleListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda, a tab a day and a row a slot, and the gates on opening a lecture. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Before
    public void start() throws Exception {
        Stubs.server();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the agenda and waits for the first day's first rows. */
    private static AgendaActivity openAgenda() throws Exception {
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // Waits for at least two rows, since tapLecture uses the second one.
        Stubs.waitFor(() -> agenda.findViewById(R.id.scheduleList) != null
                && ((RecyclerView) agenda.findViewById(R.id.scheduleList)).getChildCount() >= 2);
        return agenda;
    }

    /** Taps the first lecture of the first day's second slot. */
    private static void tapLecture(AgendaActivity agenda) {
        RecyclerView firstDay = (RecyclerView) agenda.findViewById(R.id.scheduleList);
        ((ViewGroup) firstDay.getChildAt(1).findViewById(R.id.trackContainer)).getChildAt(0).performClick();
    }

    @Test
    public void showsATabADayAndTheSlotsOfTheDay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner and the agenda button must both start the agenda screen; next asserts that
        // and builds it.
        main.findViewById(R.id.bannerImg).performClick();
        Stubs.next(main, AgendaActivity.class);
        main.findViewById(R.id.agendaBtn).performClick();
        Stubs.next(main, AgendaActivity.class);

        AgendaActivity agenda = openAgenda();
        TabLayout tabs = (TabLayout) agenda.findViewById(R.id.scheduleTabBar);
        assertEquals(2, tabs.getTabCount());
        assertEquals("12月18日", tabs.getTabAt(0).getText());
        assertEquals("12月19日", tabs.getTabAt(1).getText());

        RecyclerView firstDay = (RecyclerView) agenda.findViewById(R.id.scheduleList);
        assertEquals(3, firstDay.getAdapter().getItemCount());
        // The first slot has no lectures, so its activity text shows in the lecture text view.
        View activitySlot = firstDay.getChildAt(0);
        assertEquals("09:00-10:00", text(activitySlot, R.id.timeTv));
        assertEquals("签到入场，领取资料", text(activitySlot, R.id.lectureTv));

        ViewGroup track = (ViewGroup) firstDay.getChildAt(1).findViewById(R.id.trackContainer);
        assertEquals(2, track.getChildCount());
        View lecture = track.getChildAt(1);
        assertEquals("分会场一", text(lecture, R.id.placeTv));
        assertEquals("响应式编程实践", text(lecture, R.id.lectureTv));
        assertEquals("周晴", text(lecture, R.id.speakerTv));
        // The divider colour follows the lecture's place in its slot: the second lecture, at index
        // 1, gets LECTURE_COLORS[1].
        assertEquals(Color.parseColor(ScheduleListAdapter.LECTURE_COLORS[1]),
                ((ColorDrawable) lecture.findViewById(R.id.colorDivideLine).getBackground()).getColor());
    }

    @Test
    public void lectureOpensOnlyForSignedVerifiedCheckedInUser() throws Exception {
        AgendaActivity agenda = openAgenda();
        tapLecture(agenda);
        // There is no account yet, so the tap asks the user to sign in, and the dialog's button
        // opens the login screen.
        Stubs.answerDialog("你还没有登录，无法查看详细内容", "登录");
        Stubs.next(agenda, LoginActivity.class);

        // Signed in with a new account whose phone is not verified, the tap offers check-in
        // instead.
        int accountId = Stubs.signIn().getAccountId();
        tapLecture(agenda);
        Stubs.answerDialog("大会签到后，才可以查看PPT", "签到");
        Stubs.next(agenda, CheckInActivity.class);

        // A phone number no other test uses, since the server keeps verified phones across tests
        // and refuses one that is already taken.
        Stubs.verifyPhone("13800000003");
        tapLecture(agenda);
        // Verified but not checked in: the same prompt now carries a confirm button, and pressing
        // it closes the agenda.
        Stubs.answerDialog("大会签到后，才可以查看PPT", "确定");
        assertTrue(agenda.isFinishing());

        // Checks the account in on the server side. A fresh agenda must then fetch the status, so
        // the test waits for the local ticket flag before tapping.
        Stubs.scanTicket(accountId);
        AgendaActivity again = openAgenda();
        Stubs.waitFor(UserInfo::isTicketChecked);
        tapLecture(again);
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("lectureId", 0));
    }
}
