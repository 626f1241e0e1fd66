/*
 * Checks the add and edit screens for weight, BMI and blood pressure from click to database row.
 * setUp holds background work and stores a current user. Most tests open a detail screen, take the
 * intent its add button or edit icon starts for a result, and build the add screen from that
 * intent, so the extras are the ones the app sends. After a save, SQL that joins columns with '|'
 * turns each row into one string to compare. comeBack on the detail screen then checks that its
 * list shows the change.
 */
package com.telrorio.fitchit.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static android.app.Activity.RESULT_OK;
import static com.telrorio.fitchit.Activity.Readings.clickAdd;
import static com.telrorio.fitchit.Activity.Readings.column;
import static com.telrorio.fitchit.Activity.Readings.comeBack;
import static com.telrorio.fitchit.Activity.Readings.dashboard;
import static com.telrorio.fitchit.Activity.Readings.openDetail;
import static com.telrorio.fitchit.Activity.Readings.rows;
import static com.telrorio.fitchit.Activity.Readings.startDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add and edit screens, reached as the detail screens open them, save into the
 * type's table and the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AddReadingTest {

    String user;

    @Before
    public void setUp() {
        TestUtil.holdBackground();
        // The returned id is what saved rows are expected to carry in user_id.
        user = TestUtil.addCurrentUser("Ann", "Female");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    static <T extends AppCompatActivity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(AppCompatActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(AppCompatActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static CharSequence error(AppCompatActivity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getError();
    }

    /**
     * A save finishes the screen with RESULT_OK; a failed check leaves it open, as the assertFalse
     * calls show.
     */
    static void assertSaved(AppCompatActivity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void addAndEditReading() {
        // openDetail keeps the controller so comeBack can later return to this same screen.
        ActivityController<MeasurementDetailActivity> detailScreen = openDetail(MeasurementDetailActivity.class, "we");
        MeasurementDetailActivity detail = detailScreen.get();
        ShadowActivity.IntentForResult addIntent = clickAdd(detail);
        AddNewMeasurementActivity add = open(AddNewMeasurementActivity.class, addIntent.intent);

        click(add, R.id.txt_measurement_details_btn);
        assertEquals("Enter Reading", error(add, R.id.txtinput_measurement_details_reading).toString());
        assertFalse(add.isFinishing());
        // "." fails as a number just as blank text does, so it gets the same error as an empty
        // field.
        type(add, R.id.edt_measurement_details_reading, ".");
        click(add, R.id.txt_measurement_details_btn);
        assertEquals("Enter Reading", error(add, R.id.txtinput_measurement_details_reading).toString());
        assertFalse(add.isFinishing());
        type(add, R.id.edt_measurement_details_reading, "72.456");
        click(add, R.id.txt_measurement_details_btn);
        assertSaved(add);
        // 72.456 is stored as "72.46", two decimals; substr(created_on, 1, 10) keeps only the date
        // part for comparison with today.
        assertEquals(Arrays.asList("72.46|we|kg|" + user + "|" + Helper.getCurrentDateTime("yyyy-MM-dd")),
                column("SELECT glbl_reading || '|' || glbl_type || '|' || glbl_unit || '|' || user_id"
                        + " || '|' || substr(created_on, 1, 10) FROM table_weight"));
        assertEquals(Arrays.asList("72.46|Weight|kg"), column("SELECT massurement_reading || '|' || massurement_name"
                + " || '|' || massurement_unit FROM dashboard_table WHERE user_id = ?", user));

        comeBack(detailScreen);
        RecyclerView list = detail.findViewById(R.id.recyclerview_measurement_detail);
        assertEquals(Arrays.asList("72.46"), rows(list, R.id.txt_mea_detail_a_reading));

        list.getChildAt(0).findViewById(R.id.img_mea_detail_edit).performClick();
        ShadowActivity.IntentForResult editIntent = shadowOf(detail).getNextStartedActivityForResult();
        // The edit icon starts the same add screen with request code 2, prefilled and with a "Save
        // changes" button.
        assertEquals(2, editIntent.requestCode);
        AddNewMeasurementActivity edit = open(AddNewMeasurementActivity.class, editIntent.intent);
        assertEquals("72.46", ((EditText) edit.findViewById(R.id.edt_measurement_details_reading)).getText().toString());
        assertEquals("Save changes", ((TextView) edit.findViewById(R.id.txt_measurement_details_btn)).getText().toString());
        type(edit, R.id.edt_measurement_details_reading, "73");
        click(edit, R.id.txt_measurement_details_btn);
        assertSaved(edit);
        // A single row after the edit shows it updates the existing row instead of adding one;
        // "73" comes back as "73.0", so the value is stored through a number.
        assertEquals(Arrays.asList("73.0"), column("SELECT glbl_reading FROM table_weight"));
        assertEquals(Arrays.asList("73.0"), dashboard("we", user));

        comeBack(detailScreen);
        assertEquals(Arrays.asList("73.0"), rows(list, R.id.txt_mea_detail_a_reading));
    }

    @Test
    public void addBmi() {
        // startDetail is enough here since the test never returns to the detail screen.
        ShadowActivity.IntentForResult addIntent = clickAdd(startDetail(MeasurementDetailActivity.class, "bmi"));
        assertEquals(AddBMIActivity.class.getName(), addIntent.intent.getComponent().getClassName());
        AddBMIActivity add = open(AddBMIActivity.class, addIntent.intent);
        EditText reading = add.findViewById(R.id.edt_add_bmi_reading);

        click(add, R.id.txt_add_bmi_btn);
        assertEquals("Enter Height", error(add, R.id.txtinput_add_bmi_height).toString());
        type(add, R.id.edt_add_bmi_height, "5.5");
        click(add, R.id.txt_add_bmi_btn);
        assertEquals("Enter Weight", error(add, R.id.txtinput_add_bmi_weight).toString());
        type(add, R.id.edt_add_bmi_weight, "70");
        // 5.5 ft = 1.6764 m; 70 / 1.6764^2 = 70 / 2.8103 = 24.908
        assertEquals("24.91", reading.getText().toString());
        // A lone "." leaves the computed reading untouched but still fails the weight check on
        // click.
        type(add, R.id.edt_add_bmi_weight, ".");
        assertEquals("24.91", reading.getText().toString());
        click(add, R.id.txt_add_bmi_btn);
        assertEquals("Enter Weight", error(add, R.id.txtinput_add_bmi_weight).toString());
        type(add, R.id.edt_add_bmi_weight, "70");

        // Clearing the computed reading shows the reading field is checked on its own.
        reading.setText("");
        click(add, R.id.txt_add_bmi_btn);
        assertEquals("Enter Reading", error(add, R.id.txtinput_add_bmi_reading).toString());
        assertFalse(add.isFinishing());
        // Typing "5.50" recomputes the reading to 24.91 again, and the height is stored as "5.5",
        // read as a number.
        type(add, R.id.edt_add_bmi_height, "5.50");
        click(add, R.id.txt_add_bmi_btn);
        assertSaved(add);
        assertEquals(Arrays.asList("5.5|70.0|24.91|" + user), column("SELECT bmi_height || '|' || bmi_weight"
                + " || '|' || glbl_reading || '|' || user_id FROM table_body_mass_index"));
        assertEquals(Arrays.asList("24.91"), dashboard("bmi", user));
    }

    @Test
    public void addBloodPressure() {
        ActivityController<BloodPressureActivity> detailScreen = openDetail(BloodPressureActivity.class, "bp");
        BloodPressureActivity detail = detailScreen.get();
        ShadowActivity.IntentForResult addIntent = clickAdd(detail);
        AddBloodPressureActivity add = open(AddBloodPressureActivity.class, addIntent.intent);

        click(add, R.id.txt_add_bp_add);
        assertEquals("Enter Reading", error(add, R.id.txtinput_add_bp_high_reading).toString());
        // Only the first failing field gets an error: the low field has none while the high one is
        // empty.
        assertNull(error(add, R.id.txtinput_add_bp_low_reading));
        type(add, R.id.edt_add_bp_high_reading, "120");
        click(add, R.id.txt_add_bp_add);
        assertEquals("Enter Reading", error(add, R.id.txtinput_add_bp_low_reading).toString());
        assertFalse(add.isFinishing());
        type(add, R.id.edt_add_bp_low_reading, ".");
        click(add, R.id.txt_add_bp_add);
        assertEquals("Enter Reading", error(add, R.id.txtinput_add_bp_low_reading).toString());
        assertFalse(add.isFinishing());
        type(add, R.id.edt_add_bp_low_reading, "80");
        click(add, R.id.txt_add_bp_add);
        assertSaved(add);
        assertEquals(Arrays.asList("120.0|80.0|" + user), column("SELECT bp_high_reading || '|' || bp_low_reading"
                + " || '|' || user_id FROM table_blood_pressure"));
        // The dashboard keeps blood pressure as high and low joined by "/", the same text the
        // detail list shows.
        assertEquals(Arrays.asList("120.0/80.0"), dashboard("bp", user));

        comeBack(detailScreen);
        assertEquals(Arrays.asList("120.0/80.0"),
                rows(detail.findViewById(R.id.recyclerview_measurement_detail), R.id.txt_mea_detail_a_reading));
    }

    /** Two adds leave one dashboard row for the type and user; another user's row stays. */
    @Test
    public void dashboardKeepsOneRowPerTypeAndUser() {
        // A row for another user, inserted straight into dashboard_table, must survive the adds.
        ContentValues other = new ContentValues();
        other.put("massurement_type", "we");
        other.put("massurement_reading", "50");
        other.put("user_id", "999");
        Readings.db().insert("dashboard_table", null, other);
        for (String value : new String[]{"70", "71"}) {
            // The add screen is opened directly with just the type extra, without a detail screen.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewMeasurementActivity.class)
                    .putExtra("type", "we");
            AddNewMeasurementActivity add = open(AddNewMeasurementActivity.class, intent);
            type(add, R.id.edt_measurement_details_reading, value);
            click(add, R.id.txt_measurement_details_btn);
        }
        // The second add replaced the first on the dashboard, while the weight table keeps both
        // rows; count(*) comes back as the text "2".
        assertEquals(Arrays.asList("71.0"), dashboard("we", user));
        assertEquals(Arrays.asList("50"), dashboard("we", "999"));
        assertEquals(Collections.singletonList("2"), column("SELECT count(*) FROM table_weight WHERE user_id = ?", user));
    }
}
