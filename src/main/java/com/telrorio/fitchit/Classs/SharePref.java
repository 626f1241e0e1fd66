package com.telrorio.fitchit.Classs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. USER_ID holds the sr_id of the current user as text.
 */
public class SharePref {

    public static final String USER_ID = "user_id";

    public static SharedPreferences getSharePref(Context context) {
        return context.getSharedPreferences("fitchit_pref", Context.MODE_PRIVATE);
    }
}
