/*
 * Pages through the help pager with the next button, checking each page's title and that nothing
 * starts while paging, then uses the final button to open the add-user screen. A cancelled
 * add-user result leaves Help open with no current user. An OK result makes Help store the newest
 * stored user's id as the current user, start HomeActivity and finish.
 */
package com.telrorio.fitchit.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help pages, then the first user, who becomes the current user before Home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        TestUtil.holdBackground();
    }

    @Test
    public void pagesThenFirstUserOpensHome() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        TestUtil.flush();
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager_help);
        Button next = (Button) help.findViewById(R.id.btn_help_next);
        String[] titles = {"Dashboard", "Multi Users", "Body Activities", "Performance Graph", "Reports"};
        for (int i = 0; i < 5; i++) {
            assertEquals(i, pager.getCurrentItem());
            // Pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:" plus
            // the pager id and the position, so page i must be the adapter's own fragment for that
            // position.
            Fragment page = help.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager_help + ":" + i);
            assertEquals(titles[i], ((TextView) page.getView().findViewById(R.id.txt_help_title)).getText().toString());
            assertNull(shadowOf(help).getNextStartedActivity());
            // Next is clicked only four times, which leaves the pager on the fifth page (index 4).
            // There the button label must already read Get Started, and clicking it opens the
            // add-user screen instead of paging.
            if (i < 4) {
                next.performClick();
                TestUtil.flush();
            }
        }
        assertEquals("Get Started", next.getText().toString());

        next.performClick();
        Intent add = shadowOf(help).getNextStartedActivityForResult().intent;
        // Cleared so the null check after the cancel only sees activities started in response to
        // that cancel.
        shadowOf(help).clearNextStartedActivities();
        assertEquals(AddNewUserActivity.class.getName(), add.getComponent().getClassName());

        // A cancel keeps Help, with no current user.
        shadowOf(help).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertFalse(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());

        // The newest of the stored users becomes the current user.
        TestUtil.addCurrentUser("Ann", "Female");
        String newest = TestUtil.addCurrentUser("Bob", "Male");
        // The shared preferences are wiped after both users are added, so the USER_ID read below
        // can only have been written by Help while handling the OK result. Bob, added last, is the
        // expected choice.
        SharePref.getSharePref(RuntimeEnvironment.getApplication()).edit().clear().commit();
        shadowOf(help).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(newest, SharePref.getSharePref(help).getString(SharePref.USER_ID, ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }
}
