/*
 * Shows the entries returned by MeasureUtils.getMeasurementsList in a RecyclerView. onCreateView
 * empties the list, attaches the adapter and starts getMeasureList once. That task copies the
 * items on a background thread and then appends them to the adapter's list on the main thread.
 * There is no refresh path, so the list is loaded once for each view created.
 */
package com.telrorio.fitchit.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrorio.fitchit.Adapter.Measurements_Adapter;
import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.Classs.MeasureUtils;
import com.telrorio.fitchit.R;

import java.util.ArrayList;

public class Tracker extends Fragment {

    private RecyclerView recyclerview;
    private Measurements_Adapter mAdapter;

    /**
     * Shared with the adapter by reference, and only its contents change.
     */
    ArrayList<Measurements_Items> arrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracker, container, false);

        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_measurements_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off nested scrolling, so this list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerview.setNestedScrollingEnabled(false);

        // The load below appends and does not replace, so clearing here stops a recreated view of
        // the same fragment from showing every entry twice.
        arrayList.clear();
        mAdapter = new Measurements_Adapter(getActivity(), arrayList);
        recyclerview.setAdapter(mAdapter);

        new getMeasureList().execute();


        return view;
    }

    class getMeasureList extends AsyncTask<Void, Void, Void> {

        /**
         * Filled only on the background thread and read only after it finishes.
         */
        ArrayList<Measurements_Items> rows = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            // The items are built on the background thread. The shown list changes, and the
            // adapter is told, only in onPostExecute, on the main thread.
            rows.addAll(MeasureUtils.getMeasurementsList());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Appends onto the list cleared in onCreateView, then tells the adapter to redraw.
            arrayList.addAll(rows);
            mAdapter.notifyDataSetChanged();
        }
    }

}
