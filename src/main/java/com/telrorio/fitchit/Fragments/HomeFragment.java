/*
 * Shows the current user's dashboard entries from dashboard_table, newest first, in a
 * RecyclerView, with an empty-state view when there are none. A fresh getData task loads the rows
 * in the background when the view is created and again on each swipe-to-refresh. The task then
 * swaps them into the list the adapter shares on the main thread. A greeting based on the current
 * hour is set once when the view is built.
 */
package com.telrorio.fitchit.Fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;

import com.telrorio.fitchit.Adapter.Dashboard_Adapter;
import com.telrorio.fitchit.Adapter.Dashboard_Items;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private TextView txtGreetings;
    private View viewEmpty;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The same list instance is handed to Dashboard_Adapter, so it must be changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList<Dashboard_Items> arrayList = new ArrayList<>();
    SharedPreferences sharedPreferences;
    Database mDbHelper;
    SQLiteDatabase db;
    private Dashboard_Adapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        sharedPreferences = SharePref.getSharePref(getActivity());
        mDbHelper = new Database(getActivity());

        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_home);
        txtGreetings = (TextView)view.findViewById(R.id.txt_home_greeting);
        viewEmpty = view.findViewById(R.id.view_home_empty_record);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_home_list);


        swipeRefresh.setColorSchemeResources(R.color.app_color2);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Dashboard_Adapter(getActivity() ,arrayList);
        recyclerView.setAdapter(mAdapter);

        setGreetings();

        // This task shows the refresh spinner itself, so the first load looks the same as a
        // pull-to-refresh.
        new getData().execute();

        swipeRefresh.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onRefresh() {
        new getData().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class getData extends AsyncTask<Void, Void, Void>{

        /**
         * Each task builds its own list in the background, so the adapter's list is not changed
         * off the main thread while the query runs.
         */
        ArrayList<Dashboard_Items> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            db = mDbHelper.getReadableDatabase();
            String selection = "user_id = ?";
            // The user id comes from shared preferences, with an empty string as the default when
            // none is stored.
            String[] selectionArgs = { sharedPreferences.getString(SharePref.USER_ID,"") };
            String sortOrder = "created_on DESC";
            Cursor cursor = db.query("dashboard_table", null, selection, selectionArgs,null,null, sortOrder);
            while(cursor.moveToNext())
            {
                Dashboard_Items items = new Dashboard_Items();
                items.setdName(cursor.getString(cursor.getColumnIndex("massurement_name")));
                items.setdReading(cursor.getString(cursor.getColumnIndex("massurement_reading")));
                items.setdUnit(cursor.getString(cursor.getColumnIndex("massurement_unit")));
                items.setdType(cursor.getString(cursor.getColumnIndex("massurement_type")));
                items.setdDate(cursor.getString(cursor.getColumnIndex("massurement_date")));
                rows.add(items);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeRefresh.setRefreshing(false);
            // The list is rebuilt rather than appended to, so repeated refreshes do not duplicate
            // rows. The adapter holds this same list, so it changes only here, on the main thread.
            arrayList.clear();
            arrayList.addAll(rows);
            mAdapter.notifyDataSetChanged();
            // The empty-state view and the list are toggled so that exactly one is visible after
            // each load.
            if (arrayList.size() == 0){
                recyclerView.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.VISIBLE);
            }else {
                viewEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The "kk" pattern gives the hour from 1 to 24, so midnight reads as 24 and falls into the
     * first branch. For example, 17 gives "Good Evening", 12 gives "Good Afternoon" and 4 gives
     * "Good Night".
     */
    public void setGreetings(){
        int currentHourse = Integer.parseInt(Helper.getCurrentDateTime("kk"));
        if (currentHourse >= 21){
            txtGreetings.setText("Good Night");
        }else if (currentHourse >= 17){
            txtGreetings.setText("Good Evening");
        }else if (currentHourse >= 12){
            txtGreetings.setText("Good Afternoon");
        }else if(currentHourse >= 5){
            txtGreetings.setText("Good Morning");
        }else {
            txtGreetings.setText("Good Night");
        }
    }
}
