/*
 * Feeds hand-built frames through ChartDataBuilder into a real LineChart and reads back the data
 * sets, dash flags, axis sides, axis limits and zoom cap. Each config chooses a page: resistance
 * and current over time, current over voltage, or total, volume and surface resistance. setUp
 * gives every test a fresh chart that already holds an empty LineData, because build reads the
 * result back through getLineData after updateChart.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import chart.config.ChartSeriesConfig;
import chart.config.CurrentVoltageChartConfig;
import chart.config.ResistanceChartConfig;
import chart.config.ResistanceCurrentChartConfig;
import pl.zalravik.db.models.MeasurementCurrentResult;

/** How the chart pages turn stored frames into series, dashed runs and axis limits. */
@RunWith(RobolectricTestRunner.class)
public class ChartDataBuilderTest {
    private LineChart chart;

    @Before
    public void setUp() {
        // LineChart needs an Android context, which Robolectric supplies.
        chart = new LineChart(RuntimeEnvironment.getApplication());
        chart.setData(new LineData());
    }

    /**
     * Each frame gets a fixed un of 500; only time, riso, uiso, iiso and the discharge flag vary.
     */
    static MeasurementCurrentResult frame(long ms, float riso, float uiso, float iiso, boolean discharge) {
        MeasurementCurrentResult r = new MeasurementCurrentResult();
        r.realmSet$elapsedTime(ms);
        r.realmSet$riso(riso);
        r.realmSet$uiso(uiso);
        r.realmSet$iiso(iiso);
        r.realmSet$un(500);
        // Flag 9 set to 1 marks a discharge frame, which the resistance page draws dashed.
        r.setFlag(9, discharge ? 1 : 0);
        return r;
    }

    private List<LineDataSet> build(ChartSeriesConfig config, List<MeasurementCurrentResult> frames) {
        new ChartDataBuilder(config, chart).updateChart(frames, false);
        return chart.getLineData().getDataSets();
    }

    private static float[] xs(LineDataSet set) {
        float[] xs = new float[set.getEntryCount()];
        for (int i = 0; i < xs.length; i++) xs[i] = set.getEntryForIndex(i).getX();
        return xs;
    }

    @Test
    public void resistanceAndCurrentPageDashesTheDischargeRunAndFitsBothAxes() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // stored out of order: the builder sorts by elapsed time
        for (int i = 9; i >= 0; i--)
            frames.add(frame(i * 1000L, (i + 1) * 1e9f, 500f, (10 - i) * 1e-9f, i >= 6));

        // Frames run i = 0..9 at i seconds, with riso 1..10 GΩ rising, current 10..1 nA falling,
        // and discharge from i = 6.
        List<LineDataSet> sets = build(new ResistanceCurrentChartConfig(chart), frames);

        // R(t): a solid run 0..5 bridged into the dashed discharge run (6, sampled 8, last 9); I(t): one point per frame
        assertEquals(3, sets.size());
        LineDataSet solid = sets.get(0), dashed = sets.get(1), current = sets.get(2);
        assertFalse(solid.isDashedLineEnabled());
        assertTrue(dashed.isDashedLineEnabled());
        // The solid run ends at 6000, the first discharge point, so the two runs join without a
        // gap.
        assertEquals("[0.0, 1000.0, 2000.0, 3000.0, 4000.0, 5000.0, 6000.0]", java.util.Arrays.toString(xs(solid)));
        assertEquals("[6000.0, 8000.0, 9000.0]", java.util.Arrays.toString(xs(dashed)));
        assertEquals(YAxis.AxisDependency.RIGHT, current.getAxisDependency());
        assertEquals(10, current.getEntryCount());
        assertFalse(current.isDashedLineEnabled());
        // frames.get(0) is the i = 9 frame: stored first but last after sorting, so it is entry 9,
        // carried as the entry data.
        assertEquals(frames.get(0), current.getEntryForIndex(9).getData());

        // left: 5 % above the maximum and 3 % below the minimum of |min|+|max|; right: the other way round
        assertEquals(10e9f + 11e9f * 0.05f, chart.getAxisLeft().getAxisMaximum(), 1e3f);
        assertEquals(1e9f - 11e9f * 0.03f, chart.getAxisLeft().getAxisMinimum(), 1e3f);
        // Right span is 11e-9, so the top is 10e-9 + 0.33e-9 and the bottom is 1e-9 − 0.55e-9.
        assertEquals(10e-9f + 11e-9f * 0.03f, chart.getAxisRight().getAxisMaximum(), 1e-12f);
        assertEquals(1e-9f - 11e-9f * 0.05f, chart.getAxisRight().getAxisMinimum(), 1e-12f);
        // zoom cap: whole seconds of the last point / 3
        assertEquals(3f, chart.getViewPortHandler().getMaxScaleX(), 0f);
    }

    @Test
    public void currentVoltagePagePlotsCurrentOverVoltageOnTheLeftOnly() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // Voltage falls 500..100 as current rises 1..5 µA, so ordering by voltage reverses the
        // time order.
        for (int i = 0; i < 5; i++) frames.add(frame(i * 1000L, 1e9f, 100f * (5 - i), 1e-6f * (i + 1), false));

        List<LineDataSet> sets = build(new CurrentVoltageChartConfig(chart), frames);

        assertEquals(1, sets.size());
        assertEquals("[100.0, 200.0, 300.0, 400.0, 500.0]", java.util.Arrays.toString(xs(sets.get(0))));
        // The first entry, at 100 V, comes from i = 4, whose current is 5 µA.
        assertEquals(5e-6f, sets.get(0).getEntryForIndex(0).getY(), 1e-12f);
        // no series on the right axis, so its limits are left alone
        assertEquals(0f, chart.getAxisRight().getAxisMaximum(), 0f);
    }

    @Test
    public void surfacePageDrawsTotalVolumeAndSurfaceSeries() {
        List<MeasurementCurrentResult> frames = new ArrayList<>();
        // Four total-resistance frames on whole seconds, then four volume frames offset by 500 ms.
        for (int i = 0; i < 4; i++) frames.add(frame(i * 1000L, 2e9f, 500f, 1e-7f, false));
        for (int i = 0; i < 4; i++) {
            // volume run: riso holds the total, risoVol the volume resistance
            MeasurementCurrentResult vol = frame(i * 1000L + 500L, 2e9f, 500f, 1e-7f, false);
            vol.realmSet$isItRisoVol(true);
            vol.realmSet$risoVol(6e9f);
            frames.add(vol);
        }

        List<LineDataSet> sets = build(new ResistanceChartConfig(chart), frames);

        assertEquals(3, sets.size());
        // The total series takes riso from all eight frames, both runs together.
        assertEquals(8, sets.get(0).getEntryCount());
        // Only the four frames flagged isItRisoVol feed the volume series.
        assertEquals(4, sets.get(1).getEntryCount());
        assertEquals(6e9f, sets.get(1).getEntryForIndex(0).getY(), 1f);
        // 2 GΩ total with 6 GΩ volume leaves 3 GΩ on the surface
        assertEquals(3e9f, sets.get(2).getEntryForIndex(0).getY(), 1e3f);
        assertEquals(-8211485, sets.get(1).getColor());
    }
}
