/*
 * Robolectric tests for MainActivity. They check the target of every main-panel button and drawer
 * item by reading each started intent through next(). They also check that a package file opened
 * with the app is imported into Realm only once when the screen is recreated.
 */
package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.zalravik.db.models.MeterPackage;

import pl.zalravik.micmobile.R;
import v3.MeterPackageExporter;
import v3.PackageFixtures;

/** The main panel and the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Explicit intents give their short class name, relative to the app package, such as
     * ".activities.PackageListActivity". Implicit ones give the action and data string, as for the
     * VIEW links. Throws NullPointerException if nothing was started.
     */
    private static String next(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void mainPanelAndDrawerOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The labels and ids are paired by index. Download is only checked for visibility and text
        // and is never clicked.
        String[] buttons = {"Download", "Data from meter", "Last measurements", "Facebook", "Website"};
        int[] ids = {R.id.download, R.id.data_from_meter, R.id.last_measurements, R.id.facebook, R.id.website};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(buttons[i], button.getText().toString());
        }
        activity.findViewById(R.id.data_from_meter).performClick();
        assertEquals(".activities.PackageListActivity", next(activity));
        activity.findViewById(R.id.last_measurements).performClick();
        assertEquals(".activities.LastMeasurementsActivity", next(activity));
        activity.findViewById(R.id.facebook).performClick();
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.zalravik_link_facebook), next(activity));
        activity.findViewById(R.id.website).performClick();
        assertEquals("android.intent.action.VIEW " + activity.getString(R.string.zalravik_link_web), next(activity));

        // the drawer: header with name and version, six items
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("MIC mobile 2.2.5", ((TextView) nav.getHeaderView(0).findViewById(R.id.drawer_main_header_app_info)).getText().toString());
        Menu menu = nav.getMenu();
        assertEquals(6, menu.size());
        assertTrue(menu.findItem(R.id.nav_main_panel).isChecked());
        // A click on the delete view is expected to open the start drawer; settle waits for the
        // opening before the check.
        activity.findViewById(R.id.delete).performClick();
        CustomerExplorerActivityTest.settle(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Items are chosen by calling onNavigationItemSelected directly rather than by tapping the
        // menu views.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_last));
        assertEquals(".activities.LastMeasurementsActivity", next(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_data));
        assertEquals(".activities.PackageListActivity", next(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_settings));
        assertEquals(".activities.SettingsActivity", next(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_instruction));
        assertEquals("android.intent.action.VIEW https://www.manuals.example/en/download/user-manuals/", next(activity));
        // About shows a toast instead of starting a screen. Once the last selection has settled,
        // the drawer is expected to be closed.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_about));
        assertEquals("About", ShadowToast.getTextOfLatestToast());
        CustomerExplorerActivityTest.settle(activity);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));
    }

    /** A package file opened with the app (API 28) is imported once, though the screen is recreated. */
    @Test
    public void anOpenedFileIsImportedOnceWhenTheScreenIsRecreated() throws Exception {
        // The storage permissions are granted up front so the import is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // One tree package is exported to a JSON file in the app's files directory, then opened
        // through a VIEW intent on its file URI.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.json");
        MeterPackageExporter.export(Arrays.asList(PackageFixtures.tree("Imported", 5000L)), new FileOutputStream(file), null);
        // SDK_INT is forced to 28 only for the launch, so the API-28 path runs. The finally block
        // sets it back to 35 even when setup fails, so the value does not leak into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // recreate builds the activity again with the same VIEW intent. The count of 1 below
            // shows that the second creation did not import the file again.
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().recreate();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(MeterPackage.class).count());
        realm.close();
    }
}
