/*
 * Checks the main screen's frame: the toolbar serving as the action bar with the app title and
 * options menu, the three category tabs in order, and that the about item starts AboutActivity.
 */
package com.mironix.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainWithToolbarAndThreeTabs() {
        MainActivity main = Screens.startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The action bar's title and the options menu land in the toolbar.
        assertEquals("MyContact", toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_about));
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab order matters, because Screens.list maps indexes 0, 1 and 2 to the Contacts, Family
        // and Friend fragments.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Contacts", tabs.getTabAt(0).getText());
        assertEquals("Family", tabs.getTabAt(1).getText());
        assertEquals("Friend", tabs.getTabAt(2).getText());
    }

    @Test
    public void aboutItemOpensAboutActivity() {
        MainActivity main = Screens.startMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Robolectric records the intent without starting the screen, so the test starts it
        // itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        View about = Screens.start(started).findViewById(android.R.id.content);
        // The about layout's first child is expected to be a text showing the app name.
        assertEquals("MyContact", ((TextView) ((ViewGroup) about).getChildAt(0)).getText());
    }
}
