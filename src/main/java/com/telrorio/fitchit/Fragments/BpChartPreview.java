/*
 * Shows a two-line chart of blood pressure readings, high and low, for the type and date filter in
 * the fragment arguments, along with the newest reading and its date. onCreateView starts a
 * getData task whose doInBackground queries the entry's table for the current user and fills
 * arrayListChart, lastReading and lastReadingDate through generateData. onPostExecute then writes
 * the labels, builds the lines in setDataChart and fits the view in resetViewport, in that order.
 * Tapping the chart anywhere but on a selected point opens ShowAllRecordActivity for the same
 * type.
 */
package com.telrorio.fitchit.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.ShowAllRecordActivity;
import com.telrorio.fitchit.Adapter.Chart_Items;
import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.MeasureUtils;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class BpChartPreview extends Fragment {


    SharedPreferences sharedPreferences;
    Database mDbHelper;
    SQLiteDatabase db;
    /**
     * Range filter from the arguments, expected to be "day", "week", "month" or "year"; it sets
     * both the query start in getEnddate and how generateData groups the rows.
     */
    String filterType;

    String mType;

    private LineChartView chart;
    private LineChartData data;
    private ProgressBar prd;
    private TextView txtLastValue;
    private TextView txtLastValueTime;
    private View viewHigh;
    private View viewLow;

    Measurements_Items selectedItem;

    /**
     * Set while a chart point is selected, so the click handler does not open the full record list
     * for a tap meant for a point.
     */
    boolean touchOnPoint=false;

    /**
     * These stay "--" when the query returns no rows, since only generateData replaces them;
     * onPostExecute tests lastReadingDate against "--" to skip date formatting.
     */
    String lastReading="--";
    String lastReadingDate="--";

    /**
     * Points in x order, one per reading or per day; cleared at the start of each query and read
     * by setDataChart and findMaxReading.
     */
    ArrayList<Chart_Items> arrayListChart = new ArrayList<>();
    int minimumX = 3;
    /**
     * Label width and point size; generateData shrinks the points and limits label characters for
     * month and year, where there are many more points.
     */
    int setMaxLabelChar = 0;
    int pointRadius = 3;

    int numberOfLines = 2;
    private boolean hasAxes = true;
    getData task;


    /**
     * Index 0 colours the high line and its legend view, index 1 the low line and its legend view.
     */
    int[] color = {Color.parseColor("#FFD5FF2C"), Color.parseColor("#ffffff")};

    public BpChartPreview() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_chart_preview,container,false);
        sharedPreferences = SharePref.getSharePref(getActivity());
        mDbHelper = new Database(getActivity());

        // The type must be one of the codes in MeasureUtils, because selectedItem supplies the
        // table name and unit used by the query.
        mType = getArguments().getString("type");
        selectedItem = MeasureUtils.getMeasureItemByType(mType);

        filterType = getArguments().getString("filterdataby");

        txtLastValue = view.findViewById(R.id.txt_chart_last_value);
        txtLastValueTime = view.findViewById(R.id.txt_chart_last_value_time);
        viewHigh = view.findViewById(R.id.view_chart_high);
        viewLow = view.findViewById(R.id.view_chart_low);
        viewHigh.setBackgroundColor(color[0]);
        viewLow.setBackgroundColor(color[1]);

        prd = view.findViewById(R.id.prd_char_preview);
        chart = view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setValueSelectionEnabled(true);
        chart.setZoomEnabled(true);
        chart.setZoomType(ZoomType.HORIZONTAL);

        // The task reads filterType, selectedItem and the views assigned above, so it is started
        // only after all of them are set.
        task = new getData();
        task.execute();


        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that selects a point also reaches this handler, so touchOnPoint decides
                // whether it counts as a plain click.
                if (!touchOnPoint) {
                    Intent intent = new Intent(getActivity(), ShowAllRecordActivity.class);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * This returns the start of the range: today minus a week, 30 days or a year, as yyyy-MM-dd.
     * Any other filter, including "day", returns today.
     */
    public String getEnddate(){
        Calendar cal = Calendar.getInstance();
        if(filterType.equals("week")){
            cal.add(Calendar.DATE, -7);
        }else if(filterType.equals("month")){
            cal.add(Calendar.DATE, -30);
        }else if(filterType.equals("year")) {
            cal.add(Calendar.YEAR, -1);
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(cal.getTime());
    }


    /**
     * Builds two lines over the same x positions, one from getyValueHigh and one from
     * getyValueLow, with x labels from each item. A value of 0, which marks an hour or day with no
     * reading, is plotted at -5, below the viewport bottom of 0 that resetViewport sets, so that
     * point falls outside the visible area.
     */
    private void setDataChart() {
        List<Line> lines = new ArrayList<Line>();
        Axis axisX = null;
        for (int i = 0; i < numberOfLines; ++i) {
            List<AxisValue> axisValues = new ArrayList<AxisValue>();
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < arrayListChart.size(); ++j) {
                if(i==0){
                    values.add(new PointValue(j, arrayListChart.get(j).getyValueHigh() == 0 ? -5 : arrayListChart.get(j).getyValueHigh()));
                }else if(i==1){
                    values.add(new PointValue(j, arrayListChart.get(j).getyValueLow() == 0 ? -5 : arrayListChart.get(j).getyValueLow()));
                }
                // Labels are rebuilt on both passes with the same text, and the axis from the last
                // pass is the one attached to the chart.
                axisValues.add(new AxisValue(j, arrayListChart.get(j).getxLabel().toCharArray()));
            }
            axisX = new Axis(axisValues);
            axisX.setMaxLabelChars(setMaxLabelChar);
            Line line = new Line(values);
            line.setColor(color[i]);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(true);
            line.setFilled(true);
            line.setStrokeWidth(1);
            line.setHasLabels(false);
            line.setPointRadius(pointRadius);
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);

        }
        data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisY = new Axis().setHasLines(true);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

    }


    /**
     * Fixes both the maximum and the current viewport to x from 0 to the last index and y from 0
     * to findMaxReading, animating to it over 500 ms. onPostExecute turns viewport calculation off
     * first so the chart keeps these bounds.
     */
    private void resetViewport() {
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = findMaxReading();
        v.left = 0;
        v.right = arrayListChart.size() -1;
        chart.setMaximumViewport(v);
        Viewport currentViewport = new Viewport(chart.getMaximumViewport());
        currentViewport.bottom = 0;
        currentViewport.top = findMaxReading();
        currentViewport.left = 0;
        currentViewport.right = arrayListChart.size() - 1;
        chart.setCurrentViewportWithAnimation(currentViewport, 500);

    }

    /**
     * Takes the largest high and the largest low, each cut to an int, and adds a margin to the
     * larger one: 5 below 100, otherwise 10. For example highs of 128.6 and 121 with lows up to 84
     * give 128 plus 10, so 138. An empty list gives 0 plus 5.
     */
    public int findMaxReading(){
        int max=0;

        int maxHigh = 0;
        for (int i = 0; i < arrayListChart.size(); i++) {
            if (arrayListChart.get(i).getyValueHigh() > maxHigh) {
                maxHigh = (int) arrayListChart.get(i).getyValueHigh();
            }
        }

        int maxLow = 0;
        for (int i = 0; i < arrayListChart.size(); i++) {
            if (arrayListChart.get(i).getyValueLow() > maxLow) {
                maxLow = (int) arrayListChart.get(i).getyValueLow();
            }
        }

        // On a tie the low branch runs, which gives the same result.
        if(maxHigh > maxLow){
            max = maxHigh + (maxHigh<100 ? 5 : 10);
        }else {
            max = maxLow + (maxLow < 100 ? 5 : 10);
        }

        return max;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled load skips onPostExecute, and one not yet started never queries.
        task.cancel(false);
        mDbHelper.close();
    }

    /**
     * Tracks point selection so the chart's click listener can tell a tap on a point from a plain
     * tap.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            touchOnPoint = true;
        }

        @Override
        public void onValueDeselected() {
            touchOnPoint = false;
        }

    }

    class getData extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar stands in for the chart until onPostExecute has data to draw.
            prd.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            db = mDbHelper.getReadableDatabase();
            // The bounds are compared as text, so they rely on created_on starting with
            // yyyy-MM-dd, as generateData's parsing also does; "24:00:00" sorts after any time of
            // the current day, so all of today is included.
            String selection = "user_id = ? AND created_on >= ? AND created_on <= ?";
            String[] selectionArgs = {sharedPreferences.getString(SharePref.USER_ID, ""), getEnddate()+" 00:00:00",Helper.getCurrentDateTime("yyyy-MM-dd") +" 24:00:00"  };

            // Ascending order makes the last row read the newest, so generateData, which
            // overwrites lastReading on every row, ends on the latest reading.
            String sortOrder =
                    "created_on ASC";
            Cursor cursor = db.query(
                    selectedItem.getmTableName() ,   // The table to query
                    null,
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );
            // Cleared before filling so that a repeated run does not append to old points; with no
            // rows the list stays empty and the last-value texts keep "--".
            arrayListChart.clear();
            if(cursor.getCount() > 0){
                generateData(cursor);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            txtLastValue.setText(lastReading);
            if(lastReadingDate.equals("--")){
                txtLastValueTime.setText(lastReadingDate);
            }else {
                // Year, month and day pieces are taken from created_on with Helper.changeFormate
                // and handed to Helper.getFormattedDate to build the shown date.
                String date = Helper.getFormattedDate(getActivity(), Helper.changeFormate(lastReadingDate, "yyyy"), Helper.changeFormate(lastReadingDate, "MM"), Helper.changeFormate(lastReadingDate, "dd"));
                txtLastValueTime.setText(date);
            }

            prd.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            // Data is set first, then automatic viewport calculation is turned off, then
            // resetViewport applies the fixed bounds, so the chart keeps them.
            setDataChart();
            chart.setViewportCalculationEnabled(false);
               resetViewport();
        }

        /**
         * Turns the cursor rows into arrayListChart points: one per reading for a day, or one per
         * calendar day for longer ranges. Along the way it leaves lastReading as "high/low unit"
         * and lastReadingDate as the created_on of the last row read.
         */
        public void generateData(Cursor cursor) {

            if(filterType.equals("day")){

                // A single reading gets empty neighbours one hour before and after, so the point
                // is not drawn alone at the edge. Example: a reading at "09:30 PM" gives the labels
                // "20:00", "09:30 PM" and "22:00".
                if(cursor.getCount() == 1){
                    minimumX = 3;

                    float highreading = 0.0f;
                    float lowreading = 0.0f;
                    String xShowLabel = "";
                    int time = 0;

                    if (cursor.moveToFirst()) {


                        highreading = cursor.getFloat(cursor.getColumnIndex("bp_high_reading"));
                        lowreading = cursor.getFloat(cursor.getColumnIndex("bp_low_reading"));

                        // The 24-hour hour of created_on, as the time column holds a 12-hour time.
                        time = Integer.parseInt(cursor.getString(cursor.getColumnIndex("created_on")).substring(11,13));

                        xShowLabel = cursor.getString(cursor.getColumnIndex("time"));
                        lastReading = cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/"+cursor.getString(cursor.getColumnIndex("bp_low_reading")) + " " + selectedItem.getmUnit();
                        lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));
                    }

                    // Both neighbour points carry 0 for high and low, which setDataChart moves to
                    // -5, so only the middle point shows.
                    Chart_Items chart_items = new Chart_Items();
                    chart_items.setxLabel((time - 1 )+":00");
                    chart_items.setyValueHigh(0);
                    chart_items.setyValueLow(0);

                    Chart_Items chart_items1 = new Chart_Items();
                    chart_items1.setxLabel(xShowLabel);
                    chart_items1.setyValueHigh(highreading);
                    chart_items1.setyValueLow(lowreading);

                    Chart_Items chart_items2 = new Chart_Items();
                    chart_items2.setxLabel((time + 1 )+":00");
                    chart_items2.setyValueHigh(0);
                    chart_items2.setyValueLow(0);

                    arrayListChart.add(chart_items);
                    arrayListChart.add(chart_items1);
                    arrayListChart.add(chart_items2);
                }else {

                    // Several readings in one day get one point each, in created_on order,
                    // labelled with their time text.
                    minimumX = cursor.getCount();

                    while (cursor.moveToNext()) {
                        Chart_Items chart_items = new Chart_Items();
                        chart_items.setyValueHigh(cursor.getFloat(cursor.getColumnIndex("bp_high_reading") ));
                        chart_items.setyValueLow(cursor.getFloat(cursor.getColumnIndex("bp_low_reading") ));
                        chart_items.setxLabel(cursor.getString(cursor.getColumnIndex("time")));
                        lastReading = cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/"+cursor.getString(cursor.getColumnIndex("bp_low_reading")) + " " + selectedItem.getmUnit();
                        lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));

                        arrayListChart.add(chart_items);
                    }
                }


            }else {
                // Days back from today: 7 for week, 30 for month and 365 for year; the loop below
                // also includes today, giving 8, 31 or 366 day buckets.
                int cnt = -7;

                if(filterType.equals("month")){
                    pointRadius = 2;
                    setMaxLabelChar = 4;
                    cnt = -30;
                }else if(filterType.equals("year")){
                    pointRadius = 1;
                    setMaxLabelChar = 6;
                    cnt = -365;
                }

                ArrayList<String> dates = new ArrayList<>();
                ArrayList<String> days = new ArrayList<>();
                ArrayList<Float> highvalue = new ArrayList<>();
                ArrayList<Float> lowvalue = new ArrayList<>();

                //get Dates
                for(int i = cnt ; i <= 0; i++){
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, i);

                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                    String date = s.format(cal.getTime());
                    dates.add(date);


                    //get Days
                    if(filterType.equals("week")){

                        SimpleDateFormat sday = new SimpleDateFormat("EEE");
                        days.add(sday.format(cal.getTime()));
                    }else {

                        SimpleDateFormat sday = new SimpleDateFormat("dd MMM");
                        days.add(sday.format(cal.getTime()));
                    }


                    //Fill Values
                    highvalue.add(0.0f);
                    lowvalue.add(0.0f);
                }


                while (cursor.moveToNext()) {

                    // Only the date part before the space is kept, to match a bucket key; a row
                    // whose date falls outside the buckets adds no point but still updates the
                    // last reading.
                    String createdOn = cursor.getString(cursor.getColumnIndex("created_on")).split(" ")[0].trim();

                    float highreading = cursor.getFloat(cursor.getColumnIndex("bp_high_reading"));
                    float lowreading = cursor.getFloat(cursor.getColumnIndex("bp_low_reading"));


                    // High and low are maximised separately, so one day's point can mix readings:
                    // 130/85 and 120/90 on the same day give 130/90.
                    for(int i =0; i < dates.size(); i++){
                        if(dates.get(i).equals(createdOn)){
                            if(highreading > highvalue.get(i)){
                                highvalue.set(i, highreading);
                            }
                        }
                    }


                    for(int i =0; i < dates.size(); i++){
                        if(dates.get(i).equals(createdOn)){
                            if(lowreading > lowvalue.get(i) ){
                                lowvalue.set(i, lowreading);
                            }
                        }
                    }

                    lastReading = cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/"+cursor.getString(cursor.getColumnIndex("bp_low_reading")) + " " + selectedItem.getmUnit();
                    lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));

                }

                // Buckets become points in date order; days with no reading keep 0 and end up
                // below the visible area.
                for(int i =0; i < dates.size(); i++) {
                    Chart_Items chart_items = new Chart_Items();
                    chart_items.setxLabel(days.get(i));
                    chart_items.setyValueHigh(highvalue.get(i));
                    chart_items.setyValueLow(lowvalue.get(i));
                    arrayListChart.add(chart_items);
                }


            }
        }
    }
}
