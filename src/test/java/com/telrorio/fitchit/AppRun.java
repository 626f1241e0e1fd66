package com.telrorio.fitchit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (README: mvn -q test -Dtest=AppRun): the launcher activity
 * runs, each activity that the app starts opens in turn, and each screen's views are printed.
 * -Dclick=id,id,... clicks those views (by id name) one after the other on the current screen.
 * Surefire's default pattern leaves this class out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        TestUtil.holdBackground();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String[] clicks = System.getProperty("click", "").isEmpty()
                ? new String[0] : System.getProperty("click").split(",");
        int nextClick = 0;
        Activity activity = null;
        for (int screens = 0; screens < 20; screens++) {
            if (intent != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            }
            settle();
            print(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                if (nextClick >= clicks.length) {
                    break;
                }
                String name = clicks[nextClick++].trim();
                int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                View view = activity.getWindow().getDecorView().findViewById(id);
                System.out.println(">> click " + name + (view == null ? " (not on this screen)" : ""));
                if (view != null) {
                    view.performClick();
                }
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println(">> started outside the app: " + intent);
                    intent = null;
                }
            }
        }
    }

    private static void settle() {
        TestUtil.flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestUtil.flush();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() == null ? "" : " \"" + activity.getTitle() + "\"")
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " #" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
