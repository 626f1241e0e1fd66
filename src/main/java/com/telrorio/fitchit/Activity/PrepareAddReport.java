package com.telrorio.fitchit.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Classs.AppUtils;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds a report: takes the attachment chosen by ATTACH_TYPE (camera, gallery or a document from
 * SelectPdf), a title and an optional note, copies the attachment into the report folder and
 * inserts a table_reports row. In edit mode only the title and note of the row are changed.
 */
public class PrepareAddReport extends AppCompatActivity {

    /**
     * Which attachment a new report starts from: ATTACH_CAMERA, ATTACH_GALLERY or ATTACH_PDF.
     */
    public static final String ATTACH_TYPE = "attach_type";
    public static final String ATTACH_CAMERA = "camera";
    public static final String ATTACH_GALLERY = "gallery";
    public static final String ATTACH_PDF = "pdf";

    /**
     * Set after a save so that the Report tab reloads its list on resume.
     */
    public static boolean refreshLisr = false;

    String TAG = "FileCreation -- ";
    int REQUEST_OPEN_GALLERY = 2;
    int REQUEST_CAMERA = 3;
    int REQUEST_PDF = 4;

    private ImageView imgAttachment;
    private TextView txtFileName, btnSave;
    private EditText edtTitle, edtNote;
    private TextInputLayout inputTitle;
    private View viewAttachment;

    Database mDbHelper;
    SQLiteDatabase db;
    SharedPreferences sharedPreferences;

    boolean isEditMode = false;
    String reportId;
    /**
     * The attachment: either a picture, or a document with its path and extension (no dot).
     */
    Bitmap selectedImage;
    String selectedFilePath, selectedFileExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_add_report);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Add Report</font>"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));
        }

        mDbHelper = new Database(this);
        sharedPreferences = SharePref.getSharePref(this);
        initV();

        isEditMode = getIntent().getBooleanExtra("edit_mode", false);
        if (isEditMode) {

            getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Edit Report</font>"));
            reportId = getIntent().getStringExtra("rId");
            edtTitle.setText(getIntent().getStringExtra("rTitle"));
            edtNote.setText(getIntent().getStringExtra("rNote"));
            // The attachment of a saved report can't be changed here.
            viewAttachment.setVisibility(View.GONE);
            btnSave.setText("Save changes");

        } else if (savedInstanceState == null) {
            // Only on the first create: a recreated screen is still waiting for its result.
            openAttachment(getIntent().getStringExtra(ATTACH_TYPE));
        }

        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputTitle.setErrorEnabled(false);
                inputTitle.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void initV() {

        viewAttachment = findViewById(R.id.view_prepare_report_attachment);
        imgAttachment = (ImageView) findViewById(R.id.img_prepare_report_attachment);
        txtFileName = (TextView) findViewById(R.id.txt_prepare_report_file_name);
        edtTitle = (EditText) findViewById(R.id.edt_prepare_report_title);
        edtNote = (EditText) findViewById(R.id.edt_prepare_report_note);
        inputTitle = (TextInputLayout) findViewById(R.id.txtinput_prepare_report_title);
        btnSave = (TextView) findViewById(R.id.btn_prepare_report_save);

    }

    public void openAttachment(String attachType) {

        if (ATTACH_CAMERA.equals(attachType)) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else if (ATTACH_GALLERY.equals(attachType)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select report image"), REQUEST_OPEN_GALLERY);
        } else if (ATTACH_PDF.equals(attachType)) {
            startActivityForResult(new Intent(this, SelectPdf.class), REQUEST_PDF);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // Nothing was picked, so there is no report to prepare.
            finish();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Without an output URI the camera returns only a small thumbnail Bitmap in the
            // "data" extra.
            setImage((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == REQUEST_OPEN_GALLERY) {
            Uri uri = data.getData();
            Bitmap bitmapImage = null;
            try {
                bitmapImage = Helper.decodeUri(uri, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // An unreadable or non-picture file leaves nothing to attach.
            if (bitmapImage == null) {
                Toast.makeText(this, "Fail to open the image", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                setImage(bitmapImage);
            }
        } else if (requestCode == REQUEST_PDF) {
            selectedFilePath = data.getStringExtra(SelectPdf.FILE_PATH);
            selectedFileExt = data.getStringExtra(SelectPdf.FILE_EXT);
            imgAttachment.setImageResource(R.drawable.ic_attach_pdf);
            txtFileName.setVisibility(View.VISIBLE);
            txtFileName.setText(data.getStringExtra(SelectPdf.FILE_NAME));
        }
    }

    void setImage(Bitmap bitmap) {
        selectedImage = bitmap;
        imgAttachment.setImageBitmap(selectedImage);
        txtFileName.setVisibility(View.GONE);
    }

    public void saveReport(View v) {

        if (edtTitle.getText().toString().trim().isEmpty()) {
            inputTitle.setErrorEnabled(true);
            inputTitle.setError("Enter report title");
            edtTitle.requestFocus();
        } else if (isEditMode) {

            db = mDbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("report_title", edtTitle.getText().toString().trim());
            cv.put("report_note", edtNote.getText().toString().trim());
            String selection = "sr_id = ?";
            String[] selectionArgs = {reportId};
            db.update("table_reports", cv, selection, selectionArgs);
            Toast.makeText(this, "Report updated successfully", Toast.LENGTH_SHORT).show();
            refreshLisr = true;
            finish();

        } else {
            String reportDir = AppUtils.getReportDir();
            if (reportDir == null) {
                Toast.makeText(this, "Unable to open the report folder, check storage permission", Toast.LENGTH_SHORT).show();
            } else {
                new AddReport().execute(reportDir);
            }
        }
    }

    /**
     * Writes the picture as JPEG into dir. Returns its path, or null when writing fails.
     */
    private String storeImage(Bitmap image, String dir) {
        String path = null;
        File pictureFile = new File(getNewFilePath(dir, ".jpg"));
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            path = pictureFile.getAbsolutePath();
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return path;
    }

    /**
     * Copies the chosen document into dir. Returns the copy's path, or null when copying fails.
     */
    private String copyFile(String sourcePath, String dir) {
        String path = null;
        File copy = new File(getNewFilePath(dir, "." + selectedFileExt));
        try {
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            path = copy.getAbsolutePath();
        } catch (IOException e) {
            Log.d(TAG, "Error copying file: " + e.getMessage());
        }
        return path;
    }

    /**
     * A name like Report_<ddMMyyyy>-<kkmmss><extension> inside dir.
     */
    public String getNewFilePath(String dir, String extension) {
        return dir + File.separator + "Report_" + Helper.getCurrentDateTime("ddMMyyyy-kkmmss") + extension;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class AddReport extends AsyncTask<String, Void, String> {

        ProgressDialog prd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prd = new ProgressDialog(PrepareAddReport.this);
            prd.setMessage("Please wait...");
            prd.show();
        }

        @Override
        protected String doInBackground(String... dirs) {
            // Returns the path of the saved attachment, or null when it could not be written.
            return selectedImage != null ? storeImage(selectedImage, dirs[0]) : copyFile(selectedFilePath, dirs[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            prd.dismiss();

            if (s == null) {
                Toast.makeText(PrepareAddReport.this, "Fail to save the attachment", Toast.LENGTH_SHORT).show();
                return;
            }

            db = mDbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("report_title", edtTitle.getText().toString().trim());
            cv.put("report_note", edtNote.getText().toString().trim());
            cv.put("report_file_path", s);
            cv.put("report_file_type", selectedImage != null ? "img" : "pdf");
            cv.put("user_id", sharedPreferences.getString(SharePref.USER_ID, ""));
            cv.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            db.insert("table_reports", null, cv);

            Toast.makeText(PrepareAddReport.this, "Report has been added", Toast.LENGTH_SHORT).show();
            refreshLisr = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
}
