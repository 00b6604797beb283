/*
 * Shows a lecture's questions in a RecyclerView, refreshes them from the server by polling, and
 * lets the user post new questions and upvote existing ones. onCreateView builds the list and
 * adapter, then initData starts a timer whose ticks call loadData, which replaces the adapter's
 * questions on the main thread. The submit and upvote listeners installed on the adapter each call
 * the service and, when the reply message is "success", call loadData again so the list shows the
 * server's copy. Every request reads the "lectureId" int from the arguments Bundle, so the
 * fragment expects arguments before its view is created.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.PostQuestionBody;
import com.brivanix.android.beans.QuestionBean;
import com.brivanix.android.beans.QuestionSupportBody;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.model.httpagent.BlnService;
import com.brivanix.android.ui.adapter.QuestionListAdapter;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionFragment extends RxFragment{

    /**
     * Created once per view in initQuestionList; the polling, submit and upvote callbacks all work
     * on this same instance.
     */
    private QuestionListAdapter adapter;
    /**
     * Assigned in initData before the timer subscribes; loadData dereferences it on every tick.
     */
    private BlnService blnService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        initQuestionList(rootView);
        return rootView;
    }

    /**
     * 初始化问题列表，包括RecyclerView和Button
     */
    private void initQuestionList(View rootView) {

        RecyclerView questionList = (RecyclerView) rootView.findViewById(R.id.questionList);
        questionList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets its submit and upvote listeners here, before it is attached to the
        // list.
        adapter = getQuestionListAdapter();
        questionList.setAdapter(adapter);

        // 初始化数据
        initData();
    }

    /**
     * 轮询更新数据，每60s执行一次
     */
    private void initData() {

        // Must be set before the interval subscribes, because the zero initial delay makes the
        // first tick call loadData at once.
        blnService = BlnAgent.getInstance().getBlnService();

        // An initial delay of 0 makes the first load happen at once, then every 60 seconds.
        // The polling stops when the view is destroyed; a new view starts its own.
        Observable.interval(0, 60, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(tick -> {
                    // Skips a refresh while the adapter reports its edit text focused, since
                    // notifyDataSetChanged would rebind rows while the user is typing; the next
                    // tick 60 s later tries again.
                    if (!adapter.isEtHasFocus()) {
                        loadData();
                    }
                });
    }

    /**
     * 从服务端更新数据
     */
    private void loadData() {
        // Runs the request on the io scheduler and delivers on the main thread, where the adapter
        // and views may be touched; errors are only printed, so the list keeps its last data.
        blnService.getQuestions(this.getArguments().getInt("lectureId"), UserInfo.getAccountId(), UserInfo.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe
                (
                        ques->
                        {
                            // Replaces the whole list and redraws every row; there is no per-item
                            // diff.
                            adapter.setQuestions(ques);
                            adapter.notifyDataSetChanged();
                        }
                        ,
                        thr->
                        {
                            thr.printStackTrace();
                        }
                );
    }

    /**
     * 创建并初始化QuestionListAdapter，主要是设置提交按钮和顶按钮的点击监听
     */
    private QuestionListAdapter getQuestionListAdapter() {
        QuestionListAdapter adapter = new QuestionListAdapter(this);

        adapter.setOnSubmitQuestionButtonClickedListener((submitBtn, et) ->
        {
            String content = et.getText().toString();
            // Only an exactly empty string is rejected; text made of spaces is still posted.
            if(content.equals(""))
            {
                Toast.makeText(getContext(), "请输入问题",Toast.LENGTH_SHORT).show();
            }
            else
                {
                    // Disabled until the request ends so repeated taps can't post the same
                    // question twice; the error or completion callback re-enables it.
                    submitBtn.setClickable(false);
                    // post question
                    BlnAgent.getInstance().getBlnService().postQuestion(
                            new PostQuestionBody(this.getArguments().getInt("lectureId"), UserInfo.getAccountId(), et.getText().toString())
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(resp ->
                                            {
                                                // Any message other than "success" counts as
                                                // failure; the button is still re-enabled by the
                                                // completion callback that follows.
                                                if(resp.getMessage().equals("success"))
                                                {
                                                    Toast.makeText(getContext(), "提交成功",Toast.LENGTH_SHORT).show();
                                                    // The field is cleared and the list reloaded only on
                                                    // success, so after a failure the typed question
                                                    // stays for a retry.
                                                    et.setText("");
                                                    loadData();
                                                }
                                                else
                                                {
                                                    Toast.makeText(getContext(), "提交失败",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    ,   failed->
                                            {
                                                failed.printStackTrace();
                                                Toast.makeText(getContext(), "提交失败",Toast.LENGTH_SHORT).show();
                                                submitBtn.setClickable(true);
                                            }
                                    ,   ()->
                                            {
                                                submitBtn.setClickable(true);
                                            }
                            );
                }
        });


        // 顶按钮点击事件
        adapter.setOnSupportQuestionButtonClickedListener((viewHolder, question)->
            {
                // The row switches to the upvoted state before the request is sent, then is rolled
                // back by setUnsupportedState if the reply is not "success" or the call errors.
                setSupportedState(viewHolder.getSupportBtn(), question);
                BlnAgent.getInstance().getBlnService()
                        .postQuestionSupport(
                                new QuestionSupportBody(question.getId(), UserInfo.getAccountId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(resp ->
                                        {
                                            if(!resp.getMessage().equals("success"))
                                            {
                                                setUnsupportedState(viewHolder.getSupportBtn(), question);
                                            }
                                            else
                                            {
                                                // On success the list is reloaded so the row
                                                // reflects the server's data instead of only the
                                                // local state.
                                                loadData();
                                            }
                                        }
                                ,   fail->
                                        {
                                            fail.printStackTrace();
                                            // fail, 设置成初始状态，点赞失败
                                            setUnsupportedState(viewHolder.getSupportBtn(), question);
                                            Toast.makeText(getContext(), "顶起失败", Toast.LENGTH_SHORT).show();
                                        }
                                );
            }
        );

        return adapter;
    }

    /**
     * 将顶按钮状态设置成”已顶“
     */
    private void setSupportedState(Button btn, QuestionBean question)
    {
        // Made unclickable so this row can't send a second upvote; the bean itself is also marked,
        // not only the button.
        btn.setClickable(false);
        btn.setText("已顶");
        question.setLiked(true);
    }

    /**
     * Exact reverse of setSupportedState, used to roll back an upvote the server did not accept.
     */
    private void setUnsupportedState(Button btn, QuestionBean question) {
        btn.setClickable(true);
        btn.setText("顶起");
        question.setLiked(false);
    }

}
