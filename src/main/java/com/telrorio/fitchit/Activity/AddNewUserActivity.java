/*
 * Screen for adding a new user profile or editing an existing one, stored as rows of the local
 * SQLite table user_table. onCreate builds the form and, when the launching intent asks for edit
 * mode, fills it from the row whose sr_id matches the passed id. A profile photo comes from the
 * camera or gallery after storage permission is checked, and is held in memory as selectedProfile.
 * addNewUser validates the form and then runs AddUser. AddUser writes the photo to a JPEG file on
 * a background thread, then inserts or updates the row on the UI thread and finishes with
 * RESULT_OK.
 */
package com.telrorio.fitchit.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Classs.AppUtils;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.DatabaseUntils;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddNewUserActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate: a boolean switching to edit mode, and the sr_id of the
     * user row to edit.
     */
    public static final String EDIT_MODE = "editmode";
    public static final String USERID = "userid";
    /**
     * Photo currently chosen for the user; null means a placeholder is shown and no image file is
     * written on save.
     */
    Bitmap selectedProfile;
    String TAG = "FileCreation -- ";
    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell the storage
     * permission, gallery pick and camera capture apart.
     */
    int REQUEST_STORAGE_PERMISSION = 1;
    int REQUEST_OPEN_GALLERY = 2;
    int REQUEST_CAMERA = 3;

    private ImageView imgThumbnail;
    private EditText edtName, edtEmail, edtMobile, edtDod;
    private TextInputLayout inputName, inputEmail, inputPhone;
    private RadioButton rdbMale, rdbFemale;
    private TextView btnAdd;
    private Spinner spnBloodType;
    boolean isEditMode = false;
    Database mDbHelper;
    SQLiteDatabase db;
    String userId;
    /**
     * Image path read from the row in edit mode; AddUser deletes this file before storing the
     * current photo.
     */
    String oldProfilePath;
    ArrayList<String> arrayListBlood = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Add New User</font>"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));
        }

        // The blood type list must be filled before the adapter below is built from it.
        addBloodType();
        mDbHelper = new Database(this);
        initV();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayListBlood);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBloodType.setAdapter(spinnerArrayAdapter);

        // Edit mode is applied after the adapter is set, because setDefualtValue selects a spinner
        // position inside that adapter.
        isEditMode = getIntent().getBooleanExtra(EDIT_MODE, false);
        if (isEditMode) {

            getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Edit User</font>"));
            userId = getIntent().getStringExtra(USERID);
            setDefualtValue();
        }

        // Both focus and click open the date sheet, so a first tap that only gives the field focus
        // still shows the picker.
        edtDod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    pickDate();
                }
            }
        });
        edtDod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickDate();
            }
        });
        // Each watcher clears the error that addNewUser set on its field as soon as the user edits
        // that field.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputName.setErrorEnabled(false);
                inputName.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputEmail.setErrorEnabled(false);
                inputEmail.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputPhone.setErrorEnabled(false);
                inputPhone.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // These listeners are registered after setDefualtValue, so its setChecked calls do not
        // fire them; it sets the placeholder itself. A chosen photo is never replaced by a gender
        // placeholder.
        rdbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && selectedProfile == null) {
                    imgThumbnail.setImageResource(R.drawable.ic_default_male_placeholder);
                }
            }
        });
        rdbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && selectedProfile == null) {
                    imgThumbnail.setImageResource(R.drawable.ic_default_female_placeholder);
                }
            }
        });
    }


    public void initV() {

        imgThumbnail = (ImageView) findViewById(R.id.img_add_user_thumbnail);
        edtName = (EditText) findViewById(R.id.edt_add_user_name);
        edtEmail = (EditText) findViewById(R.id.edt_add_user_email);
        edtMobile = (EditText) findViewById(R.id.edt_add_user_mobile);
        edtDod = (EditText) findViewById(R.id.edt_add_user_dob);
        inputName = (TextInputLayout) findViewById(R.id.txtinput_add_user_name);
        inputEmail = (TextInputLayout) findViewById(R.id.txtinput_add_user_email);
        inputPhone = (TextInputLayout) findViewById(R.id.txtinput_add_user_mobile);
        rdbMale = (RadioButton) findViewById(R.id.rdb_add_user_male);
        rdbFemale = (RadioButton) findViewById(R.id.rdb_add_user_female);
        btnAdd = (TextView) findViewById(R.id.btn_add_user_text);
        spnBloodType = (Spinner) findViewById(R.id.spn_add_user_blood_type);

    }

    /**
     * Click handler for the profile image. Storage permissions are checked at runtime only on API
     * 23 and above; older versions grant them at install time, so the picker opens directly.
     */
    public void chargeProfile(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGrant();
            } else {
                // The request order matters: onRequestPermissionsResult reads index 0 as write and
                // index 1 as read.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            onPermissionGrant();
        }

    }

    /**
     * Shows a bottom sheet with camera, gallery and remove options; the chosen result comes back
     * through onActivityResult with REQUEST_CAMERA or REQUEST_OPEN_GALLERY.
     */
    public void onPermissionGrant() {
        View contentView = View.inflate(this, R.layout.dialog_report_fab_click, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);

        final View openCamera = contentView.findViewById(R.id.view_report_attachment_camera);
        final View openGallery = contentView.findViewById(R.id.view_report_attachment_gallery);
        final View openPdf = contentView.findViewById(R.id.view_report_attachment_pdf);
        final View removePhoto = contentView.findViewById(R.id.view_report_attachment_remove);

        // The remove option is only made visible here when a photo is set; the PDF option from the
        // shared layout is always hidden.
        if (selectedProfile != null) {
            removePhoto.setVisibility(View.VISIBLE);
        }
        openPdf.setVisibility(View.GONE);

        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        });
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select user profile image"), REQUEST_OPEN_GALLERY);
            }
        });
        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Clearing selectedProfile makes the next save store a null profile path. The
                // placeholder follows the checked gender, or the neutral one when no gender is
                // checked yet.
                selectedProfile = null;
                if (rdbMale.isChecked())
                    imgThumbnail.setImageResource(R.drawable.ic_default_male_placeholder);
                else if (rdbFemale.isChecked())
                    imgThumbnail.setImageResource(R.drawable.ic_default_female_placeholder);
                else
                    imgThumbnail.setImageResource(R.drawable.ic_default_user_placeholder);
            }
        });
        mDialog.show();
    }

    /**
     * Bottom sheet with a date picker capped at the current time, so future birth dates cannot be
     * picked.
     */
    public void pickDate() {

        View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datepicker_dialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_datepicker_cancel);
        Button btnChange = (Button) contentView.findViewById(R.id.btn_datepicker_change);

        datePicker.setMaxDate(System.currentTimeMillis());
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // DatePicker and Calendar both use zero-based months, so the month passes through
                // unchanged. The text gets a two-digit day, a two-digit month and a four-digit
                // year separated by " / ".
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                SimpleDateFormat formatter = new SimpleDateFormat("dd / MM / yyyy");
                edtDod.setText(formatter.format(calendar.getTime()));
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
     * Checks run in order and only the first failure is reported: name, email present, email
     * format on the trimmed text, mobile, then gender. Date of birth and blood type are optional.
     */
    public void addNewUser(View v) {

        if (edtName.getText().toString().isEmpty()) {
            inputName.setErrorEnabled(true);
            inputName.setError("Enter username");
            edtName.requestFocus();
        } else if (edtEmail.getText().toString().isEmpty()) {
            inputEmail.setErrorEnabled(true);
            inputEmail.setError("Enter user email address");
            edtEmail.requestFocus();
        } else if (!Helper.isEmailValid(edtEmail.getText().toString().trim())) {
            inputEmail.setErrorEnabled(true);
            inputEmail.setError("Enter valid email");
            edtEmail.requestFocus();
        } else if (edtMobile.getText().toString().isEmpty()) {
            inputPhone.setErrorEnabled(true);
            inputPhone.setError("Enter user mobile number");
            edtMobile.requestFocus();
        } else if (!rdbMale.isChecked() && !rdbFemale.isChecked()) {
            Toast toast = Toast.makeText(this, "Select gender", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            new AddUser().execute();
        }

    }

    /**
     * Loads the row for userId and copies its columns into the form. If no row matches, the form
     * stays empty and the button keeps its add label.
     */
    public void setDefualtValue() {

        db = mDbHelper.getReadableDatabase();
        // The query string comes from DatabaseUntils.selectQuery with table user_table, key column
        // sr_id and the id from the intent.
        Cursor c = db.rawQuery(DatabaseUntils.selectQuery("user_table", "sr_id", userId, "1"), null);
        if (c.moveToFirst()) {

            edtName.setText(c.getString(c.getColumnIndex("u_name")));
            edtEmail.setText(c.getString(c.getColumnIndex("u_email")));
            edtMobile.setText(c.getString(c.getColumnIndex("u_mobile")));
            // Any stored gender other than exactly "Male" selects the female button.
            if (c.getString(c.getColumnIndex("u_gender")).equals("Male")) {
                rdbMale.setChecked(true);
                imgThumbnail.setImageResource(R.drawable.ic_default_male_placeholder);
            } else {
                rdbFemale.setChecked(true);
                imgThumbnail.setImageResource(R.drawable.ic_default_female_placeholder);
            }
            edtDod.setText(c.getString(c.getColumnIndex("u_dob")));
            String type = c.getString(c.getColumnIndex("u_bloodtype"));
            // A null blood type leaves the spinner on index 0, the "Select Blood Type" entry.
            if (type != null)
                spnBloodType.setSelection(getBloodPosition(type));
            oldProfilePath = c.getString(c.getColumnIndex("u_profile"));
            // BitmapFactory.decodeFile returns null when the file is missing or unreadable, in
            // which case selectedProfile stays null and the image view is cleared.
            if (oldProfilePath != null && oldProfilePath.trim().length() != 0) {
                selectedProfile = BitmapFactory.decodeFile(oldProfilePath);
                imgThumbnail.setImageBitmap(selectedProfile);
            }
            btnAdd.setText("Save changes");

        }
        c.close();


    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a new file and returns its absolute path, or
     * null if no file could be made or writing failed. It runs inside AddUser.doInBackground.
     */
    private String storeImage(Bitmap image) {
        String path = null;
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return path;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            path = pictureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return path;
    }

    private File getOutputMediaFile() {
        String filePath = getNewFilePath(".jpg");
        if (filePath == null) {
            // Called from AddUser's background thread, so the toast goes to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddNewUserActivity.this, "Fail to open picture folder", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        File file = new File(filePath);
        return file;
    }

    /**
     * Builds mediaDir/User_ followed by a timestamp and the given extension. The pattern gives
     * day, month and four-digit year, a dash, then hour, minute and second, where kk counts hours
     * 1 to 24. It returns null when AppUtils.getUserDir gives no directory.
     */
    public String getNewFilePath(String photoType) {
        String mediaDir = AppUtils.getUserDir();
        if (mediaDir == null) {
            return null;
        } else {
            return mediaDir + File.separator + "User_" + Helper.getCurrentDateTime("ddMMyyyy-kkmmss") + photoType;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button shows a close icon and finishes without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Results are empty when the permission request was cancelled
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGrant();
            } else {
                Toast.makeText(this, "Sorry, Without storage permission we can't access your photos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Index 0 is a prompt rather than a blood type; getBloodPosition and onPostExecute both rely
     * on it staying at position 0.
     */
    public void addBloodType() {

        arrayListBlood.add("Select Blood Type");
        arrayListBlood.add("AB+");
        arrayListBlood.add("AB-");
        arrayListBlood.add("A+");
        arrayListBlood.add("A-");
        arrayListBlood.add("B+");
        arrayListBlood.add("B-");
        arrayListBlood.add("O+");
        arrayListBlood.add("O-");

    }

    /**
     * Returns the list index of an exact, case-sensitive match, or 0, the prompt, when nothing
     * matches. For example "B+" gives 5 and "b+" gives 0.
     */
    public int getBloodPosition(String type) {
        for (int i = 0; i < arrayListBlood.size(); i++) {
            if (type.equals(arrayListBlood.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled camera or chooser, leave the current photo
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap in
                // the "data" extra, and that thumbnail is what gets saved.
                selectedProfile = (Bitmap) data.getExtras().get("data");
                imgThumbnail.setImageBitmap(selectedProfile);
            } else if (requestCode == REQUEST_OPEN_GALLERY) {
                Uri uri = data.getData();
                try {
                    // If decoding throws, the assignment never happens and the previous photo is
                    // kept.
                    selectedProfile = Helper.decodeUri(uri, this);
                    imgThumbnail.setImageBitmap(selectedProfile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save task. Old file removal and JPEG writing run off the UI thread, then the row is written
     * in onPostExecute on the UI thread; the result string is the new image path or null.
     */
    class AddUser extends AsyncTask<Void, Void, String> {

        ProgressDialog prd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prd = new ProgressDialog(AddNewUserActivity.this);
            prd.setMessage("Please wait...");
            prd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The old file is deleted on every save, even when the photo is unchanged. In that
            // case the bitmap decoded from it is written again under a new name, so the row never
            // points at a deleted file.
            if (oldProfilePath != null && oldProfilePath.trim().length() > 0) {
                File f = new File(oldProfilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
            return selectedProfile != null ? storeImage(selectedProfile) : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            db = mDbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("u_name", edtName.getText().toString().trim());
            cv.put("u_email", edtEmail.getText().toString().trim());
            cv.put("u_mobile", edtMobile.getText().toString().trim());
            cv.put("u_gender", rdbMale.isChecked() ? "Male" : "Female");
            cv.put("u_dob", edtDod.getText().toString().trim());
            // A null path is stored as null, which clears the profile image when the photo was
            // removed.
            cv.put("u_profile", s);

            // The blood type is only written when a real type is chosen. An update with the prompt
            // selected leaves the stored value as it was, because update only touches columns
            // present in cv.
            if (spnBloodType.getSelectedItemPosition() != 0) {
                cv.put("u_bloodtype", spnBloodType.getSelectedItem().toString().trim());
            }

            // Edit mode updates the row matching userId; add mode also stamps created_on and
            // inserts a new row. Both paths set RESULT_OK so the caller can refresh its list.
            if (isEditMode) {

                String selection = "sr_id = ?";
                String[] selectionArgs = {userId};
                db.update("user_table", cv, selection, selectionArgs);
                Toast.makeText(AddNewUserActivity.this, "Details update successfully", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();

            } else {

                cv.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                db.insert("user_table", null, cv);
                Toast.makeText(AddNewUserActivity.this, edtName.getText().toString().trim() + " has been added", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();

            }
            prd.dismiss();
        }
    }

}
