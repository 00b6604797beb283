/*
 * Drives the feedback screen from the launcher's user tab against the conference server. It checks
 * that the entry is gated on sign-in and that empty text is turned down with a toast. A successful
 * submit must close the screen, while a refused request must leave the screen and its typed text
 * in place. Each test starts on the user tab through openUserTab, and send is the one path into
 * FeedbackActivity.
 */
package com.brivanix.android.ui;

import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.brivanix.android.R;
import com.brivanix.android.Stubs;
import com.brivanix.android.beans.BlnUserBean;
import com.brivanix.android.model.UserInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Feedback from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private MainActivity main;

    @Before
    public void openUserTab() throws Exception {
        Stubs.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.mainTabBar)).getTabAt(1).select();
    }

    /**
     * Clicks the feedback entry again on every call, so each call fills and submits a
     * FeedbackActivity taken fresh from Stubs.next rather than reusing an earlier one.
     */
    private FeedbackActivity send(String text) {
        main.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Stubs.next(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackEt)).setText(text);
        feedback.findViewById(R.id.submitBtn).performClick();
        return feedback;
    }

    @Test
    public void signedInUserSendsFeedback() throws Exception {
        // Before sign-in, the click may only show the sign-in toast; getNextStartedActivity is
        // null because no screen was started.
        main.findViewById(R.id.feedback).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Stubs.signIn();
        send("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        FeedbackActivity feedback = send("议程页能加上地图吗？");
        Stubs.waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestKeepsTheText() throws Exception {
        // Stores an account id and token that the server never issued (it numbers accounts from 1,
        // so 99999 is unknown). The server therefore turns the submit down, and the screen must
        // stay open with the text unchanged.
        UserInfo.putUserInfo(new Gson().fromJson("{accountId: 99999, token: 'unknown'}", BlnUserBean.class));
        FeedbackActivity feedback = send("写好的反馈");
        Stubs.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("写好的反馈", ((EditText) feedback.findViewById(R.id.feedbackEt)).getText().toString());
    }
}
