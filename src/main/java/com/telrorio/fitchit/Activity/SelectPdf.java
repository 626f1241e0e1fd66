package com.telrorio.fitchit.Activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class SelectPdf extends AppCompatActivity {

    public static final String FILE_NAME = "file_name";
    public static final String FILE_EXT = "file_ext";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";

    public void setDataFinish(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
