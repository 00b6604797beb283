/*
 * Collects a score and optional text for one lecture and posts them as a comment for the current
 * account. The lecture id comes from the launching intent. The submit button refuses to send until
 * the rating bar has reported a change, and a successful post closes the screen.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.PostCommentBean;
import com.brivanix.android.beans.PostCommentBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentActivity extends AppCompatActivity {

    private static final String TAG = CommentActivity.class.getSimpleName();
    private RatingBar scoreBar;
    private EditText commentEt;
    /**
     * Starts false in init and becomes true on the first rating change callback; submit is blocked
     * while it is false.
     */
    private boolean scoreBarChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initToolbar();
        init();
    }

    private void init() {
        scoreBarChanged = false;
        final TextView scoreTv = (TextView) findViewById(R.id.scoreTv);
        scoreBar = (RatingBar) findViewById(R.id.scoreBar);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        commentEt = (EditText) findViewById(R.id.commentEt);
        scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is cast to int, so a half-star value is truncated, for example 3.5
                // shows as "3分". The flag is set whatever the source of the change, since fromUser
                // is not checked.
                scoreTv.setText(getScoreText((int) rating));
                scoreBarChanged = true;
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scoreBarChanged) {
                    Toast.makeText(CommentActivity.this, "请设置评分", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendComment();
            }
        });
    }

    private void sendComment() {
        // The lecture id falls back to 0 if the intent has no "lectureId" extra. The score is the
        // same truncated int that is shown, and the comment text may be empty because only the
        // score is required.
        BlnAgent.getInstance().getBlnService().postComment(new PostCommentBody(getIntent().getIntExtra("lectureId", 0), (int) scoreBar.getRating(), commentEt.getText().toString(), UserInfo.getAccountId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostCommentBean>() {
                               @Override
                               public void call(PostCommentBean postCommentBean) {
                                   // The screen closes only on success; on failure it stays open
                                   // with the entered score and text so the user can resend.
                                   Toast.makeText(CommentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                   finish();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   throwable.printStackTrace();
                                   Toast.makeText(CommentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                               }
                           }
                );
    }

    private String getScoreText(int score) {
        return score + "分";
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle("评价本场演讲");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without posting.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
