/*
 * Robolectric tests of a lecture's comment list against the shared server. One rates a lecture and
 * then sees the header and a new row; the other checks that a reused row shows no stale avatar.
 * Each test uses its own lecture id because the server keeps comments across tests, and each sets
 * the local ticket flag first to pass the lecture screen's gate.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.beans.PostCommentBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.adapter.CommentListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lecture's score and comments, and rating it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CommentTest {

    @Test
    public void ratesAndCommentsThenSeesTheNewScore() throws Exception {
        Stubs.server();
        String nickname = Stubs.signIn().getNickName();
        UserInfo.putTicketChecked(true);
        ActivityController<LectureActivity> lecture = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lectureId", 4)).setup();
        RecyclerView list = (RecyclerView) lecture.get().findViewById(R.id.commentList);
        Stubs.waitFor(() -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.scoreDescTv)).getText().length() > 0);
        View header = list.getChildAt(0);
        // Lecture 4 starts with no ratings and this new account has not rated it, so the rate
        // button shows.
        assertEquals("0.0分 / 0人", ((TextView) header.findViewById(R.id.scoreDescTv)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.commentBtn).getVisibility());

        header.findViewById(R.id.commentBtn).performClick();
        Intent rate = shadowOf(lecture.get()).getNextStartedActivity();
        assertEquals(4, rate.getIntExtra("lectureId", 0));
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, rate).setup().get();
        comment.findViewById(R.id.submitBtn).performClick();
        // Submitting with no rating is refused at once with a toast.
        assertEquals("请设置评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.scoreBar)).setRating(4);
        assertEquals("4分", ((TextView) comment.findViewById(R.id.scoreTv)).getText().toString());
        ((EditText) comment.findViewById(R.id.commentEt)).setText("讲得很清楚");
        comment.findViewById(R.id.submitBtn).performClick();
        Stubs.waitFor(comment::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the screen reload, and the wait then sees a header plus one
        // row.
        lecture.pause().resume();
        Stubs.waitFor(() -> list.getChildCount() == 2);
        header = list.getChildAt(0);
        assertEquals("4.0分 / 1人", ((TextView) header.findViewById(R.id.scoreDescTv)).getText().toString());
        // Once this account has rated, the header shows the new average and hides the button.
        assertEquals(View.GONE, header.findViewById(R.id.commentBtn).getVisibility());
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.scoreBar)).getRating(), 0f);
        View row = list.getChildAt(1);
        assertEquals("讲得很清楚", ((TextView) row.findViewById(R.id.commentTv)).getText().toString());
        assertEquals(nickname, ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.timeTv)).getText().toString().isEmpty());
        assertTrue(comment.isFinishing());
    }

    @After
    public void resetSchedulers() {
        // Undoes the io hook set by the avatar helper; otherwise later tests would queue io work
        // that never runs.
        RxJavaHooks.reset();
    }

    private static void comment(String text) {
        // Rates lecture 2 with score 5 as the current account, blocking until the server answers.
        BlnAgent.getInstance().getBlnService().postComment(new PostCommentBody(2, 5, text, UserInfo.getAccountId()))
                .toBlocking().first();
    }

    @Test
    public void reusedRowShowsNoEarlierAvatar() throws Exception {
        Stubs.server();
        Stubs.signIn();
        comment("有头像的评论");
        // A second account with no photo, so its comment comes second and has no avatar.
        Stubs.signIn("");
        comment("没有头像的评论");
        UserInfo.putTicketChecked(true);
        LectureActivity lecture = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lectureId", 2)).setup().get();
        RecyclerView list = (RecyclerView) lecture.findViewById(R.id.commentList);
        // The header plus the two comments: position 1 is the comment with a photo and position 2
        // the one without.
        Stubs.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Stubs.assertReusedRowShowsNoEarlierAvatar(list, CommentListAdapter.VIEW_TYPE_ITEM, 1, 2);
    }
}
