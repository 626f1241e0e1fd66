package com.telrorio.fitchit.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.Fragments.HelpFragment;
import com.telrorio.fitchit.R;

/**
 * The five help pages, then the first user: the last page's button opens AddNewUserActivity, and
 * the user it adds becomes the current user before HomeActivity opens.
 */
public class Help extends AppCompatActivity {

    static final int PAGE_COUNT = 5;
    int REQUEST_ADD_USER = 1;

    private ViewPager viewPager;
    private Button btnNext;
    Database mDbHelper;
    SQLiteDatabase db;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().hide();

        mDbHelper = new Database(this);
        sharedPreferences = SharePref.getSharePref(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager_help);
        btnNext = (Button) findViewById(R.id.btn_help_next);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                HelpFragment fragment = new HelpFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("POSITION", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btnNext.setText(position == PAGE_COUNT - 1 ? "Get Started" : "Next");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the last page the button turns the page; on the last one it asks for the
                // first user.
                if (viewPager.getCurrentItem() < PAGE_COUNT - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    startActivityForResult(new Intent(Help.this, AddNewUserActivity.class), REQUEST_ADD_USER);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel leaves Help on its last page.
        if (requestCode == REQUEST_ADD_USER && resultCode == Activity.RESULT_OK) {
            db = mDbHelper.getReadableDatabase();
            // The user just added is the newest row.
            Cursor cursor = db.query("user_table", new String[]{"sr_id"}, null, null, null, null, "sr_id DESC", "1");
            if (cursor.moveToFirst()) {
                sharedPreferences.edit().putString(SharePref.USER_ID, cursor.getString(0)).commit();
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
            cursor.close();
        }
    }
}
