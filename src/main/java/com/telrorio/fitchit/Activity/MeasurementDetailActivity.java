package com.telrorio.fitchit.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telrorio.fitchit.Adapter.MeasurementDetail_Items;
import com.telrorio.fitchit.Adapter.MeasurementsDetails_Adapter;
import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.MeasureUtils;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.Fragments.ChartPreview;
import com.telrorio.fitchit.R;

import java.util.ArrayList;

/**
 * One measurement type ("type" extra): a chart per range (Day, Week, Month, Year tabs) and the
 * current user's readings, newest first. The add action opens the type's add screen. List and chart
 * reload whenever the screen comes to the front, so they follow the add screen, the list's editor
 * (EDIT_REQUEST) and the all-records screen that the chart opens.
 */
public class MeasurementDetailActivity extends AppCompatActivity {

    /** Request code of the add screen; the adapters start their editor with EDIT_REQUEST. */
    static final int ADD_REQUEST = 1;
    public static final int EDIT_REQUEST = 2;

    /** The "filterdataby" argument of each tab, in tab order. */
    String[] filters = {"day", "week", "month", "year"};
    String[] tabTitles = {"Day", "Week", "Month", "Year"};

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private MeasurementsDetails_Adapter mAdapter;
    ArrayList<MeasurementDetail_Items> arrayList = new ArrayList<>();
    SharedPreferences sharedPreferences;
    Database mDbHelper;
    String mType;
    Measurements_Items selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_detail);

        mType = getIntent().getStringExtra("type");
        selectedItem = MeasureUtils.getMeasureItemByType(mType);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'><small>" + selectedItem.getmName() + "</small></font>"));

        sharedPreferences = SharePref.getSharePref(this);
        mDbHelper = new Database(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs_measurement_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_measurement_detail);
        txtEmpty = (TextView) findViewById(R.id.txt_measurement_detail_empty);

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showChart();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MeasurementsDetails_Adapter(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        showEmptyMessage(mAdapter, recyclerView, txtEmpty);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        showChart();
        loadReadings();
    }

    /**
     * The chart fragment for this screen's type; its arguments are set by showChart().
     */
    protected Fragment newChartFragment() {
        return new ChartPreview();
    }

    /**
     * Puts a new chart for the selected tab's range into the container.
     */
    public void showChart() {
        Bundle bundle = new Bundle();
        bundle.putString("type", mType);
        bundle.putString("filterdataby", filters[tabLayout.getSelectedTabPosition()]);
        Fragment fragment = newChartFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_measurement_detail_chart, fragment)
                .commit();
    }

    /**
     * The user's readings of item's type from its table, newest first. A blood pressure reading
     * reads "high/low".
     */
    public static ArrayList<MeasurementDetail_Items> getReadings(SQLiteDatabase db, String userId, Measurements_Items item) {
        ArrayList<MeasurementDetail_Items> list = new ArrayList<>();
        Cursor cursor = db.query(item.getmTableName(), null, "user_id = ?", new String[]{userId},
                null, null, "created_on DESC");
        while (cursor.moveToNext()) {
            MeasurementDetail_Items items = new MeasurementDetail_Items();
            if (item.getmType().equals(MeasureUtils.BP)) {
                items.setmReading(cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/"
                        + cursor.getString(cursor.getColumnIndex("bp_low_reading")));
            } else {
                items.setmReading(cursor.getString(cursor.getColumnIndex("glbl_reading")));
            }
            items.setmUnit(item.getmUnit());
            items.setmDate(cursor.getString(cursor.getColumnIndex("date")));
            items.setmTime(cursor.getString(cursor.getColumnIndex("time")));
            items.setmTablename(item.getmTableName());
            items.setmType(item.getmType());
            items.setmSrid(cursor.getString(cursor.getColumnIndex("sr_id")));
            list.add(items);
        }
        cursor.close();
        return list;
    }

    /**
     * Shows emptyView instead of the list whenever the adapter has no rows, also after a delete.
     */
    public static void showEmptyMessage(final RecyclerView.Adapter adapter, final View list, final View emptyView) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                list.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurement_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_measurement_add) {
            Intent intent = new Intent(this, selectedItem.getmClass());
            intent.putExtra("type", mType);
            startActivityForResult(intent, ADD_REQUEST);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    /**
     * Reloads list with the user's readings of item off the main thread, then notifies adapter,
     * which holds list.
     */
    static class LoadReadings extends AsyncTask<Void, Void, ArrayList<MeasurementDetail_Items>> {
        Database mDbHelper;
        String userId;
        Measurements_Items item;
        ArrayList<MeasurementDetail_Items> list;
        RecyclerView.Adapter adapter;

        LoadReadings(Database mDbHelper, String userId, Measurements_Items item,
                     ArrayList<MeasurementDetail_Items> list, RecyclerView.Adapter adapter) {
            this.mDbHelper = mDbHelper;
            this.userId = userId;
            this.item = item;
            this.list = list;
            this.adapter = adapter;
        }

        @Override
        protected ArrayList<MeasurementDetail_Items> doInBackground(Void... voids) {
            return getReadings(mDbHelper.getReadableDatabase(), userId, item);
        }

        @Override
        protected void onPostExecute(ArrayList<MeasurementDetail_Items> items) {
            super.onPostExecute(items);
            // The adapter holds list, so it is refilled rather than replaced.
            list.clear();
            list.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    void loadReadings() {
        new LoadReadings(mDbHelper, sharedPreferences.getString(SharePref.USER_ID, ""), selectedItem, arrayList, mAdapter).execute();
    }
}
