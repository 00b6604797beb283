/*
 * Collects free-text feedback and posts it through the shared service together with the current
 * account id. An empty field only shows a prompt. A successful post shows a toast and closes the
 * screen, while a failure shows a toast and leaves the text in place for another try. The
 * toolbar's up arrow also closes the screen.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.PostFeedbackBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能： 反馈页
 */

public class FeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        EditText feedbackEt = (EditText) findViewById(R.id.feedbackEt);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        // The text is read when the button is tapped, so whatever the field holds at that moment
        // is what gets sent.
        submitBtn.setOnClickListener(view -> {
            String feedbackText = feedbackEt.getText().toString();
            // Only an exactly empty string is rejected; text made only of spaces passes this check
            // and is posted.
            if (feedbackText.equals("")) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                // The request runs on the IO thread and both callbacks run on the main thread,
                // because Toast and finish must touch the UI from there.
                BlnAgent.getInstance().getBlnService().postFeedback(new PostFeedbackBody()
                        .setAccountId(UserInfo.getAccountId())
                        .setComment(feedbackText))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(feedback -> {
                            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }, e -> {
                            // On failure the activity stays open with the typed text intact, so
                            // the user can tap submit again.
                            e.printStackTrace();
                            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                        });
            }
        });

        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar reports android.R.id.home, and finish returns to the
            // previous screen.
            case android.R.id.home:
                finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
