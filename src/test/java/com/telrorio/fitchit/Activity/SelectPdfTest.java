/*
 * Tests the document picker against files written to external storage. setUp writes a PDF at the
 * root, a Word file two folders deep and a text file. The first test grants storage permission and
 * expects only the two documents as rows, each with its size and path. A long press on a row's
 * open area starts a viewer and leaves the picker open, while a plain tap finishes it with the
 * file's name, extension, path and size as the result. The second test deletes both documents,
 * then answers the permission request: granting shows the empty text, and refusing finishes the
 * screen with a toast.
 */
package com.telrorio.fitchit.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SelectPdf lists the PDF and Word files on external storage and returns the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPdfTest {

    /**
     * Set in setUp; the tests compare rows and results against their absolute paths, and the
     * second test deletes them.
     */
    File pdf, docx;

    @Before
    public void setUp() throws IOException {
        TestUtil.holdBackground();
        // All files go under the external storage root. The test expects b.DOCX, two folders deep
        // and with an upper-case extension, to be listed, so the scan must descend into subfolders
        // and match the extension whatever its case.
        File root = Environment.getExternalStorageDirectory();
        pdf = write(new File(root, "a.pdf"), 1500);
        docx = write(new File(root, "Work/2026/b.DOCX"), 20);
        // c.txt is written, but the first test expects only two rows, so files with other
        // extensions must be left out.
        write(new File(root, "Work/c.txt"), 10);
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes; the byte count is what the
     * picker reports, e.g. 1500 for a.pdf, in the form Formatter.formatShortFileSize gives.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDocumentsAndReturnsTappedOne() {
        // Granted before the screen is built, so the listing needs no request to be answered,
        // unlike in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectPdf activity = Robolectric.buildActivity(SelectPdf.class).setup().get();
        TestUtil.flush();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_select_pdf);
        // RecyclerView makes child views only on layout, so the list is measured and laid out by
        // hand at 1080 x 1920 before any row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        // Rows are keyed by their displayed name, so the test does not depend on the order in
        // which the picker sorts them.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.txt_doc_a_name), list.getChildAt(i));
        }
        View pdfRow = rows.get("a.pdf");
        View docxRow = rows.get("b.DOCX");
        // The expected size text comes from the same framework call on the byte count, so it
        // matches however the locale formats it.
        assertEquals(Formatter.formatShortFileSize(activity, 1500), text(pdfRow, R.id.txt_doc_a_size));
        assertEquals(pdf.getAbsolutePath(), text(pdfRow, R.id.txt_doc_a_path));
        assertEquals(docx.getAbsolutePath(), text(docxRow, R.id.txt_doc_a_path));

        // Held past the long-press timeout, then released: the viewer opens, the picker stays.
        View open = pdfRow.findViewById(R.id.view_doc_adapter_open_file);
        // Both events share one down time, so they form a single gesture; idling the main looper
        // for twice the long-press timeout lets the long-press callback run before the up event
        // arrives.
        long down = SystemClock.uptimeMillis();
        open.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        open.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press opens the file in a viewer without picking it, so the picker must keep
        // running.
        assertFalse(activity.isFinishing());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(pdf), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        // A plain click picks the file: the screen finishes with RESULT_OK and puts the file's
        // details in the result extras.
        docxRow.findViewById(R.id.view_doc_adapter_open_file).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("b.DOCX", result.getStringExtra(SelectPdf.FILE_NAME));
        // The extension extra is lower case although the name has DOCX, e.g. b.DOCX gives docx.
        assertEquals("docx", result.getStringExtra(SelectPdf.FILE_EXT));
        assertEquals(docx.getAbsolutePath(), result.getStringExtra(SelectPdf.FILE_PATH));
        assertEquals(Formatter.formatShortFileSize(activity, 20), result.getStringExtra(SelectPdf.FILE_SIZE));
    }

    @Test
    public void asksForPermissionThenListsOrLeaves() {
        // Both documents are removed so that a granted request ends with an empty listing; c.txt
        // is still there but is not a document.
        pdf.delete();
        docx.delete();
        // No permission is granted here, so setup makes the screen ask for READ_EXTERNAL_STORAGE;
        // the test answers by calling onRequestPermissionsResult with the request's own code.
        SelectPdf granted = Robolectric.buildActivity(SelectPdf.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestUtil.flush();
        assertEquals(View.VISIBLE, granted.findViewById(R.id.txt_select_pdf_empty).getVisibility());
        assertEquals(View.GONE, granted.findViewById(R.id.recyclerview_select_pdf).getVisibility());

        // A second screen gets a refusal: it must finish and show the toast without any flush.
        SelectPdf refused = Robolectric.buildActivity(SelectPdf.class).setup().get();
        request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals("Sorry, Without storage permission we can't access your documents", ShadowToast.getTextOfLatestToast());
    }
}
