/*
 * Starts HomeActivity against users and rows written straight into the database, then drives its
 * tabs, menu items and list rows by clicking views and reads back the intents it starts. The
 * helpers keep the order each test needs: start builds the activity and flushes, tab clicks a
 * bottom tab and flushes, and laidOut forces a layout pass so RecyclerView rows exist as child
 * views before getChildAt. The tests cover the dashboard list and its refresh, the empty state,
 * switching and adding users, the tracker list, and the add-report button with its
 * storage-permission request.
 */
package com.telrorio.fitchit.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.Fragments.HomeFragment;
import com.telrorio.fitchit.Fragments.Profile;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users, the dashboard, the tracker and the add-report button, all from HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Set by start; every test calls start before touching it.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        TestUtil.holdBackground();
    }

    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestUtil.flush();
    }

    private void tab(int id) {
        home.findViewById(id).performClick();
        TestUtil.flush();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays the list out in an exact 480 by 4000 box so its rows exist as child views
     * for getChildAt. The tall height leaves room for every row used here, at most three.
     */
    private RecyclerView laidOut(int id) {
        RecyclerView list = (RecyclerView) home.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Clicks the given view inside a list row and returns the next started intent, which is null
     * if the click started nothing.
     */
    private Intent tapAndGetStarted(View row, int clickable) {
        row.findViewById(clickable).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Writes one dashboard_table row directly, bypassing the app's own screens. Only the name,
     * type, user_id and created_on vary between calls, and the tests rely on created_on to order
     * the dashboard.
     */
    private static void addReading(String userId, String name, String type, String createdOn) {
        ContentValues cv = new ContentValues();
        cv.put("massurement_name", name);
        cv.put("massurement_reading", "70");
        cv.put("massurement_unit", "kg");
        cv.put("massurement_type", type);
        cv.put("massurement_date", "01 Jan 2026");
        cv.put("user_id", userId);
        cv.put("created_on", createdOn);
        new Database(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("dashboard_table", null, cv);
    }

    @Test
    public void dashboardListsCurrentUsersReadingsAndOpensTheirScreens() {
        // The dashboard is expected to show Ann, the user added last, so Bob's Sleep row must be
        // left out of the list.
        String other = TestUtil.addCurrentUser("Bob", "Male");
        String ann = TestUtil.addCurrentUser("Ann", "Female");
        addReading(ann, "Weight", "we", "2026-01-01 10:00:00");
        addReading(ann, "Blood Pressure", "bp", "2026-01-02 10:00:00");
        addReading(other, "Sleep", "slp", "2026-01-03 10:00:00");
        start();

        assertTrue(Arrays.asList("Good Morning", "Good Afternoon", "Good Evening", "Good Night")
                .contains(text(home.getWindow().getDecorView(), R.id.txt_home_greeting)));
        RecyclerView list = laidOut(R.id.recyclerview_home_list);
        // Rows come newest created_on first: Blood Pressure, created a day after Weight, sits
        // above it.
        assertEquals(2, list.getChildCount());
        assertEquals("Blood Pressure", text(list.getChildAt(0), R.id.txt_dash_name));
        assertEquals("Weight", text(list.getChildAt(1), R.id.txt_dash_name));

        // The type picks the screen. A "bp" row opens BloodPressureActivity and a "we" row opens
        // MeasurementDetailActivity, and both pass the row's type as the "type" extra.
        Intent bp = tapAndGetStarted(list.getChildAt(0), R.id.view_dash_a_main);
        assertEquals(BloodPressureActivity.class.getName(), bp.getComponent().getClassName());
        assertEquals("bp", bp.getStringExtra("type"));
        Intent weight = tapAndGetStarted(list.getChildAt(1), R.id.view_dash_a_main);
        assertEquals(MeasurementDetailActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals("we", weight.getStringExtra("type"));

        // A new Sleep row is written after the list was built, then onRefresh is called directly
        // on the shown HomeFragment to reload it.
        addReading(ann, "Sleep", "slp", "2026-01-04 10:00:00");
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_home_container)).onRefresh();
        TestUtil.runBackground();
        // After only the background step, the adapter still holds the old two rows. The new data
        // reaches it on flush, and the list is laid out again because its children come from the
        // earlier pass.
        assertEquals(2, list.getAdapter().getItemCount());
        TestUtil.flush();
        list = laidOut(R.id.recyclerview_home_list);
        assertEquals(3, list.getChildCount());
        // The new Sleep reading has the latest created_on of Ann's rows, so it becomes the first
        // row.
        assertEquals("Sleep", text(list.getChildAt(0), R.id.txt_dash_name));
    }

    @Test
    public void dashboardWithoutReadingsShowsEmptyView() {
        TestUtil.addCurrentUser("Ann", "Female");
        start();
        // With no readings for the current user, the empty view is shown and the list is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_home_empty_record).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.recyclerview_home_list).getVisibility());
    }

    @Test
    public void switchesToAnotherUserAndAddsOne() {
        String bob = TestUtil.addCurrentUser("Bob", "Male");
        TestUtil.addCurrentUser("Ann", "Female");
        start();
        tab(R.id.nav_home_profile);
        // The profile tab shows Ann, the user added last.
        assertEquals("Ann", text(home.getWindow().getDecorView(), R.id.txt_profile_frag_name));

        shadowOf(home).clickMenuItem(R.id.menu_home_switch_user);
        // The switch-user menu item must open an AlertDialog whose list has one entry per stored
        // user, with Bob at position 0.
        ListView users = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("Bob", users.getAdapter().getItem(0));
        // Picking position 0 stores Bob's id as USER_ID and redraws the profile with his name.
        users.performItemClick(null, 0, 0);
        TestUtil.flush();
        assertEquals(bob, SharePref.getSharePref(home).getString(SharePref.USER_ID, ""));
        assertEquals("Bob", text(home.getWindow().getDecorView(), R.id.txt_profile_frag_name));

        shadowOf(home).clickMenuItem(R.id.menu_home_add_user);
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AddNewUserActivity.class.getName(), add.getComponent().getClassName());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_container);
        // An OK result from the add-user screen must replace the shown fragment with a new Profile
        // instance instead of keeping the old one.
        shadowOf(home).receiveResult(add, android.app.Activity.RESULT_OK, null);
        TestUtil.flush();
        Fragment reloaded = home.getSupportFragmentManager().findFragmentById(R.id.frame_home_container);
        assertNotSame(shown, reloaded);
        assertTrue(reloaded instanceof Profile);
    }

    @Test
    public void trackerListsTheTypesAndOpensOne() {
        TestUtil.addCurrentUser("Ann", "Female");
        start();
        home.findViewById(R.id.nav_home_tracker).performClick();
        // After the tab click and the background step alone, the adapter is still empty. The 18
        // types arrive only on flush, after which the first row, Weight in kg, opens
        // MeasurementDetailActivity with type "we".
        TestUtil.runBackground();
        RecyclerView list = laidOut(R.id.recyclerview_measurements_list);
        assertEquals(0, list.getAdapter().getItemCount());
        TestUtil.flush();
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("Weight", text(list.getChildAt(0), R.id.txt_measurements_a_name));
        assertEquals("kg", text(list.getChildAt(0), R.id.txt_measurements_a_unit));
        Intent weight = tapAndGetStarted(list.getChildAt(0), R.id.view_measurements_a_main);
        assertEquals(MeasurementDetailActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals("we", weight.getStringExtra("type"));
    }

    @Test
    public void reportButtonOnReportTabOnlyStartsPrepareAddReport() {
        TestUtil.addCurrentUser("Ann", "Female");
        start();
        View fab = home.findViewById(R.id.fab_home_add_report);
        // The add-report button is hidden on the starting tab, shown on the report tab and hidden
        // again once another tab is chosen.
        assertEquals(View.GONE, fab.getVisibility());
        tab(R.id.nav_home_report);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Storage is asked for first; a refusal opens nothing.
        fab.performClick();
        // The click must first request permissions that include WRITE_EXTERNAL_STORAGE. The
        // answers are fed back by calling onRequestPermissionsResult with two-entry result arrays.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // On a denial, besides opening nothing, the screen shows a toast explaining that a report
        // can't be added.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Sorry, Without storage permission we can't add a report", ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Granting shows the attachment sheet with its remove option hidden. Choosing camera
        // dismisses the sheet and starts PrepareAddReport with ATTACH_CAMERA as the ATTACH_TYPE
        // extra.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.GONE, sheet.findViewById(R.id.view_report_attachment_remove).getVisibility());
        sheet.findViewById(R.id.view_report_attachment_camera).performClick();
        assertFalse(sheet.isShowing());
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(PrepareAddReport.class.getName(), report.getComponent().getClassName());
        assertEquals(PrepareAddReport.ATTACH_CAMERA, report.getStringExtra(PrepareAddReport.ATTACH_TYPE));

        tab(R.id.nav_home_profile);
        assertEquals(View.GONE, fab.getVisibility());
    }
}
