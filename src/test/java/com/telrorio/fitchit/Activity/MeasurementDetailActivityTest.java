/*
 * Opens one detail screen per measurement type, with rows for the current user written through the
 * Readings helpers. It checks the action bar title, the readings list, the chart fragment each
 * range tab places and the add action with its return. The chart and chartData helpers fetch the
 * fragment in the chart container and its LineChartView's data, which chartPoints reads point by
 * point. A return from the add screen is acted out by inserting a row and calling comeBack, after
 * which both the list and a new chart fragment must reflect it.
 */
package com.telrorio.fitchit.Activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.telrorio.fitchit.Fragments.BpChartPreview;
import com.telrorio.fitchit.Fragments.ChartPreview;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static com.telrorio.fitchit.Activity.Readings.clickAdd;
import static com.telrorio.fitchit.Activity.Readings.comeBack;
import static com.telrorio.fitchit.Activity.Readings.insert;
import static com.telrorio.fitchit.Activity.Readings.openDetail;
import static com.telrorio.fitchit.Activity.Readings.rows;
import static com.telrorio.fitchit.Activity.Readings.startDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens' title, chart tabs, readings list and add action; the chart rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementDetailActivityTest {

    /**
     * Id of Ann, made current in setUp before every test.
     */
    String user;

    @Before
    public void setUp() {
        TestUtil.holdBackground();
        user = TestUtil.addCurrentUser("Ann", "Female");
    }

    /**
     * Looks up the fragment by container id, so it returns whatever fragment the latest tab
     * selection or reload placed there.
     */
    static Fragment chart(MeasurementDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.frame_measurement_detail_chart);
    }

    static LineChartData chartData(MeasurementDetailActivity detail) {
        return ((LineChartView) chart(detail).getView().findViewById(R.id.chart)).getLineChartData();
    }

    @Test
    public void weightDetail() throws Exception {
        // The list order follows the third argument (0, 2, 5) rather than insertion order, giving
        // 71, 70, 69.5. The row written for user "999" must not be listed.
        insert("table_weight", user, 5, "09:00", "glbl_reading", "69.5");
        insert("table_weight", user, 0, "08:00", "glbl_reading", "71");
        insert("table_weight", user, 2, "20:00", "glbl_reading", "70");
        insert("table_weight", "999", 1, "08:00", "glbl_reading", "99");
        ActivityController<MeasurementDetailActivity> detailScreen = openDetail(MeasurementDetailActivity.class, "we");
        MeasurementDetailActivity detail = detailScreen.get();

        assertEquals("Weight", detail.getSupportActionBar().getTitle().toString());
        RecyclerView list = detail.findViewById(R.id.recyclerview_measurement_detail);
        assertEquals(Arrays.asList("71", "70", "69.5"), rows(list, R.id.txt_mea_detail_a_reading));
        assertEquals("kg", rows(list, R.id.txt_mea_detail_a_unit).get(0));

        TabLayout tabs = detail.findViewById(R.id.tabs_measurement_detail);
        String[] titles = {"Day", "Week", "Month", "Year"};
        String[] filters = {"day", "week", "month", "year"};
        assertEquals(4, tabs.getTabCount());
        // Each tab replaces the chart with a ChartPreview carrying the "we" type and that tab's
        // filter word. The loop ends on Year, which the reload below must keep.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            TestUtil.flush();
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(ChartPreview.class, chart(detail).getClass());
            assertEquals("we", chart(detail).getArguments().getString("type"));
            assertEquals(filters[i], chart(detail).getArguments().getString("filterdataby"));
        }

        ShadowActivity.IntentForResult add = clickAdd(detail);
        assertEquals(AddNewMeasurementActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("we", add.intent.getStringExtra("type"));
        assertNotEquals(2, add.requestCode);

        // The add screen saved a reading and closed: list and chart (still the year range) reload.
        Fragment yearChart = chart(detail);
        // This row has the same third argument as 71 but the later time, 09:00 against 08:00, and
        // it must be listed first.
        insert("table_weight", user, 0, "09:00", "glbl_reading", "72");
        comeBack(detailScreen);
        assertEquals(Arrays.asList("72", "71", "70", "69.5"), rows(list, R.id.txt_mea_detail_a_reading));
        // comeBack must swap in a new chart fragment that still uses the year filter instead of
        // falling back to day.
        assertNotSame(yearChart, chart(detail));
        assertEquals("year", chart(detail).getArguments().getString("filterdataby"));

        // Tapping the chart opens ShowAllRecordActivity for the same type.
        chart(detail).getView().findViewById(R.id.chart).performClick();
        Intent all = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowAllRecordActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("we", all.getStringExtra("type"));
    }

    @Test
    public void bloodPressureDetail() throws Exception {
        insert("table_blood_pressure", user, 1, "08:00", "bp_high_reading", "120.0", "bp_low_reading", "80.0");
        insert("table_blood_pressure", user, 0, "07:30", "bp_high_reading", "118.0", "bp_low_reading", "76.0");
        // startDetail returns the activity itself, whereas openDetail returns the controller that
        // comeBack needs.
        BloodPressureActivity detail = startDetail(BloodPressureActivity.class, "bp");

        assertEquals("Blood Pressure", detail.getSupportActionBar().getTitle().toString());
        // Blood pressure uses BpChartPreview instead of ChartPreview and opens on the day filter.
        assertEquals(BpChartPreview.class, chart(detail).getClass());
        assertEquals("bp", chart(detail).getArguments().getString("type"));
        assertEquals("day", chart(detail).getArguments().getString("filterdataby"));
        RecyclerView list = detail.findViewById(R.id.recyclerview_measurement_detail);
        // Each row joins the high and low readings as "high/low" in mmhg. The 07:30 row with
        // argument 0 comes before the 08:00 row with argument 1.
        assertEquals(Arrays.asList("118.0/76.0", "120.0/80.0"), rows(list, R.id.txt_mea_detail_a_reading));
        assertEquals("mmhg", rows(list, R.id.txt_mea_detail_a_unit).get(0));

        ShadowActivity.IntentForResult add = clickAdd(detail);
        assertEquals(AddBloodPressureActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("bp", add.intent.getStringExtra("type"));
    }

    /** Week: one point a day, the day's highest reading. Day: a single reading between zero points. */
    @Test
    public void chartPoints() throws Exception {
        insert("table_weight", user, 0, "07:00", "glbl_reading", "75");
        insert("table_weight", user, 0, "08:00", "glbl_reading", "70");
        MeasurementDetailActivity weight = startDetail(MeasurementDetailActivity.class, "we");
        ((TabLayout) weight.findViewById(R.id.tabs_measurement_detail)).getTabAt(1).select();
        TestUtil.flush();
        List<PointValue> week = chartData(weight).getLines().get(0).getValues();
        // With tab index 1 (Week) selected there are eight points. The two rows of the same day
        // collapse into the last point, which holds 75, the higher value, even though 70 was
        // written at the later time.
        assertEquals(8, week.size());
        assertEquals(75f, week.get(7).getY(), 0f);
        assertEquals(-5f, week.get(6).getY(), 0f); // a day without readings is drawn below the axis

        insert("table_heartrate", user, 0, "21:30", "glbl_reading", "72");
        // A second activity for heart rate, "hr", opens on the default day range.
        LineChartData day = chartData(startDetail(MeasurementDetailActivity.class, "hr"));
        List<PointValue> points = day.getLines().get(0).getValues();
        assertEquals(3, points.size());
        assertEquals(-5f, points.get(0).getY(), 0f);
        assertEquals(72f, points.get(1).getY(), 0f);
        assertEquals(-5f, points.get(2).getY(), 0f);
        // The 21:30 reading sits at the middle point, with the axis labels on either side reading
        // 20:00 and 22:00.
        assertEquals("20:00", new String(day.getAxisXBottom().getValues().get(0).getLabelAsChars()));
        assertEquals("22:00", new String(day.getAxisXBottom().getValues().get(2).getLabelAsChars()));
    }
}
