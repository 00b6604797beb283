/*
 * Shows a lecture's slides in a pager on their own screen, rebuilt from the slide list, folder and
 * start position that LectureActivity puts in the intent. initPpt reads these extras, builds one
 * view per slide and jumps straight to the requested slide.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.brivanix.android.R;
import com.brivanix.android.ui.adapter.PptPagerAdapter;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： PPT页
 */

public class PptActivity extends RxAppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt);

        initPpt();
    }

    private void initPpt() {
        List<String> pptList = getIntent().getStringArrayListExtra("pptList");
        String folder = getIntent().getStringExtra("folder");
        int position = getIntent().getIntExtra("position", 0);
        ViewPager pptPager = (ViewPager) findViewById(R.id.pptPager);

        PptPagerAdapter pptPagerAdapter = new PptPagerAdapter(this, getPptViewList(pptList.size()), pptList, folder);
        pptPager.setAdapter(pptPagerAdapter);
        // Passing false skips the scroll animation, so the pager opens directly on the tapped
        // slide; position 5 shows the sixth slide. Without a position extra it starts at 0.
        pptPager.setCurrentItem(position, false);
    }

    /**
     * Builds one view per slide, plus a single placeholder view when the list is empty, matching
     * LectureActivity's pager.
     */
    private List<View> getPptViewList(int count) {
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
}
