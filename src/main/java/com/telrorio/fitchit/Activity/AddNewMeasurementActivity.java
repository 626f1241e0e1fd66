/*
 * Adds a reading for one kind of measurement, or edits an existing one, and saves it to the local
 * SQLite database. onCreate reads the intent extras, looks up the measurement item by its type,
 * and fills the form either from the stored row (edit mode) or from the current date and time. The
 * date and time pickers keep two copies of each value in step: a display string for the form and a
 * sortable string for created_on. addData checks the reading, upserts the per-user summary row in
 * dashboard_table, writes the measurement's own table, and finishes with RESULT_OK.
 */
package com.telrorio.fitchit.Activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.DatabaseUntils;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.MeasureUtils;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddNewMeasurementActivity extends AppCompatActivity {

    private TextView btnAdd, txtUnit;

    private EditText edtReading, edtDate, edtTime, edtNote;
    private TextInputLayout inputReading;

    SharedPreferences sharedPreferences;
    Database mDbHelper;
    SQLiteDatabase db;

    /**
     * Display strings in the "dd MMM yyyy" and "hh:mm a" patterns; these are saved to the date and
     * time columns and to the dashboard's massurement_date.
     */
    String selectedDate, selectedTime;
    /**
     * Sortable parts "yyyy-MM-dd" and "HH:mm:ss" that are joined into created_on; each picker must
     * update these together with the display strings.
     */
    String formatedDbDate, formatedDbTime;

    boolean enableEditMode = false;
    String mType;
    public final static String EDIT_MODE = "edit_mode";
    public final static String MEASUREMENT_ID = "mea_id";
    /**
     * sr_id of the row being edited; only read from the intent when edit mode is on.
     */
    String selectedMeasuremeentId;

    /**
     * Supplies the table name, type, unit and name used in every query and insert below.
     */
    Measurements_Items item;

    /**
     * Keeps at least one and at most two fraction digits: 5 becomes "5.0", 72.456 becomes "72.46".
     */
    DecimalFormat fotmatter = new DecimalFormat("#0.0#");
    String dateFormate = "dd MMM yyyy";
    String timeFormate = "hh:mm a";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_measurement);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));

        // The type extra selects the item below, so it must match a type that MeasureUtils knows.
        mType = getIntent().getStringExtra("type");
        enableEditMode = getIntent().getBooleanExtra(EDIT_MODE, false);

        if (enableEditMode) {
            selectedMeasuremeentId = getIntent().getStringExtra(MEASUREMENT_ID);
        }

        item = MeasureUtils.getMeasureItemByType(mType);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'><small>" + item.getmName() + "</small></font>"));

        if (enableEditMode)
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Edit Data</small></font>"));
        else
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Add Data</small></font>"));


        sharedPreferences = SharePref.getSharePref(this);
        mDbHelper = new Database(this);
        initV();

        // initV must run before this line, because it assigns txtUnit and the other views used
        // from here on.
        txtUnit.setText(item.getmUnit().toUpperCase());

        // In edit mode the fields come from the database. The watcher that clears the reading
        // error is attached only when adding.
        if (enableEditMode)
            setDefaultData();
        else {
            edtReading.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    inputReading.setErrorEnabled(false);
                    inputReading.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // A new entry defaults to now, in both the display and the sortable formats.
            selectedDate = Helper.getCurrentDateTime(dateFormate);
            selectedTime = Helper.getCurrentDateTime(timeFormate);

            formatedDbDate = Helper.getCurrentDateTime("yyyy-MM-dd");
            formatedDbTime = Helper.getCurrentDateTime("HH:mm:ss");

            edtDate.setText(selectedDate);
            edtTime.setText(selectedTime);
        }

        // The focus listener opens the picker when the field first gains focus. The click listener
        // covers later taps while it already has focus.
        edtDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    pickDate();
            }
        });

        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });

        edtTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    pickTime();
            }
        });

        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });

    }

    public void initV() {
        btnAdd = (TextView) findViewById(R.id.txt_measurement_details_btn);
        txtUnit = (TextView) findViewById(R.id.txt_measurement_detail_unit);

        edtReading = (EditText) findViewById(R.id.edt_measurement_details_reading);
        edtDate = (EditText) findViewById(R.id.edt_measurement_details_date);
        edtTime = (EditText) findViewById(R.id.edt_measurement_details_time);
        edtNote = (EditText) findViewById(R.id.edt_measurement_details_note);

        inputReading = (TextInputLayout) findViewById(R.id.txtinput_measurement_details_reading);

    }

    /**
     * Loads the row whose sr_id is selectedMeasuremeentId and fills the form from it. If no row
     * matches, the fields stay empty.
     */
    public void setDefaultData() {
        db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery(item.getmTableName(), "sr_id",
                selectedMeasuremeentId, "1"), null);
        if (cursor.moveToFirst()) {

            edtReading.setText(cursor.getString(cursor.getColumnIndex("glbl_reading")));
            edtDate.setText(cursor.getString(cursor.getColumnIndex("date")));
            edtTime.setText(cursor.getString(cursor.getColumnIndex("time")));
            edtNote.setText(cursor.getString(cursor.getColumnIndex("glbl_note")));

            selectedDate = edtDate.getText().toString().trim();
            selectedTime = edtTime.getText().toString().trim();

            // created_on is expected to be "yyyy-MM-dd HH:mm:ss". Splitting on the space restores
            // the sortable date and time, so a save that doesn't touch the pickers writes them
            // back unchanged.
            String dbDate = cursor.getString(cursor.getColumnIndex("created_on"));
            formatedDbDate = dbDate.split(" ")[0].trim();
            formatedDbTime = dbDate.split(" ")[1].trim();

            btnAdd.setText("Save changes");
        }
        cursor.close();
    }

    /**
     * Validates the reading, then writes it in two places. The dashboard_table row holds the
     * latest value for this type and user, and the item's own table holds the history.
     */
    public void addData(View v) {

        // If the text is not a number, the error is shown on the input layout and nothing is
        // saved.
        if (!Helper.isNumber(edtReading.getText().toString().trim())) {
            inputReading.setErrorEnabled(true);
            inputReading.setError("Enter Reading");
            edtReading.requestFocus();
        } else {

            double reading = Double.parseDouble(edtReading.getText().toString().trim());

            //save in dashboard_table
            db = mDbHelper.getReadableDatabase();

            // LIMIT 1 means the count below can only be 0 or 1, so the else branch runs only when
            // this user has no dashboard row for this type yet.
            Cursor cursor = db.rawQuery("SELECT * FROM dashboard_table WHERE massurement_type = ? AND user_id = ? LIMIT 1",
                    new String[]{item.getmType(), sharedPreferences.getString(SharePref.USER_ID, "")});

            db = mDbHelper.getWritableDatabase();
            ContentValues valuesDash = new ContentValues();
            valuesDash.put("massurement_reading", fotmatter.format(reading));
            // Uses the display strings joined by a space, not the sortable form.
            valuesDash.put("massurement_date", selectedDate + " " + selectedTime);
            // This is the save time, not the reading's chosen date and time.
            valuesDash.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

            if (cursor.getCount() == 1) {//update dashboard_table

                if (cursor.moveToFirst()) {
                    String selection = "sr_id = ?";
                    String[] selectionArgs = {cursor.getString(cursor.getColumnIndex("sr_id"))};
                    db.update("dashboard_table", valuesDash, selection, selectionArgs);
                }
            } else {//add in dashboard_table

                // Type, unit, name and user are set only when the row is created; an update
                // changes just the reading, date and created_on.
                valuesDash.put("massurement_type", item.getmType());
                valuesDash.put("massurement_unit", item.getmUnit());
                valuesDash.put("massurement_name", item.getmName());
                valuesDash.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                db.insert("dashboard_table", null, valuesDash);
            }
            cursor.close();

            //save in the measurement's own table
            ContentValues values = new ContentValues();
            values.put("glbl_reading", fotmatter.format(reading));
            values.put("date", selectedDate);
            values.put("time", selectedTime);
            values.put("glbl_note", edtNote.getText().toString().trim());
            // Stores the chosen date and time in sortable form. setDefaultData splits this value
            // back apart when the row is edited.
            values.put("created_on", formatedDbDate + " " + formatedDbTime);

            // An edit updates the existing row by sr_id. A new entry inserts a row that also
            // carries user_id, glbl_type and glbl_unit.
            if (enableEditMode) {
                String selection = "sr_id = ?";
                String[] selectionArgs = {selectedMeasuremeentId};
                db.update(item.getmTableName(), values, selection, selectionArgs);
                Toast.makeText(this, "Record update successfully", Toast.LENGTH_SHORT).show();

            } else {
                values.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                values.put("glbl_type", item.getmType());
                values.put("glbl_unit", item.getmUnit());
                db.insert(item.getmTableName(), null, values);
                Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();
            }

            // RESULT_OK lets the calling screen know that a record was saved.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows a bottom-sheet date picker. Only the Change button updates selectedDate, the field and
     * formatedDbDate; Cancel or dismissing the sheet leaves them as they were.
     */
    public void pickDate() {
        View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datepicker_dialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_datepicker_cancel);
        Button btnChange = (Button) contentView.findViewById(R.id.btn_datepicker_change);

        // Dates after today cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The Calendar keeps the current time of day, but only the date part is formatted
                // below.
                calendar.set(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());


                SimpleDateFormat formatter = new SimpleDateFormat(dateFormate);
                SimpleDateFormat dbformatter = new SimpleDateFormat("yyyy-MM-dd");

                selectedDate = formatter.format(calendar.getTime());
                edtDate.setText(formatter.format(calendar.getTime()));

                formatedDbDate = dbformatter.format(calendar.getTime());
                mDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Shows a bottom-sheet time picker and turns its 24-hour value into both the sortable and the
     * 12-hour display strings.
     */
    public void pickTime() {
        View contentView = View.inflate(this, R.layout.dialog_timepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);

        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timepicker_dialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_timepicker_cancel);
        Button btnChange = (Button) contentView.findViewById(R.id.btn_timepicker_change);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCurrentHour returns 0 to 23. It is used as is for formatedDbTime, before the
                // hour is converted to 12-hour form.
                int hr = timePicker.getCurrentHour();
                int min = timePicker.getCurrentMinute();

                // The hour and minute are padded to two digits and seconds are fixed at 00. For
                // example, 13 and 7 give "13:07:00".
                formatedDbTime = (hr < 10 ? "0" + hr : hr) + ":" + (min < 10 ? "0" + min : min) + ":00";

                String am_pm = "AM";

                // Converts to 12-hour form: 13 becomes 1 PM, 12 stays 12 PM, and 0 becomes 12 AM.
                // So 13:07 is shown as "01:07 PM", and 0:05 is stored as "00:05:00" but shown as
                // "12:05 AM".
                if (hr >= 12) {
                    am_pm = "PM";
                    if (hr > 12)
                        hr = hr - 12;
                } else if (hr == 0)
                    hr = 12;

                selectedTime = (hr < 10 ? "0" + hr : hr) + ":" + (min < 10 ? "0" + min : min) + " " + am_pm;

                edtTime.setText((hr < 10 ? "0" + hr : hr) + ":" + (min < 10 ? "0" + min : min) + " " + am_pm);

                mDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button, shown as a close icon, finishes without setting a result, so the
            // caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper and the databases it opened when the activity goes away.
        mDbHelper.close();
    }
}
