/*
 * Stores a package "Site A" with two customers and a nested tree of objects and measurements, then
 * drives CustomerExplorerActivity through it under Robolectric. The helpers build the tree (node,
 * measurement, setPackageIds), force layout so list rows exist (list), read the breadcrumbs and
 * rows, and advance the looper so drawers and dialogs finish. One test walks down the tree,
 * filters, opens a measurement, goes back up and renames the package. The other relaunches the
 * activity with a node of a second package and checks that the screen switches to that package.
 */
package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import v3.PackageFixtures;

/** The explorer walks a stored customer tree, filters its measurements and renames the package. */
@RunWith(RobolectricTestRunner.class)
public class CustomerExplorerActivityTest {
    private Realm realm;
    /**
     * The id is taken from the unmanaged package before storing, and it is the nodeId the activity
     * is launched with.
     */
    private String packageId;
    /**
     * Kept so the details intent can be checked to carry this measurement's id.
     */
    private String rcontId;

    /**
     * The objects and measurements counts are set by hand, not computed from children, and they
     * are what the rows display. A non-null parent gets both the parentId and the child in its
     * subObjects list.
     */
    static StructureObject node(StructureObject parent, int type, String description, int objects, int measurements) {
        StructureObject o = new StructureObject(0, type);
        o.realmSet$description(description);
        o.realmSet$subObjectsCount(objects);
        o.realmSet$measurementsCount(measurements);
        if (parent != null) {
            o.realmSet$parentId(parent.realmGet$id());
            parent.realmGet$subObjects().add(o);
        }
        return o;
    }

    /**
     * A measurement is a node of type 4 with no children of its own.
     */
    static StructureObject measurement(StructureObject parent, int measureType, String description, long date) {
        StructureObject m = node(parent, 4, description, 0, 0);
        m.realmSet$measureType(measureType);
        m.realmSet$measureDate(new Date(date));
        m.realmGet$measuresValues().add(new MeasurementValue(192, 6L)); // single conductor, "AutoISO" kind
        return m;
    }

    @Before
    public void setUp() {
        MeterPackage pkg = new MeterPackage();
        pkg.realmSet$name("Site A");
        pkg.realmSet$meterName("");
        pkg.realmSet$createDate(new Date(1_700_000_000_000L));
        packageId = pkg.realmGet$id();
        // ACME's counts (2 objects, 3 measurements) and Empty Ltd's zeros are what the first rows
        // show. Empty Ltd is used for the no-children toast.
        StructureObject acme = node(null, 1, "ACME", 2, 3);
        StructureObject empty = node(null, 1, "Empty Ltd", 0, 0);
        for (StructureObject c : new StructureObject[]{acme, empty}) {
            c.realmSet$parentId(packageId);
            pkg.realmGet$clients().add(c);
        }
        StructureObject hall = node(acme, 2, "Hall", 1, 3);
        StructureObject room = node(hall, 3, "Room", 0, 2);
        rcontId = measurement(room, 2, "Socket 1", 1_700_000_100_000L).realmGet$id();
        measurement(room, 1, "Cable 2", 1_700_000_200_000L);
        measurement(hall, 1, "Cable 3", 1_700_000_300_000L);
        // The package id is pushed down the whole tree before storing, because setUp built the
        // nodes without it.
        setPackageIds(pkg.realmGet$clients());
        PackageFixtures.store(pkg);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Recurses depth-first through subObjects, so every level below the clients gets the id.
     */
    private void setPackageIds(List<StructureObject> objects) {
        for (StructureObject o : objects) {
            o.realmSet$packageId(packageId);
            setPackageIds(o.realmGet$subObjects());
        }
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private static List<String> crumbs(Activity activity) {
        LinearLayout path = activity.findViewById(R.id.customer_explorer_path);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < path.getChildCount(); i++) {
            texts.add(((TextView) path.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Idles the main looper so pending list updates are applied, then measures and lays out the
     * recycler at 480×2000. Without the layout findViewHolderForAdapterPosition has no holders and
     * returns null.
     */
    private static RecyclerView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.explorer_child_recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        return recycler;
    }

    private static String rowText(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Lets a drawer slide to its end: the drawer moves on as its window is drawn. */
    static void settle(Activity activity) {
        // Twenty 50 ms steps move the looper clock about one second, and the decor view is drawn
        // after each step because the drawer moves on as it is drawn.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /**
     * Runs main-thread work in 20 ms steps of its clock, letting real time pass for background work
     * between them, until the condition holds (at most 1000 steps); fails if it never does.
     */
    static void waitUntil(BooleanSupplier condition) {
        // The loop stops as soon as the condition holds. The final assert fails the test if 1000
        // steps pass without it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches depth-first and returns the first EditText found, or null if the tree has none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Needs a laid-out row at that position, so call list() first.
     */
    private static void tap(RecyclerView recycler, int position) {
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void walksFiltersAndRenames() {
        // Launched with the package id, so the explorer starts at the package root.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerExplorerActivity.class).putExtra("nodeId", packageId);
        CustomerExplorerActivity activity = Robolectric.buildActivity(CustomerExplorerActivity.class, intent).setup().get();
        assertEquals("Site A", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // package level: the customers with their counts
        RecyclerView recycler = list(activity);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("ACME", rowText(recycler, 0, R.id.item_object_name));
        assertEquals("2 objects", rowText(recycler, 0, R.id.item_objects_number));
        assertEquals("3 measurements", rowText(recycler, 0, R.id.item_measures_number));
        assertEquals(List.of("Site A"), crumbs(activity));
        // Empty Ltd has no children, so tapping it shows the no-measurements toast and stays on
        // the same level.
        tap(recycler, 1); // a customer without children stays, with a toast
        assertEquals(activity.getString(R.string.no_measurements), ShadowToast.getTextOfLatestToast());

        // customer -> object -> sub-object
        tap(recycler, 0);
        recycler = list(activity);
        // Every crumb after the package name starts with " › ".
        assertEquals(List.of("Site A", " › ACME"), crumbs(activity));
        assertEquals("Hall", rowText(recycler, 0, R.id.item_object_name));
        tap(recycler, 0);
        recycler = list(activity);
        assertEquals(List.of("Site A", " › ACME", " › Hall"), crumbs(activity));
        // Hall holds the sub-object Room and the measurement Cable 3 directly.
        assertEquals(2, recycler.getAdapter().getItemCount()); // Room and Cable 3
        tap(recycler, 0);
        recycler = list(activity);
        assertEquals(List.of("Site A", " › ACME", " › Hall", " › Room"), crumbs(activity));
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Socket 1", rowText(recycler, 0, R.id.item_measure_description));
        assertEquals("14.11.2023 22:15", rowText(recycler, 0, R.id.measurement_date));

        // the filter icon opens the drawer; R cont + Apply narrows the list and closes it
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        shadowOf(activity).clickMenuItem(R.id.filter);
        settle(activity);
        // The drawer opens only after settle() lets its slide animation finish.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        View panel = activity.findViewById(R.id.filter_10k1);
        panel.findViewById(R.id.filter_r_cont).performClick();
        panel.findViewById(R.id.apply).performClick();
        settle(activity);
        recycler = list(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // After R cont is applied, only Socket 1, the one measurement with measureType 2, is left
        // in Room.
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Socket 1", rowText(recycler, 0, R.id.item_measure_description));
        tap(recycler, 0); // a measurement opens its details
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("pl.zalravik.micmobile.activities.MeasDetailsActivity", details.getComponent().getClassName());
        // The started details intent must name MeasDetailsActivity and contain Socket 1's id.
        assertTrue(details.toUri(0).contains(rcontId));

        // back up to the package root, then rename the package there
        activity.onBackPressed();
        list(activity);
        assertEquals(List.of("Site A", " › ACME", " › Hall"), crumbs(activity));
        activity.onBackPressed();
        list(activity);
        activity.onBackPressed();
        list(activity);
        assertEquals(List.of("Site A"), crumbs(activity));
        shadowOf(activity).clickMenuItem(R.id.edit_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Site B");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed dialog writes the new name to the stored package and shows it in the
        // toolbar.
        assertEquals("Site B", realm.where(MeterPackage.class).equalTo("id", packageId).findFirst().realmGet$name());
        assertEquals("Site B", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // At the package root, back finishes the activity instead of going up a level.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relaunchedWithANodeOfAnotherPackageShowsThatPackage() {
        // A second package, Site Z, whose customer Zeta holds one measurement, stored next to Site
        // A.
        MeterPackage other = new MeterPackage();
        other.realmSet$name("Site Z");
        other.realmSet$meterName("");
        other.realmSet$createDate(new Date(1_700_000_500_000L));
        StructureObject customer = node(null, 1, "Zeta", 0, 1);
        StructureObject cable = measurement(customer, 1, "Cable Z", 1_700_000_600_000L);
        for (StructureObject o : new StructureObject[]{customer, cable}) {
            o.realmSet$packageId(other.realmGet$id());
        }
        customer.realmSet$parentId(other.realmGet$id());
        other.realmGet$clients().add(customer);
        PackageFixtures.store(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerExplorerActivity.class).putExtra("nodeId", packageId);
        ActivityController<CustomerExplorerActivity> controller = Robolectric.buildActivity(CustomerExplorerActivity.class, intent).setup();
        list(controller.get());

        // A new intent reaches the running activity with a node of the other package, so the
        // explorer switches to that node's package.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), CustomerExplorerActivity.class).putExtra("nodeId", customer.realmGet$id()));
        CustomerExplorerActivity activity = controller.get();
        list(activity);
        assertEquals("Site Z", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Back from a customer leads to the root of that customer's own package, not to the first
        // package shown.
        activity.onBackPressed(); // from a customer back to its package's root
        list(activity);
        assertEquals(List.of("Site Z"), crumbs(activity));
    }
}
