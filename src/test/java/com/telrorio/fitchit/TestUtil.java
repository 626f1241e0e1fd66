package com.telrorio.fitchit;

import android.content.ContentValues;
import android.os.Looper;

import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.SharePref;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: AsyncTasks held until flush(), and a stored current user.
 */
public class TestUtil {

    static PausedExecutorService executor;

    /** Call before starting screens: their AsyncTasks then run only in flush(). */
    public static void holdBackground() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs held background work and the main looper until both are idle. */
    public static void flush() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, then held background work; what that work posts waits for flush(). */
    public static void runBackground() {
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
    }

    /** Inserts a user_table row and makes it the current user; returns its sr_id. */
    public static String addCurrentUser(String name, String gender) {
        ContentValues cv = new ContentValues();
        cv.put("u_name", name);
        cv.put("u_email", name.toLowerCase() + "@example.com");
        cv.put("u_mobile", "5550100");
        cv.put("u_gender", gender);
        cv.put("created_on", "2026-01-01 10:00:00");
        long id = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("user_table", null, cv);
        SharePref.getSharePref(RuntimeEnvironment.getApplication()).edit()
                .putString(SharePref.USER_ID, String.valueOf(id)).commit();
        return String.valueOf(id);
    }
}
