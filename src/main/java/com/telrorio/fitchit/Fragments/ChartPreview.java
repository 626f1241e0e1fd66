/*
 * Shows a line chart of one measurement type for the current user over a day, week, month or year,
 * chosen by the "type" and "filterdataby" arguments. onCreateView sets up the chart and starts
 * getData. Its background step queries the measurement's table from getEnddate to the end of today
 * and fills arrayListChart through generateData. generateData also sets the fields that shape the
 * chart and the last reading shown above it, so it must finish before onPostExecute calls
 * setDataChart and then resetViewport. Tapping the chart opens the full record list unless a point
 * is selected.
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

public class ChartPreview extends Fragment {

    private TextView txtLastValue, txtLastValueTime;
    private ProgressBar prd;
    SharedPreferences sharedPreferences;
    Database mDbHelper;
    SQLiteDatabase db;
    String mType ,filterType;
    Measurements_Items selectedItem;
    String lastReading = "--",lastReadingDate = "--";
    /**
     * Kept in step with the chart's point selection by ValueTouchListener; while it is true, a
     * click on the chart stays on this screen instead of opening ShowAllRecordActivity.
     */
    boolean touchOnPoint = false;
    private LineChartView chart;
    private LineChartData data;
    ArrayList<Chart_Items> arrayListChart = new ArrayList<>();
    /**
     * pointRadius 3 and setMaxLabelChar 0 are the week and day settings; generateData overrides
     * both for month and year before setDataChart reads them.
     */
    int minimumX = 3,setMaxLabelChar=0,pointRadius = 3;
    int numberOfLines = 1;
    float[] xValues = {0,1,2},yValues = {0,45,0};
    String[] xLabel = {"f","16 jan","f"};
    private boolean hasAxes = true;
    /**
     * Held in a field so onDestroy can cancel the load.
     */
    getData task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_preview, container, false);

        sharedPreferences = SharePref.getSharePref(getActivity());
        mDbHelper = new Database(getActivity());

        mType = getArguments().getString("type");
        selectedItem = MeasureUtils.getMeasureItemByType(mType);
        filterType = getArguments().getString("filterdataby");

        view.findViewById(R.id.view_chart_bottom).setVisibility(View.GONE);

        txtLastValue = (TextView)view.findViewById(R.id.txt_chart_last_value);
        txtLastValueTime = (TextView)view.findViewById(R.id.txt_chart_last_value_time);
        prd = (ProgressBar)view.findViewById(R.id.prd_char_preview);
        chart = (LineChartView) view.findViewById(R.id.chart);

        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setValueSelectionEnabled(true);
        chart.setZoomEnabled(true);
        chart.setZoomType(ZoomType.HORIZONTAL);

        // The task writes arrayListChart, lastReading and lastReadingDate in the background and
        // reads them back in onPostExecute on the main thread.
        task = new getData();
        task.execute();

        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (!touchOnPoint){
                Intent intent = new Intent(getActivity(), ShowAllRecordActivity.class);
                intent.putExtra("type", mType);
                startActivity(intent);
            }
            }
        });

        return view;

    }

    /**
     * Returns the start of the query range as "yyyy-MM-dd": today minus 7 days, 30 days or 1 year.
     * Any other filterType, such as "day", returns today's date. filterType must not be null.
     */
    public String getEnddate(){
        Calendar cal = Calendar.getInstance();
        if (filterType.equals("week")) {
            cal.add(Calendar.DATE, -7);
        } else if (filterType.equals("month")) {
            cal.add(Calendar.DATE, -30);
        } else if (filterType.equals("year")) {
            cal.add(Calendar.YEAR, -1);
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        return date;
    }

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

    class getData extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prd.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            db = mDbHelper.getReadableDatabase();
            // Rows are filtered by user and by created_on between the start date and the end of
            // today, so a "day" filter covers only today.
            String selection = "user_id = ? AND "
                    + "created_on >= ?"
                    + " AND " + "created_on <= ?";
            // The end bound "yyyy-MM-dd 24:00:00", compared as a string, sorts after any
            // "HH:mm:ss" time of the same day, so readings late in the day are still included.
            String[] selectionArgs = {
                    sharedPreferences.getString(SharePref.USER_ID,""),
                    getEnddate()+ " 00:00:00",
                    Helper.getCurrentDateTime("yyyy-MM-dd")+ " 24:00:00",
            };
            // Ascending order makes the last row read the newest one, which is why generateData
            // overwrites lastReading and lastReadingDate on every row.
            String sortOrder = "created_on ASC";
            Cursor cursor = db.query(selectedItem.getmTableName(), null, selection, selectionArgs,null,null, sortOrder);
            // Cleared first so a repeated load on a retained fragment does not append to the
            // previous points.
            arrayListChart.clear();
           // With no rows the list stays empty and lastReading and lastReadingDate keep their "--"
           // placeholders.
           if (cursor.getCount() > 0){
               generateData(cursor);
           }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // set data in view
            txtLastValue.setText(lastReading);
            // "--" means no row was read, so there is no date to format.
            if (lastReadingDate.equals("--")){
                txtLastValueTime.setText(lastReadingDate);
            }else {
                String date = Helper.getFormattedDate(getActivity(),
                        Helper.changeFormate(lastReadingDate,"yyyy") ,
                        Helper.changeFormate(lastReadingDate,"MM") ,
                        Helper.changeFormate(lastReadingDate,"dd") );
                txtLastValueTime.setText(date);
            }

            prd.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            setDataChart();
            // Turns off automatic viewport calculation so the fixed ranges set in resetViewport
            // are not replaced by ranges computed from the data.
            chart.setViewportCalculationEnabled(false);
            resetViewport();

        }

        public void generateData(Cursor cursor){

            if(filterType.equals("day")){

                // A single reading is flanked by zero points one hour before and after, giving
                // three x positions. The hour is the 24-hour one in created_on: "2026-01-01 21:30:00"
                // gives 21, so the labels are "20:00" and "22:00".
                if (cursor.getCount() == 1){ // If one record found.
                    minimumX = 3;
                    float reading = 0;
                    String xShowLabel = "";
                    int time = 0;
                    if(cursor.moveToFirst())
                    {
                        reading = cursor.getFloat(cursor.getColumnIndex("glbl_reading"));
                        time = Integer.parseInt(cursor.getString(cursor.getColumnIndex("created_on")).substring(11,13));
                        // The middle label comes from the stored "time" column, while the flanking
                        // labels are built from the hour of created_on.
                        xShowLabel = cursor.getString(cursor.getColumnIndex("time"));

                        lastReading = cursor.getString(cursor.getColumnIndex("glbl_reading"))+" "+selectedItem.getmUnit();
                        lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));
                    }
                    Chart_Items items = new Chart_Items();
                    items.setxLabel(time-1+":00");
                    items.setyValue(0);

                    Chart_Items items1 = new Chart_Items();
                    items1.setxLabel(xShowLabel);
                    items1.setyValue(reading);

                    Chart_Items items2 = new Chart_Items();
                    items2.setxLabel(time+1+":00");
                    items2.setyValue(0);

                    arrayListChart.add(items);
                    arrayListChart.add(items1);
                    arrayListChart.add(items2);

                }else { // If two or more records found.
                    // Each row becomes one point labelled by its "time" column, in created_on
                    // order.
                    minimumX = cursor.getCount();
                    while(cursor.moveToNext())
                    {
                        Chart_Items items = new Chart_Items();
                        items.setyValue(cursor.getFloat(cursor.getColumnIndex("glbl_reading")));
                        items.setxLabel(cursor.getString(cursor.getColumnIndex("time")));

                        lastReading = cursor.getString(cursor.getColumnIndex("glbl_reading"))+" "+selectedItem.getmUnit();
                        lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));
                        arrayListChart.add(items);
                    }
                }

            }else {



                // How many days back the daily slots start: -7 for week, -30 for month, -365 for
                // year; week also keeps the default point radius and label width.
                int startNum = -7;
                if(filterType.equals("month")){
                    pointRadius = 2;
                    setMaxLabelChar = 4;
                    startNum = -30;
                }else if (filterType.equals("year")){
                    pointRadius = 1;
                    setMaxLabelChar = 6;
                    startNum = -365;
                }
                int i;
                ArrayList<String> dates = new ArrayList<>();
                ArrayList<String> days = new ArrayList<>();
                ArrayList<Float> value = new ArrayList<>();
                // Builds one slot per calendar day from startNum up to today inclusive, which
                // gives 8 slots for week, 31 for month and 366 for year. Week slots are labelled
                // with weekday names and the others with "dd MMM", and each value starts at 0.
                for ( i = startNum; i<=0; i++){
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, i);
                    String date1 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                    dates.add(date1);
                    if (filterType.equals("week")) {
                        days.add(new SimpleDateFormat("EEE").format(cal.getTime()));
                    }else {
                        days.add(new SimpleDateFormat("dd MMM").format(cal.getTime()));
                    }
                    value.add(0f);
                }

                while(cursor.moveToNext())
                {
                    // Only the date part of created_on is kept so it can be matched against the
                    // "yyyy-MM-dd" slot keys.
                    String createdOn = cursor.getString(cursor.getColumnIndex("created_on")).split(" ")[0].trim();
                    float reading = cursor.getFloat(cursor.getColumnIndex("glbl_reading"));

                    for (i=0;i<dates.size();i++){
                        // Keeps the largest reading of each day: readings of 60 and 72 on one day
                        // leave 72 in that slot. Days without readings stay at 0.
                        if (dates.get(i).equals(createdOn)){
                            if (reading > value.get(i))
                                value.set(i, reading);
                        }
                    }

                    lastReadingDate = cursor.getString(cursor.getColumnIndex("created_on"));
                    lastReading = cursor.getString(cursor.getColumnIndex("glbl_reading"))+" "+selectedItem.getmUnit();
                }

                for (i=0;i<dates.size();i++){
                    Chart_Items items = new Chart_Items();
                    items.setxLabel(days.get(i));
                    items.setyValue(value.get(i));
                    arrayListChart.add(items);
                }
            }

        }
    }

    private void setDataChart() {

        List<Line> lines = new ArrayList<Line>();

        Axis axisX = null;
        // numberOfLines is 1, so one line is built and axisX holds that line's labels.
        for (int i = 0; i < numberOfLines; ++i) {

            List<AxisValue> axisValues = new ArrayList<AxisValue>();
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < arrayListChart.size(); ++j) {
                // A y value of 0 is drawn at -5, below the viewport bottom of 0 set in
                // resetViewport, so empty slots fall outside the visible area.
                values.add(new PointValue(j, arrayListChart.get(j).getyValue() == 0 ? -5 : arrayListChart.get(j).getyValue()));
                // Axis labels use the same x index j as the points, so label and point stay
                // aligned.
                axisValues.add( new AxisValue(j, arrayListChart.get(j).getxLabel().toCharArray()) );

            }
            axisX = new Axis(axisValues);
            // Label width is 4 for month, 6 for year and the field default 0 otherwise.
            axisX.setMaxLabelChars(setMaxLabelChar);

            Line line = new Line(values);
            line.setColor(Color.parseColor("#FFD5FF2C"));
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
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

        // fill the area below the line down to the bottom of the chart
        data.setBaseValue(Float.NEGATIVE_INFINITY);


        chart.setLineChartData(data);

    }

    private void resetViewport() {
        // Viewport height range is (0, highest reading plus margin)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        // The maximum viewport bounds how far the user can zoom and pan horizontally.
        v.bottom = 0;
        v.top = findMaxReading();
        v.left = 0;
        v.right = arrayListChart.size()-1;
        chart.setMaximumViewport(v);

        // The current viewport copies the maximum just set and is animated into place over 500 ms.
        final Viewport v1 = new Viewport(chart.getMaximumViewport());
        v1.bottom = 0;
        v1.top = findMaxReading();
        v1.left = 0;
        v1.right = arrayListChart.size()-1;
        chart.setCurrentViewportWithAnimation(v1,500);

    }

    /**
     * Returns the integer part of the highest y value plus a top margin of 5, or 10 once it
     * reaches 100. A peak of 72.6 gives 72 + 5 = 77, a peak of 150 gives 160, and an empty list
     * gives 5.
     */
    public int findMaxReading(){

        int maxValue = 0;

        for (int i=0;i < arrayListChart.size();i++){
            if (arrayListChart.get(i).getyValue() > maxValue ){
                maxValue = (int) arrayListChart.get(i).getyValue();
            }
        }
        int topCut = 5;
        if (maxValue >= 100)
            topCut = 10;
        return maxValue+topCut;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled load skips onPostExecute, and one not yet started never queries.
        task.cancel(false);
        mDbHelper.close();
    }
}
