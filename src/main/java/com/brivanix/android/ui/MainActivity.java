/*
 * Home screen: a tab bar and a pager kept in step both ways, over two fragments in a fixed order.
 */
package com.brivanix.android.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brivanix.android.R;
import com.brivanix.android.ui.adapter.FunctionPagerAdapter;

import java.util.Arrays;

/**
 * 功能： 首页，大会与我的两个标签页
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TabLayout mainTabBar = (TabLayout) findViewById(R.id.mainTabBar);
        ViewPager mainPager = (ViewPager) findViewById(R.id.mainPager);
        // The tabs are declared in the layout, in the order of the fragment list.
        mainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainTabBar));
        // Tapping a tab moves the pager; together with the line above, the two stay in step in
        // either direction.
        mainTabBar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mainPager));
        mainPager.setAdapter(new FunctionPagerAdapter(getSupportFragmentManager(),
                Arrays.<Fragment>asList(new SummitFragment(), new UserFragment())));
    }
}
