/*
 * Drives the all-readings screen for weight from end to end. Three weight readings and a matching
 * dashboard row are stored, the detail screen for type "we" is opened, and a tap on its chart
 * gives the intent that builds the all-readings screen. The test then edits the newest reading
 * through a faked result and deletes readings one by one through the confirm dialog. After each
 * step it checks the list, the dashboard row and the row count. Midway the detail screen is
 * brought back to the front, and it must reread the table to show the remaining readings and the
 * new last value.
 */
package com.telrorio.fitchit.Activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static android.app.Activity.RESULT_OK;
import static com.telrorio.fitchit.Activity.Readings.column;
import static com.telrorio.fitchit.Activity.Readings.comeBack;
import static com.telrorio.fitchit.Activity.Readings.dashboard;
import static com.telrorio.fitchit.Activity.Readings.insert;
import static com.telrorio.fitchit.Activity.Readings.openDetail;
import static com.telrorio.fitchit.Activity.Readings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every reading of the type newest first; edit with request code 2 reloads the list; delete
 * moves the dashboard row to the newest remaining reading, or removes it; the detail screen that
 * opened it then shows the remaining readings.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAllRecordActivityTest {

    /**
     * Lays the list out first so child views exist, taps the row's main view and then its delete
     * icon in that order, and confirms the dialog's positive button; the flush lets the reload
     * after the delete run.
     */
    static void delete(RecyclerView list, int position) {
        rows(list, R.id.txt_showall_a_reading);
        View row = list.getChildAt(position);
        row.findViewById(R.id.view_showall_a_main).performClick();
        row.findViewById(R.id.img_showall_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.flush();
    }

    /**
     * Reads the last-value text from the detail screen's chart fragment, which it reaches through
     * MeasurementDetailActivityTest.chart, e.g. "72 kg" while 72 is the newest weight.
     */
    static String lastValue(MeasurementDetailActivity detail) {
        View chart = MeasurementDetailActivityTest.chart(detail).getView();
        return ((TextView) chart.findViewById(R.id.txt_chart_last_value)).getText().toString();
    }

    @Test
    public void allRecords() throws Exception {
        TestUtil.holdBackground();
        String user = TestUtil.addCurrentUser("Ann", "Female");
        // Readings from three days back and from today at 07:00 and 08:00; newest first, they give
        // 72, 71, 70. The sr_id of the 08:00 reading today is kept for the edit check.
        insert("table_weight", user, 3, "08:00", "glbl_reading", "70");
        insert("table_weight", user, 0, "07:00", "glbl_reading", "71");
        String newest = insert("table_weight", user, 0, "08:00", "glbl_reading", "72");
        // The dashboard row is written by hand with reading 72, so the deletes can show it moving
        // to the newest reading left and then being removed.
        ContentValues dash = new ContentValues();
        dash.put("massurement_type", "we");
        dash.put("massurement_reading", "72");
        dash.put("user_id", user);
        Readings.db().insert("dashboard_table", null, dash);

        // Opened by a tap on the detail screen's chart.
        ActivityController<MeasurementDetailActivity> detailScreen = openDetail(MeasurementDetailActivity.class, "we");
        MeasurementDetailActivity detail = detailScreen.get();
        assertEquals("72 kg", lastValue(detail));
        // A click on the chart starts the all-readings screen; that intent is passed on unchanged,
        // so its extras reach the new screen.
        MeasurementDetailActivityTest.chart(detail).getView().findViewById(R.id.chart).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ShowAllRecordActivity all = Robolectric.buildActivity(ShowAllRecordActivity.class, intent).setup().get();
        TestUtil.flush();
        RecyclerView list = all.findViewById(R.id.recyclerview_showall);
        assertEquals(Arrays.asList("72", "71", "70"), rows(list, R.id.txt_showall_a_reading));

        // Edit starts the add screen for result with request code 2, the reading's sr_id as
        // mea_id, and edit_mode true.
        list.getChildAt(0).findViewById(R.id.img_showall_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(2, edit.requestCode);
        assertEquals(AddNewMeasurementActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(newest, edit.intent.getStringExtra("mea_id"));
        assertTrue(edit.intent.getBooleanExtra("edit_mode", false));
        // The edit is faked by updating the row directly and then delivering RESULT_OK for that
        // same intent; the list shows 72.5 only if the screen reloads on that result.
        Readings.db().execSQL("UPDATE table_weight SET glbl_reading = '72.5' WHERE sr_id = ?", new Object[]{newest});
        shadowOf(all).receiveResult(edit.intent, RESULT_OK, null);
        TestUtil.flush();
        assertEquals(Arrays.asList("72.5", "71", "70"), rows(list, R.id.txt_showall_a_reading));

        // Deleting the top row (72.5) leaves 71 and 70; the dashboard row takes 71, the newest
        // reading left, and the table count drops to 2.
        delete(list, 0);
        assertEquals(Arrays.asList("71", "70"), rows(list, R.id.txt_showall_a_reading));
        assertEquals(Arrays.asList("71"), dashboard("we", user));
        assertEquals(Collections.singletonList("2"), column("SELECT count(*) FROM table_weight"));

        // Back on the detail screen: the remaining readings, and the chart's last value follows.
        all.finish();
        // After all.finish, comeBack pauses, stops, restarts and resumes the detail screen, as
        // happens when a screen it started closes; its list and chart must then reread the table.
        comeBack(detailScreen);
        assertEquals(Arrays.asList("71", "70"),
                rows(detail.findViewById(R.id.recyclerview_measurement_detail), R.id.txt_mea_detail_a_reading));
        assertEquals("71 kg", lastValue(detail));

        // The finished all-readings screen is still held, so the last two deletes go through its
        // list; with no readings left, the dashboard row is gone and the empty text shows.
        delete(list, 0);
        delete(list, 0);
        assertEquals(Collections.emptyList(), dashboard("we", user));
        assertEquals(View.VISIBLE, all.findViewById(R.id.txt_showall_empty).getVisibility());
    }
}
