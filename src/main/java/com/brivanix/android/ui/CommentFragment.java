/*
 * Shows the comments of one lecture, whose id must be in the fragment arguments under "lectureId",
 * and offers a button that opens CommentActivity for the same lecture. The list is rebuilt and
 * fetched again on every resume, so returning from CommentActivity shows the newly posted comment.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivanix.android.R;
import com.brivanix.android.beans.LectureCommentBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.adapter.CommentListAdapter;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentFragment extends RxFragment {

    /**
     * Kept from onCreateView so initCommentList can find the list; onResume comes after
     * onCreateView, so the field is set before use.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume rather than once, giving a fresh adapter and a fresh request each
        // time.
        initCommentList();
    }

    private void initCommentList() {
        RecyclerView commentList = (RecyclerView) view.findViewById(R.id.commentList);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        final CommentListAdapter adapter = new CommentListAdapter(this);
        adapter.setOnCommentBtnClickedListener(new CommentListAdapter.OnCommentBtnClickedListener() {
            @Override
            public void onCommentBtnClicked(Button btn) {
                Intent intent = new Intent(getContext(), CommentActivity.class);
                // Forwards the same lectureId under the extra name that CommentActivity reads.
                intent.putExtra("lectureId", getArguments().getInt("lectureId"));
                startActivity(intent);
            }
        });
        commentList.setAdapter(adapter);
        // The request is bound to the fragment's lifecycle, so a result arriving after the
        // fragment is gone is dropped instead of touching the adapter.
        BlnAgent.getInstance().getBlnService().getLectureComment(
                getArguments().getInt("lectureId"),
                UserInfo.getAccountId(), UserInfo.getToken()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<LectureCommentBean>() {
                               @Override
                               public void call(LectureCommentBean lectureCommentBean) {
                                   // The whole response replaces the adapter's data and the list
                                   // is redrawn in full; on error only the stack trace is printed
                                   // and the adapter is left without comment data.
                                   adapter.setLectureComment(lectureCommentBean);
                                   adapter.notifyDataSetChanged();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   throwable.printStackTrace();
                               }
                           }
                );

    }

}
