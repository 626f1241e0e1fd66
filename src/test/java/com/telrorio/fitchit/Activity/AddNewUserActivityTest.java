/*
 * Drives AddNewUserActivity under Robolectric and checks what it writes to user_table. setUp calls
 * TestUtil.holdBackground before building the activity, and every click on add is followed by
 * TestUtil.flush before anything is asserted. Native graphics mode makes Bitmap encode and decode
 * real pictures, which the saved-file check relies on. Picture tests reach the chooser through
 * pickPicture and answer it with shadowOf(activity).receiveResult.
 */
package com.telrorio.fitchit.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.telrorio.fitchit.Classs.AppUtils;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a user, its field checks in order, and the picture saved as JPEG in the user folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddNewUserActivityTest {

    AddNewUserActivity activity;

    @Before
    public void setUp() {
        TestUtil.holdBackground();
        activity = Robolectric.buildActivity(AddNewUserActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private void add() {
        activity.findViewById(R.id.btn_add_user_text).performClick();
        TestUtil.flush();
    }

    /**
     * Reads every row and column of user_table through a new helper on the activity's context, so
     * it opens the same database file the activity writes.
     */
    private Cursor users() {
        return new Database(activity).getReadableDatabase().query("user_table", null, null, null, null, null, null);
    }

    /** Opens the picture sheet with storage granted and picks one of its choices. */
    private Intent pickPicture(int choice) {
        // Both storage permissions are granted before the click; the latest dialog is then the
        // picture sheet, and the intent its choice starts for a result is returned for the test to
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.img_add_user_thumbnail).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        // With all fields empty only the name error is expected; each later click moves on to the
        // next field.
        add();
        assertEquals("Enter username", error(R.id.txtinput_add_user_name));
        type(R.id.edt_add_user_name, "Ann");
        add();
        // Fixing a field clears its own error on the next click.
        assertNull(error(R.id.txtinput_add_user_name));
        assertEquals("Enter user email address", error(R.id.txtinput_add_user_email));
        type(R.id.edt_add_user_email, "ann@example");
        add();
        assertEquals("Enter valid email", error(R.id.txtinput_add_user_email));
        // The surrounding spaces are accepted: the next click moves on to the mobile field.
        type(R.id.edt_add_user_email, " ann@example.com ");
        add();
        assertEquals("Enter user mobile number", error(R.id.txtinput_add_user_mobile));
        type(R.id.edt_add_user_mobile, "5550100");
        add();
        assertEquals("Select gender", ShadowToast.getTextOfLatestToast());
        // Missing gender blocks the save: only a toast, no row, and the screen stays open.
        assertEquals(0, users().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addsUserWithGalleryPicture() throws Exception {
        // An 8 by 8 PNG in the cache folder acts as the gallery pick.
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent pick = pickPicture(R.id.view_report_attachment_gallery);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        type(R.id.edt_add_user_name, "Ann");
        type(R.id.edt_add_user_email, "ann@example.com");
        type(R.id.edt_add_user_mobile, "5550100");
        ((RadioButton) activity.findViewById(R.id.rdb_add_user_female)).setChecked(true);
        Spinner blood = (Spinner) activity.findViewById(R.id.spn_add_user_blood_type);
        // The spinner is searched by item text so the test does not depend on where "AB+" sits in
        // the list.
        for (int i = 0; i < blood.getCount(); i++) {
            if ("AB+".equals(blood.getItemAtPosition(i))) blood.setSelection(i);
        }
        add();

        Cursor c = users();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann", c.getString(c.getColumnIndex("u_name")));
        assertEquals("Female", c.getString(c.getColumnIndex("u_gender")));
        assertEquals("AB+", c.getString(c.getColumnIndex("u_bloodtype")));
        File saved = new File(c.getString(c.getColumnIndex("u_profile")));
        assertEquals(AppUtils.getUserDir(), saved.getParent());
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picked PNG was saved re-encoded as
        // JPEG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPictureWithoutFolderAddsUserWithoutPicture() throws Exception {
        // A plain file where the app's folder belongs: the user folder can't be made.
        new File(Environment.getExternalStorageDirectory(), "FitChit").createNewFile();
        // The camera result carries its picture as a Bitmap in the "data" extra rather than as a
        // uri.
        Intent shot = pickPicture(R.id.view_report_attachment_camera);
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        type(R.id.edt_add_user_name, "Ann");
        type(R.id.edt_add_user_email, "ann@example.com");
        type(R.id.edt_add_user_mobile, "5550100");
        ((RadioButton) activity.findViewById(R.id.rdb_add_user_male)).setChecked(true);
        add();

        assertTrue(ShadowToast.showedToast("Fail to open picture folder"));
        Cursor c = users();
        assertTrue(c.moveToFirst());
        // The user is still added, with a null u_profile, after the folder error toast.
        assertNull(c.getString(c.getColumnIndex("u_profile")));
    }
}
