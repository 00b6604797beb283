/*
 * Shows one lecture's slides, speaker details and question/comment tabs, but only to users who
 * have checked in. onCreate either trusts the check-in flag cached in UserInfo or asks the service
 * and caches the answer. Checked-in users reach showView, which sets the layout, builds the
 * toolbar and tabs, then loads the topic. Other users get a dialog that closes the page. The topic
 * response fills the header and the slide pager, and tapping a slide opens PptActivity at that
 * slide. Every request here is bound to the activity lifecycle through bindToLifecycle.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.android.R;
import com.brivanix.android.beans.CheckInStatusBean;
import com.brivanix.android.beans.TopicBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.ui.adapter.FunctionPagerAdapter;
import com.brivanix.android.ui.adapter.PptPagerAdapter;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能： 讲座页
 */
public class LectureActivity extends RxAppCompatActivity {
    private static final String TAG = LectureActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cached check-in skips the network request. Otherwise no layout is set until the
        // response arrives, and if the request fails the page says so and closes.
        if (UserInfo.isTicketChecked()) {
            showView();
        } else {

            BlnAgent.getInstance().getBlnService().getCheckInStatus(UserInfo.getAccountId(), 41)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(checkInStatus -> handleCheckInState(checkInStatus), throwable -> {
                        throwable.printStackTrace();
                        Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        finish();
                    });
        }
    }

    /**
     * Both flags are written to UserInfo. A checked-in result lets later visits skip the request.
     * A false result is stored as false, so the request runs again on the next visit.
     */
    final void handleCheckInState(CheckInStatusBean checkInStatus) {
        UserInfo.putTicketChecked(checkInStatus.isCheckedIn());
        UserInfo.putPhoneChecked(checkInStatus.isCategoryMember());
        if (checkInStatus.isCheckedIn()) {
            showView();
        } else {
            showDialog();
        }
    }

    /**
     * The dialog's only button closes the activity. No layout has been set at this point, so
     * nothing else is shown behind it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("大会现场签到后即可查看PPT");
        builder.setPositiveButton("确定", (dialog, which) -> {
            finish();
        });
        builder.create().show();
    }

    /**
     * setContentView must run first, because every following step looks up views by id in this
     * layout. initData then fills the views created here.
     */
    private void showView() {
        setContentView(R.layout.activity_lecture);
        initToolbar();
        initFunctionArea();
        initData();
    }

    /**
     * The lecture id comes from the "lectureId" intent extra, defaulting to 0, and is sent as a
     * string (12 becomes "12"). On failure only a toast appears, and the header and slide pager
     * keep their inflated, empty state.
     */
    private void initData() {
        BlnAgent.getInstance().getBlnService().getTopicInfo(
                getIntent().getIntExtra("lectureId", 0) + "",
                UserInfo.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(topic -> {
                    setHeaderData(topic);
                    // Slides are reduced to their index strings. The folder path travels with them
                    // to the adapter and, on a tap, to PptActivity.
                    initPptPager(getPptList(topic.getSlides()), topic.getSlideFolderPath());
                }, e -> {
                    e.printStackTrace();
                    Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * The text fields are filled straight from the topic; only the avatar image is fetched
     * separately.
     */
    private void setHeaderData(TopicBean topic) {
        ImageView speakerImg = (ImageView) findViewById(R.id.speakerImg);
        TextView topicTv = (TextView) findViewById(R.id.lectureTv);
        TextView speakerTv = (TextView) findViewById(R.id.speakerTv);
        TextView placeTv = (TextView) findViewById(R.id.placeTv);
        TextView timeTv = (TextView) findViewById(R.id.timeTv);
        TextView speakerTitleTv = (TextView) findViewById(R.id.speakerTitleTv);

        topicTv.setText(topic.getTopic());
        TopicBean.TeacherBean speaker = topic.getTeacher();
        speakerTv.setText(speaker.getName());
        speakerTitleTv.setText(speaker.getTitle());
        // subscribeOn applies to the whole chain, so the stream read and the bitmap decode both
        // run on the IO thread. Only setImageBitmap runs on the main thread. A failed download
        // leaves the avatar empty.
        BlnAgent.getInstance().getBlnService().getImageResource(speaker.getAvatar())
                .map(responseBody -> {
                    // try-with-resources closes the response body once decoding finishes, whether
                    // decodeStream returns or throws.
                    try (ResponseBody body = responseBody) {
                        return BitmapFactory.decodeStream(body.byteStream());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(speakerImg::setImageBitmap, Throwable::printStackTrace);
        placeTv.setText(topic.getPlace());
        timeTv.setText(topic.getTime());
    }

    /**
     * Keeps the slides' order; an empty slide list yields an empty list.
     */
    private List<String> getPptList(List<TopicBean.SlidesBean> slidesList) {
        List<String> pptList = new ArrayList<>();
        for (TopicBean.SlidesBean slide : slidesList) {
            pptList.add(slide.getIndex());
        }
        return pptList;
    }

    private void initPptPager(List<String> pptList, String pptFolder) {
        TextView pptIndexTv = (TextView) findViewById(R.id.pptIndexTv);
        ViewPager pptPager = (ViewPager) findViewById(R.id.pptPager);
        // Sizes the pager to the full screen width at a 4:3 ratio, as computed in
        // getPptPagerParams.
        pptPager.setLayoutParams(getPptPagerParams());
        PptPagerAdapter pptPagerAdapter = new PptPagerAdapter(this, getPptViewList(pptList.size()), pptList, pptFolder);
        pptPagerAdapter.setOnPptClickedListener((view, position) -> {
            // The same list, folder and tapped position are passed so PptActivity can rebuild the
            // identical pager and open on that slide. The ArrayList cast holds because getPptList
            // builds an ArrayList.
            Intent intent = new Intent(LectureActivity.this, PptActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("folder", pptFolder);
            intent.putStringArrayListExtra("pptList", (ArrayList<String>) pptList);
            startActivity(intent);
        });
        pptPager.setAdapter(pptPagerAdapter);
        // With no slides the counter is hidden, although the adapter still receives one
        // placeholder view. Otherwise getCurrentItem is 0 right after setAdapter, so the counter
        // starts at "1/n", for example "1/24".
        if (pptList.size() == 0) {
            pptIndexTv.setVisibility(View.GONE);
        } else {
            pptIndexTv.setText(pptPager.getCurrentItem() + 1 + "/" + pptList.size());
        }
        pptPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the third of 10 slides shows "3/10".
                pptIndexTv.setText(position + 1 + "/" + pptList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化功能区域
     */
    private void initFunctionArea() {
        // The tab bar and pager are linked in both directions. The page listener moves the tab
        // indicator on a swipe, and the tab listener switches the page with a smooth scroll on a
        // tap.
        TabLayout functionTabBar = (TabLayout) findViewById(R.id.functionTabBar);
        ViewPager functionPager = (ViewPager) findViewById(R.id.functionPager);
        functionPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(functionTabBar));
        functionTabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                functionPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        List<Fragment> fragmentList = new ArrayList<>();

        // Both fragments share one Bundle, so each reads the same lectureId.
        Bundle args = new Bundle();
        args.putInt("lectureId", getIntent().getIntExtra("lectureId", 0));

        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setArguments(args);
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(args);

        // List order sets the page order: the question fragment is page 0 and the comment fragment
        // is page 1. The tab listener selects pages by these positions.
        fragmentList.add(questionFragment);
        fragmentList.add(commentFragment);

        FunctionPagerAdapter functionPagerAdapter = new FunctionPagerAdapter(getSupportFragmentManager(), fragmentList);
        functionPager.setAdapter(functionPagerAdapter);
    }

    /**
     * 获取视图列表
     */
    private List<View> getPptViewList(int count) {
        // Inflates one page_ppt view per slide. When count is 0, a single view is still returned
        // so the adapter never gets an empty list.
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < count; i ++) {
            viewList.add(inflater.inflate(R.layout.page_ppt, null));
        }
        if (count == 0) {
            viewList.add(inflater.inflate(R.layout.page_ppt, null));
        }
        return viewList;
    }

    /**
     * 初始化PptPager的布局参数
     * @return 布局参数对象
     */
    private RelativeLayout.LayoutParams getPptPagerParams() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        // For example, a width of 1080 px gives a height of 810. The int cast truncates, so 1081 ×
        // 0.75 = 810.75 also becomes 810.
        int height = (int) (width * 0.75);
        return new RelativeLayout.LayoutParams(width, height);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title comes from the lecture_title string resource, not from the topic.
            getSupportActionBar().setTitle(getResources().getString(R.string.lecture_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reports android.R.id.home, and finish returns to the previous screen.
            case android.R.id.home:
                finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
