/*
 * Lets the user add a BMI record for the measurement type named in the intent, or edit a stored
 * one, and keeps one dashboard row per type and user with the latest reading. onCreate resolves
 * the measurement item and binds the views. It then attaches watchers that clear field errors and
 * recompute the reading from height and weight, and fills the date and time from now or, in edit
 * mode, from the stored row. Four shared strings stay in step: the display date and time saved in
 * the date and time columns, and the yyyy-MM-dd and HH:mm:ss parts joined into created_on. addData
 * validates, writes both tables and finishes with RESULT_OK.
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

public class AddBMIActivity extends AppCompatActivity {

    /**
     * Intent extra key carrying the sr_id of the row to edit; it is read only when EDIT_MODE is
     * true.
     */
    public static final String MEASUREMENT_ID = "mea_id";
    /**
     * Intent extra key for a boolean; when it is absent the screen runs in add mode.
     */
    public static final String EDIT_MODE = "edit_mode";
    /**
     * Pattern "#0.0#" keeps one or two decimals, so 23.456 becomes "23.46" and 23 becomes "23.0";
     * used for the dashboard reading.
     */
    DecimalFormat fotmatter = new DecimalFormat("#0.0#");
    SQLiteDatabase db;
    Database mDbHelper;
    String mType;
    /**
     * Resolved from mType and supplies the name for the title plus the table name, type and unit
     * used in every write.
     */
    Measurements_Items selectedItem;
    SharedPreferences sharedPreferences;
    boolean enableEditMode = false;
    /**
     * sr_id of the edited row, used both to load it in setDefaultData and to update it in addData.
     */
    String selectedMeasuremeentId;
    private EditText edtReading;
    private EditText edtHeight;
    private EditText edtWeight;
    private EditText edtDate;
    private EditText edtTime;
    private EditText edtNote;
    private TextView btnAdd;
    /**
     * The display strings, saved as is; each picker sets one of them together with its formatedDb
     * counterpart so the two forms never drift apart.
     */
    String selectedDate;
    String selectedTime;
    String formatedDbDate;
    String formatedDbTime;
    private TextInputLayout inputHeight;
    private TextInputLayout inputWeight;
    private TextInputLayout inputReading;
    /**
     * Formats the values saved in the BMI table and the recomputed reading, with the same pattern
     * as fotmatter.
     */
    DecimalFormat formatter = new DecimalFormat("#0.0#");
    /**
     * Display formats, which are stored as shown in the date and time columns. created_on uses
     * yyyy-MM-dd and HH:mm:ss instead.
     */
    String dateFormate = "dd MMM yyyy";
    /**
     * The 12 hour form such as "07:05 PM" has the same shape as the string pickTime builds by
     * hand.
     */
    String timeFormate = "hh:mm a";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bmi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The close icon replaces the back arrow; tapping it reaches onOptionsItemSelected, which
        // finishes without saving.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));
        }

        // The item must be resolved before the title is set, since the title reads its name.
        mType = getIntent().getStringExtra("type");
        enableEditMode = getIntent().getBooleanExtra(EDIT_MODE, false);
        if (enableEditMode == true) {
            selectedMeasuremeentId = getIntent().getStringExtra(MEASUREMENT_ID);
        }
        selectedItem = MeasureUtils.getMeasureItemByType(mType);

        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'><small>" + selectedItem.getmName() + "</small></font>"));
        if (enableEditMode == true)
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Edit Data</small></font>"));
        else
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Add Data</small></font>"));

        // USER_ID from these preferences scopes the dashboard lookup and is stored on new rows; an
        // empty string is used when none is stored.
        sharedPreferences = SharePref.getSharePref(this);

        mDbHelper = new Database(this);

        // Views must be bound before the watchers and the default data below touch them.
        initV();

        // Recalculate BMI whenever height or weight changes

        edtReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing in a field clears the error addData set on it, including when the
                // watchers below set the reading.
                inputReading.setErrorEnabled(false);
                inputReading.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputHeight.setErrorEnabled(false);
                inputHeight.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes only when both fields hold a number. It overwrites whatever the
                // reading field held.
                if (Helper.isNumber(edtWeight.getText().toString().trim()) && Helper.isNumber(edtHeight.getText().toString().trim())) {
                    double dWeight = Double.parseDouble(edtWeight.getText().toString().trim());
                    double dHeight = Double.parseDouble(edtHeight.getText().toString().trim());

                    // The result is formatted with one or two decimals, so 22.857 shows as
                    // "22.86"; setting it also fires the reading watcher and clears its error.
                    double bmi = MeasureUtils.findBmi(dWeight, dHeight);

                    edtReading.setText(formatter.format(bmi));
                }
            }
        });
        edtWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputWeight.setErrorEnabled(false);
                inputWeight.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same check as the height watcher, so an edit to either field refreshes the
                // reading once both hold numbers.
                if (Helper.isNumber(edtWeight.getText().toString().trim()) && Helper.isNumber(edtHeight.getText().toString().trim())) {
                    double dWeight = Double.parseDouble(edtWeight.getText().toString().trim());
                    double dHeight = Double.parseDouble(edtHeight.getText().toString().trim());

                    double bmi = MeasureUtils.findBmi(dWeight, dHeight);

                    edtReading.setText(formatter.format(bmi));
                }
            }
        });

        // Default date and time: the stored record when editing, now otherwise
        if (enableEditMode == true) {
            // The watchers are already attached, so loading the weight recomputes the reading, but
            // setDefaultData sets the stored reading after that and the stored value stays.
            setDefaultData();
        } else {
            // Display strings go to the date and time columns. The yyyy-MM-dd and HH:mm:ss forms
            // build created_on.
            selectedDate = Helper.getCurrentDateTime(dateFormate);
            selectedTime = Helper.getCurrentDateTime(timeFormate);
            formatedDbDate = Helper.getCurrentDateTime("yyyy-MM-dd");
            formatedDbTime = Helper.getCurrentDateTime("HH:mm:ss");
            edtDate.setText(selectedDate);
            edtTime.setText(selectedTime);
        }


        // Pick date listener
        edtDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Opening on focus as well as on click means the first tap, which only gives
                // focus, still shows the picker; later taps while focused go through onClick.
                if (b) {
                    pickDate();
                }
            }
        });
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });

        // Pick time listener
        edtTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    pickTime();
                }
            }
        });
        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });

    }

    public void setDefaultData() {
        // Load the record being edited
        db = mDbHelper.getReadableDatabase();

        // Reads the single row whose sr_id matches the id passed in the intent, from the item's
        // own table.
        Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery(selectedItem.getmTableName(), "sr_id", selectedMeasuremeentId, "1"), null);
        // With no matching row the fields stay empty and the four date and time strings stay null.
        if (cursor.moveToFirst()) {
            edtHeight.setText(cursor.getString(cursor.getColumnIndex("bmi_height")));
            edtWeight.setText(cursor.getString(cursor.getColumnIndex("bmi_weight")));
            edtReading.setText(cursor.getString(cursor.getColumnIndex("glbl_reading")));
            edtDate.setText(cursor.getString(cursor.getColumnIndex("date")));
            edtTime.setText(cursor.getString(cursor.getColumnIndex("time")));
            edtNote.setText(cursor.getString(cursor.getColumnIndex("bmi_note")));
            // Read back from the fields so that saving without picking again keeps the stored
            // display values.
            selectedDate = edtDate.getText().toString().trim();
            selectedTime = edtTime.getText().toString().trim();
            String dbDate = cursor.getString(cursor.getColumnIndex("created_on"));
            // Split the stored timestamp into date and time
            formatedDbDate = dbDate.split(" ")[0].trim();
            formatedDbTime = dbDate.split(" ")[1].trim();
            // The label marks that saving will update this row rather than add one.
            btnAdd.setText("Save changes");
        }
        cursor.close();

    }

    public void initV() {
        btnAdd = (TextView) findViewById(R.id.txt_add_bmi_btn);
        edtReading = (EditText) findViewById(R.id.edt_add_bmi_reading);
        edtHeight = (EditText) findViewById(R.id.edt_add_bmi_height);
        edtWeight = (EditText) findViewById(R.id.edt_add_bmi_weight);
        edtDate = (EditText) findViewById(R.id.edt_add_bmi_date);
        edtTime = (EditText) findViewById(R.id.edt_add_bmi_time);
        edtNote = (EditText) findViewById(R.id.edt_add_bmi_note);

        inputHeight = (TextInputLayout) findViewById(R.id.txtinput_add_bmi_height);
        inputWeight = (TextInputLayout) findViewById(R.id.txtinput_add_bmi_weight);
        inputReading = (TextInputLayout) findViewById(R.id.txtinput_add_bmi_reading);
    }

    /**
     * Checks height, weight and reading in that order. Only the first field that is empty or no
     * number is flagged and focused, and nothing is saved.
     */
    public void addData(View v) {
        // Validate fields

        if (!Helper.isNumber(edtHeight.getText().toString().trim())) {
            inputHeight.setErrorEnabled(true);
            inputHeight.setError("Enter Height");
            edtHeight.requestFocus();
        } else if (!Helper.isNumber(edtWeight.getText().toString().trim())) {
            inputWeight.setErrorEnabled(true);
            inputWeight.setError("Enter Weight");
            edtWeight.requestFocus();
        } else if (!Helper.isNumber(edtReading.getText().toString().trim())) {
            inputReading.setErrorEnabled(true);
            inputReading.setError("Enter Reading");
            edtReading.requestFocus();
        } else {
            // All three parse, because the checks above passed on the same trimmed text.
            double dWeight = Double.parseDouble(edtWeight.getText().toString().trim());
            double dHeight = Double.parseDouble(edtHeight.getText().toString().trim());
            double dReading = Double.parseDouble(edtReading.getText().toString().trim());

            // Update the dashboard entry for this type, or insert one if missing
            db = mDbHelper.getReadableDatabase();
            // At most one dashboard row is read, keyed by measurement type and user id.
            Cursor cursor = db.rawQuery("SELECT * FROM dashboard_table WHERE massurement_type = ? AND user_id = ? LIMIT 1",
                    new String[]{String.valueOf(selectedItem.getmType()), sharedPreferences.getString(SharePref.USER_ID, "")});
            db = mDbHelper.getWritableDatabase();
            ContentValues valuesDash = new ContentValues();
            valuesDash.put("massurement_reading", fotmatter.format(dReading));
            // The dashboard date is the display date and time joined by a space, in the form "dd
            // MMM yyyy hh:mm a".
            valuesDash.put("massurement_date", selectedDate + " " + selectedTime);
            // Unlike the BMI row, the dashboard created_on is the moment of saving, not the picked
            // date and time.
            valuesDash.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            // An existing row only gets the reading, date and created_on; type, unit, name and
            // user are written only when a new row is inserted.
            if (cursor.getCount() == 1) {
                if (cursor.moveToFirst()) {
                    db.update("dashboard_table", valuesDash, "sr_id = ?", new String[]{cursor.getString(cursor.getColumnIndex("sr_id"))});
                }
            } else {
                valuesDash.put("massurement_type", selectedItem.getmType());
                valuesDash.put("massurement_unit", selectedItem.getmUnit());
                valuesDash.put("massurement_name", selectedItem.getmName());
                valuesDash.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                db.insert("dashboard_table", null, valuesDash);
            }
            // The dashboard cursor is closed only after its sr_id has been read for the update.
            cursor.close();

            // Values for the BMI record itself
            ContentValues values = new ContentValues();
            values.put("bmi_height", formatter.format(dHeight));
            values.put("bmi_weight", formatter.format(dWeight));
            values.put("glbl_reading", formatter.format(dReading));
            values.put("date", selectedDate);
            values.put("time", selectedTime);
            values.put("bmi_note", edtNote.getText().toString().trim());
            // Sortable form such as "yyyy-MM-dd HH:mm:ss", which setDefaultData splits on the
            // space.
            values.put("created_on", formatedDbDate + " " + formatedDbTime);

            // Updates go by sr_id and leave user_id, bmi_type and bmi_unit as first stored; only
            // new rows get them below.
            if (enableEditMode == true) {
                // Update record
                db.update(selectedItem.getmTableName(), values, "sr_id = ?", new String[]{selectedMeasuremeentId});
                Toast.makeText(this, "Record update successfully", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the calling screen that data changed, in both branches.
                setResult(RESULT_OK);
                finish();
            } else {
                // Insert record
                values.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                values.put("bmi_type", selectedItem.getmType());
                values.put("bmi_unit", selectedItem.getmUnit());
                db.insert(selectedItem.getmTableName(), null, values);
                Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }


        }
    }

    public void pickDate() {


        // Open dialog
        final View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datepicker_dialog);
        final Button btnCancel = (Button) contentView.findViewById(R.id.btn_datepicker_cancel);
        final Button btnChange = (Button) contentView.findViewById(R.id.btn_datepicker_change);

        // Dates after today cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The calendar keeps the current time of day; only its date parts are formatted
                // below.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                SimpleDateFormat formatter = new SimpleDateFormat(dateFormate);
                SimpleDateFormat dbformatter = new SimpleDateFormat("yyyy-MM-dd");

                edtDate.setText(formatter.format(calendar.getTime()));
                selectedDate = edtDate.getText().toString().trim();
                // Both forms are set together, so the date column and created_on describe the same
                // day.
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

    public void pickTime() {
        // Open dialog
        final View contentView = View.inflate(this, R.layout.dialog_timepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);
        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timepicker_dialog);
        final Button btnCancel = (Button) contentView.findViewById(R.id.btn_timepicker_cancel);
        final Button btnChange = (Button) contentView.findViewById(R.id.btn_timepicker_change);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hr = timePicker.getCurrentHour();
                int min = timePicker.getCurrentMinute();
                // Time stored in the db, 24 hour format
                formatedDbTime = (((hr < 10) ? "0" : "") + hr) + ":" + (((min < 10) ? "0" : "") + min) + ":00";
                // Time shown to the user, 12 hour format
                String am_pm = "AM";
                // Hour 13 becomes 1 PM, 12 stays 12 PM, and 0 becomes 12 AM through the branch
                // below.
                if (hr >= 12) {// post-meridiem
                    if (hr > 12) hr = hr - 12;
                    am_pm = "PM";
                } else if (hr == 0) {//mid-night
                    hr = 12;
                }
                edtTime.setText((((hr < 10) ? "0" : "") + hr) + ":" + (((min < 10) ? "0" : "") + min) + " " + am_pm);
                selectedTime = edtTime.getText().toString().trim();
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
        // Finishing here leaves the result unset, so the caller sees no change; super still
        // handles the item.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate, from which every database handle here was taken.
        mDbHelper.close();
    }
}
