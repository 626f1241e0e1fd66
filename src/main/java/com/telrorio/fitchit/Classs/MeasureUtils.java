/*
 * Holds the short type codes and unit strings that label measurements, converts a weight and a
 * height in feet into a BMI, and builds the catalogue of measurement kinds that screens look up by
 * type code. getMeasurementsList creates a new list on every call, and getMeasureItemByType
 * searches such a list, so each lookup rebuilds the whole catalogue.
 */
package com.telrorio.fitchit.Classs;

import com.telrorio.fitchit.Activity.AddBMIActivity;
import com.telrorio.fitchit.Activity.AddBloodPressureActivity;
import com.telrorio.fitchit.Activity.AddNewMeasurementActivity;
import com.telrorio.fitchit.Adapter.Measurements_Items;
import com.telrorio.fitchit.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureUtils {

    /**
     * Type codes, each passed as the type argument of exactly one catalogue entry; all eighteen
     * are distinct, so a lookup by code can match at most one entry.
     */
    public static final String WEIGHT = "we";
    public static final String HEIGHT = "he";
    public static final String WALKING = "wlkng";
    public static final String RUNNING = "run";
    public static final String WORKOUT = "wrkot";
    public static final String CYCLING = "cyclng";
    public static final String SLEEP = "slp";
    public static final String SUGAR_LEVEL = "sl";
    public static final String HEART_RATE = "hr";
    public static final String RESPIRATOR_RATE = "rr";
    public static final String BODY_TEMP = "bt";
    public static final String BP = "bp";
    public static final String BMI = "bmi";
    public static final String BFP = "bfp";
    public static final String LBM = "lbm";
    public static final String BODY_WATER_PER = "bwp";
    public static final String CHOLESTEROL = "chlstrl";
    public static final String GH = "gh";

    /**
     * Unit strings shown next to values; several kinds share one, such as MGDL for sugar and
     * cholesterol, and BPM for pulse and respiratory rate.
     */
    public static final String KG = "kg";
    public static final String KGM2 = "kg/m2";
    public static final String FT = "ft";
    public static final String KM = "km";
    public static final String HOURS = "hours";
    public static final String MGDL = "mg/dL";
    public static final String BPM = "bpm";
    public static final String C = "c";
    public static final String MMHG = "mmhg";
    public static final String PERSENTAGE = "%";
    public static final String mTYPE = "type";



    /**
     * Height is taken in feet and turned into metres by the factor 0.3048 before dividing weight
     * by height squared; for example 70 kg and 5.5 ft give 1.6764 m, 2.8103 m² and a BMI of about
     * 24.9. No range is checked, so by double division a height of 0 yields Infinity, or NaN when
     * weight is also 0.
     */
    public static double findBmi(double weight, double height) {
        double height_in_meter = height * 0.304800;
        double bmi = weight /(height_in_meter * height_in_meter);
        return bmi;
    }

    /**
     * Builds a fresh list of eighteen entries in display order, each holding a label, a unit, a
     * type code, a table name string, the activity used to add a reading and an icon. Blood
     * pressure opens AddBloodPressureActivity and BMI opens AddBMIActivity, while every other
     * entry uses AddNewMeasurementActivity. Callers may change the returned list without affecting
     * later calls.
     */
    public static List<Measurements_Items> getMeasurementsList (){
        List<Measurements_Items> measurements_items = new ArrayList<>();

        measurements_items.add(Measurements_Items.get("Weight", KG, WEIGHT, "table_weight", AddNewMeasurementActivity.class ,R.drawable.ic_meas_weight));
        measurements_items.add(Measurements_Items.get("Height", FT, HEIGHT, "table_height",AddNewMeasurementActivity.class , R.drawable.ic_meas_height));
        measurements_items.add(Measurements_Items.get("Walking", KM, WALKING, "table_walking", AddNewMeasurementActivity.class,R.drawable.ic_meas_walking));
        measurements_items.add(Measurements_Items.get("Jogging/Running", KM, RUNNING, "table_running", AddNewMeasurementActivity.class, R.drawable.ic_meas_running));
        measurements_items.add(Measurements_Items.get("Workout/Gym", HOURS, WORKOUT, "table_gym", AddNewMeasurementActivity.class,R.drawable.ic_meas_gym));
        measurements_items.add(Measurements_Items.get("Cycling", KM, CYCLING, "table_cycling",AddNewMeasurementActivity.class , R.drawable.ic_meas_cycling));
        measurements_items.add(Measurements_Items.get("Sleep", HOURS, SLEEP, "table_sleep", AddNewMeasurementActivity.class,R.drawable.ic_meas_sleep));
        measurements_items.add(Measurements_Items.get("Sugar Level (Diabetes)", MGDL, SUGAR_LEVEL, "table_diabetes", AddNewMeasurementActivity.class,R.drawable.ic_meas_sugar_leval));
        measurements_items.add(Measurements_Items.get("Pulse/Heart Rate", BPM, HEART_RATE, "table_heartrate", AddNewMeasurementActivity.class,R.drawable.ic_meas_pulse));
        measurements_items.add(Measurements_Items.get("Body Temperature", C, BODY_TEMP, "table_body_temp", AddNewMeasurementActivity.class,R.drawable.ic_meas_body_temp));
        measurements_items.add(Measurements_Items.get("Blood Pressure", MMHG, BP, "table_blood_pressure", AddBloodPressureActivity.class,R.drawable.ic_meas_blood_p));
        measurements_items.add(Measurements_Items.get("Body Water Percentage", PERSENTAGE, BODY_WATER_PER, "table_body_water_per", AddNewMeasurementActivity.class,R.drawable.ic_meas_body_water));
        measurements_items.add(Measurements_Items.get("Total Cholesterol", MGDL, CHOLESTEROL, "table_total_cholestrol", AddNewMeasurementActivity.class,R.drawable.ic_meas_cholesterol));
        measurements_items.add(Measurements_Items.get("Body Mass Index (BMI)", KGM2, BMI, "table_body_mass_index", AddBMIActivity.class,R.drawable.ic_meas_bmi));
        measurements_items.add(Measurements_Items.get("Body Fat Percentage (BFP)", PERSENTAGE, BFP, "table_bfp", AddNewMeasurementActivity.class,R.drawable.ic_meas_body_fat_er));
        measurements_items.add(Measurements_Items.get("Lean Body Mass", KG, LBM, "table_lbm", AddNewMeasurementActivity.class,R.drawable.ic_meas_lbm));
        measurements_items.add(Measurements_Items.get("Respiratory Rate", BPM, RESPIRATOR_RATE, "table_respirator_rate", AddNewMeasurementActivity.class,R.drawable.ic_meas_respirator_rate));
        measurements_items.add(Measurements_Items.get("Glycosylated Haemoglobin", PERSENTAGE, GH, "table_hemoglobin", AddNewMeasurementActivity.class,R.drawable.ic_meas_hemoglobin));

        return measurements_items;

    }


    /**
     * Scans the catalogue in list order and returns the first entry whose type equals
     * selectedType, or null when none match; a null selectedType also gives null, because equals
     * returns false for null. Since the codes are distinct, the first match is the only one.
     */
    public static Measurements_Items getMeasureItemByType(String selectedType) {
        ArrayList<Measurements_Items> measurements_items = new ArrayList<>();
        measurements_items.addAll(getMeasurementsList());

        for (int i = 0; i < measurements_items.size(); i++) {
            if (measurements_items.get(i).getmType().equals(selectedType)) {
                return measurements_items.get(i);
            }
        }

        return null;
    }

}
