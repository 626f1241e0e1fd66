/*
 * Starts PrepareAddReport with an attach-type extra or with edit-mode extras and feeds back the
 * result of the camera, the gallery chooser or SelectPdf through Robolectric. It then fills the
 * title and note fields, presses save, and reads back table_reports and the saved file. A
 * successful save must finish the activity and set the static refreshLisr flag. A blank title or a
 * report folder that can't be made must leave the activity open, the table empty and the flag
 * false.
 */
package com.telrorio.fitchit.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A report is prepared from the camera, the gallery or a document from SelectPdf, saved into
 * the report folder and table_reports; edit mode changes title and note only.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareAddReportTest {

    /**
     * Id of the user made current in setUp; every saved row must carry it.
     */
    String userId;

    @Before
    public void setUp() {
        TestUtil.holdBackground();
        // The flag is static, so it is reset here; otherwise a true left by an earlier test could
        // make a later check pass.
        PrepareAddReport.refreshLisr = false;
        userId = TestUtil.addCurrentUser("Ann", "Female");
    }

    /**
     * Builds and sets up the activity, then flushes before the test reads what the activity
     * started on opening.
     */
    static PrepareAddReport start(Intent intent) {
        PrepareAddReport activity = Robolectric.buildActivity(PrepareAddReport.class, intent).setup().get();
        TestUtil.flush();
        return activity;
    }

    static Intent attach(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), PrepareAddReport.class)
                .putExtra(PrepareAddReport.ATTACH_TYPE, type);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks save and flushes, so the save's effects are in place before the asserts.
     */
    static void save(Activity activity) {
        activity.findViewById(R.id.btn_prepare_report_save).performClick();
        TestUtil.flush();
    }

    /**
     * Reads every report row in sr_id order, so in edit mode the edited row comes before the row
     * inserted after it.
     */
    static Cursor reports() {
        return new Database(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM table_reports ORDER BY sr_id", null);
    }

    static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    @Test
    public void cameraThumbnailSavedAsJpegReport() throws IOException {
        PrepareAddReport activity = start(attach(PrepareAddReport.ATTACH_CAMERA));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries an 8 by 8 Bitmap in the "data" extra, and the screen must show
        // it as a BitmapDrawable.
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        ImageView shown = (ImageView) activity.findViewById(R.id.img_prepare_report_attachment);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);

        type(activity, R.id.edt_prepare_report_title, "X-ray");
        save(activity);

        assertTrue(activity.isFinishing());
        assertTrue(PrepareAddReport.refreshLisr);
        Cursor c = reports();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("X-ray", col(c, "report_title"));
        // The untouched note is stored as an empty string, not null.
        assertEquals("", col(c, "report_note"));
        assertEquals("img", col(c, "report_file_type"));
        assertEquals(userId, col(c, "user_id"));
        // created_on is written as year-month-day, then hours:minutes:seconds.
        assertTrue(col(c, "created_on").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        File saved = new File(col(c, "report_file_path"));
        assertEquals(new File(AppUtils.getReportDir()), saved.getParentFile());
        // The file name is Report_ followed by eight digits, a dash and six digits, ending in
        // .jpg.
        assertTrue(saved.getName().matches("Report_\\d{8}-\\d{6}\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The first two bytes must match the fixed pair checked here, so the bitmap was really
        // encoded into the file and not just given a .jpg name.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
    }

    @Test
    public void documentFromSelectPdfCopiedAsPdfReport() throws IOException {
        // Writes a small file with a .docx name under external storage for SelectPdf's result to
        // point at.
        File source = new File(Environment.getExternalStorageDirectory(), "Download/scan.docx");
        source.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(source);
        out.write("word document".getBytes());
        out.close();

        PrepareAddReport activity = start(attach(PrepareAddReport.ATTACH_PDF));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPdf.class.getName(), pick.intent.getComponent().getClassName());
        // The result carries the SelectPdf name, extension, path and size extras, and the screen
        // shows the name exactly as given.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SelectPdf.FILE_NAME, "scan.docx").putExtra(SelectPdf.FILE_EXT, "docx")
                .putExtra(SelectPdf.FILE_PATH, source.getAbsolutePath()).putExtra(SelectPdf.FILE_SIZE, "13 B"));
        assertEquals("scan.docx", ((TextView) activity.findViewById(R.id.txt_prepare_report_file_name)).getText().toString());

        type(activity, R.id.edt_prepare_report_title, "Blood test");
        type(activity, R.id.edt_prepare_report_note, "Fasting");
        save(activity);

        assertTrue(activity.isFinishing());
        Cursor c = reports();
        c.moveToFirst();
        assertEquals("Fasting", col(c, "report_note"));
        // report_file_type is "pdf" for this file chosen through SelectPdf even though it is a
        // .docx, while the copy keeps the .docx extension.
        assertEquals("pdf", col(c, "report_file_type"));
        File copy = new File(col(c, "report_file_path"));
        assertEquals(new File(AppUtils.getReportDir()), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".docx"));
        // The copy is byte-for-byte equal and the source still exists, so the file is copied into
        // the report folder, not moved.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(source.exists());
    }

    @Test
    public void galleryPickShownAndCancelledPickFinishes() throws IOException {
        File picture = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // Writes a 4 by 4 JPEG with ImageIO so there is an image to decode from the returned file
        // Uri.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        PrepareAddReport gallery = start(attach(PrepareAddReport.ATTACH_GALLERY));
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertFalse(gallery.isFinishing());
        ImageView shown = (ImageView) gallery.findViewById(R.id.img_prepare_report_attachment);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);

        PrepareAddReport camera = start(attach(PrepareAddReport.ATTACH_CAMERA));
        // Cancelling the camera finishes the screen and writes no row.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(0, reports().getCount());
    }

    @Test
    public void emptyTitleOrNoReportFolderSavesNothing() throws IOException {
        PrepareAddReport activity = start(attach(PrepareAddReport.ATTACH_CAMERA));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        // A title of only spaces counts as empty: the input layout shows the error and nothing is
        // saved.
        type(activity, R.id.edt_prepare_report_title, "  ");
        save(activity);
        TextInputLayout input = (TextInputLayout) activity.findViewById(R.id.txtinput_prepare_report_title);
        assertEquals("Enter report title", input.getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, reports().getCount());

        // A plain file where the app folder should be: the report folder can't be made.
        new File(Environment.getExternalStorageDirectory(), "FitChit").createNewFile();
        type(activity, R.id.edt_prepare_report_title, "X-ray");
        // Setting a new title clears the error before save is pressed.
        assertNull(input.getError());
        save(activity);
        // The folder failure shows a toast and keeps the screen open. No row is written and the
        // flag stays false.
        assertEquals("Unable to open the report folder, check storage permission", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, reports().getCount());
        assertFalse(PrepareAddReport.refreshLisr);
    }

    @Test
    public void editModeUpdatesTitleAndNoteOnly() {
        long id = insert("Old title", "Old note");
        long other = insert("Other", "Keep");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepareAddReport.class)
                .putExtra("edit_mode", true).putExtra("rId", String.valueOf(id))
                .putExtra("rTitle", "Old title").putExtra("rNote", "Old note");
        PrepareAddReport activity = start(intent);
        // Edit mode starts no picker or camera, and the fields are filled from the rTitle and
        // rNote extras.
        assertNull(shadowOf(activity).getNextStartedActivity());
        EditText title = (EditText) activity.findViewById(R.id.edt_prepare_report_title);
        EditText note = (EditText) activity.findViewById(R.id.edt_prepare_report_note);
        assertEquals("Old title", title.getText().toString());
        assertEquals("Old note", note.getText().toString());

        title.setText("New title");
        note.setText("");
        // Only the row named by rId changes: title and note take the new values, with the note
        // cleared to an empty string. The file path and type keep what insert wrote, and the other
        // row is untouched.
        save(activity);

        assertTrue(activity.isFinishing());
        assertTrue(PrepareAddReport.refreshLisr);
        Cursor c = reports();
        c.moveToFirst();
        assertEquals(String.valueOf(id), col(c, "sr_id"));
        assertEquals("New title", col(c, "report_title"));
        assertEquals("", col(c, "report_note"));
        assertEquals("/x/r.pdf", col(c, "report_file_path"));
        assertEquals("pdf", col(c, "report_file_type"));
        c.moveToNext();
        assertEquals(String.valueOf(other), col(c, "sr_id"));
        assertEquals("Other", col(c, "report_title"));
        assertEquals("Keep", col(c, "report_note"));
    }

    /**
     * Inserts a report row for the current user with a fixed file path and type. It returns the
     * new row id from SQLiteDatabase.insert, which edit mode receives as the rId extra.
     */
    long insert(String title, String note) {
        ContentValues cv = new ContentValues();
        cv.put("report_title", title);
        cv.put("report_note", note);
        cv.put("report_file_path", "/x/r.pdf");
        cv.put("report_file_type", "pdf");
        cv.put("user_id", userId);
        cv.put("created_on", "2026-01-02 09:00:00");
        return new Database(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("table_reports", null, cv);
    }
}
