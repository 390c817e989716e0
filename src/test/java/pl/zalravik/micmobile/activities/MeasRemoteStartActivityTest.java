package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.command.BtCommands;
import app.measurement.detail.MeasChartFragment;
import bluetooth.BluetoothDeviceInfo;
import io.realm.Realm;
import ng.max.slideview.SlideView;
import ng.max.slideview.Slider;
import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.base.bluetooth.BluetoothServiceHost;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.R;
import standin.meter.LiveStream;
import standin.meter.StandInMeter;

/** Up to the live chart: remote start by the slide, and the live stream's state machine. */
@RunWith(RobolectricTestRunner.class)
public class MeasRemoteStartActivityTest {

    private static final String ADDRESS = "00:80:25:00:00:07";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothServiceHost host;
    private StandInMeter meter;
    private BluetoothDeviceInfo device;
    private ActivityController<MeasRemoteStartActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = new BluetoothServiceHost();
        meter = new StandInMeter(ADDRESS, "MIC-15k1").identity("MIC-15k1", "A12345", "1.07").state(2).switchOn();
        device = new BluetoothDeviceInfo(ADDRESS, "MIC-15k1", false);
        device.setModel("MIC-15k1");
        App.setDeviceModel("MIC-15k1");
        // The link as the scan leaves it.
        host.service.onStartCommand(new Intent(app, BluetoothService.class).putExtra("btdevice", device), 0, 1);
        assertTrue(host.await(host.service::isConnected, 5000));
    }

    @After
    public void tearDown() throws Exception {
        // The screens' stop and disconnect work runs on the serial AsyncTask executor: let it end
        // here, or it would run into the next test's link.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(20, TimeUnit.SECONDS);
        host.close();
    }

    private MeasRemoteStartActivity open() throws InterruptedException {
        Intent intent = new Intent(app, MeasRemoteStartActivity.class).putExtra("DeviceInfo", device).putExtra("StateInfo", 2);
        controller = Robolectric.buildActivity(MeasRemoteStartActivity.class, intent);
        // The main thread stays free after onStart, as on a phone, so the binding arrives while the
        // connection wait is still polling.
        controller.create().start();
        shadowOf(Looper.getMainLooper()).idle();
        MeasRemoteStartActivity activity = controller.postCreate(null).resume().visible().get();
        SlideView slide = activity.findViewById(R.id.meas_remote_slide);
        assertTrue(host.await(slide::isEnabled, 5000));
        return activity;
    }

    /** Drags the thumb from one end of the track to the other, as a finger would. */
    private static void slide(SlideView slideView, boolean forward) {
        Slider slider = slideView.getSlider();
        float from = forward ? 1 : slider.getWidth() - 1, to = forward ? slider.getWidth() - 1 : 1, y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Slides, lets the countdown pass and opens the live chart it asks for (checking that the slide
     * started the measurement and what the chart is asked to show); returns it once it plots.
     */
    private MeasChartActivity openLiveChart() throws Exception {
        MeasRemoteStartActivity start = open();
        slide(start.findViewById(R.id.meas_remote_slide), true);
        // The countdown runs on main-thread time: let it pass once the first frame is in.
        assertTrue(host.await(() -> start.getMeasurementState() == 2, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Intent[] next = new Intent[1];
        assertTrue(host.await(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null, 20000));
        assertEquals(MeasChartActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, next[0].getIntExtra("status", 0));
        assertEquals(2, next[0].getIntExtra("type", 0));
        assertEquals(device, next[0].getSerializableExtra("device"));
        assertEquals(Arrays.asList("START_TRANSMISSION", "START_MEASUREMENT"), meter.received().subList(0, 2));
        // As on a phone: the new screen comes up before the old one stops.
        controller.pause();
        ActivityController<MeasChartActivity> chartController = Robolectric.buildActivity(MeasChartActivity.class, next[0]);
        MeasChartActivity chart = chartController.setup().get();
        controller.stop().destroy();
        assertTrue(host.await(() -> chart.getChartFragment().getChart().getData() != null && chart.getChartFragment().getChart().getData().getEntryCount() > 0, 10000));
        return chart;
    }

    /** The screen binds while the background executor still runs earlier work (as another screen's disconnect). */
    @Test
    public void screenStartsWhileTheBackgroundExecutorIsBusy() throws Exception {
        AsyncTask.execute(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        });
        open();
    }

    /** Thirty running frames at 500 V, 300 ms apart; the meter holds back after three until released. */
    private LiveStream heldBackRunning() {
        LiveStream live = meter.live().voltage(500).period(300).holdAfter(3);
        for (int i = 0; i < 30; i++) {
            live.running(500f, 5e-9f, 1e11f);
        }
        return live;
    }

    /**
     * Runs due main-thread work without moving its clock (so the countdown stays where it is) while
     * real time passes for the meter, until the stream reaches the state or timeoutMs pass; returns
     * the states seen on the way, each once in a row.
     */
    private static List<Integer> idleUntilState(MeasRemoteStartActivity activity, int state, long timeoutMs) throws InterruptedException {
        List<Integer> states = new ArrayList<>();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && activity.getMeasurementState() != state) {
            shadowOf(Looper.getMainLooper()).idle();
            if (states.isEmpty() || states.get(states.size() - 1) != activity.getMeasurementState()) {
                states.add(activity.getMeasurementState());
            }
            Thread.sleep(10);
        }
        return states;
    }

    /** Whole run: slide, live chart fed frame by frame, end, save dialog, stored package reopened. */
    @Test
    public void liveMeasurementIsShownSavedAndReopened() throws Exception {
        // The meter holds back after three frames until the chart is up.
        LiveStream live = meter.live().voltage(500).period(400).holdAfter(3);
        for (int i = 1; i <= 6; i++) {
            live.running(500f, i * 1e-9f, 5e11f / i);
        }
        live.discharging(200f).discharging(20f).finished(0f, 0f, 8.3e10f);
        MeasChartActivity chart = openLiveChart();
        MeasChartFragment fragment = chart.getChartFragment();
        live.release();
        List<Integer> sizes = new ArrayList<>();
        java.util.Set<String> shown = new java.util.HashSet<>();
        assertTrue(host.await(() -> {
            LineData data = fragment.getChart().getData();
            int n = data == null ? 0 : data.getEntryCount();
            if (sizes.isEmpty() || sizes.get(sizes.size() - 1) != n) sizes.add(n);
            shown.add(((TextView) fragment.getView().findViewById(R.id.u_iso)).getText().toString());
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 20000));
        // The chart replots every third frame; it only ever grows.
        assertTrue(sizes.toString(), sizes.size() >= 2);
        for (int i = 1; i < sizes.size(); i++) assertTrue(sizes.toString(), sizes.get(i) > sizes.get(i - 1));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("500V", "20.0V")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.measurement_name);
        assertFalse(name.getText().toString().isEmpty());
        ((EditText) dialog.findViewById(R.id.measurement_comment)).setText("pump motor");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] view = new Intent[1];
        assertTrue(host.await(() -> (view[0] = shadowOf(chart).getNextStartedActivity()) != null, 5000));
        Realm realm = Realm.getDefaultInstance();
        MeterPackage stored = realm.where(MeterPackage.class).equalTo("name", name.getText().toString()).findFirst();
        StructureObject client = stored.realmGet$clients().first();
        assertEquals(view[0].getStringExtra("measureId"), client.realmGet$id());
        assertEquals(9, client.realmGet$measuresValuesMic15k1().size());
        assertEquals(1e-9f, client.realmGet$measuresValuesMic15k1().get(0).realmGet$iiso(), 0f);
        assertEquals(20f, client.realmGet$measuresValuesMic15k1().get(7).realmGet$uiso(), 0f);
        Attachment comment = client.realmGet$measureAttachments().last();
        assertEquals(4, comment.type);
        assertEquals("pump motor", comment.data);
        realm.close();
        MeasChartActivity reopened = Robolectric.buildActivity(MeasChartActivity.class, view[0]).setup().get();
        assertTrue(host.await(() -> reopened.getChartFragment() != null && reopened.getChartFragment().getChart().getData() != null
                && reopened.getChartFragment().getChart().getData().getEntryCount() > 0, 5000));
    }

    @Test
    public void terminateEndsTheLiveMeasurementWithTheSaveDialog() throws Exception {
        LiveStream live = heldBackRunning();
        MeasChartActivity chart = openLiveChart();
        chart.getChartFragment().getView().findViewById(R.id.terminate).performClick();
        live.release();
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertEquals("RISO_STOP", meter.received().get(2));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.measurement_name));
    }

    @Test
    public void backDuringTheLiveMeasurementStopsItOnceAndAsksToSave() throws Exception {
        LiveStream live = heldBackRunning();
        MeasChartActivity chart = openLiveChart();
        chart.onBackPressed();
        live.release();
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertEquals("RISO_STOP", meter.received().get(2));
        // The stop is queued as retries allow, not on every pass of the wait.
        long queued = ShadowLog.getLogsForTag("BTAbstractActivity").stream().filter(l -> l.msg.equals("sendCommand: RISO_STOP")).count();
        assertTrue("queued " + queued, queued <= 3);
    }

    /** The meter refuses the stop: it is sent again without holding up the screen for the retry's second. */
    @Test
    public void aRefusedStopIsSentAgainWithoutHoldingUpTheScreen() throws Exception {
        LiveStream live = meter.live().voltage(500).period(300).holdAfter(3);
        for (int i = 0; i < 5; i++) {
            live.running(500f, 5e-9f, 1e11f);
        }
        live.finished(0f, 0f, 1e11f);
        meter.on(BtCommands.risoStop(), (s, args) -> s.status(0xFB));
        MeasChartActivity chart = openLiveChart();
        chart.getChartFragment().getView().findViewById(R.id.terminate).performClick();
        // Until the stop is sent again, no turn of the main thread may take the retry's second.
        long held = 0;
        for (int i = 0; i < 500 && meter.received().stream().filter("RISO_STOP"::equals).count() < 2; i++) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            held = Math.max(held, System.currentTimeMillis() - start);
            Thread.sleep(10);
        }
        live.release();
        assertTrue("main thread held " + held + " ms", held < 1000);
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
    }

    /** No link when the live chart opens: it says so and closes instead of waiting for frames. */
    @Test
    public void liveChartWithoutALinkSaysSoAndCloses() throws Exception {
        host.service.disconnect();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        MeasChartActivity.launchNewMeasure(start, 2, 2, device);
        MeasChartActivity chart = Robolectric.buildActivity(MeasChartActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertTrue(host.await(chart::isFinishing, 5000));
        assertEquals(app.getString(R.string.toast_error_disconnected), ShadowToast.getTextOfLatestToast());
    }

    /** The measurement ends before the countdown does: the slide comes back and back leaves the screen. */
    @Test
    public void measurementEndedBeforeTheCountdownBringsTheSlideBack() throws Exception {
        meter.live().voltage(500).period(150).running(500f, 5e-9f, 1e11f).finished(0f, 0f, 1e11f);
        MeasRemoteStartActivity activity = open();
        SlideView slide = activity.findViewById(R.id.meas_remote_slide);
        slide(slide, true);
        idleUntilState(activity, 6, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        String cancelled = app.getString(R.string.mic15k1_error_start_cancel);
        assertTrue(host.await(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, slide.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void meterRefusingTheStartShowsItsError() throws Exception {
        meter.live().startReply(0xFE).running(500f, 5e-9f, 1e11f);
        MeasRemoteStartActivity activity = open();
        slide(activity.findViewById(R.id.meas_remote_slide), true);
        assertTrue(host.await(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(app.getString(R.string.mic15k1_error_0xfe), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.remote_start_step_1), ((TextView) activity.findViewById(R.id.meas_remote_info_step_text)).getText().toString());
        assertEquals(Arrays.asList("START_TRANSMISSION"), meter.received());
    }

    /** Frames kept by the state they lead to: running (2), discharge (3) and finished (6); an error flag stops it (7). */
    @Test
    public void streamStateFollowsTheFrameFlags() throws Exception {
        meter.live().voltage(500).period(150)
                .running(480f, 5e-9f, 9.6e10f)
                .running(500f, 4e-9f, 1e13f).addResults(0x0003, LiveStream.value(1, 2.0e10f, 9, 1, 0x18))
                .discharging(120f)
                .finished(0f, 0f, 1.25e11f);
        MeasRemoteStartActivity activity = open();
        slide(activity.findViewById(R.id.meas_remote_slide), true);
        // Real time passes for the meter; the countdown (main-thread time) stays where it is.
        List<Integer> states = idleUntilState(activity, 6, 10000);
        assertEquals(6, activity.getMeasurementState());
        assertTrue(states.containsAll(Arrays.asList(4, 2, 3)));
        List<MeasurementCurrentResult> kept = new ArrayList<>();
        for (MeasurementCurrentResult r; (r = activity.pollResult()) != null; ) {
            kept.add(r);
        }
        assertEquals(4, kept.size());
        assertEquals(2, kept.get(0).realmGet$type());
        assertEquals(480f, kept.get(0).realmGet$uiso(), 0f);
        assertEquals(2.0e12f, kept.get(1).realmGet$riso(), 1e6f);
        assertNotNull(kept.get(1).realmGet$rt1());
        assertEquals(2.0e10f, kept.get(1).realmGet$rt1().realmGet$value(), 0f);
        // Limit flags 0x0003: the limit is on (bit 0) and exceeded (bit 1).
        assertTrue(kept.get(1).realmGet$isLimitExceeded());
        assertTrue(kept.get(2).isDischarge());
        assertTrue(host.await(() -> meter.received().contains("FOLLOW_UP"), 3000));
    }

    @Test
    public void errorFlagEndsTheStreamAndDropsItsFrames() throws Exception {
        meter.live().voltage(500).period(150).running(500f, 5e-9f, 1e11f).frame(LiveStream.RUNNING | 0x4000, 500f, 5e-9f, 1e11f)
                .running(500f, 5e-9f, 1e11f);
        MeasRemoteStartActivity activity = open();
        slide(activity.findViewById(R.id.meas_remote_slide), true);
        idleUntilState(activity, 7, 5000);
        assertEquals(7, activity.getMeasurementState());
        Thread.sleep(400);
        assertEquals(7, activity.getMeasurementState());
        assertNotNull(activity.pollResult());
        assertEquals(null, activity.pollResult());
    }
}
