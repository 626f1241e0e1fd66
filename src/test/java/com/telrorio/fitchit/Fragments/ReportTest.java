/*
 * Tests the report list in the home screen's report tab, using rows written directly into
 * table_reports and files in the report folder. setUp resets PrepareAddReport.refreshLisr, adds a
 * current user and writes a small JPEG and a file holding only a PDF header. Each test inserts
 * reports, opens the tab with openReportTab and lays the list out by hand before reading rows. The
 * tests cover newest-first order with filtering by user, opening attachments by type, the edit
 * intent, deletion confirmed through a dialog that also removes the file, and reloading on resume
 * only when the flag is set.
 */
package com.telrorio.fitchit.Fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.HomeActivity;
import com.telrorio.fitchit.Activity.PrepareAddReport;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Report tab of HomeActivity lists the current user's reports, opens, edits and deletes them, and
 * reloads on resume when PrepareAddReport.refreshLisr is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Kept so the resume test can pause and resume the same home screen.
     */
    ActivityController<HomeActivity> controller;
    HomeActivity host;
    RecyclerView list;
    String userId;
    File img, pdf;

    @Before
    public void setUp() throws IOException {
        TestUtil.holdBackground();
        // refreshLisr is static, so it is reset before each test; a value left over from another
        // test would change what resume does.
        PrepareAddReport.refreshLisr = false;
        userId = TestUtil.addCurrentUser("Ann", "Female");
        img = new File(AppUtils.getReportDir(), "Report_x.jpg");
        // A real 4 x 4 JPEG, so the image row's thumbnail can be decoded into a BitmapDrawable.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", img);
        pdf = new File(AppUtils.getReportDir(), "Report_y.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        // Only the PDF header bytes; the tests open this file by intent and never read its
        // content.
        out.write("%PDF-1.4".getBytes());
        out.close();
    }

    /**
     * Writes one report row for the given user and returns the new row id, which the edit intent
     * must carry as the rId text.
     */
    static long insertReport(String title, String note, File file, String type, String user, String createdOn) {
        ContentValues cv = new ContentValues();
        cv.put("report_title", title);
        cv.put("report_note", note);
        cv.put("report_file_path", file.getAbsolutePath());
        cv.put("report_file_type", type);
        cv.put("user_id", user);
        cv.put("created_on", createdOn);
        return new Database(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("table_reports", null, cv);
    }

    /**
     * Builds the home screen, flushes its start-up work, switches to the report tab, flushes again
     * so the list is loaded, and then lays the list out.
     */
    void openReportTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host = controller.get();
        TestUtil.flush();
        host.findViewById(R.id.nav_home_report).performClick();
        TestUtil.flush();
        list = (RecyclerView) host.findViewById(R.id.recyclerview_report_list);
        layoutList();
    }

    /**
     * RecyclerView creates child views only on layout, so this must run again after each reload
     * before rows are read.
     */
    void layoutList() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_report_a_name)).getText().toString();
    }

    /**
     * Counts every row in table_reports, for all users, so the database is checked separately from
     * the list.
     */
    int reportRows() {
        Cursor c = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM table_reports", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listsNewestFirstAndOpensAttachmentsAndEdit() {
        // The created_on values are a day apart and the later pdf report must come first; the
        // third row belongs to user 999 and must not be shown.
        insertReport("X-ray", "", img, "img", userId, "2026-01-02 09:00:00");
        long pdfId = insertReport("Blood test", "Fasting", pdf, "pdf", userId, "2026-01-03 09:00:00");
        insertReport("Other user", "", pdf, "pdf", "999", "2026-01-04 09:00:00");
        openReportTab();

        assertEquals(2, list.getChildCount());
        assertEquals("Blood test", title(0));
        assertEquals("X-ray", title(1));
        TextView note0 = (TextView) list.getChildAt(0).findViewById(R.id.txt_report_a_note);
        assertEquals(View.VISIBLE, note0.getVisibility());
        assertEquals("Fasting", note0.getText().toString());
        // A report with an empty note hides its note view.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.txt_report_a_note).getVisibility());
        ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.img_report_a_attachment);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

        // On the pdf row, the attachment icon opens the file with ACTION_VIEW, the file URI and
        // type application/pdf.
        list.getChildAt(0).findViewById(R.id.img_report_a_attachment).performClick();
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // when no activity resolves the intent; the expected toast shows the screen handles that
        // case.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(0).findViewById(R.id.img_report_a_attachment).performClick();
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        thumb.performClick();
        assertEquals("image/*", shadowOf(host).getNextStartedActivity().getType());

        // The more-option button is clicked before the edit icon; the edit intent carries
        // edit_mode, the row id as text, the title and the note.
        list.getChildAt(0).findViewById(R.id.view_report_a_btn_more_option).performClick();
        list.getChildAt(0).findViewById(R.id.img_report_a_edit).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(PrepareAddReport.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit_mode", false));
        assertEquals(String.valueOf(pdfId), edit.getStringExtra("rId"));
        assertEquals("Blood test", edit.getStringExtra("rTitle"));
        assertEquals("Fasting", edit.getStringExtra("rNote"));
    }

    @Test
    public void deleteAsksThenRemovesRowAndFile() {
        insertReport("X-ray", "", img, "img", userId, "2026-01-02 09:00:00");
        insertReport("Blood test", "", pdf, "pdf", userId, "2026-01-03 09:00:00");
        openReportTab();

        // Row 1 is the older image report; cancelling keeps both its row and its file.
        list.getChildAt(1).findViewById(R.id.img_report_a_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(img.exists());
        assertEquals(2, reportRows());

        // Confirming deletes the row and its image file, keeps the other report's file, and shows
        // a toast.
        list.getChildAt(1).findViewById(R.id.img_report_a_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.flush();
        // The reload replaces the child views, so the list is laid out again before the one
        // remaining row is read.
        layoutList();
        assertFalse(img.exists());
        assertTrue(pdf.exists());
        assertEquals(1, reportRows());
        assertEquals(1, list.getChildCount());
        assertEquals("Blood test", title(0));
        assertEquals("Report has been deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeReloadsOnlyWhenFlagSet() {
        openReportTab();
        View empty = host.findViewById(R.id.view_report_list_emptydata);
        // With no reports yet, the empty view shows.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A report added while the screen is open does not appear on resume as long as refreshLisr
        // is false.
        insertReport("X-ray", "", img, "img", userId, "2026-01-02 09:00:00");
        controller.pause().resume();
        TestUtil.flush();
        assertEquals(View.VISIBLE, empty.getVisibility());

        // With the flag set, resume reloads: after runBackground alone the adapter is still empty,
        // and the new row appears only after the flush.
        PrepareAddReport.refreshLisr = true;
        controller.pause().resume();
        TestUtil.runBackground();
        assertEquals(0, list.getAdapter().getItemCount());
        TestUtil.flush();
        layoutList();
        // The reload clears the flag, so a later resume will not reload unless it is set again.
        assertFalse(PrepareAddReport.refreshLisr);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getChildCount());
        assertEquals("X-ray", title(0));
    }
}
