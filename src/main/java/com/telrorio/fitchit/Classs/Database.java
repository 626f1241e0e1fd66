/*
 * Creates the whole schema in one onCreate pass: three fixed tables, then one table per entry of
 * MeasureUtils.getMeasurementsList. Each per-type table gets its column set according to whether
 * the type is BP, BMI or any other.
 */
package com.telrorio.fitchit.Classs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrorio.fitchit.Adapter.Measurements_Items;

/**
 * The app's database: users, the dashboard (newest reading per type and user), reports, and one
 * table of readings per measurement type of MeasureUtils.
 */
public class Database extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "fitchit.db";
    static final int DATABASE_VERSION = 1;
    /**
     * Shared opening column of every table; with AUTOINCREMENT SQLite never reuses the sr_id of a
     * deleted row.
     */
    static final String KEY = "sr_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    /**
     * Ends each per-type statement, closing parenthesis included, which is why every columns
     * string ends in ", ".
     */
    static final String DATE_USER = "date TEXT, time TEXT, user_id TEXT, created_on TEXT)";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_table (" + KEY + "u_name TEXT, u_email TEXT, u_mobile TEXT, "
                + "u_gender TEXT, u_dob TEXT, u_bloodtype TEXT, u_profile TEXT, created_on TEXT)");
        db.execSQL("CREATE TABLE dashboard_table (" + KEY + "massurement_name TEXT, "
                + "massurement_reading TEXT, massurement_unit TEXT, massurement_type TEXT, "
                + "massurement_date TEXT, user_id TEXT, created_on TEXT)");
        db.execSQL("CREATE TABLE table_reports (" + KEY + "report_title TEXT, report_note TEXT, "
                + "report_file_path TEXT, report_file_type TEXT, user_id TEXT, created_on TEXT)");

        for (Measurements_Items item : MeasureUtils.getMeasurementsList()) {
            String columns;
            if (item.getmType().equals(MeasureUtils.BP)) {
                columns = "bp_high_reading TEXT, bp_low_reading TEXT, bp_note TEXT, bp_type TEXT, bp_unit TEXT, ";
            } else if (item.getmType().equals(MeasureUtils.BMI)) {
                // BMI rows keep glbl_reading like the plain types, beside the height and weight it
                // came from.
                columns = "bmi_height TEXT, bmi_weight TEXT, glbl_reading TEXT, bmi_note TEXT, bmi_type TEXT, bmi_unit TEXT, ";
            } else {
                columns = "glbl_reading TEXT, glbl_note TEXT, glbl_type TEXT, glbl_unit TEXT, ";
            }
            // For a plain type this gives "CREATE TABLE <name> (sr_id ..., glbl_reading TEXT,
            // glbl_note TEXT, glbl_type TEXT, glbl_unit TEXT, date TEXT, time TEXT, user_id TEXT,
            // created_on TEXT)".
            db.execSQL("CREATE TABLE " + item.getmTableName() + " (" + KEY + columns + DATE_USER);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
