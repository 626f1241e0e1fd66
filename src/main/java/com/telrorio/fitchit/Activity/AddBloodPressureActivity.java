/*
 * Lets the user enter a blood pressure reading as a high value and a low value, with a date, time
 * and note, either as a new row or as an edit of a row named by the intent. onCreate reads the
 * intent and fills the fields, from the stored row in edit mode or from the current moment
 * otherwise, then attaches the date and time pickers. The moment is kept twice: selectedDate and
 * selectedTime hold the text shown to the user, while formatedDbDate and formatedDbTime hold the
 * yyyy-MM-dd and HH:mm:ss form saved as created_on, and each picker rewrites one pair together.
 * addData validates both readings, updates or creates the user's dashboard row for this
 * measurement type, then inserts or updates the reading row and closes the screen.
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

public class AddBloodPressureActivity extends AppCompatActivity {


    /**
     * Type key from the intent's "type" extra; MeasureUtils maps it to the Measurements_Items
     * whose table name, display name and unit are used for every query and insert here.
     */
    String mType;
    private TextView btnAdd;
    private EditText edtHighReading, edtLowReading, edtDate, edtTime, edtNote;
    private TextInputLayout inputHighReading, inputLowReading;
    SQLiteDatabase db;
    Database mDbHelper;
    /**
     * Writes each reading with at least one and at most two decimals, so 120 becomes "120.0" and
     * 80.456 becomes "80.46"; the same text goes into both the dashboard row and the reading row.
     */
    DecimalFormat fotmatter = new DecimalFormat("#0.0#");
    boolean enableEditMode = false;
    /**
     * Holds the sr_id of the row being edited; it is read only when enableEditMode is true and
     * stays null otherwise.
     */
    String selectedMeasuremeentId;
    public static final String EDIT_MODE="edit_mode";
    public static final String MEASUREMENT_ID="mea_id";
    Measurements_Items selectedItem;
    /**
     * The display strings follow dateFormate and timeFormate, while formatedDbDate and
     * formatedDbTime follow yyyy-MM-dd and HH:mm:ss, so joining the last two gives the sortable
     * created_on value.
     */
    String selectedDate, selectedTime, formatedDbDate,formatedDbTime;
    String dateFormate = "dd MMM yyyy";
    String timeFormate = "hh:mm a";
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_pressure);

        //action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon replaces the up arrow, but it still reports android.R.id.home, which
        // onOptionsItemSelected answers by finishing.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));
        }

        mType = getIntent().getStringExtra("type");
        // The extra defaults to false, so a launch without EDIT_MODE always adds a new row.
        enableEditMode=getIntent().getBooleanExtra(EDIT_MODE,false);
        if(enableEditMode)
        selectedMeasuremeentId=getIntent().getStringExtra(MEASUREMENT_ID);

        selectedItem = MeasureUtils.getMeasureItemByType(mType);

        // The font tag only colours and shrinks the title; the subtitle below tells edit and add
        // apart.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'><small>" + selectedItem.getmName() + "</small></font>"));
        if(enableEditMode)
        getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Edit Data</small></font>"));
        else
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#000000'><small>Add Data</small></font>"));

        // The stored USER_ID scopes both the dashboard lookup and every new row to the signed-in
        // user; when it is missing, an empty string is used.
        sharedPreferences = SharePref.getSharePref(this);
        mDbHelper = new Database(this);
        // initV assigns the view fields, so it must run before any listener is attached or
        // setDefaultData fills them.
        initV();
        edtHighReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any typing clears the error that addData set on this field, so the flag
                // disappears as soon as the user corrects it.
                inputHighReading.setErrorEnabled(false);
                inputHighReading.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtLowReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                inputLowReading.setErrorEnabled(false);
                inputLowReading.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // In edit mode every field and all four date and time strings come from the stored row;
        // otherwise they all start at the current moment, in both the display and the stored form.
        if(enableEditMode)
        {
            setDefaultData();
        }
        else {
            //set current date/time
            selectedDate = Helper.getCurrentDateTime(dateFormate);
            selectedTime = Helper.getCurrentDateTime(timeFormate);
            formatedDbDate= Helper.getCurrentDateTime("yyyy-MM-dd");
            formatedDbTime=Helper.getCurrentDateTime("HH:mm:ss");
            edtDate.setText(selectedDate);
            edtTime.setText(selectedTime);
        }

        // Gaining focus opens the picker on the first tap, which only focuses the field; the click
        // listener handles later taps while the field already has focus.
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

    public void setDefaultData(){
        db=mDbHelper.getReadableDatabase();
        // The query targets this type's table and the sr_id column with the edited id; if no row
        // comes back, the fields stay empty and the button keeps its add label.
        Cursor cc=db.rawQuery(DatabaseUntils.selectQuery
                (selectedItem.getmTableName(),"sr_id",selectedMeasuremeentId,"1"),null);
        if(cc.moveToFirst()){
            edtHighReading.setText(cc.getString(cc.getColumnIndex("bp_high_reading")));
            edtLowReading.setText(cc.getString(cc.getColumnIndex("bp_low_reading")));
            edtDate.setText(cc.getString(cc.getColumnIndex("date")));
            edtTime.setText(cc.getString(cc.getColumnIndex("time")));
            edtNote.setText(cc.getString(cc.getColumnIndex("bp_note")));
            selectedDate=edtDate.getText().toString().trim();
            selectedTime=edtTime.getText().toString().trim();
            String dbDate=cc.getString(cc.getColumnIndex("created_on"));
            // created_on is stored as "yyyy-MM-dd HH:mm:ss", so splitting at the space yields the
            // stored date and time parts; saving without touching the pickers then keeps the
            // original created_on.
            formatedDbDate=dbDate.split(" ")[0].trim();
            formatedDbTime=dbDate.split(" ")[1].trim();
            btnAdd.setText("Save changes");
        }
        cc.close();
    }

    public void initV() {
        btnAdd = (TextView) findViewById(R.id.txt_add_bp_add);
        edtHighReading = (EditText) findViewById(R.id.edt_add_bp_high_reading);
        edtLowReading = (EditText) findViewById(R.id.edt_add_bp_low_reading);
        edtDate = (EditText) findViewById(R.id.edt_add_bp_date);
        edtTime = (EditText) findViewById(R.id.edt_add_bp_time);
        edtNote = (EditText) findViewById(R.id.edt_add_bp_note);
        inputHighReading = (TextInputLayout) findViewById(R.id.txtinput_add_bp_high_reading);
        inputLowReading = (TextInputLayout) findViewById(R.id.txtinput_add_bp_low_reading);
    }

    /**
     * Checks the high reading first and then the low one, flagging and focusing only the first
     * field that is blank or no number. Nothing is saved until both are numbers.
     */
    public void addData(View v) {
        if (!Helper.isNumber(edtHighReading.getText().toString().trim())) {
            inputHighReading.setErrorEnabled(true);
            inputHighReading.setError("Enter Reading");
            edtHighReading.requestFocus();
        } else if (!Helper.isNumber(edtLowReading.getText().toString().trim())) {
            inputLowReading.setErrorEnabled(true);
            inputLowReading.setError("Enter Reading");
            edtLowReading.requestFocus();
        } else {
            // The checks above guarantee that both texts parse.
            double dHigh = Double.parseDouble(edtHighReading.getText().toString().trim());
            double dLow = Double.parseDouble(edtLowReading.getText().toString().trim());

            db = mDbHelper.getReadableDatabase();
            // Looks up the single dashboard row that summarises this measurement type for this
            // user; its count decides between update and insert below.
            Cursor cc = db.rawQuery("SELECT * FROM dashboard_table" +
                    " WHERE massurement_type = ?" +
                    " AND user_id = ? LIMIT 1",
                    new String[]{selectedItem.getmType(), sharedPreferences.getString(SharePref.USER_ID, "")});
            //insert or update vital
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The dashboard shows both values as one "high/low" string, for example 120 and 80
            // become "120.0/80.0".
            values.put("massurement_reading", fotmatter.format(dHigh) + "/" + fotmatter.format(dLow));
            values.put("massurement_date", selectedDate + " " + selectedTime);
            // The dashboard's created_on is the moment of saving, not the reading's chosen date
            // and time, which go into massurement_date as display text.
            values.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            // An existing row is overwritten by its sr_id with the reading just entered, whether
            // it was added or edited; with no row, a new one is created that also carries type,
            // unit, name and user.
            if (cc.getCount() == 1) {
                if(cc.moveToFirst()){
                String whereClause = "sr_id = ?";
                String[] whereArgs = {cc.getString(cc.getColumnIndex("sr_id"))};

                db.update("dashboard_table", values, whereClause, whereArgs);
            }
            } else {
                values.put("massurement_type", selectedItem.getmType());
                values.put("massurement_unit", selectedItem.getmUnit());
                values.put("massurement_name", selectedItem.getmName());
                values.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                db.insert("dashboard_table", null, values);
            }
            cc.close();

            //insert or edit data in table
            values = new ContentValues();
            values.put("bp_high_reading", fotmatter.format(dHigh));
            values.put("bp_low_reading", fotmatter.format(dLow));
            values.put("date", selectedDate);
            values.put("time", selectedTime);
            values.put("bp_note", edtNote.getText().toString().trim());
            // Built from the picker-maintained stored strings, so choosing 1:07 PM on the time
            // picker yields a created_on ending in "13:07:00".
            values.put("created_on",formatedDbDate+" "+formatedDbTime);

            // An edit changes only the value columns of the row with the edited sr_id, leaving its
            // user_id, bp_type and bp_unit as stored; an add sets those three as well.
            if (enableEditMode) {
                String whereClause = "sr_id = ?";
                String[] whereArgs = {selectedMeasuremeentId};

                db.update(selectedItem.getmTableName(), values, whereClause, whereArgs);
                Toast.makeText(this, "Record update successfully", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the calling screen that a row changed, in both branches.
                setResult(RESULT_OK);
                finish();
            } else {
                values.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
                values.put("bp_type", selectedItem.getmType());
                values.put("bp_unit", selectedItem.getmUnit());
                db.insert(selectedItem.getmTableName(), null, values);
                Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    //date picker
    public void pickDate() {
        View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(AddBloodPressureActivity.this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);
        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datepicker_dialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_datepicker_cancel);
        Button btnChange = (Button) contentView.findViewById(R.id.btn_datepicker_change);
        //set cal max date to current date
        datePicker.setMaxDate(System.currentTimeMillis());
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The Calendar keeps the current time of day, but only the date part is formatted,
                // so that time is never saved.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormate);
                SimpleDateFormat dbformatter=new SimpleDateFormat("yyyy-MM-dd");
                selectedDate = formatter.format(calendar.getTime());
                edtDate.setText(selectedDate);
                // The display date and the stored date are updated together, so created_on follows
                // what the field shows.
                formatedDbDate=dbformatter.format(calendar.getTime());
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

    //set time
    public void pickTime() {
        View contentView = View.inflate(this, R.layout.dialog_timepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(AddBloodPressureActivity.this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);
        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timepicker_dialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_timepicker_cancel);
        Button btnChange = (Button) contentView.findViewById(R.id.btn_timepicker_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hr = timePicker.getCurrentHour(); //24 hr
                int min = timePicker.getCurrentMinute();
                //24 hr
                formatedDbTime=(hr < 10 ? "0" : "") + hr + ":" + (min < 10 ? "0" : "") + min + ":00";
                String am_pm = "AM";
                // Converts to 12-hour display text: hour 0 becomes "12:MM AM", hour 12 stays
                // "12:MM PM", and hour 13 with minute 7 becomes "01:07 PM".
                if (hr >= 12) {
                    am_pm = "PM";
                    if (hr > 12) {
                        hr = hr - 12;
                    }
                } else if (hr == 0) {
                    hr = 12;
                }

                selectedTime = (hr < 10 ? "0" : "") + hr + ":" + (min < 10 ? "0" : "") + min + " " + am_pm;
                edtTime.setText(selectedTime);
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

    //menu click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing on the close icon discards any unsaved input; the event still goes on to
            // the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //close the database when activity destroy
        mDbHelper.close();
    }
}
