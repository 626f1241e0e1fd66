/*
 * Checks the home screen's profile tab and its edit path. A current user is added through
 * TestUtil, the profile tab is opened, and its fields and placeholder picture are compared with
 * that user. Tapping edit starts the user form in edit mode with the user's id, and that intent
 * builds the form. A changed name is saved, after which the user table must hold one row with the
 * new name and the gender unchanged.
 */
package com.telrorio.fitchit.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.AddNewUserActivity;
import com.telrorio.fitchit.Activity.HomeActivity;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.R;
import com.telrorio.fitchit.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab shows the current user, and its edit action updates that user's row.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestUtil.holdBackground();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndEditUpdatesRow() {
        // The returned id is the one the edit intent must carry as USERID.
        String id = TestUtil.addCurrentUser("Ann", "Female");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the profile navigation item shows the tab; the flush lets it load the user
        // before its fields are read.
        home.findViewById(R.id.nav_home_profile).performClick();
        TestUtil.flush();

        assertEquals("Ann", text(home, R.id.txt_profile_frag_name));
        assertEquals("ann@example.com", text(home, R.id.txt_profile_frag_email));
        assertEquals("5550100", text(home, R.id.txt_profile_frag_mobile));
        assertEquals("Female", text(home, R.id.txt_profile_frag_gender));
        // For this user, date of birth and blood type show as N/A.
        assertEquals("N/A", text(home, R.id.txt_profile_frag_dob));
        assertEquals("N/A", text(home, R.id.txt_profile_frag_blood_type));
        ImageView picture = (ImageView) home.findViewById(R.id.img_profile_frag_thumbnail);
        // getCreatedFromResId shows which resource the drawable was built from; for this female
        // user it is the female placeholder.
        assertEquals(R.drawable.ic_default_female_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.view_profile_frag_edit_profile).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddNewUserActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra(AddNewUserActivity.EDIT_MODE, false));
        assertEquals(id, edit.getStringExtra(AddNewUserActivity.USERID));

        // The form is built from the edit intent itself, so its extras decide that the existing
        // user is loaded and the name field is filled in.
        AddNewUserActivity editor = Robolectric.buildActivity(AddNewUserActivity.class, edit).setup().get();
        EditText name = (EditText) editor.findViewById(R.id.edt_add_user_name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Anna");
        editor.findViewById(R.id.btn_add_user_text).performClick();
        TestUtil.flush();

        Cursor c = new Database(home).getReadableDatabase().query("user_table", null, null, null, null, null, null);
        // Exactly one row shows the save updated the user instead of adding a second one; the
        // gender is read to show it was kept.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Anna", c.getString(c.getColumnIndex("u_name")));
        assertEquals("Female", c.getString(c.getColumnIndex("u_gender")));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
