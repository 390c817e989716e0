/*
 * Robolectric tests for MeasChartActivity in view mode. Each test stores a MIC-15k1 package whose
 * single measurement holds the given sample frames and opens it through
 * MeasChartActivity.launchViewMeasure. open() catches the launch intent on a bare Activity, builds
 * the chart activity from it and waits for the pager adapter. page() turns to a page and waits
 * until its fragment has a view and, for chart pages, plotted entries. The tests check entry
 * counts, axis and marker labels, results rows per measure type, renaming, and time labels in
 * millisecond and hour ranges and in a zone with an unusual 1970 offset.
 */
package pl.zalravik.micmobile.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zalravik.micmobile.activities.CustomerExplorerActivityTest.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.measure4.MeasureTypeText;
import app.measurement.detail.MeasChartDetailFragment;
import app.measurement.detail.MeasChartFragment;
import io.realm.Realm;
import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.charts.ChartMarker;
import s3.MeasureResultsPagerAdapter;
import v3.PackageFixtures;

/**
 * A stored linear measurement opened in view mode, as the packages list and the last
 * measurements open it, for an R-iso, a DD, a ramp and a continuity measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasChartActivityTest {

    /**
     * Bit flags set on frames: the R-iso test marks its last two frames with DISCHARGE, and the
     * ramp marks its fourth frame with BREAK_DOWN.
     */
    private static final int DISCHARGE = 1 << 9, BREAK_DOWN = 1 << 8;

    /**
     * elapsedTime is in milliseconds. date adds ms / 1000 as whole seconds to a fixed base, so
     * 3050 ms adds 3. un and filter are fixed at 500 and 30, which the results page shows as
     * "500V" and "30 s".
     */
    private static MeasurementCurrentResult frame(long ms, float uiso, float iiso, float riso, int flags) {
        MeasurementCurrentResult r = new MeasurementCurrentResult();
        r.realmSet$elapsedTime(ms);
        r.realmSet$date(1_700_000_000L + ms / 1000);
        r.realmSet$uiso(uiso);
        r.realmSet$iiso(iiso);
        r.realmSet$riso(riso);
        r.realmSet$un(500);
        r.realmSet$filter(30);
        r.realmSet$capacity(Float.NaN);
        r.realmSet$flags(flags);
        return r;
    }

    /** Stores a bank package the way the download leaves it; returns the measurement's id. */
    private static String store(int measureType, List<MeasurementCurrentResult> frames) {
        // "Pump <type>" is the name the rename check expects before renaming.
        MeterPackage mp = new MeterPackage();
        mp.realmSet$name("Pump " + measureType);
        mp.realmSet$meterName("MIC-15k1");
        mp.realmSet$createDate(new Date(1_700_000_000_000L));
        StructureObject client = new StructureObject();
        client.realmSet$type(4);
        client.realmSet$measureType(measureType);
        client.realmSet$packageId(mp.realmGet$id());
        client.realmSet$measureDate(new Date(1_700_000_000_000L));
        // Frames go into the MIC-15k1 value list. The type-4 attachment "motor <type>" is what the
        // results page shows as the comment.
        client.realmGet$measuresValuesMic15k1().addAll(frames);
        client.realmGet$measureAttachments().add(new Attachment(4, "motor " + measureType));
        mp.realmGet$clients().add(client);
        PackageFixtures.store(mp);
        return client.realmGet$id();
    }

    private MeasChartActivity open(String measureId) {
        // A bare Activity acts as the caller, so the intent launchViewMeasure builds can be taken
        // from its shadow and replayed into the chart activity.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MeasChartActivity.launchViewMeasure(list, measureId, "MIC-15k1");
        Intent intent = shadowOf(list).getNextStartedActivity();
        MeasChartActivity activity = Robolectric.buildActivity(MeasChartActivity.class, intent).setup().get();
        // The pager adapter is set some time after setup, so open() polls with waitUntil until it
        // is there.
        waitUntil(() -> pager(activity).getAdapter() != null);
        return activity;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    /** Turns to a page as a swipe would and waits until a chart page has plotted. */
    private static <T> T page(MeasChartActivity activity, int position) {
        // With smoothScroll false the pager jumps straight to the page. getFragmentAt stays null
        // until the pager creates that fragment, hence the wait.
        pager(activity).setCurrentItem(position, false);
        MeasureResultsPagerAdapter adapter = (MeasureResultsPagerAdapter) pager(activity).getAdapter();
        waitUntil(() -> adapter.getFragmentAt(position) != null && adapter.getFragmentAt(position).getView() != null);
        Object fragment = adapter.getFragmentAt(position);
        // A chart fragment can have its view before its data, so the wait goes on until the chart
        // holds entries.
        if (fragment instanceof MeasChartFragment)
            waitUntil(() -> ((MeasChartFragment) fragment).getChart().getData().getEntryCount() > 0);
        // The cast is unchecked; a wrong target type shows up as a ClassCastException where the
        // caller assigns the result.
        @SuppressWarnings("unchecked") T t = (T) fragment;
        return t;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds a data set by its label, such as the localized "current" string. The AssertionError
     * names the missing label.
     */
    private static LineDataSet series(LineChart chart, String label) {
        for (LineDataSet set : chart.getLineData().getDataSets())
            if (set.getLabel().equals(label)) return set;
        throw new AssertionError("no series " + label);
    }

    /**
     * Formats the entry's x value with the x axis formatter, giving the label the chart would draw
     * there.
     */
    private static String xLabel(LineChart chart, Entry e) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis());
    }

    @Test
    public void rIsoMeasurementShowsChartsResultsAndIsRenamed() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // Frames at 1 to 6 s with Uiso 501 to 506 V and Riso 1 to 6 GΩ, followed by two discharge
        // frames at 7 and 8 s with 6.5 GΩ.
        for (int i = 1; i <= 6; i++) frames.add(frame(i * 1000L, 500f + i, i * 1e-7f, i * 1e9f, 0));
        frames.add(frame(7000L, 300f, 1e-7f, 6.5e9f, DISCHARGE));
        frames.add(frame(8000L, 100f, 1e-8f, 6.5e9f, DISCHARGE));
        // Index 7 is the 8 s frame. The Rt results, the additional result and the enabled limit
        // are expected on the results page from here.
        MeasurementCurrentResult last = frames.get(7);
        last.realmSet$rt1(new AdditionalResult(1, 1e9f, "1.00GΩ"));
        last.realmSet$rt2(new AdditionalResult(2, 2e9f, "2.00GΩ"));
        last.realmSet$rt3(new AdditionalResult(3, 3e9f, "3.00GΩ"));
        last.realmSet$additional1(new AdditionalResult(8, 1.5f, "1.50"));
        last.realmSet$isLimitEnabled(true);
        MeasChartActivity activity = open(store(2, frames));

        // R(t), I(t): one current point per stored sample, time labels on x, resistance labels on y
        MeasChartFragment rt = page(activity, 0);
        LineChart chart = rt.getChart();
        LineDataSet current = series(chart, activity.getString(R.string.current));
        // One entry per frame, discharge frames included. Entry 7 is the 8000 ms frame, labelled
        // "8 s".
        assertEquals(8, current.getEntryCount());
        assertEquals("8 s", xLabel(chart, current.getEntryForIndex(7)));
        assertEquals("6.00G\u2126", chart.getAxisLeft().getValueFormatter().getFormattedValue(6e9f, chart.getAxisLeft()));
        // tapping a point shows its values in the marker
        ChartMarker marker = (ChartMarker) chart.getMarker();
        // Entry 2 is the 3 s frame with Riso 3e9, so the marker text is expected to contain
        // "3.00GΩ". No highlight is passed.
        marker.refreshContent(current.getEntryForIndex(2), null);
        assertTrue(((TextView) marker.findViewById(R.id.tvContent)).getText().toString().contains("3.00G\u2126"));
        // the stored measurement's duration: up to the last frame before the discharge
        assertEquals("00:00:06", text(rt.getView(), R.id.measurement_length));
        assertEquals(View.GONE, rt.getView().findViewById(R.id.terminate).getVisibility());

        // R(t), U(t); U(t), I(t); I(U)
        assertEquals(8, series(((MeasChartFragment) page(activity, 1)).getChart(), activity.getString(R.string.voltage)).getEntryCount());
        assertEquals(8, series(((MeasChartFragment) page(activity, 2)).getChart(), activity.getString(R.string.current)).getEntryCount());
        LineChart iu = ((MeasChartFragment) page(activity, 3)).getChart();
        assertEquals(8, iu.getLineData().getEntryCount());
        // Entry 2 is expected at 501V, not at the third frame's 503V. With the discharge frames at
        // 100 V and 300 V first, the I(U) entries come out ordered by voltage.
        assertEquals("501V", xLabel(iu, iu.getLineData().getDataSets().get(0).getEntryForIndex(2)));

        // results page: Riso of the discharge, Uiso before it, Un, duration, Rt and PI rows, verdict
        MeasChartDetailFragment results = page(activity, 4);
        View v = results.getView();
        assertEquals(Html.fromHtml(MeasureTypeText.getMeasureTypeName(activity, 2)).toString(), text(v, R.id.type));
        // Riso comes from the discharge frames (6.5 GΩ). Uiso and the duration come from the 6 s
        // frame, the last one before the discharge.
        assertEquals("6.50G\u2126", text(v, R.id.r_iso));
        assertEquals("506V", text(v, R.id.uiso));
        assertEquals("500V", text(v, R.id.u_n));
        assertEquals("6 s", text(v, R.id.measure_duration));
        assertEquals("30 s", text(v, R.id.filtering_time));
        assertEquals("2.00GΩ", text(v, R.id.rt2));
        assertEquals(activity.getString(R.string.measure_label_PI), text(v, R.id.additional1_label));
        assertEquals("1.50", text(v, R.id.additional1));
        // The limit is enabled and no frame sets isLimitExceeded, so the verdict is a pass. The DD
        // row stays hidden for measure type 2.
        assertEquals(activity.getString(R.string.limit_pass), text(v, R.id.limit));
        assertEquals(View.GONE, v.findViewById(R.id.dd_result_row).getVisibility());
        assertEquals("motor 2", text(v, R.id.measurement_comment));

        // rename: the dialog's name is stored and shown
        assertEquals("Pump 2", text(v, R.id.measurement_name));
        // The name typed in the dialog is expected both on screen and on the stored package, read
        // back here through a separate default Realm instance.
        v.findViewById(R.id.measurement_name_change_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomerExplorerActivityTest.editText(dialog.getWindow().getDecorView()).setText("Pump A");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the dialog's positive button before the name label is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Pump A", text(v, R.id.measurement_name));
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Pump A", realm.where(MeterPackage.class).findFirst().realmGet$name());
        realm.close();
    }

    @Test
    public void shortMeasurementLabelsMillisecondsAsAFraction() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // The 3050 ms frame turns into "3.050 s": the millisecond part is padded to three digits,
        // so 50 becomes "050".
        for (long ms : new long[]{1000L, 2000L, 3050L, 4000L, 5000L}) frames.add(frame(ms, 500f, 1e-7f, 2e9f, 0));
        MeasChartActivity activity = open(store(2, frames));

        // on a 4 s chart the milliseconds follow the point zero-padded: 3050 ms is 3.050 s, not 3.50 s
        LineChart chart = ((MeasChartFragment) page(activity, 0)).getChart();
        assertEquals("3.050 s", xLabel(chart, series(chart, activity.getString(R.string.current)).getEntryForIndex(2)));
    }

    @Test
    public void hourLabelsAndLengthAreElapsedTimeInAZoneWhose1970OffsetDiffers() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // Frames at 1 s, 3723 s (1 h 2 min 3 s) and 7200 s. Entry 1 is expected as "1:02 h", and
        // the length comes from the 2 h frame.
        for (long ms : new long[]{1000L, 3_723_000L, 7_200_000L}) frames.add(frame(ms, 500f, 1e-7f, 2e9f, 0));
        // The default zone is saved here and put back in the finally block, so the zone change
        // does not reach other tests.
        TimeZone zone = TimeZone.getDefault();
        // London kept British Standard Time (+1 h) through 1970, while its raw offset is 0
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // Formatted as a clock time in this zone, 3,723,000 ms would read 2:02 and 7,200,000 ms
        // would read 03:00:00. The expectations require pure elapsed time instead.
        try {
            MeasChartActivity activity = open(store(2, frames));
            LineChart chart = ((MeasChartFragment) page(activity, 0)).getChart();
            assertEquals("1:02 h", xLabel(chart, series(chart, activity.getString(R.string.current)).getEntryForIndex(1)));
            assertEquals("02:00:00", text(((MeasChartFragment) page(activity, 0)).getView(), R.id.measurement_length));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ddRampAndContinuityResultsPages() {
        // Five flat frames; the resultDD of 0.8 on the last one is expected as "0.800". No limit
        // is enabled, so the limit row is hidden.
        List<MeasurementCurrentResult> dd = new ArrayList<>();
        for (int i = 1; i <= 5; i++) dd.add(frame(i * 1000L, 500f, 1e-7f, 2e9f, 0));
        dd.get(4).realmSet$resultDD(0.8f);
        List<MeasurementCurrentResult> ramp = new ArrayList<>();
        // Uiso rises by 200 V a step up to 1000 V. BREAK_DOWN is on the 4000 ms frame at 800 V,
        // which the breakdown time and Uiso rows are expected to show. The last frame has its
        // limit enabled and exceeded, which gives the fail verdict.
        for (int i = 1; i <= 5; i++) ramp.add(frame(i * 1000L, 200f * i, 1e-7f * i, 2e9f, i == 4 ? BREAK_DOWN : 0));
        ramp.get(4).realmSet$isLimitEnabled(true);
        ramp.get(4).realmSet$isLimitExceeded(true);
        // A single frame with Rcont 0.52 and an enabled limit that is not exceeded, so the verdict
        // is a pass.
        MeasurementCurrentResult cont = frame(1000L, 4f, 0.2f, 0.52f, 0);
        cont.realmSet$rcont(0.52f);
        cont.realmSet$isLimitEnabled(true);
        List<MeasurementCurrentResult> continuity = new ArrayList<>();
        continuity.add(cont);

        // DD: the DD result row, no verdict without a limit
        MeasChartActivity activity = open(store(8, dd));
        assertEquals(5, series(((MeasChartFragment) page(activity, 0)).getChart(), activity.getString(R.string.current)).getEntryCount());
        View v = ((MeasChartDetailFragment) page(activity, 4)).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.dd_result_row).getVisibility());
        assertEquals("0.800", text(v, R.id.dd_result));
        assertEquals(View.GONE, v.findViewById(R.id.limit).getVisibility());

        // ramp: breakdown time and the voltage at breakdown, failed limit
        activity = open(store(10, ramp));
        assertEquals(5, series(((MeasChartFragment) page(activity, 0)).getChart(), activity.getString(R.string.current)).getEntryCount());
        v = ((MeasChartDetailFragment) page(activity, 4)).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.warning).getVisibility());
        assertEquals("00:00:04", text(v, R.id.breakdown_time));
        assertEquals("800V", text(v, R.id.uiso));
        assertEquals(activity.getString(R.string.limit_fail), text(v, R.id.limit));

        // continuity: a single result page with Rcont and its date on the limit rows
        activity = open(store(15, continuity));
        assertEquals(1, pager(activity).getAdapter().getCount());
        v = ((MeasChartDetailFragment) page(activity, 0)).getView();
        assertEquals(activity.getString(R.string.measure_r_cont_value), text(v, R.id.r_iso_label));
        assertEquals("0.52\u2126", text(v, R.id.r_iso));
        assertEquals(View.VISIBLE, v.findViewById(R.id.time_rcont).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.details_flags_rcont).getVisibility());
        assertEquals(activity.getString(R.string.limit_pass), text(v, R.id.limit));
    }
}
