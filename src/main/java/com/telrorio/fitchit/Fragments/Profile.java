/*
 * Shows one user's profile, read from the local SQLite database, using the user id stored under
 * SharePref.USER_ID in shared preferences. onCreateView binds the views through initV and then
 * fills them through setProfileDetails, so initV must run first. A pull-to-refresh gesture runs
 * the same load again on the main thread, and tapping the edit view opens AddNewUserActivity in
 * edit mode for that same id. The database helper is created with each view and closed in
 * onDestroy.
 */
package com.telrorio.fitchit.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Activity.AddNewUserActivity;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.DatabaseUntils;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Profile extends Fragment {

    /**
     * Read both when loading the profile and when building the edit intent.
     */
    SharedPreferences sharedPreferences;
    Database mDbHelper;
    /**
     * Reassigned with a readable database on every call to setProfileDetails.
     */
    SQLiteDatabase db;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView imgThumbnail;
    private TextView txtName, txtEmail, txtMobile, txtGender, txtDob, txtBloodType;
    private View viewEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Both are set before setProfileDetails runs, because the load reads the user id from
        // prefs and queries through the helper.
        sharedPreferences = SharePref.getSharePref(getActivity());
        mDbHelper = new Database(getActivity());

        // Must come before setProfileDetails, which writes into the view fields that initV
        // assigns.
        initV(view);
        setProfileDetails();

        swipeRefresh.setColorSchemeResources(R.color.app_color2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads synchronously, and setProfileDetails clears the spinner itself at its
                // end.
                setProfileDetails();
            }
        });

        viewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddNewUserActivity.class);
                intent.putExtra("editmode", true);
                // Passes the same id the profile was loaded with, or an empty string if none is
                // stored.
                intent.putExtra("userid", sharedPreferences.getString(SharePref.USER_ID, ""));
                startActivity(intent);
            }
        });


        return view;
    }

    public void setProfileDetails() {

        // Falls back to an empty string when no id is stored; if no row matches, the else branch
        // shows a toast and the fields keep their earlier text.
        String uId = sharedPreferences.getString(SharePref.USER_ID, "");

        db = mDbHelper.getReadableDatabase();
        // Only the first row of the result is read below.
        Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery("user_table", "sr_id", uId, "1"), null);

        if (cursor.moveToFirst()) {
            // Each column goes through getValue, so a null or blank value is shown as "N/A".
            txtName.setText(getValue(cursor.getString(cursor.getColumnIndex("u_name"))));
            txtEmail.setText(getValue(cursor.getString(cursor.getColumnIndex("u_email"))));
            txtMobile.setText(getValue(cursor.getString(cursor.getColumnIndex("u_mobile"))));
            txtGender.setText(getValue(cursor.getString(cursor.getColumnIndex("u_gender"))));
            txtDob.setText(getValue(cursor.getString(cursor.getColumnIndex("u_dob"))));
            txtBloodType.setText(getValue(cursor.getString(cursor.getColumnIndex("u_bloodtype"))));

            // Read raw, not through getValue, so a null or whitespace-only path falls through to a
            // placeholder instead of becoming "N/A".
            String profilePath = cursor.getString(cursor.getColumnIndex("u_profile"));
            if (profilePath != null && profilePath.trim().length() > 0) {
                // Picasso loads the local file asynchronously into the thumbnail.
                Picasso.with(getActivity())
                        .load(new File(profilePath))
                        .into(imgThumbnail);

            } else {
                // Compares the displayed text, so a missing gender, shown as "N/A", matches
                // neither case and gets the generic placeholder.
                if (txtGender.getText().equals("Male")) {
                    imgThumbnail.setImageResource(R.drawable.ic_default_male_placeholder);
                } else if (txtGender.getText().equals("Female")) {
                    imgThumbnail.setImageResource(R.drawable.ic_default_female_placeholder);
                } else {
                    imgThumbnail.setImageResource(R.drawable.ic_default_user_placeholder);
                }
            }
        } else {
            Toast.makeText(getActivity(), "Error to get details", Toast.LENGTH_SHORT).show();
        }
        // Closed on both branches, whether or not a row was found.
        cursor.close();

        // Runs after both the first load and a pull-to-refresh, so the indicator never stays on.
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Returns "N/A" for null or whitespace-only input and otherwise returns the input unchanged: "
     * " gives "N/A", while "A+" stays "A+".
     */
    public String getValue(String str) {
        if (str == null || str.trim().length() == 0) {
            return "N/A";
        } else {
            return str;
        }
    }

    public void initV(View v) {

        viewEdit = v.findViewById(R.id.view_profile_frag_edit_profile);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_profile);
        imgThumbnail = (ImageView) v.findViewById(R.id.img_profile_frag_thumbnail);
        txtName = (TextView) v.findViewById(R.id.txt_profile_frag_name);
        txtEmail = (TextView) v.findViewById(R.id.txt_profile_frag_email);
        txtMobile = (TextView) v.findViewById(R.id.txt_profile_frag_mobile);
        txtGender = (TextView) v.findViewById(R.id.txt_profile_frag_gender);
        txtDob = (TextView) v.findViewById(R.id.txt_profile_frag_dob);
        txtBloodType = (TextView) v.findViewById(R.id.txt_profile_frag_blood_type);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper that onCreateView opened for this fragment.
        mDbHelper.close();
    }
}
