package com.telrorio.fitchit.Activity;

import android.support.v7.app.AppCompatActivity;

public class MeasurementDetailActivity extends AppCompatActivity {
}
