/*
 * Starts the real App under Robolectric, switches on a StandInMeter, launches whichever activity
 * the manifest marks as launcher and prints the visible screen as indented text. It grants the
 * permissions first, then turns on the meter, then resolves and sets up the activity, then drains
 * the main looper, so the printout reflects the settled screen. print walks the view tree
 * recursively and shows text and list rows.
 */
package pl.zalravik.micmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import standin.meter.StandInMeter;

/**
 * The README's start command: creates the real App and launches the launcher activity under
 * Robolectric, as a user opening the app would, with a stand-in meter switched on nearby, and
 * prints what the screen shows. It asserts nothing and is not part of the test run (its name
 * matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the launch is not stopped by
        // permission prompts.
        Shadows.shadowOf(app).grantPermissions(
                app.getPackageManager().getPackageInfo(app.getPackageName(),
                        android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.out.println("App: " + app.getClass().getName());
        // The meter is switched on before the activity starts, so it is already present when the
        // app looks for devices.
        new StandInMeter("00:80:25:00:00:01", "MIC-15k1").identity("MIC-15k1", "A00001", "1.07").state(16).switchOn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER within the app's own package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and idling the main looper
        // afterwards runs the work they posted.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Skips views that are not VISIBLE together with their whole subtree. It prints each non-empty
     * TextView on one line, with newlines turned into spaces and clickable ones marked "[button]",
     * and numbers RecyclerView children from 1 with four more spaces of indent.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String kind = view.isClickable() ? "[button] " : "";
                System.out.println(indent + kind + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            boolean list = view instanceof RecyclerView;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) {
                    System.out.println(indent + "- row " + (i + 1));
                }
                print(group.getChildAt(i), list ? indent + "    " : indent);
            }
        }
    }
}
