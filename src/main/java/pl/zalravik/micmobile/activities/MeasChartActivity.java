/*
 * Runs one measurement screen that either records a new measurement streamed from a Bluetooth
 * meter or shows a saved one read from Realm. For a new measurement, onStart starts
 * ConnectWaitTask. Once the device is connected, it sets the measurement state, registers the
 * response and state listeners and starts DownloadThread. That thread polls results, formats them,
 * appends them to the shared results list and to the first client of meterPackage, and pushes live
 * values to the chart fragment on the UI thread. When frames stop or the state reaches 6,
 * onMeasureFinished sorts the results, disconnects and opens the save dialog. Saving copies the
 * package into Realm on a worker thread and relaunches the activity in view mode.
 */
package pl.zalravik.micmobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.data.LineData;
import com.google.android.material.tabs.TabLayout;

import s3.MeasureResultsPagerAdapter;
import bluetooth.BluetoothDeviceInfo;
import app.command.BtCommands;
import app.command.Command;
import app.bytes.SystemUtils;
import app.pelterio.EntryAxisFormatter;
import app.limits.InsulationLimits;
import app.measure5.RangeTables;
import app.measurement.detail.MeasChartDetailFragment;
import app.measurement.detail.MeasChartFragment;
import app.measurement.detail.MeasFragmentBase;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.UiUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.R;

/**
 * The activity registers itself as a StateListener through addStateListener only after
 * ConnectWaitTask has seen a connected device.
 */
public class MeasChartActivity extends BTAbstractActivity implements BTAbstractActivity.StateListener {
    private static String logTag = "MeasChartActivity";
    private MeasureResultsPagerAdapter pagerAdapter;
    private MeasFragmentBase currentFragment;
    /**
     * Also set to 1 by loadMeasurementFromDb and reloadPagerInMode, and set to 0 in onCreate when
     * a type extra is present. The value is handed to the visible fragment through
     * onPanelStateChange.
     */
    private int measureStatus = 0; //0 - pomiar w toku, 1 - pomiar zakończony
    /**
     * Id of the StructureObject client. It comes from the launch intent in view mode, or from the
     * client built by createNewMeterPackage, and is passed to launchViewMeasure after a successful
     * save.
     */
    private String measureId;
    private MeterPackage meterPackage;
    /**
     * True when the intent has no measureId extra. It decides whether onStart waits for a
     * connection and whether onBackPressed finishes at once.
     */
    private boolean newMeasurement;
    /**
     * The thread last started by updateChart. Each new updateChart call interrupts it before
     * replacing it, and stopBackgroundWork interrupts it and clears it.
     */
    private Thread workerThread;
    private DownloadThread downloadThread;

    /**
     * Consecutive empty polls in DownloadThread. It is reset to 0 by prepareDownload and on every
     * received frame.
     */
    private int missedFrames = 0;

    private ConnectWaitTask connectTask;
    /**
     * Registered through addResponseListener in ConnectWaitTask.onPostExecute, after the
     * connection is confirmed.
     */
    private ResponseListener commandCallback = this::onCommandSent;
    private int measureType;
    /**
     * Once true, finishMeasurementUi no longer opens the save dialog, and onPageScrolled turns off
     * live chart updates and computes the summary. It is true from the start for measurements
     * loaded from the database.
     */
    private boolean measurementSaved;
    /**
     * Passed to the pager adapter. For a loaded measurement it means more than one stored value;
     * for a new one it means any type except 15.
     */
    private boolean hasMultipleValues;
    /**
     * Written by the download thread and read on the UI thread. Compound operations such as the
     * sort in onMeasureFinished lock on the list itself.
     */
    private final List<MeasurementCurrentResult> results = Collections.synchronizedList(new ArrayList<>());

    /**
     * UI-thread Realm instance, opened lazily by getRealm and closed by closeRealm in onDestroy.
     */
    private Realm realm;

    /**
     * Partial wake lock, acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Runs on the UI thread after loadMeasurementFromDb, which has already set measureStatus to 1.
     * On this path only the pager is built.
     */
    private void onLoadedFromDb() {
        setupPager();
        if (measureStatus == 0)
            createNewMeterPackage();
    }

    /**
     * Runs on the worker thread started in onCreate, so it opens its own Realm instance and closes
     * it before handing control back to the UI thread.
     */
    private void loadMeasurementFromDb() {
        Realm rxRealm = Realm.getDefaultInstance();
        StructureObject structureObject = rxRealm.where(StructureObject.class).equalTo("id", measureId).findFirst();
        // The package is found through the client's packageId, the same link createNewMeterPackage
        // sets.
        meterPackage = rxRealm.where(MeterPackage.class).equalTo("id", structureObject.realmGet$packageId()).findFirst();
        measureStatus = 1;
        measureType = structureObject.realmGet$measureType();

        measurementSaved = true;
        // A single stored value gives false, which drops the multi-value layout in the pager
        // adapter. Two or more values give true.
        hasMultipleValues = structureObject.realmGet$measuresValuesMic15k1().size() > 1;

        rxRealm.close();
        // Hops to the UI thread because setupPager touches views.
        runOnUiThread(this::onLoadedFromDb);
    }

    /**
     * Orders two results by the chart's x source, read with a second argument of 0. Values of 2.0
     * and 5.0 give a negative result, so lhs sorts first. The comparator goes through
     * getChartFragment, which is why onMeasureFinished sorts only while the chart page is current.
     */
    private int compareResults(MeasurementCurrentResult lhs, MeasurementCurrentResult rhs) {
        return Float.compare(getChartFragment().getChartHelper().valueConfig.xSource.getValue(lhs, 0),
                getChartFragment().getChartHelper().valueConfig.xSource.getValue(rhs, 0));
    }

    /**
     * Runs on the UI thread from onMeasureFinished. The flag is onMeasureFinished's endedByUser:
     * true after the missed-frame limit, false when the state reached 6. When it is false and the
     * client holds no values, the activity shows a toast and closes without a dialog. When it is
     * true, the dialog opens even with no data and shows the under-voltage warning.
     */
    private void finishMeasurementUi(boolean withUnderVoltageMessage) {
        stopBackgroundWork();

        if (currentFragment instanceof MeasChartFragment) {
            getChartFragment().setLiveUpdatesEnabled(false);

            getChartFragment().computeSummary();
        }

        // The package and its first client both take the same date from currentMeasureDate.
        meterPackage.realmSet$createDate(currentMeasureDate());
        meterPackage.realmGet$clients().first().realmSet$measureDate(meterPackage.realmGet$createDate());

        if (!withUnderVoltageMessage) {
            if (meterPackage.realmGet$clients().first().realmGet$measuresValuesMic15k1().size() == 0) {
                Toast.makeText(MeasChartActivity.this, R.string.measure_finished_no_data, Toast.LENGTH_LONG).show();
                finish();
                measurementSaved = true;
                return;
            }
        }

        // measurementSaved is set after the check, so a second call never opens another dialog.
        if (!measurementSaved)
            showSaveDialog(withUnderVoltageMessage);
        measurementSaved = true;
    }

    /**
     * The result's date is in seconds and is multiplied by 1000L in long arithmetic. A stored
     * value of 90 becomes 90 000 ms after the epoch.
     */
    private Date currentMeasureDate() {
        // no frame was received: fall back to the current time
        if (results.isEmpty())
            return new Date();
        return new Date(results.get(results.size() - 1).realmGet$date() * 1000L);
    }

    /**
     * Przepisuje calego obiekt meterPackage do nowego realma
     *
     * @param realm nowy realm
     */
    private void copyMeterToRealm(Realm realm) {
        // Replaces the unmanaged package with the managed copy that copyToRealm returns. Realm
        // requires this to run inside a transaction, as saveToDatabase provides.
        meterPackage = realm.copyToRealm(meterPackage);
    }

    /**
     * Runs on the UI thread. The pager switches to status 1 before the progress dialog closes. On
     * success the view-mode screen opens for measureId and this activity finishes. On failure the
     * save dialog reopens with the same warning flag.
     */
    private void onSaveResult(Dialog progress, boolean result, boolean withUnderVoltageMessage) {
        reloadPagerInMode(1);
        progress.dismiss();
        if (result) {
            Toast.makeText(MeasChartActivity.this, R.string.measure_saved, Toast.LENGTH_SHORT).show();
            launchViewMeasure(this, measureId, App.getDeviceModel());
            finish();
        } else {
            Toast.makeText(MeasChartActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
            showSaveDialog(withUnderVoltageMessage);
        }
    }

    /**
     * Runs on the thread started by onSaveClicked, so the database write happens off the UI
     * thread.
     */
    private void saveMeasurementAsync(EditText nameInput, EditText commentInput, Dialog progress, boolean withUnderVoltageMessage) {
        boolean result = saveToDatabase(nameInput.getText().toString(), commentInput.getText().toString());
        runOnUiThread(() -> onSaveResult(progress, result, withUnderVoltageMessage));
    }

    private void onSaveClicked(EditText nameInput, EditText commentInput, boolean withUnderVoltageMessage, DialogInterface dialog, int which) {
        dialog.dismiss();
        Dialog progress = showProgressDialog();
        // The progress dialog is passed along so onSaveResult can dismiss it on the UI thread.
        new Thread(() -> saveMeasurementAsync(nameInput, commentInput, progress, withUnderVoltageMessage)).start();
    }

    private void onCancelClicked(DialogInterface dialogInt, int which) {
        // Closes the screen without writing anything to the database.
        finish();
    }

    /**
     * Runs on AsyncTask's serial executor, called from stopMeasurement. While the state is 2, 3 or
     * 4, it sends risoStop whenever canRetry allows and waits 1 s per round. Then it disconnects.
     */
    private void runDeviceLoopUntilIdle() {
        while (getMeasurementState() == 4
                || getMeasurementState() == 2
                || getMeasurementState() == 3) {

            if (canRetry()) {
                sendCommand(BtCommands.risoStop());
                incrementAttempts();
            }
            SystemUtils.sleep(1000L);
        }
        disconnectAsync(false);
    }

    /**
     * "device" is required, because createNewMeterPackage reads the meter name from it. "status"
     * is later passed to setMeasurementState.
     */
    public static void launchNewMeasure(Context context, int measureStatus, int measureType, BluetoothDeviceInfo device) {
        // The intent carries no measureId, so onCreate takes the new-measurement path. The type
        // extra also makes onCreate set measureStatus to 0.
        context.startActivity(new Intent(context, MeasChartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("status", measureStatus)
                .putExtra("type", measureType)
                .putExtra("device", device));
    }

    /**
     * The binding extra set to false makes onCreate clear autoBind, so onDestroy neither
     * interrupts the download thread nor disconnects. The measureId extra selects the database
     * path.
     */
    public static void launchViewMeasure(Activity context, String measureId, String deviceType) {
        context.startActivity(new Intent(context, MeasChartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("measureId", measureId)
                .putExtra("device type", deviceType)
                .putExtra("binding", false));
    }

    /**
     * Redraws only when the chart holds no entries yet but results exist. It passes scrollChart
     * false, so updateChart starts a drawing thread regardless of the result count.
     */
    private void refreshChartIfEmpty() {
        LineData dataSets = getChartFragment().getChart().getData();
        if (dataSets.getEntryCount() == 0 && results.size() > 0)
            updateChart(results, false);
    }

    /**
     * Blocks for 1 s after sending, so callers run it off the UI thread: on the thread pool from
     * onCommandResponse, or inside finishMeasureAsync.
     */
    private void sendStopCommand() {
        sendCommand(BtCommands.risoStop());
        incrementAttempts();
        SystemUtils.sleep(1000L);
    }

    /**
     * Runs on a worker thread. An empty name is replaced by a name built from the create date and
     * the measure type. The name and the comment attachment go onto the unmanaged package before
     * it is copied. Any exception is logged and reported as false, which makes onSaveResult reopen
     * the dialog.
     */
    private boolean saveToDatabase(String name, String comment) {
        try {
            Realm rxRealm = Realm.getDefaultInstance();
            if (TextUtils.isEmpty(name))
                meterPackage.realmSet$name(AppUtils.buildMeterPackageFileName(MeasChartActivity.this, meterPackage.realmGet$createDate(), measureType));
            else
                meterPackage.realmSet$name(name);
            Attachment attachment = new Attachment(4, comment);
            meterPackage.realmGet$clients().first().realmGet$measureAttachments().add(attachment);
            rxRealm.executeTransaction(rxRealm1 -> copyMeterToRealm(rxRealm1));
            rxRealm.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(MeasChartActivity.logTag, "Cannot save collected data do DB!");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off during a measurement.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "meterApp:MeasChartActivityWakeLock");
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        UiUtils.lockPortrait(this);
        UiUtils.applyWindowFlag(this);
        setContentView(R.layout.activity_meas_chart);
        // Only view-mode intents carry this extra, so new measurements keep the inherited autoBind
        // value.
        if (getIntent().hasExtra("binding")) {
            autoBind = getIntent().getBooleanExtra("binding", true);
        }
        if (getIntent().hasExtra("type")) {
            measureType = getIntent().getIntExtra("type", 0);
            measureStatus = 0;
        }

        // View mode: the device model is taken from the intent, and the pager is built later, by
        // onLoadedFromDb.
        if (getIntent().hasExtra("measureId")) {
            measureId = getIntent().getStringExtra("measureId");
            newMeasurement = false;
            App.setDeviceModel(getIntent().getStringExtra("device type"));
            new Thread(this::loadMeasurementFromDb).start();
        } else {
            newMeasurement = true;
            // Type 15 keeps only its latest frame (see DownloadThread), so it is treated as
            // single-valued.
            hasMultipleValues = !(measureType == 15);
            setupPager();
            if (measureStatus == 0) {
                measurementSaved = false;
                createNewMeterPackage();
            }
        }
    }

    /**
     * The details tab is shown for finished measurements and for type 15. Most per-page work
     * happens in onPageScrolled rather than onPageSelected. An offscreen limit of 4 keeps up to
     * four pages on each side alive.
     */
    private void setupPager() {
        boolean showDetailsTab = measureStatus == 1 || measureType == 15;
        pagerAdapter = new MeasureResultsPagerAdapter(this, getSupportFragmentManager(),
                hasMultipleValues, showDetailsTab, isExtendedMeasureType());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A non-zero offset means the pager is between pages. Work runs only once it rests
                // exactly on one page.
                if (positionOffset != 0) return;
                currentFragment = pagerAdapter.getFragmentAt(position);
                currentFragment.onPanelStateChange(measureStatus);

                if (currentFragment instanceof MeasChartFragment) {
                    // Live updates stay on only until the measurement is saved.
                    getChartFragment().setLiveUpdatesEnabled(!measurementSaved);
                    getChartFragment().setTimeType(measureType);
                    if (measurementSaved)
                        getChartFragment().computeSummary();

                    // While recording, the chart draws from the in-memory results. Otherwise the
                    // values are read through the UI-thread Realm, copied out as unmanaged objects
                    // and drawn.
                    if (measureStatus == 0)
                        refreshChartIfEmpty();
                    else {
                        StructureObject structureObject = getRealm().where(StructureObject.class).equalTo("id", getMeasureId()).findFirst();

                        if (structureObject != null) {
                            LineData dataSets = getChartFragment().getChart().getData();
                            if (dataSets.getEntryCount() == 0 && structureObject.realmGet$measuresValuesMic15k1().size() > 0) {
                                // Clearing first leaves results holding exactly the stored values,
                                // without earlier frames.
                                results.clear();
                                results.addAll(getRealm().copyFromRealm(structureObject.realmGet$measuresValuesMic15k1()));

                                updateChart(results, false);
                            }
                        }
                    }

                    if (results.size() > 0 && measurementSaved) {
                        // Shows the time of the last point before discharge, or the last result if
                        // there is none. Example: with an offset of 3 600 000 ms at the epoch and 90 000 ms
                        // elapsed, −3 510 000 is passed.
                        MeasurementCurrentResult timePointResult = MeasChartDetailFragment.findLastBeforeDischargeInList(results);
                        if (timePointResult != null)
                            getChartFragment().setMeasurementLength(timePointResult.realmGet$elapsedTime() - TimeZone.getDefault().getOffset(0L));
                        else
                            getChartFragment().setMeasurementLength(results.get(results.size() - 1).realmGet$elapsedTime() - TimeZone.getDefault().getOffset(0L));
                    }

                } else if (currentFragment instanceof MeasChartDetailFragment) {
                    // The detail page is bound only once the measurement has finished.
                    if (measureStatus == 1) {
                        MeasChartDetailFragment fragmentDetail = getSummaryFragment();
                        fragmentDetail.bindMeasurement();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first page becomes current before any scroll callback, so updateFragmentMode has a
        // fragment to notify.
        currentFragment = pagerAdapter.getFragmentAt(0);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * Starts at most one task. connectTask is set back to null only by stopBackgroundWork.
     * AsyncTask.execute queues the task on the shared serial executor.
     */
    private void startConnectionWait() {
        if (connectTask == null) {
            connectTask = new ConnectWaitTask();
            connectTask.execute();
        }
    }

    /**
     * Cancels the connection wait and interrupts the chart worker. DownloadThread is not touched
     * here; it is interrupted in onDestroy or ends on its own.
     */
    private void stopBackgroundWork() {
        if (connectTask != null) {
            if (!connectTask.isCancelled())
                connectTask.cancel(true);
            connectTask = null;
        }
        try {
            if (workerThread != null && workerThread.isAlive())
                workerThread.interrupt();
        } catch (Exception ex) {

        } finally {
            workerThread = null;
        }
    }

    /**
     * A new download counts missed frames from zero.
     */
    private void prepareDownload() {
        missedFrames = 0;
    }

    /**
     * Same 1 s pattern as sendStopCommand, so it also runs off the UI thread.
     */
    private void sendTransmissionStopCommand() {
        sendCommand(BtCommands.transmissionStop());
        incrementAttempts();
        SystemUtils.sleep(1000L);
    }

    /**
     * Przelacza aplikacje w trybie z pomiaru trwającego do właśnego widoku pomiaru
     *
     * @param status stan zadawany
     */
    private void reloadPagerInMode(int status) {
        // Only status 1 is handled; any other value leaves the pager unchanged. The current page
        // index is kept across the new adapter, which always includes the details tab.
        if (status == 1) {
            ViewPager viewPager = findViewById(R.id.viewpager);
            int item = viewPager.getCurrentItem();
            pagerAdapter = new MeasureResultsPagerAdapter(this, getSupportFragmentManager(), hasMultipleValues, true, isExtendedMeasureType());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(item);
            currentFragment = pagerAdapter.getFragmentAt(item);
            measureStatus = 1;
            currentFragment.onPanelStateChange(measureStatus);
        }
    }

    private void closeRealm() {
        if (realm != null && !realm.isClosed())
            realm.close();
    }

    /**
     * Builds an unmanaged package holding one client, linked back through packageId. Later code
     * reads and writes clients().first(). The device extra is cast without a check, so a launch
     * without it fails here.
     */
    private void createNewMeterPackage() {
        meterPackage = new MeterPackage();
        BluetoothDeviceInfo bluetoothDeviceInfo = (BluetoothDeviceInfo) getIntent().getSerializableExtra("device");
        meterPackage.realmSet$meterName(bluetoothDeviceInfo.getName());
        meterPackage.realmSet$firmwareVersion(bluetoothDeviceInfo.getFirmwareVersion());

        StructureObject clientObject = new StructureObject();
        clientObject.realmSet$packageId(meterPackage.realmGet$id());
        clientObject.realmSet$type(4);
        clientObject.realmSet$measureType(measureType);
        // measureId is the client's id, which launchViewMeasure later uses to find the saved data.
        measureId = clientObject.realmGet$id();

        meterPackage.realmGet$clients().add(clientObject);
    }

    /**
     * The previous worker is interrupted first. While scrolling live, a new drawing thread starts
     * only when the result count is a multiple of 3: sizes 3, 6 and 9 redraw, while 4 and 5 do
     * not. Without scrolling, a thread always starts. Each thread only posts the drawing to the UI
     * thread.
     */
    private void updateChart(final List<MeasurementCurrentResult> results, boolean scrollChart) {
        if (workerThread != null)
            workerThread.interrupt();

        if (scrollChart) {
            if (results.size() % 3 == 0) {
                workerThread = new Thread(() -> plotChartResultsAndWait(results, scrollChart));
                workerThread.start();
            }
        } else {
            workerThread = new Thread(() -> plotChartResultsAsync(results, scrollChart));
            workerThread.start();
        }
    }


    /**
     * Reopens the instance whenever it is missing or closed. It is used from onPageScrolled on the
     * UI thread.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
        return realm;
    }

    private void plotChartResults(List<MeasurementCurrentResult> results, boolean swipeToEnd) {
        getChartFragment().showResults(results, swipeToEnd);
    }

    private void plotChartResultsAsync(List<MeasurementCurrentResult> results, boolean swipeToEnd) {
        runOnUiThread(() -> plotChartResults(results, swipeToEnd));
    }

    /**
     * Makes the same showResults call as plotChartResults. It is reached through
     * plotChartResultsAndWait on updateChart's scrolling path.
     */
    private void plotChartResultsFromWait(List<MeasurementCurrentResult> results, boolean swipeToEnd) {
        getChartFragment().showResults(results, swipeToEnd);
    }

    /**
     * Posts the drawing to the UI thread and returns at once; the worker thread does not block on
     * it.
     */
    private void plotChartResultsAndWait(List<MeasurementCurrentResult> results, boolean swipeToEnd) {
        runOnUiThread(() -> plotChartResultsFromWait(results, swipeToEnd));
    }

    /**
     * Runs on the UI thread. For risoStop, a null response or a first byte of 0 or 251 triggers
     * another stop while canRetry allows; otherwise an error toast appears. Any other byte ends
     * handling. For transmissionStop, a state of 2 or 3 first causes an extra risoStop. Retries
     * follow the same byte rules, but no toast appears when retries run out.
     */
    private void onCommandResponse(Command cmd, byte[] response) {
        if (cmd.equals(BtCommands.risoStop())) {
            if (response == null) {
                if (canRetry()) {
                    // sendStopCommand sleeps, so it goes to the thread pool instead of the UI
                    // thread.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(this::sendStopCommand);
                } else {
                    UiUtils.showErrorToast(MeasChartActivity.this, R.string.error_stop_riso_null, Toast.LENGTH_LONG);
                }
            } else {
                // Masking turns the signed byte into 0–255: a byte of −5 becomes 251.
                switch (response[0] & 0xFF) {
                    case 0:
                    case 251:
                        if (canRetry()) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::sendStopCommand);
                        } else {
                            UiUtils.showErrorToast(MeasChartActivity.this, R.string.error_stop_riso_unknown, Toast.LENGTH_LONG);
                        }
                        break;
                }
            }

        } else if (cmd.equals(BtCommands.transmissionStop())) {
            if (getMeasurementState() == 2 || getMeasurementState() == 3) {
                sendCommand(BtCommands.risoStop());
            }
            if (response == null) {
                if (canRetry()) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(this::sendTransmissionStopCommand);
                }
            } else {

                switch (response[0] & 0xFF) {
                    case 0:
                    case 251:
                        if (canRetry()) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::sendTransmissionStopCommand);
                        }
                        break;
                }
            }
        }
    }

    private void onCommandSent(Command cmd, byte[] response) {
        // Integer.toHexString sign-extends byte values, so a response byte of −5 is logged as
        // fffffffb.
        AppLog.debug("CMD_RESP_ACT", "Cmd: [0x" + Integer.toHexString(cmd.getCode()[0]) + "," + cmd.getCode()[1] + "]  Response: " + (response == null ? "NUL" : "0x" + Integer.toHexString(response[0])));
        // Hands the command and response to onCommandResponse on the UI thread.
        runOnUiThread(() -> onCommandResponse(cmd, response));
    }

    /**
     * Runs on AsyncTask's serial executor, called from onBackPressed. The first loop lasts while
     * the state is 2, 3 or 4; it sends a stop when canRetry allows and otherwise waits 1 s. After
     * the attempts are reset, transmissionStop is repeated until the state is 0 or canRetry
     * refuses. Background work is then stopped.
     */
    private void finishMeasureAsync() {
        while (getMeasurementState() == 4 || getMeasurementState() == 2 || getMeasurementState() == 3) {
            if (canRetry()) {
                Log.d(logTag, "onBackPressed: 311 RisoStopCMD");
                sendStopCommand();
            } else {
                SystemUtils.sleep(1000L);
            }
        }
        resetAttempts();
        while (getMeasurementState() != 0 && canRetry()) {
            Log.d(logTag, "onBackPressed: 319 stopTRansmissonRepeat");
            sendTransmissionStopCommand();
        }
        stopBackgroundWork();
    }


    /**
     * Called from DownloadThread, not from the UI thread. Its flag becomes finishMeasurementUi's
     * withUnderVoltageMessage: true after the missed-frame limit, false when the state reached 6.
     */
    public void onMeasureFinished(boolean endedByUser) {
        AppLog.info("STOP", "Start onMeasureFinished()");
        if (currentFragment instanceof MeasChartFragment) {
            synchronized (results) {
                Collections.sort(results, (lhs, rhs) -> compareResults(lhs, rhs));
            }
        }

        disconnectAsync(false);

        runOnUiThread(() -> finishMeasurementUi(endedByUser));
        AppLog.debug(MeasChartActivity.logTag, ">>>>>>>>>>>>>>         MEASURE FINISHED      <<<<<<<<<<<<<<");
    }

    /**
     * Checks the connection every 150 ms. The counter reaches 9 after the ninth sleep, so the task
     * gives up with −1 after about 9 × 150 = 1350 ms, and returns 1 as soon as the device is
     * connected.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConnectWaitTask extends AsyncTask<Void, Void, Integer> {
        private int attempts = 0;

        @Override
        protected Integer doInBackground(Void... voids) {
            // An interrupt from cancel(true) is caught below, and the loop goes on counting.
            attempts = 0;
            while (!isDeviceConnected()) {
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                attempts++;
                if (attempts > 8) {
                    AppLog.debug(logTag, "CONNECTION IS NOT READY " + attempts + " mExecCommandsAttempts; break");
                    return -1;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            AppLog.debug(logTag, "Thread end with code: " + result);
            if (result == -1) {
                UiUtils.showErrorToast(MeasChartActivity.this, R.string.toast_error_disconnected, Toast.LENGTH_LONG);
                finish();
                return;
            }
            // The state comes from the status extra that launchNewMeasure sets, with 2 used when
            // the extra is missing. The listeners are registered before the download thread
            // starts.
            setMeasurementState(getIntent().getIntExtra("status", 2));
            addResponseListener(commandCallback);
            addStateListener(MeasChartActivity.this);
            startDownloadThread();
        }
    }

    /**
     * Background loop that reads frames from the meter, appends them to results and to the
     * package's first client, and decides when the measurement ends. missedFrames is compared with
     * missedFrameLimit, a count of empty polls, not a delay. Each empty poll sleeps 250
     * ms. That allows 250 × 250 ms = 62.5 s before the first frame, then 20 × 250 ms = 5 s between
     * later frames.
     */
    private class DownloadThread extends Thread {
        private long missedFrameLimit;

        @Override
        public void run() {
            super.run();
            AppLog.debug("ThID", "Start " + logTag + " : " + getId());

            missedFrameLimit = 250;

            while (true) {
                try {
                    if (!isDeviceConnected())
                        break;
                    // In state 6 the loop keeps draining queued results and sends transmissionStop
                    // on each pass. The attempt counter is reset and then incremented once before
                    // each send.
                    if (isMeasureDone()) {
                        AppLog.verbose(logTag, ">>>> !!!!!! MEASURE FINISHED IN DOWNLOAD THREAD !!!!!! <<<<<");
                        resetAttempts();
                        incrementAttempts();
                        sendCommand(BtCommands.transmissionStop());
                    }
                    // An equality test is enough because missedFrames grows by one per empty poll.
                    // It is reset to 0 at the same moment the limit drops from 250 to 20. The
                    // disconnected toast appears only when handleErrorFlags found none of its bits
                    // set.
                    if (missedFrames == missedFrameLimit) {
                        if (!handleErrorFlags()) {
                            runOnUiThread(this::showDisconnectedToast);
                        }
                        onMeasureFinished(true);
                        return;
                    }


                    MeasurementCurrentResult tempResult = null;

                    if (hasResults()) {
                        tempResult = pollResult();
                    }

                    if (tempResult == null) {
                        // State 6 with nothing left to poll ends the measurement with false, so no
                        // under-voltage warning appears.
                        if (getMeasurementState() == 6) {
                            onMeasureFinished(false);
                            return;
                        }
                        missedFrames++;
                        sleepQuarterSecond();
                        continue;
                    }
                    missedFrameLimit = 20;
                    missedFrames = 0;

                    AppLog.debug("BT Frame", "Frame received: " + tempResult.toString());

                    tempResult.realmGet$elapsedTime();
                    // uiso is stored as an absolute value: −500 becomes 500.
                    tempResult.realmSet$uiso(Math.abs(tempResult.realmGet$uiso()));

                    tempResult.formattedIiso = new EntryAxisFormatter(RangeTables.currentRanges).formatEntry(tempResult.realmGet$iiso());
                    tempResult.formattedUiso = new EntryAxisFormatter(RangeTables.voltageRanges).formatEntry(tempResult.realmGet$uiso());

                    // riso is clamped at a limit derived from un. With a limit of 100 and a riso
                    // of 250, riso becomes 100 and its text gets a leading ">".
                    float limit = InsulationLimits.getLimit(tempResult.realmGet$un());
                    boolean isAboveLimit = false;
                    if (tempResult.realmGet$riso() >= limit) {
                        tempResult.realmSet$riso(limit);
                        isAboveLimit = true;
                    }

                    tempResult.formattedRiso = new EntryAxisFormatter(RangeTables.resistanceRanges).formatEntry(tempResult.realmGet$riso());
                    if (isAboveLimit)
                        tempResult.formattedRiso = ">" + tempResult.formattedRiso;

                    // A frame with OFL in any of its texts is neither stored nor shown.
                    // missedFrames was already reset, so it still counts as received.
                    if (tempResult.formattedIiso.contains("OFL") || tempResult.formattedUiso.contains("OFL") || tempResult.formattedRiso.contains("OFL")) {
                        continue;
                    }

                    // Type 15 clears both lists before adding, so each of them holds only the
                    // latest frame.
                    if (measureType == 15 && results.size() > 0) {
                        meterPackage.realmGet$clients().first().realmGet$measuresValuesMic15k1().clear();
                        results.clear();
                    }

                    results.add(tempResult);
                    meterPackage.realmGet$clients().first().realmGet$measuresValuesMic15k1().add(tempResult);

                    // Live values and the chart are pushed only when hasResults() is false at
                    // this point, and never for type 15.
                    if (currentFragment != null && !hasResults() && (measureType != 15)) {
                        MeasurementCurrentResult finalTempResult = tempResult;
                        runOnUiThread(() -> {
                            updateLiveValues(finalTempResult);
                        });
                    }
                } catch (Exception e) {
                    // Any exception ends the thread without calling onMeasureFinished.
                    Log.e(logTag, "Error ");
                    break;
                }
            }
            AppLog.debug("ThID", "End " + logTag + " : " + getId());
        }

        /**
         * Runs on the UI thread. The elapsed-time text is refreshed only before state 6, and shows
         * the discharging label while the result reports discharge or the state is 3. Ending with
         * updateChart(results, true) means the chart redraws only on every third result.
         */
        private void updateLiveValues(MeasurementCurrentResult tempResult) {
            getChartFragment().setIIsoValue(tempResult.formattedIiso);
            getChartFragment().setUIsoValue(tempResult.formattedUiso);
            getChartFragment().setRisoValue(tempResult);
            getChartFragment().updateResistanceSections(tempResult);

            getChartFragment().setHileHighlight(tempResult.isHILE());
            getChartFragment().setUdtHighlight(tempResult.isUDET());
            getChartFragment().updateBattery(tempResult.realmGet$batteryState(), tempResult.isLowBat());
            getChartFragment().setWarningVisible(tempResult.realmGet$type() == 10, tempResult.isBREAK_DOWN());

            if (!isMeasureDone()) {
                if (isBatteryDischarging(tempResult)) {
                    getChartFragment().setMeasurementLengthText(getString(R.string.discharging));
                } else {
                    getChartFragment().setMeasurementLength(getAdjustedElapsed(tempResult));
                }
            }
            updateChart(results, true);
        }

        /**
         * Bits are checked in a fixed order and only the first match produces a toast. A status of
         * 0x6000 has both 0x2000 and 0x4000 set, but only the 0x2000 message is shown. It returns
         * false when none of the four bits is set.
         */
        private boolean handleErrorFlags() {
            int status = getDeviceStatus();
            boolean errorShown = true;

            if ((0x0002 & status) == 0x0002) {
                runOnUiThread(this::showErrorMask2);
            } else if ((0x2000 & status) == 0x2000) {
                runOnUiThread(this::showErrorMask2000);
            } else if ((0x4000 & status) == 0x4000) {
                runOnUiThread(this::showErrorMask4000);
            } else if ((0x8000 & status) == 0x8000) {
                runOnUiThread(this::showErrorMask8000);
            } else
                errorShown = false;

            return errorShown;
        }

        private boolean isBatteryDischarging(MeasurementCurrentResult tempResult) {
            return tempResult.isDischarge() || getMeasurementState() == 3;
        }

        /**
         * totalElapsedTime is used when positive, otherwise elapsedTime. The default time zone's
         * offset at the epoch is subtracted from either.
         */
        private long getAdjustedElapsed(MeasurementCurrentResult tempResult) {
            // With a totalElapsedTime of 0, an elapsedTime of 90 000 and an epoch offset of 0, the
            // result is 90 000.
            long origin = tempResult.realmGet$totalElapsedTime() > 0 ? tempResult.realmGet$totalElapsedTime() : tempResult.realmGet$elapsedTime();
            return origin - TimeZone.getDefault().getOffset(0L);
        }

        private boolean isMeasureDone() {
            // State 6 is the same value that ends the loop through onMeasureFinished(false).
            return getMeasurementState() == 6;
        }

        private void showErrorMask2() {
            UiUtils.showErrorToast(MeasChartActivity.this, R.string.mic15k1_error_0x2, Toast.LENGTH_SHORT);
        }

        private void showErrorMask2000() {
            UiUtils.showErrorToast(MeasChartActivity.this, R.string.mic15k1_error_0x2000, Toast.LENGTH_SHORT);
        }

        private void showErrorMask4000() {
            UiUtils.showErrorToast(MeasChartActivity.this, R.string.mic15k1_error_0x4000, Toast.LENGTH_SHORT);
        }

        private void showErrorMask8000() {
            UiUtils.showErrorToast(MeasChartActivity.this, R.string.mic15k1_error_0x8000, Toast.LENGTH_SHORT);
        }

        private void showDisconnectedToast() {
            UiUtils.showErrorToast(MeasChartActivity.this, R.string.toast_error_disconnected, Toast.LENGTH_LONG);
        }

        /**
         * An interrupt that lands in this sleep is swallowed, and the download loop goes on.
         */
        private void sleepQuarterSecond() {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name field is pre-filled with the generated name that saveToDatabase also uses when the
     * field is left empty. The dialog cannot be cancelled, so only Save or Cancel closes it;
     * Cancel finishes the activity without saving.
     */
    public void showSaveDialog(final boolean withUnderVoltageMessage) {
        Log.d(logTag, "showEndDialog: withUnderVoltageMessage =" + withUnderVoltageMessage);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = inflater.inflate(R.layout.dialog_measurement_ended, null);
        EditText text = dialogContent.findViewById(R.id.measurement_name);
        EditText comment = dialogContent.findViewById(R.id.measurement_comment);

        dialogContent.findViewById(R.id.under_voltage_warnig).setVisibility(withUnderVoltageMessage ? View.VISIBLE : View.GONE);

        text.setText(AppUtils.buildMeterPackageFileName(MeasChartActivity.this, meterPackage.realmGet$createDate(), measureType));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.measurement_ended))
                .setPositiveButton(R.string.dialog_button_save, (dialog2, which) -> onSaveClicked(text, comment, withUnderVoltageMessage, dialog2, which))
                .setNegativeButton(R.string.dialog_button_cancel, (dialog1, which) -> onCancelClicked(dialog1, which))
                .setView(dialogContent)
                .setCancelable(false)
                .create();

        dialog.show();
        text.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Not cancellable; onSaveResult dismisses it after the write completes.
     */
    public Dialog showProgressDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = inflater.inflate(R.layout.dialog_progress, null);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.saving))
                .setView(dialogContent)
                .setCancelable(false)
                .create();

        dialog.show();
        return dialog;
    }

    /**
     * missedFrames is reset on every call, but at most one thread is started. downloadThread is
     * cleared only in onDestroy, and only when autoBind is set.
     */
    public void startDownloadThread() {
        prepareDownload();
        if (downloadThread == null) {
            downloadThread = new DownloadThread();
            downloadThread.start();
        }
    }

    /**
     * AsyncTask.execute uses the serial executor, so this loop and finishMeasureAsync from
     * onBackPressed run one after the other, never together.
     */
    public void stopMeasurement() {
        if (currentFragment instanceof MeasChartFragment)
            getChartFragment().setLiveUpdatesEnabled(false);
        resetAttempts();
        AsyncTask.execute(this::runDeviceLoopUntilIdle);
    }

    public MeasChartDetailFragment getSummaryFragment() {
        return (MeasChartDetailFragment) currentFragment;
    }

    /**
     * The cast is unchecked and throws ClassCastException when another page type is current.
     */
    public MeasChartFragment getChartFragment() {
        return (MeasChartFragment) currentFragment;
    }

    /**
     * The background shutdown is always started. The activity finishes at once only for a saved
     * measurement or when the state is 6 or 0. Otherwise it stays open while the stop commands
     * run.
     */
    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed: Pressed 306");
        resetAttempts();
        if (currentFragment instanceof MeasChartFragment)
            getChartFragment().setLiveUpdatesEnabled(false);
        AsyncTask.execute(this::finishMeasureAsync);
        if (!newMeasurement || getMeasurementState() == 6 || getMeasurementState() == 0) {
            finish();
        }
    }

    /**
     * The wake lock is released first. Only when autoBind is set are the download thread
     * interrupted, the connection closed and the foreground service stopped. The Realm is closed
     * after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        AppLog.verbose(logTag, "onDestroy");

        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeLock = null;

        }

        if (autoBind) {
            try {
                if (downloadThread != null && downloadThread.isAlive())
                    downloadThread.interrupt();
            } catch (Exception ignored) {

            } finally {
                downloadThread = null;
            }

            try {
                disconnectAsync(false);
                getBluetoothService().stopForegroundService();
            } catch (Exception ex) {
                Log.e(logTag, "Break downloading data from meter .... Exception ", ex);
            }
        }
        super.onDestroy();
        closeRealm();
    }

    public String getMeasureId() {
        return measureId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 27 and later, orientation is locked to landscape on pause and back to portrait on
        // resume.
        if (Build.VERSION.SDK_INT >= 27)
            UiUtils.lockLandscape(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 27)
            UiUtils.lockPortrait(this);
    }

    /**
     * Only new measurements wait for a connection. The Handler is bound to the main looper, so
     * updateFragmentMode runs after onStart returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (newMeasurement) {
            startConnectionWait();
        }
        new Handler().post(MeasChartActivity.this::updateFragmentMode);
    }

    private void updateFragmentMode() {
        if (currentFragment != null)
            currentFragment.onPanelStateChange(measureStatus);
    }

    /**
     * Types 129 through 135 inclusive count as extended: 128 gives false, and 135 gives true.
     */
    public boolean isExtendedMeasureType() {
        switch (measureType) {
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
                return true;
            default:
                return false;
        }
    }

}
