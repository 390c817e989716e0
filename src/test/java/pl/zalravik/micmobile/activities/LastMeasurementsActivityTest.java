/*
 * Robolectric tests for LastMeasurementsActivity. Each test fills the default Realm through
 * PackageFixtures and opens the activity. It then checks the rendered list, the count labels, the
 * filter drawer and the intent a tapped row starts. The helpers build dated packages and
 * measurements and force the RecyclerView through layout so that view holders exist. They also
 * drive a filter panel's date pickers and read the toolbar's filter badge by reflection. The three
 * tests cover linear packages with their filters, a tree package's measurements, and the empty
 * database.
 */
package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.widget.BadgeDrawable;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import v3.PackageFixtures;

/** The newest measurements, their filter panels and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class LastMeasurementsActivityTest {
    /**
     * Opened before and closed after every test; only the tree test writes through it directly, to
     * add measurements outside the package fixture.
     */
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Every value is 12:30:00.000 on day d of the fixed month and year set here. Zeroing the
     * milliseconds makes two calls with the same day give equal Dates, which the date-column check
     * needs when it formats day(14) itself.
     */
    private static Date day(int d) {
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.NOVEMBER, d, 12, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Sets both packageId and parentId of each client to the package id before
     * PackageFixtures.store persists it. With no clients the package is stored empty, as the
     * "tree" package in the first test is.
     */
    private MeterPackage store(String meterName, String name, int day, StructureObject... clients) {
        MeterPackage p = new MeterPackage();
        p.realmSet$meterName(meterName);
        p.realmSet$name(name);
        p.realmSet$createDate(day(day));
        for (StructureObject c : clients) {
            c.realmSet$packageId(p.realmGet$id());
            c.realmSet$parentId(p.realmGet$id());
            p.realmGet$clients().add(c);
        }
        PackageFixtures.store(p);
        return p;
    }

    /**
     * The comment goes both into the description and into an attachment of type 4; the rows read
     * back through item_measure_description are expected to equal it.
     */
    private static StructureObject measurement(int measureType, int day, String comment) {
        StructureObject m = new StructureObject(0, 4);
        m.realmSet$measureType(measureType);
        m.realmSet$measureDate(day(day));
        m.realmSet$description(comment);
        m.realmGet$measureAttachments().add(new Attachment(4, comment));
        return m;
    }

    /**
     * Idling runs the posted work that fills the adapter. Measuring and laying out into an 800 by
     * 2000 area makes findViewHolderForAdapterPosition return holders; without it, row() would
     * dereference null. Each apply in the filter test is followed by a fresh call for the same
     * reason.
     */
    private static RecyclerView list(LastMeasurementsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 800, 2000);
        return recycler;
    }

    /**
     * Throws NullPointerException when no holder is bound at that position, for example past the
     * item count.
     */
    private static String row(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Joins the number and its label with a space, so the expected strings such as "3
     * Measurements" and "1 Measurement" also check the singular and plural wording.
     */
    private static String count(LastMeasurementsActivity activity) {
        return ((TextView) activity.findViewById(R.id.measurements_no)).getText() + " "
                + ((TextView) activity.findViewById(R.id.measurements_no_text)).getText();
    }

    /**
     * The click opens the picker, updateDate sets the day within the same fixed month, and the
     * positive button confirms it. Idling lets the chosen date reach the panel before the next
     * step.
     */
    private static void pickDate(View panel, int button, int day) {
        panel.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2023, Calendar.NOVEMBER, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads BadgeDrawable's private text field from the icon layer with id ic_badge. parseInt
     * throws NumberFormatException if that text is not a decimal number.
     */
    private static int badge(LastMeasurementsActivity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_filter).getIcon();
        Field text = BadgeDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        return Integer.parseInt((String) text.get(icon.findDrawableByLayerId(R.id.ic_badge)));
    }

    @Test
    public void mergesNewestLinearPackagesAndFiltersThem() throws Exception {
        // The measurement on day 1 is expected to be left out: the count below is three of the
        // four stored measurements.
        store("MIC-15k1", "older series", 1, measurement(2, 1, "before the tree download"));
        // A package with a different meter name and no measurements. The 10k1 filter panel below
        // stays hidden with it.
        store("MIC-10k1", "tree", 5);
        store("MIC-15k1", "series A", 10, measurement(2, 10, "first"), measurement(3, 12, "second"));
        MeterPackage newest = store("MIC-5010", "series B", 14, measurement(2, 14, "third"));

        LastMeasurementsActivity activity = Robolectric.setupActivity(LastMeasurementsActivity.class);
        RecyclerView recycler = list(activity);
        assertEquals("3 Measurements", count(activity));
        assertEquals("series B", row(recycler, 0, R.id.measurement_name));
        assertEquals("third", row(recycler, 0, R.id.item_measure_description));
        // The expected date is formatted with the same pattern and default locale, so the check
        // holds in any time zone.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(day(14)), row(recycler, 0, R.id.measurement_date));
        // Only rows 0 and 2 are asserted. With three rows, row 1 holds series A's day-10
        // measurement, which the method filter check below confirms.
        assertEquals("series A", row(recycler, 2, R.id.measurement_name));
        assertEquals("second", row(recycler, 2, R.id.item_measure_description));

        // the R-Iso panel: a lone start date is refused, a full range narrows the list
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // Lets the drawer finish opening before isDrawerOpen is checked.
        CustomerExplorerActivityTest.settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        View panel = activity.findViewById(R.id.filter_15k1);
        // Hidden here, while the tree test expects it visible once a tree package holds
        // measurements.
        assertEquals(View.GONE, activity.findViewById(R.id.filter_10k1).getVisibility());
        // Applying with only a start date is expected to raise the toast below rather than filter.
        pickDate(panel, R.id.since_content, 11);
        panel.findViewById(R.id.apply).performClick();
        assertEquals("Set a complete date range", ShadowToast.getTextOfLatestToast());
        // The range from day 11 to day 13 holds only the day-12 measurement, "second". Days 10 and
        // 14 fall outside it.
        pickDate(panel, R.id.to_content, 13);
        panel.findViewById(R.id.apply).performClick();
        recycler = list(activity);
        assertEquals("1 Measurement", count(activity));
        assertEquals("second", row(recycler, 0, R.id.item_measure_description));
        // With only the date range set the badge reads 1. After the date is swapped for a method
        // it still reads 1.
        assertEquals(1, badge(activity));

        // by method: R iso 500 V is measure type 2
        panel.findViewById(R.id.clear_date).performClick();
        panel.findViewById(R.id.filter_r_iso_500).performClick();
        panel.findViewById(R.id.apply).performClick();
        recycler = list(activity);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("first", row(recycler, 1, R.id.item_measure_description));
        assertEquals(1, badge(activity));

        // nothing matches: a toast instead of the empty view
        panel.findViewById(R.id.clear_method).performClick();
        // Ramp matches none of the stored measure types 2 and 3.
        panel.findViewById(R.id.filter_ramp).performClick();
        panel.findViewById(R.id.apply).performClick();
        recycler = list(activity);
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals("No measurements match the filter", ShadowToast.getTextOfLatestToast());
        // The empty view is kept for an empty database, as the last test shows; a list emptied by
        // the filter gets the toast instead.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // a merged row opens the stored chart
        panel.findViewById(R.id.clear_method).performClick();
        panel.findViewById(R.id.apply).performClick();
        recycler = list(activity);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(newest.realmGet$clients().get(0).realmGet$id(), chart.getStringExtra("measureId"));
    }

    @Test
    public void treePackageListsItsMeasurementsNewestFirst() {
        // The linear package on day 1 sits next to a tree package from day 5; only the tree's two
        // measurements are expected in the count.
        store("MIC-15k1", "series", 1, measurement(2, 1, "linear"));
        StructureObject customer = new StructureObject(0, 1);
        MeterPackage tree = store("", "tree", 5, customer);
        StructureObject older = measurement(1, 2, "older");
        StructureObject newer = measurement(2, 3, "newer");
        // The measurements are tied to the tree package only through packageId. Each gets one
        // MeasurementValue and is copied into Realm on its own instead of being added to the
        // customer.
        for (StructureObject m : new StructureObject[]{older, newer}) {
            m.realmSet$packageId(tree.realmGet$id());
            m.realmGet$measuresValues().add(new MeasurementValue(192, 6L));
        }
        // copyToRealm must run inside a transaction; Realm throws IllegalStateException otherwise.
        realm.beginTransaction();
        realm.copyToRealm(older);
        realm.copyToRealm(newer);
        realm.commitTransaction();

        LastMeasurementsActivity activity = Robolectric.setupActivity(LastMeasurementsActivity.class);
        RecyclerView recycler = list(activity);
        assertEquals("2 Measurements", count(activity));
        // "newer" (day 3) is expected above "older" (day 2).
        assertEquals("newer", row(recycler, 0, R.id.item_measure_description));
        assertEquals("older", row(recycler, 1, R.id.item_measure_description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_10k1).getVisibility());
        // A tree measurement opens MeasDetailsActivity. toUri(0) includes the extras, so the id
        // check does not depend on the extra's key.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("pl.zalravik.micmobile.activities.MeasDetailsActivity", details.getComponent().getClassName());
        assertTrue(details.toUri(0).contains(newer.realmGet$id()));
    }

    @Test
    public void emptyDatabaseOffersConnectAndDemo() {
        // Nothing is stored, so the empty view shows. Its connect button is expected to finish the
        // activity with result_download_data set to true.
        LastMeasurementsActivity activity = Robolectric.setupActivity(LastMeasurementsActivity.class);
        list(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        activity.findViewById(R.id.packages_empty_connect).performClick();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result_download_data", false));
        assertTrue(activity.isFinishing());
    }
}
