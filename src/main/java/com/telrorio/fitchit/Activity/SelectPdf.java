/*
 * Finds every PDF and Word document on external storage and shows them in a list to pick from.
 * onCreate sets up the list over arrayList, then either starts the getData task at once or first
 * asks for READ_EXTERNAL_STORAGE and starts it from onRequestPermissionsResult, finishing if
 * refused. getData walks the storage tree through findDocuments on a worker thread and swaps the
 * results into arrayList, which the adapter shares, on the main thread.
 */
package com.telrorio.fitchit.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Adapter.Doc_Adapter;
import com.telrorio.fitchit.Adapter.Doc_Items;
import com.telrorio.fitchit.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the PDF and Word files found on external storage. A tap on one returns it to the caller
 * through setDataFinish.
 */
public class SelectPdf extends AppCompatActivity {

    public static final String FILE_NAME = "file_name";
    public static final String FILE_EXT = "file_ext";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult acts only
     * on results carrying it.
     */
    int REQUEST_STORAGE_PERMISSION = 1;

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private ProgressBar progressBar;
    private Doc_Adapter mAdapter;

    /**
     * The list instance handed to Doc_Adapter; it is only cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current entries.
     */
    ArrayList<Doc_Items> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pdf);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Select Document</font>"));
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccentTrnas));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_select_pdf);
        txtEmpty = (TextView) findViewById(R.id.txt_select_pdf_empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_select_pdf);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the still empty list; rows appear once getData fills it.
        mAdapter = new Doc_Adapter(this, arrayList, this);
        recyclerView.setAdapter(mAdapter);

        // Runtime permission checks exist only from API 23. Older versions were granted at install
        // time, so the search starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new getData().execute();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            new getData().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Results are empty when the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new getData().execute();
            } else {
                Toast.makeText(this, "Sorry, Without storage permission we can't access your documents", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Walks external storage off the main thread; the found files replace the list on the main
     * thread.
     */
    class getData extends AsyncTask<Void, Void, ArrayList<Doc_Items>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows while the search runs, and the empty message stays hidden until it
            // ends.
            progressBar.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Doc_Items> doInBackground(Void... voids) {
            // A fresh list is filled on the worker thread, so arrayList, which the adapter reads,
            // is only touched on the main thread in onPostExecute.
            ArrayList<Doc_Items> found = new ArrayList<>();
            findDocuments(Environment.getExternalStorageDirectory(), found);
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<Doc_Items> found) {
            super.onPostExecute(found);
            progressBar.setVisibility(View.GONE);
            // Clearing before adding keeps only the entries of this search.
            arrayList.clear();
            arrayList.addAll(found);
            // After the search exactly one of the empty message and the list is visible.
            if (arrayList.size() == 0) {
                txtEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                txtEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds every .pdf, .doc and .docx file under dir (any letter case) to found. Unreadable
     * folders are skipped.
     */
    void findDocuments(File dir, ArrayList<Doc_Items> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that can't be read or isn't a folder, so such
        // entries add nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion goes depth first, so files end up grouped by folder in the order
                // listFiles returns them.
                findDocuments(file, found);
            } else {
                String name = file.getName();
                // With no dot, lastIndexOf gives -1 and ext becomes the whole name, which the
                // contains check below rejects; "Report.PDF" gives ext "pdf", while a file named
                // just "pdf" passes the equals test but fails contains.
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (name.contains(".") && (ext.equals("pdf") || ext.equals("doc") || ext.equals("docx"))) {
                    Doc_Items item = new Doc_Items();
                    item.setFileName(name);
                    item.setFileExt(ext);
                    item.setFilePath(file.getAbsolutePath());
                    // The size is stored already formatted for display, so Doc_Items holds no byte
                    // count.
                    item.setFileSize(Formatter.formatShortFileSize(this, file.length()));
                    found.add(item);
                }
            }
        }
    }

    /**
     * Hands data back with RESULT_OK and closes the screen; leaving through the home button sets
     * no result, so the caller gets the default cancelled one.
     */
    public void setDataFinish(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close icon set in onCreate is the home button, so tapping it ends the screen; the
        // item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
