package com.telrorio.fitchit.Activity;

import android.support.v4.app.Fragment;

import com.telrorio.fitchit.Fragments.BpChartPreview;

/**
 * The detail screen for blood pressure ("type" extra "bp"): high and low lines in the chart;
 * the readings show as "high/low" and the add action opens AddBloodPressureActivity.
 */
public class BloodPressureActivity extends MeasurementDetailActivity {

    @Override
    protected Fragment newChartFragment() {
        return new BpChartPreview();
    }
}
