package com.telrorio.fitchit.Activity;

import android.support.v7.app.AppCompatActivity;

public class PrepareAddReport extends AppCompatActivity {

    /**
     * Which attachment a new report starts from: ATTACH_CAMERA, ATTACH_GALLERY or ATTACH_PDF.
     */
    public static final String ATTACH_TYPE = "attach_type";
    public static final String ATTACH_CAMERA = "camera";
    public static final String ATTACH_GALLERY = "gallery";
    public static final String ATTACH_PDF = "pdf";

    public static boolean refreshLisr = false;
}
