package com.telrorio.fitchit.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps for the measurement screens: readings stored on past days, list rows, dashboard rows.
 */
class Readings {

    static SQLiteDatabase db() {
        return new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Stores a reading daysAgo days back at hh:mm (24 h) as the add screens do, with the given
     * column, value pairs; returns its sr_id.
     */
    static String insert(String table, String user, int daysAgo, String hhmm, String... columnValues) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            cv.put(columnValues[i], columnValues[i + 1]);
        }
        cv.put("date", new SimpleDateFormat("dd MMM yyyy").format(cal.getTime()));
        cv.put("time", new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(hhmm)));
        cv.put("user_id", user);
        cv.put("created_on", day + " " + hhmm + ":00");
        return String.valueOf(db().insert(table, null, cv));
    }

    /** The texts of view textId in the list's rows, top first; lays the whole list out first. */
    static List<String> rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Opens a detail screen for type as the dashboard does and lets it load. */
    static <T extends MeasurementDetailActivity> T startDetail(Class<T> screen, String type) {
        return openDetail(screen, type).get();
    }

    static <T extends MeasurementDetailActivity> ActivityController<T> openDetail(Class<T> screen, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TestUtil.flush();
        return controller;
    }

    /** A screen that the detail screen opened has closed: the detail screen comes to the front. */
    static void comeBack(ActivityController<? extends MeasurementDetailActivity> detail) {
        detail.pause().stop().restart().resume();
        TestUtil.flush();
    }

    /** Taps the detail screen's add action; returns the add screen's intent. */
    static ShadowActivity.IntentForResult clickAdd(MeasurementDetailActivity detail) {
        shadowOf(detail).clickMenuItem(R.id.action_measurement_add);
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /** massurement_reading of each dashboard row of type and user. */
    static List<String> dashboard(String type, String user) {
        return column("SELECT massurement_reading FROM dashboard_table"
                + " WHERE massurement_type = ? AND user_id = ?", type, user);
    }

    /** The first column of each row of sql, as text. */
    static List<String> column(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }
}
