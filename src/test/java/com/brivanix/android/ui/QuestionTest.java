/*
 * Tests the questions tab of LectureActivity, where row 0 of questionList is the ask row and the
 * questions follow below it, newest first. A like switches the button at once and rolls back when
 * the server refuses it. Reloads run on a timer on the computation scheduler and are skipped while
 * the ask field has focus. Rows that the list reuses must not keep an earlier avatar. signIn
 * points the computation scheduler at clock, so the reload timer moves only when a test moves
 * clock; resetClock undoes this.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.beans.PostQuestionBody;
import com.brivanix.android.beans.QuestionBean;
import com.brivanix.android.beans.QuestionSupportBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.model.httpagent.BlnService;
import com.brivanix.android.ui.adapter.QuestionListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lecture's questions, asked and liked, from the lecture page's questions tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class QuestionTest {

    /**
     * Replaces RxJava's computation scheduler; its time moves only through triggerActions and
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private BlnService service;
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        Stubs.server();
        // A direct client to the same server, used to post and like as another device would,
        // without going through the screen.
        service = BlnAgent.getInstance().getBlnService();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        Stubs.signIn();
        UserInfo.putTicketChecked(true);
    }

    /** Opens the questions tab of this lecture, whose questions only this test asks. */
    private void openQuestionsTab(int lectureId) throws Exception {
        LectureActivity lecture = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lectureId", lectureId)).setup().get();
        list = (RecyclerView) lecture.findViewById(R.id.questionList);
        // Runs the actions due at the clock's current time; nothing scheduled later fires until a
        // test advances the clock.
        clock.triggerActions();
        Stubs.waitFor(() -> list.getChildCount() > 0);
    }

    @After
    public void resetClock() {
        RxJavaHooks.reset();
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Always types into row 0, which is the ask row; an empty string exercises the check made
     * before any request is sent.
     */
    private void ask(String question) throws Exception {
        ((EditText) list.getChildAt(0).findViewById(R.id.questionEt)).setText(question);
        list.getChildAt(0).findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void asksAndLikesQuestions() throws Exception {
        openQuestionsTab(2);
        ask("");
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        ask("为什么选择 RxJava？");
        Stubs.waitFor(() -> list.getChildCount() == 2);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After a successful ask, the field is cleared and the new question sits in row 1, just
        // below the ask row, with zero likes.
        assertEquals("", text(0, R.id.questionEt));
        assertEquals("为什么选择 RxJava？", text(1, R.id.questionTv));
        assertEquals("0人", text(1, R.id.heatTv));
        assertEquals("顶起", text(1, R.id.supportBtn));
        assertFalse(text(1, R.id.nameTv).isEmpty());

        list.getChildAt(1).findViewById(R.id.supportBtn).performClick();
        // The button switches to its liked label and stops taking clicks before the server
        // answers; only the heat count waits for the answer.
        assertEquals("已顶", text(1, R.id.supportBtn));
        assertFalse(list.getChildAt(1).findViewById(R.id.supportBtn).isClickable());
        Stubs.waitFor(() -> text(1, R.id.heatTv).equals("1人"));

        // The new question takes the first row, which showed the liked one.
        ask("有示例代码吗？");
        Stubs.waitFor(() -> list.getChildCount() == 3 && text(1, R.id.questionTv).equals("有示例代码吗？"));
        // The newer question now takes row 1 with an unliked button. The liked question has moved
        // to row 2 and keeps its liked state.
        assertEquals("顶起", text(1, R.id.supportBtn));
        assertEquals("已顶", text(2, R.id.supportBtn));

        // The same account liked it elsewhere meanwhile: the stub refuses this second like.
        QuestionBean asked = service.getQuestions(2, UserInfo.getAccountId(), UserInfo.getToken()).toBlocking().first().get(0);
        // Liking through the service first makes the server answer already_liked to the tap below,
        // since it keeps one like per account for each question.
        service.postQuestionSupport(new QuestionSupportBody(asked.getId(), UserInfo.getAccountId())).toBlocking().first();
        Button like = (Button) list.getChildAt(1).findViewById(R.id.supportBtn);
        like.performClick();
        assertEquals("已顶", like.getText().toString());
        // On the refusal, the button must return to its unliked label and take clicks again.
        Stubs.waitFor(() -> like.getText().toString().equals("顶起"));
        assertTrue(like.isClickable());
    }

    @Test
    public void reloadsEveryMinuteUnlessTyping() throws Exception {
        openQuestionsTab(1);
        // A question posted through the service must appear only after 60 seconds pass on the test
        // clock.
        int before = list.getAdapter().getItemCount();
        service.postQuestion(new PostQuestionBody(1, UserInfo.getAccountId(), "来自别处的提问")).toBlocking().first();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        Stubs.waitFor(() -> list.getAdapter().getItemCount() == before + 1);

        View questionEt = list.getChildAt(0).findViewById(R.id.questionEt);
        // With the ask field focused, a second post and another minute must leave the list
        // unchanged.
        questionEt.requestFocus();
        assertTrue(questionEt.hasFocus());
        service.postQuestion(new PostQuestionBody(1, UserInfo.getAccountId(), "又一个提问")).toBlocking().first();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        // The sleep and the looper idle give any reload time to reach the list before the count is
        // compared; it must still be before + 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void reusedRowShowsNoEarlierAvatar() throws Exception {
        // The two questions come from two accounts, the second signed in through Stubs.signIn("").
        // An item count of 3 is the ask row plus the two questions.
        service.postQuestion(new PostQuestionBody(3, UserInfo.getAccountId(), "有头像的提问")).toBlocking().first();
        Stubs.signIn("");
        service.postQuestion(new PostQuestionBody(3, UserInfo.getAccountId(), "没有头像的提问")).toBlocking().first();
        openQuestionsTab(3);
        Stubs.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Stubs.assertReusedRowShowsNoEarlierAvatar(list, QuestionListAdapter.VIEW_TYPE_ITEM, 2, 1);
    }
}
