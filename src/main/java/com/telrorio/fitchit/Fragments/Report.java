/*
 * Lists the reports stored for the current user id in a RecyclerView with pull-to-refresh and an
 * empty-state view. Every load goes through the getData AsyncTask: it queries table_reports on a
 * background thread, decodes image reports into bitmaps there, and on the main thread replaces the
 * contents of the list the adapter holds. Loads start when the view is created, on each swipe, and
 * on resume when PrepareAddReport.refreshLisr is set; that flag is cleared here. The helper is
 * recreated if it is null before a load and closed in onDestroy.
 */
package com.telrorio.fitchit.Fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrorio.fitchit.Activity.PrepareAddReport;
import com.telrorio.fitchit.Adapter.Reports_Adapter;
import com.telrorio.fitchit.Adapter.Reports_Items;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Acts as its own refresh listener, so onRefresh below handles the swipe gesture.
 */
public class Report extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Database mDbHelper;
    SharedPreferences sharedPreferences;
    SQLiteDatabase db;

    private SwipeRefreshLayout swipeRefresh;
    private View viewEmptyData;
    private RecyclerView recyclerView;
    private Reports_Adapter mAdapter;


    /**
     * The adapter is given this exact instance. Loads change only its contents and never reassign
     * it, so the adapter always sees the current rows.
     */
    ArrayList<Reports_Items> arrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        mDbHelper = new Database(getActivity());
        sharedPreferences = SharePref.getSharePref(getActivity());

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_report);
        viewEmptyData = view.findViewById(R.id.view_report_list_emptydata);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_report_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Reports_Adapter(getActivity(), arrayList);
        recyclerView.setAdapter(mAdapter);

        swipeRefresh.setColorSchemeResources(R.color.app_color2);
        swipeRefresh.setOnRefreshListener(this);

        // First load. onPreExecute shows the spinner before the query starts.
        new getData().execute();

        return view;
    }

    /**
     * Reads the current user's reports into rows off the main thread, then puts them into
     * arrayList and updates the spinner, the empty-state view and the adapter on the main thread.
     */
    class getData extends AsyncTask<Void, Void, Void> {

        /**
         * Each task keeps its own buffer, so the background thread never touches the list the
         * adapter shows.
         */
        ArrayList<Reports_Items> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // With no helper rows stays empty, and onPostExecute still stops the spinner and
            // refreshes the views.
            if (mDbHelper != null) {

                db = mDbHelper.getReadableDatabase();
                String selection = "user_id = ?";
                // The user id is bound as a query argument, with an empty string when none is
                // stored.
                String[] selectionArgs = {sharedPreferences.getString(SharePref.USER_ID, "")};
                String sortOrder = "created_on DESC";

                // Null columns selects every column. Rows come back sorted by created_on in
                // descending order.
                Cursor cursor = db.query("table_reports", null, selection, selectionArgs, null, null, sortOrder);

                while (cursor.moveToNext()) {

                    Reports_Items item = new Reports_Items();
                    item.setrSrid(cursor.getString(cursor.getColumnIndex("sr_id")));
                    item.setrName(cursor.getString(cursor.getColumnIndex("report_title")));
                    item.setrNote(cursor.getString(cursor.getColumnIndex("report_note")));
                    item.setrFilepath(cursor.getString(cursor.getColumnIndex("report_file_path")));
                    item.setrFileType(cursor.getString(cursor.getColumnIndex("report_file_type")));
                    item.setrCreatedon(cursor.getString(cursor.getColumnIndex("created_on")));

                    // Only "img" reports get a bitmap, and decoding it here keeps image work off
                    // the main thread. Other file types keep no bitmap.
                    if (item.getrFileType().equals("img")) {
                        Uri uri = Uri.fromFile(new File(item.getrFilepath()));
                        Bitmap b = null;
                        try {
                            b = Helper.decodeUri(uri, getActivity());
                        } catch (FileNotFoundException e) {
                            // A missing file is only logged, so the report still shows, just
                            // without a thumbnail.
                            e.printStackTrace();
                        }
                        if (b != null) {
                            item.setBitmap(b);
                        }
                    }

                    // Added whether or not a bitmap was decoded.
                    rows.add(item);
                }
                cursor.close();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeRefresh.setRefreshing(false);
            // The shown list changes only here, on the main thread, so a refresh replaces the rows
            // instead of appending to them.
            arrayList.clear();
            arrayList.addAll(rows);
            // With zero rows the empty-state view replaces the list, and with one or more rows the
            // list replaces it.
            if (arrayList.size() == 0) {
                viewEmptyData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                viewEmptyData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Called after the list contents are replaced, so the adapter redraws the new rows.
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onRefresh() {
        // Recreates the helper if it is missing, so the load does not skip the query.
        if (mDbHelper == null) {
            mDbHelper = new Database(getActivity());
        }
        new getData().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag read from PrepareAddReport. It is reset before the reload, so later resumes
        // do not reload again unless something sets it once more.
        if (PrepareAddReport.refreshLisr) {
            if (mDbHelper == null) {
                mDbHelper = new Database(getActivity());
            }
            PrepareAddReport.refreshLisr = false;
            new getData().execute();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null-checked because the helper is assigned only once a view has been created or a
        // refresh has run.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
}
