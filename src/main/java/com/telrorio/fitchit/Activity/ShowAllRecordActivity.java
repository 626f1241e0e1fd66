/*
 * Shows one measurement type's readings for the current user and keeps them current. onCreate
 * resolves the type extra to its Measurements_Items, then hands the database helper, the stored
 * user id, that item, the shared arrayList and the adapter to
 * MeasurementDetailActivity.LoadReadings. The same call runs again whenever an edit returns
 * RESULT_OK. The activity owns mDbHelper and closes it in onDestroy.
 */
package com.telrorio.fitchit.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.telrorio.fitchit.Adapter.MeasurementDetail_Items;
import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.Adapter.ShowAllRecords_Adapter;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.MeasureUtils;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.util.ArrayList;

/**
 * Every reading of the current user for the "type" extra, newest first. The list reloads after a
 * save in the editor that the adapter opens with MeasurementDetailActivity.EDIT_REQUEST.
 */
public class ShowAllRecordActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private ShowAllRecords_Adapter mAdapter;
    /**
     * The same instance backs the adapter and goes to each LoadReadings run.
     */
    ArrayList<MeasurementDetail_Items> arrayList = new ArrayList<>();
    SharedPreferences sharedPreferences;
    Database mDbHelper;
    String mType;
    Measurements_Items selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_record);

        mType = getIntent().getStringExtra("type");
        // selectedItem supplies both the title and the item each load is for.
        selectedItem = MeasureUtils.getMeasureItemByType(mType);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'><small>" + selectedItem.getmName() + "</small></font>"));

        sharedPreferences = SharePref.getSharePref(this);
        mDbHelper = new Database(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_showall);
        txtEmpty = (TextView) findViewById(R.id.txt_showall_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ShowAllRecords_Adapter(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        // Called once, before the first load, while the list is still empty.
        MeasurementDetailActivity.showEmptyMessage(mAdapter, recyclerView, txtEmpty);

        loadReadings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled edits leave the list as it is.
        if (requestCode == MeasurementDetailActivity.EDIT_REQUEST && resultCode == RESULT_OK) {
            loadReadings();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here because the helper lives as long as the screen and every load uses it.
        mDbHelper.close();
    }

    void loadReadings() {
        // The user id is read from preferences on each load, so a reload uses whichever user is
        // current at that moment.
        new MeasurementDetailActivity.LoadReadings(mDbHelper, sharedPreferences.getString(SharePref.USER_ID, ""),
                selectedItem, arrayList, mAdapter).execute();
    }
}
