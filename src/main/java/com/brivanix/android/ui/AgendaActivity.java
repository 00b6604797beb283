/*
 * Shows the agenda as one swipeable page per day, each page listing that day's lectures, and gates
 * opening a lecture on sign-in and check-in state. onCreate sets up the toolbar, links the tabs to
 * the pager, then loads the agenda off the main thread. The result builds the page views, their
 * date titles and their list adapters. onResume refreshes the stored check-in flags, and each
 * lecture click reads them through UserInfo. All subscriptions are bound to the activity
 * lifecycle.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.beans.AgendasBean;
import com.brivanix.android.beans.CheckInStatusBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.adapter.AgendaPagerAdapter;
import com.brivanix.android.ui.adapter.ScheduleListAdapter;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  课程日程，按日期分页显示课程日程
 */
public class AgendaActivity extends RxAppCompatActivity {
    /**
     * Kept as a field because the tab listener and the agenda subscriber both use it after
     * initView returns.
     */
    private ViewPager schedulePager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);

        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the server only while either flag is still false. Once both are stored true, later
        // resumes make no request, and logout clears them so the check happens again.
        if (!UserInfo.isTicketChecked() || !UserInfo.isPhoneChecked()) {
            // The request runs on the io scheduler and is handled on the main thread. Because it
            // is subscribed in onResume, bindToLifecycle unsubscribes it at onPause. Errors are
            // only printed, leaving the flags unchanged.
            BlnAgent.getInstance().getBlnService()
                    .getCheckInStatus(UserInfo.getAccountId(), 41)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(checkInStatus -> handleCheckInState(checkInStatus)
                    ,throwable -> throwable.printStackTrace());
        }
    }

    /**
     * The check-in result becomes the ticket flag and category membership becomes the phone flag,
     * and the lecture click handler checks both.
     */
    final void handleCheckInState(CheckInStatusBean checkInStatus) {
        UserInfo.putTicketChecked(checkInStatus.isCheckedIn());
        UserInfo.putPhoneChecked(checkInStatus.isCategoryMember());
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.agenda_activity_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        TabLayout scheduleTabBar = (TabLayout) findViewById(R.id.scheduleTabBar);
        schedulePager = (ViewPager) findViewById(R.id.schedulePager);
        // Tabs and pager are linked here, and the two listeners below also keep the selected tab
        // and the current page in step both ways, with a smooth scroll when a tab is tapped.
        scheduleTabBar.setupWithViewPager(schedulePager);

        // OnPageChangeListener
        schedulePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(scheduleTabBar));

        // OnTabSelectedListener
        scheduleTabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                schedulePager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // 初始化数据
    private void initData() {
        // Keeps only the list of days from the agenda, and its size sets how many pages and tabs
        // appear; an empty list gives an empty pager. On error the trace is only printed and the
        // pager gets no adapter.
        BlnAgent.getInstance().getBlnService()
                .getAgendasInfo()
                .map(agendasBean -> agendasBean.getDays())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(days -> {
                    // Views, titles and list contents all come from the same days list, so index i
                    // refers to the same day in each; three days give three pages, each titled by
                    // its date.
                    List<View> views = getViewList(days);
                    AgendaPagerAdapter adapter = new AgendaPagerAdapter(views, getTitleList(days));
                    schedulePager.setAdapter(adapter);

                    // Filling after setAdapter works because these are the same view objects the
                    // adapter already holds.
                    fillSchedulePager(views, days);

                }, throwable -> throwable.printStackTrace());
    }

    // 根据返回的课程数据的集合情况，获取对应数量的视图集合
    private List<View> getViewList(List<AgendasBean.DaysBean> days) {
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            viewList.add(inflater.inflate(R.layout.list_schedule, null));
        }
        return viewList;
    }

    // 根据返回的课程数据的集合情况，获取对应数量的标题集合
    private List<String> getTitleList(List<AgendasBean.DaysBean> days) {
        List<String> titleList = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            titleList.add(days.get(i).getDate());
        }
        return titleList;
    }

    // 填充数据到各个视图中 视图个数即数据个数
    private void fillSchedulePager(List<View> views, List<AgendasBean.DaysBean> days) {
        for (int i = 0; i < views.size(); i++) {
            RecyclerView recyclerView = (RecyclerView) views.get(i).findViewById(R.id.scheduleList);
            recyclerView.setLayoutManager(new LinearLayoutManager(BlnApp.getContext()));
            ScheduleListAdapter adapter = new ScheduleListAdapter(BlnApp.getContext()
                    , days.get(i).getSchedules());

            // 给每个 item 设置点击事件
            adapter.setOnLectureItemClickListener(lectureId -> {
                // Checks run in order and stop at the first that fails. Not signed in offers
                // LoginActivity, a false phone flag offers CheckInActivity, and a false ticket
                // flag only offers to close this screen. With all three set, LectureActivity opens
                // with lectureId as an extra.
                if (!UserInfo.isSigned()) {
                    showAlertDialog("", "你还没有登录，无法查看详细内容", "登录", LoginActivity.class);
                }
                else if (!UserInfo.isPhoneChecked()) {
                    showAlertDialog("", "大会签到后，才可以查看PPT", "签到", CheckInActivity.class);
                } else if(!UserInfo.isTicketChecked()) {
                    showAlertDialog("", "大会签到后，才可以查看PPT", "确定", null);
                }
                else {
                    Intent intent = new Intent(BlnApp.getContext(), LectureActivity.class);
                    intent.putExtra("lectureId", lectureId);
                    startActivity(intent);
                }
            });

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The positive button opens target when one is given and otherwise finishes this activity; the
     * cancel button only dismisses the dialog.
     */
    private void showAlertDialog(String title, String message, String confirm, Class target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirm, (di, i) -> {
            if (target != null) {
                startActivity(new Intent(this, target));
            } else {
                finish();
            }
        });
        builder.setNegativeButton("取消", (di, i) -> {
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity, and the super call still runs for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
