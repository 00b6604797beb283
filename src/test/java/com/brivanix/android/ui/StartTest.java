/*
 * Checks the launcher against the conference server: the application class and its component, the
 * two main tabs, and the conference tab's buttons. It also checks switching to the user tab and
 * that tab's about and website entries. start builds a fresh MainActivity before each test.
 */
package com.brivanix.android.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the user tab's about and website entries. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        Stubs.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherShowsConferenceAndUserTabs() {
        // Robolectric builds the application class named in the manifest, so this confirms that
        // BlnApp is in use and has made its component at start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BlnApp);
        assertNotNull(BlnApp.getAppComponent());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mainTabBar);
        assertEquals(2, tabs.getTabCount());
        assertEquals("大会", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.checkInBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.agendaBtn).getVisibility());
        tabs.getTabAt(1).select();
        // Selecting the second tab must move the main pager to page 1, and the user page's login
        // button must then be found.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem());
        assertNotNull(main.findViewById(R.id.loginBtn));
    }

    @Test
    public void aboutOpensAndClosesAndWebsiteOpensTheSite() {
        main.findViewById(R.id.aboutUsTv).performClick();
        AboutUsActivity about = Stubs.next(main, AboutUsActivity.class);
        // Pressing the action bar's home item must close the about page.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        main.findViewById(R.id.websiteTv).performClick();
        // The website entry must start a plain view intent for the site's address rather than one
        // of the app's own screens.
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://company.example/", site.getDataString());
    }
}
