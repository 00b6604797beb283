/*
 * Exercises LectureActivity and PptActivity against the conference server. It covers the check-in
 * gate, the lecture details, and the slide pager with its counter and sizing. It also covers
 * slides cached on external storage, the question and comment tabs, the placeholder for a lecture
 * with no slides or photo, and the viewer opened at a tapped slide. open builds a lecture page for
 * the id passed as the lectureId extra, and text reads any TextView on that page.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lecture page, gated on the ticket, and the slide viewer. */
@RunWith(RobolectricTestRunner.class)
public class LectureTest {

    @Before
    public void start() throws Exception {
        Stubs.server();
    }

    private static LectureActivity open(int lectureId) {
        Intent intent = new Intent().putExtra("lectureId", lectureId);
        return Robolectric.buildActivity(LectureActivity.class, intent).setup().get();
    }

    private static String text(LectureActivity lecture, int id) {
        return ((TextView) lecture.findViewById(id)).getText().toString();
    }

    @Test
    public void checkedInUserSeesLectureSlidesAndOpensViewer() throws Exception {
        // The slides need these three steps in this order. First an account is made, then a phone
        // that the server finds among its attendees is bound to that account, and then the door
        // check-in runs for that account, which the server refuses if no phone is bound.
        int accountId = Stubs.signIn().getAccountId();
        Stubs.verifyPhone("13800000004");
        Stubs.scanTicket(accountId);
        LectureActivity lecture = open(1);
        // Both conditions are tested so the wait tolerates the title view being absent or still
        // empty until the topic has arrived.
        Stubs.waitFor(() -> lecture.findViewById(R.id.lectureTv) != null && text(lecture, R.id.lectureTv).length() > 0);
        assertEquals("移动应用的架构演进", text(lecture, R.id.lectureTv));
        assertEquals("林远", text(lecture, R.id.speakerTv));
        assertEquals("首席架构师", text(lecture, R.id.speakerTitleTv));
        assertEquals("一层 A 厅", text(lecture, R.id.placeTv));
        assertEquals("12月18日 10:00-11:00", text(lecture, R.id.timeTv));
        Stubs.waitFor(() -> ((ImageView) lecture.findViewById(R.id.speakerImg)).getDrawable() != null);

        ViewPager pptPager = (ViewPager) lecture.findViewById(R.id.pptPager);
        // The slide pager's height must be three quarters of its width, computed with integer
        // division: a width of 800 gives 800 * 3 / 4 = 600.
        assertEquals(pptPager.getLayoutParams().width * 3 / 4, pptPager.getLayoutParams().height);
        // The counter shows the current slide over the total, counting from 1; lecture 1 has three
        // slides, so it starts at 1/3.
        assertEquals("1/3", text(lecture, R.id.pptIndexTv));
        // Waits until the second slide's file is in the cache before turning to it. The path is
        // the slide's name under lecture-1 inside the external cache folder.
        File cached = new File(lecture.getExternalCacheDir(), "lecture-1/slide-2.png");
        Stubs.waitFor(cached::exists);
        pptPager.setCurrentItem(1);
        assertEquals("2/3", text(lecture, R.id.pptIndexTv));

        TabLayout tabs = (TabLayout) lecture.findViewById(R.id.functionTabBar);
        assertEquals("提问", tabs.getTabAt(0).getText());
        assertEquals("评论", tabs.getTabAt(1).getText());
        ViewPager functionPager = (ViewPager) lecture.findViewById(R.id.functionPager);
        // Checks only the type that the adapter gives for the second tab, without showing that
        // page.
        assertTrue(((FragmentPagerAdapter) functionPager.getAdapter()).getItem(1) instanceof CommentFragment);

        // The assertion on position expects the pager's second child to be the second slide. The
        // viewer intent must carry that index and every slide's file name in order.
        pptPager.getChildAt(1).performClick();
        Intent viewer = shadowOf(lecture).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(Arrays.asList("slide-1.png", "slide-2.png", "slide-3.png"), viewer.getStringArrayListExtra("pptList"));
        // Building PptActivity from the captured intent checks that the viewer opens at the tapped
        // slide rather than at the first one.
        PptActivity ppt = Robolectric.buildActivity(PptActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) ppt.findViewById(R.id.pptPager)).getCurrentItem());
    }

    @Test
    public void viewerReadsSlidesFromTheCache() throws Exception {
        // The file sits only in the cache, under a name that no lecture lists. The server answers
        // 404 for unlisted slides, so the image can only come from disk.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "cache-only");
        assertTrue(folder.mkdirs());
        Files.copy(new File("stubs/data/images/slide-1.png").toPath(), new File(folder, "only-cached.png").toPath());
        Intent intent = new Intent().putExtra("folder", "cache-only").putExtra("position", 0)
                .putStringArrayListExtra("pptList", new ArrayList<>(Arrays.asList("only-cached.png")));
        PptActivity ppt = Robolectric.buildActivity(PptActivity.class, intent).setup().get();
        ImageView slide = (ImageView) ppt.findViewById(R.id.pptImg);
        Stubs.waitFor(() -> slide.getDrawable() != null);
    }

    @After
    public void resetSchedulersAndCrashHandler() {
        // RxJavaHooks is static and the handler stays on the thread, so both are reset after every
        // test, whether or not that test set them.
        RxJavaHooks.reset();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    @Test
    public void lectureWithoutSlidesOrSpeakerPhotoShowsPlaceholderAndNoCounter() throws Exception {
        Stubs.signIn();
        // Sets the checked-in flag directly instead of going through the door check-in on the
        // server.
        UserInfo.putTicketChecked(true);
        // Requests run at once, so the photo's 404 has come back when the topic is shown.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // On a device an exception that reaches the main thread's handler ends the app.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            // Rethrowing turns an exception that reaches the handler into a failure of this test
            // instead of letting it pass unseen.
            throw new AssertionError(e);
        });
        LectureActivity lecture = open(3);
        Stubs.waitFor(() -> text(lecture, R.id.lectureTv).equals("开放讨论"));
        // Runs whatever is still queued on the main looper, such as the photo's failed load,
        // before checking that no drawable was set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) lecture.findViewById(R.id.speakerImg)).getDrawable());
        assertEquals(View.GONE, lecture.findViewById(R.id.pptIndexTv).getVisibility());
        ImageView page = (ImageView) lecture.findViewById(R.id.pptImg);
        // With no slides, the page must show the img_cpp_ppt resource as its single image and hide
        // the counter.
        assertEquals(R.drawable.img_cpp_ppt, shadowOf(page.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void userNotCheckedInIsToldToCheckInAtTheConference() throws Exception {
        Stubs.signIn();
        // The user is signed in but not checked in, so the page asks them to check in on site;
        // confirming the dialog must close the page.
        LectureActivity lecture = open(1);
        Stubs.answerDialog("大会现场签到后即可查看PPT", "确定");
        assertTrue(lecture.isFinishing());
    }
}
