/*
 * Starts a measurement on a Bluetooth meter from a slider. A background task waits for the
 * connection and then enables the slider and registers a response listener. Sliding sends a start
 * command: transmission first, or the measurement command directly when measureType is 0x0F.
 * Replies are moved onto the UI thread and handled by command and first reply byte. For other
 * types a six-second countdown polls device status for errors and, when it ends, a background poll
 * waits for measurement state 2 or 4 before opening the chart activity. Retries share an attempt
 * counter that is reset at each start or stop and bounded by canRetry.
 */
package pl.zalravik.micmobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.bytes.SystemUtils;
import app.util.AppLog;
import app.util.UiUtils;

import app.command.BtCommands;
import app.command.Command;
import bluetooth.BluetoothDeviceInfo;

import java.util.Locale;

import ng.max.slideview.SlideView;

import pl.zalravik.db.PairedMeters;
import pl.zalravik.db.models.PairedMeter;
import pl.zalravik.micmobile.R;

public class MeasRemoteStartActivity extends BTAbstractActivity {

    private static final String TAG = "MeasRemoteStartActivity";
    /**
     * Filled from the launching intent's extras, or from saved state when the intent has no
     * "DeviceInfo"; stays null if neither has it.
     */
    private BluetoothDeviceInfo deviceInfo;

    private TextView stepText;
    private SlideView slideView;
    private TextView stepTimeText;

    private CountDownTimer countDownTimer;
    /**
     * Set by startCountdown and cleared by resetCountdown. onTick skips status polling and
     * onFinish skips the chart wait while it is false.
     */
    private boolean countdownRunning = false;
    /**
     * Next whole-second mark at which onTick polls device status. With the 6000 ms timer and a
     * value of 6, polls happen at about 5950, under 5000, 4000, 3000 and 2000 ms left. That gives
     * up to five polls before the last second.
     */
    private int countdownSeconds = 6;

    /**
     * Read from the "StateInfo" extra, default 0. 0x0F skips the countdown and the transmission
     * step; every other value sends the transmission start first.
     */
    private int measureType;

    /**
     * Set during the last countdown second and cleared only by stopCountdownAndShowSlide. While
     * true, back presses are ignored.
     */
    private boolean startingMeasurement = false;

    /**
     * Kept in a field so that the same listener instance is registered once the connection wait
     * finishes.
     */
    private ResponseListener responseListener = this::onCommandResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowFlag(this);
        setContentView(R.layout.activity_meas_remote_start);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setTitle(R.string.title_activity_meas_remote_start);

        // Intent extras take precedence over the saved instance state.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("DeviceInfo")) {
            loadDeviceInfo(getIntent().getExtras());
        } else if (savedInstanceState != null && savedInstanceState.containsKey("DeviceInfo")) {
            loadDeviceInfo(savedInstanceState);
        }

        // measureType always comes from the intent, including after the activity is recreated.
        measureType = getIntent().getIntExtra("StateInfo", 0);
        Log.e("PIEROGI", "mea type: " + Integer.toHexString(measureType));

        stepText = findViewById(R.id.meas_remote_info_step_text);
        slideView = findViewById(R.id.meas_remote_slide);
        slideView.setOnSlideCompleteListener(this::onSlideComplete);
        stepTimeText = findViewById(R.id.meas_remote_info_step_time);
        // Six-second countdown with a 50 ms tick; onTick and onFinish run on the thread that
        // created the timer, here the UI thread.
        countDownTimer = new CountDownTimer(6000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // In the last second the slider is hidden and startingMeasurement is set, so
                // onBackPressed does nothing until stopCountdownAndShowSlide brings the slider back.
                if (millisUntilFinished < 1000) {
                    slideView.setVisibility(View.GONE);
                    startingMeasurement = true;
                    stepTimeText.setTextColor(getResources().getColor(R.color.real_black));
                    stepTimeText.setText(getString(R.string.starting_measurement));
                } else {
                    // Integer division: 3500 ms left shows "3 s" in red, 4200 ms shows "4 s" in
                    // black.
                    long secondsLeft = millisUntilFinished / 1000;
                    if (secondsLeft <= 3) {
                        stepTimeText.setTextColor(getResources().getColor(R.color.red_700));
                    } else {
                        stepTimeText.setTextColor(getResources().getColor(R.color.real_black));
                    }
                    stepTimeText.setText(String.format(Locale.getDefault(), "%d s", secondsLeft));
                    // Polls only once millis drop below the current mark, and only while the
                    // countdown counts as running.
                    if (((countdownSeconds * 1000) <= millisUntilFinished) || !countdownRunning) {
                        return;
                    }
                    countdownSeconds--;

                    // A non-zero error ends the countdown before the error is reported, so no
                    // chart wait follows.
                    int errorCode = readErrorCode();
                    if (errorCode != 0) {
                        resetCountdown();
                        handleErrorCode(errorCode);
                    }
                }
            }

            @Override
            public void onFinish() {
                // waitForStartAndOpenChart sleeps in a loop, so it is run on AsyncTask's executor
                // rather than on the UI thread.
                if (countdownRunning) {
                    AsyncTask.execute(this::waitForStartInBackground);
                }
            }

            private void waitForStartInBackground() {
                waitForStartAndOpenChart();
            }

        };

        // Stays disabled until ConnectionWaitTask reports a connected device.
        slideView.setEnabled(false);
    }

    /**
     * Maps the device status from the base activity to 0 (no error) or to 1, 13, 14 or 15.
     */
    private int readErrorCode() {
        int status = getDeviceStatus();
        return mapStatusToError(status);
    }

    /**
     * Leaves slider visibility and startingMeasurement unchanged; stopCountdownAndShowSlide
     * restores both.
     */
    private void resetCountdown() {
        countDownTimer.cancel();
        stepTimeText.setText("");
        countdownRunning = false;
    }

    private void stopCountdownAndShowSlide() {
        countDownTimer.cancel();
        startingMeasurement = false;
        slideView.setVisibility(View.VISIBLE);
        showStepOne();
    }

    /**
     * The UI reset is posted with runOnUiThread, and the toast is shown directly. Any non-zero
     * code then disconnects and passes true to disconnectAsync.
     */
    private void handleErrorCode(int errorCode) {
        if (errorCode != 0) {
            if (errorCode == 13) {
                runOnUiThread(this::resetAfterError13);
                UiUtils.showErrorToast(this, R.string.mic15k1_error_0x2000, Toast.LENGTH_SHORT);
            }
            if (errorCode == 14) {
                runOnUiThread(this::resetAfterError14);
                UiUtils.showErrorToast(this, R.string.mic15k1_error_0x4000, Toast.LENGTH_SHORT);
            }
            if (errorCode == 15) {
                runOnUiThread(this::resetAfterError15);
                UiUtils.showErrorToast(this, R.string.mic15k1_error_0x8000, Toast.LENGTH_SHORT);
            }
            if (errorCode == 1) {
                runOnUiThread(this::resetAfterError1);
                UiUtils.showErrorToast(this, R.string.mic15k1_error_0x2, Toast.LENGTH_SHORT);
            }
            disconnectAsync(true);
        }
    }

    private void resetAfterError13() {
        showStepOne();
    }

    private void resetAfterError14() {
        showStepOne();
    }

    private void resetAfterError15() {
        showStepOne();
    }

    private void resetAfterError1() {
        showStepOne();
    }

    /**
     * Bits are tested in this order and the first match wins: status 0x2002 gives 1, and 0x6000
     * gives 13.
     */
    private int mapStatusToError(int status) {
        if ((status & 0x2) == 0x2) return 1;
        if ((status & 0x2000) == 0x2000) return 13;
        if ((status & 0x4000) == 0x4000) return 14;
        if ((status & 0x8000) == 0x8000) return 15;
        return 0;
    }

    /**
     * A new task is created on each onStart, because an AsyncTask instance can execute only once;
     * onStop cancels it.
     */
    private void startConnectionWait() {
        connectionWaitTask = new ConnectionWaitTask();
        connectionWaitTask.execute();
    }

    private void startCountdown() {
        stepTimeText.setText("");
        countdownSeconds = 6;
        countDownTimer.start();
        countdownRunning = true;
    }

    /**
     * Resets the attempt counter first, so retries triggered by this start's replies get a full
     * allowance.
     */
    private synchronized void startMeasurementFromSlide() {
        resetAttempts();
        if(measureType != 0x0F) {
            sendCommand(BtCommands.startTransmission());
        } else {
            sendCommand(BtCommands.startMeasurement());
        }
        showStepTwo();
    }

    /**
     * Each retry helper sends its command, counts an attempt and then blocks the calling thread
     * for one second.
     */
    private void retryStartAfterFailure() {
        sendCommand(BtCommands.startTransmission());
        incrementAttempts();
        SystemUtils.sleep(1000);
    }

    private void retryStartCommand() {
        sendCommand(BtCommands.startMeasurement());
        incrementAttempts();
        SystemUtils.sleep(1000);
    }

    /**
     * Called on a pool thread from the stop reply handler and on the UI thread from the
     * onBackPressed loop.
     */
    private void retryStopCommand() {
        sendCommand(BtCommands.stopMeasurement());
        incrementAttempts();
        SystemUtils.sleep(1000);
    }

    /**
     * Cancel path: a fresh attempt count, a stop command, then the slider returns to start mode
     * and the countdown is reset.
     */
    private void cancelMeasurementFromSlide() {
        resetAttempts();
        sendCommand(BtCommands.stopMeasurement());
        showStepOne();
    }

    /**
     * Starts when slideView.b() returns false and cancels otherwise; showStepOne and showStepTwo
     * set the slider's reverse flag and text for each mode.
     */
    private void onSlideComplete(SlideView slideView) {
        if (!slideView.b()) {
            startMeasurementFromSlide();
        } else {
            cancelMeasurementFromSlide();
        }
    }

    private void showConnectionError() {
        Toast.makeText(this, R.string.remote_start_error_connection, Toast.LENGTH_LONG).show();
    }

    /**
     * Reversed slider with accept edge 30 for cancelling, against 85 for starting in showStepOne.
     */
    private void showStepTwo() {
        slideView.setReverse(true);
        slideView.setText(getResources().getString(R.string.dialog_button_cancel).toUpperCase());
        slideView.getSlider().setAcceptEdge(30);
        stepText.setText(R.string.remote_start_step_2);
        // showStepTwo also runs on the 0x06 reply to the measurement start, so this guard keeps a
        // second call from restarting a running countdown.
        if(!countdownRunning && measureType != 0x0F) {
            startCountdown();
        }
    }

    /**
     * Label priority: stored meter description, then stored name and MAC, then the Bluetooth name
     * and address when the meter is unknown or the database is closed.
     */
    private void loadDeviceInfo(Bundle bundle) {
        findViewById(R.id.meter_description).setVisibility(View.GONE);
        deviceInfo = (BluetoothDeviceInfo) bundle.getSerializable("DeviceInfo");
        if (deviceInfo != null) {
            PairedMeters pairedMeters = new PairedMeters();
            if (!pairedMeters.isClosed()) {
                if (pairedMeters.exists(deviceInfo.getAddress())) {
                    PairedMeter pairedMeter = pairedMeters.get(deviceInfo.getAddress());
                    if (!TextUtils.isEmpty(pairedMeter.realmGet$meterDescription())) {
                        ((TextView) findViewById(R.id.mac_address)).setText(pairedMeter.realmGet$meterDescription());
                    } else {
                        ((TextView) findViewById(R.id.mac_address)).setText(String.format("%s %s", pairedMeter.realmGet$meterName(), pairedMeter.realmGet$macAddress()));
                        ((TextView) findViewById(R.id.meter_description)).setText(pairedMeter.realmGet$meterName());
                    }
                } else {
                    ((TextView) findViewById(R.id.mac_address)).setText(String.format("%s %s", deviceInfo.getName(), deviceInfo.getAddress()));
                }
                // Closed only on the path where the database was reported open.
                pairedMeters.closeDb();
            } else {
                ((TextView) findViewById(R.id.mac_address)).setText(String.format("%s %s", deviceInfo.getName(), deviceInfo.getAddress()));
            }
        }
    }

    private void showStepOne() {
        slideView.setReverse(false);
        slideView.setButtonImage(ContextCompat.getDrawable(this, R.drawable.chevron_double_right_accent_color));
        slideView.setText(getResources().getString(R.string.remote_start_measurement).toUpperCase());
        slideView.getSlider().setAcceptEdge(85);
        stepText.setText(R.string.remote_start_step_1);
        // For 0x0F no countdown was started, so there is nothing to reset.
        if(measureType != 0x0F) {
            resetCountdown();
        }
    }

    /**
     * Toolbar navigation disconnects and sets the exit animation, but does not finish the
     * activity.
     */
    private void onBackClicked(View view) {
        if (isDeviceConnected()) {
            try {
                disconnectAsync(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overridePendingTransition(-1, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        if (!startingMeasurement) {
            countDownTimer.cancel();
            if (isDeviceConnected()) {
                try {
                    // Any state other than 5 keeps the loop going, including 2, 3 and 4. It ends
                    // once a stop reply has set state 5 or no retries remain.
                    while (canRetry() && (getMeasurementState() != 5 || getMeasurementState() == 2 || getMeasurementState() == 3 || getMeasurementState() == 4)) {
                        Log.d(TAG, "onBackPressed: 311 RisoStopCMD State= " + getMeasurementState());
                        retryStopCommand();
                    }
                    // Passes false here, while the error and toolbar paths pass true.
                    disconnectAsync(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Starts this activity with the extras onCreate reads: "DeviceInfo" for the meter and
     * "StateInfo" for the measurement type.
     */
    public static void start(Activity context, BluetoothDeviceInfo deviceInfo, int measType) {
        Intent intent = new Intent(context, MeasRemoteStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("DeviceInfo", deviceInfo);
        intent.putExtra("StateInfo", measType);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        startConnectionWait();
    }

    private ConnectionWaitTask connectionWaitTask;

    @Override
    public void onStop() {
        AppLog.debug(TAG, "onStop");
        // Cancelling stops the connection poll once the activity is no longer visible; onStart
        // creates a new one.
        if (connectionWaitTask != null) {
            if (!connectionWaitTask.isCancelled()) connectionWaitTask.cancel(true);
            connectionWaitTask = null;
        }
        super.onStop();
    }


    /**
     * Reached on a background thread after the countdown, and on the UI thread in the 0x0F path of
     * the measurement-start reply. Only measurement state 2 or 4 leads to the chart.
     */
    public void waitForStartAndOpenChart() {
        resetAttempts();
        BluetoothDeviceInfo deviceInfo;
        if (isDeviceConnected()) {
            int btState = getMeasurementState();
            int timeout = 0;
            // Poll the state while it is 1; after 1 s in state 2 or 4 the start command is sent again
            while (btState == 1 && canRetry()) {
                // After seven 150 ms sleeps the timeout reaches 1050, the first value at or above
                // 1000.
                timeout += 150;
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    break;
                }
                btState = getMeasurementState();
                if (timeout >= 1000 && (btState == 2 || btState == 4)) {
                    incrementAttempts();
                    sendCommand(BtCommands.startTransmission());
                    timeout = 0;
                }
            }
            if (btState == 2 || btState == 4) {
                AppLog.info(TAG, "Wystarowano pomiar, przejscie do aktywności -> status: " + btState);
                // Re-read from the intent rather than the field, which may have come from saved
                // state.
                deviceInfo = (BluetoothDeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
                // The chart's own thread reads the socket from now on.
                stopBinding();
                MeasChartActivity.launchNewMeasure(this, btState, this.measureType, deviceInfo);
                finish();
            } else {
                AppLog.error(TAG, "Pomiaru nie mozna wsytartowac okna pomiaru, operację anulowano, status: " + btState);
                // The reset touches views, so it is posted to the UI thread before disconnecting.
                runOnUiThread(this::resetAfterCancelError);
                disconnectAsync(true);
            }
        } else {
            AppLog.error(TAG, "Pomiaru nie mozna wystartowac okna pomairu, bo padł socket");
            // The connection has dropped, so the toast is posted to the UI thread and the activity
            // finishes.
            runOnUiThread(this::showConnectionError);
            finish();
        }
    }

    /**
     * Brings the slider back, clears startingMeasurement and shows the start-cancel error.
     */
    private void resetAfterCancelError() {
        stopCountdownAndShowSlide();
        UiUtils.showErrorToast(this, R.string.mic15k1_error_start_cancel, Toast.LENGTH_LONG);
    }

    @SuppressLint("StaticFieldLeak")
    private class ConnectionWaitTask extends AsyncTask<Void, Void, Integer> {
        private int attemptCount = 0;

        @Override
        protected Integer doInBackground(Void... params) {
            attemptCount = 0;
            while (!isDeviceConnected()) {
                runOnUiThread(this::disableSlide);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                attemptCount++;
                // attemptCount reaches 7 on the seventh failed wait, which is the first value
                // above 6.
                if (attemptCount > 6) {
                    AppLog.error(TAG, "CONNECTION IS NOT READY " + attemptCount +
                            " mExecCommandsAttempts; break");
                    return -1;
                }
            }
            return 1;
        }

        private void disableSlide() {
            slideView.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Integer aInteger) {
            super.onPostExecute(aInteger);
            AppLog.error(TAG, "Thread end with code: " + aInteger);
            // The listener is registered whether or not the connection came up. Registration
            // happens once per task, so once per onStart.
            addResponseListener(responseListener);

            // Only a connected result enables the slider; -1 leaves it disabled.
            if (aInteger == 1) {
                runOnUiThread(this::enableSlide);
            } else {
                runOnUiThread(this::disableSlideForRetry);
            }
        }

        private void enableSlide() {
            slideView.setEnabled(true);
        }

        private void disableSlideForRetry() {
            slideView.setEnabled(false);
        }
    }

    /**
     * Logs the first two command code bytes and the first reply byte, or "NUL" for no reply, then
     * hands handling to the UI thread.
     */
    private void onCommandResponse(Command cmd, byte[] result) {
        AppLog.error("CMD_RESP_ACT", "Cmd: [0x" + Integer.toHexString((int)cmd.getCode()[0]) + ","+ cmd.getCode()[1] + "]  Response: " + (result == null ? "NUL" : ("0x" + Integer.toHexString((int) result[0]))));
        runOnUiThread(() -> handleCommandResponse(cmd, result));
    }

    private void handleCommandResponse(Command cmd, byte[] result) {
        // Commands are matched with equals against freshly built command objects. A null result
        // means no reply and triggers a retry while attempts remain.
        if (cmd.equals(BtCommands.startTransmission())) {
            //Wyslano komende
            if (result == null) {
                if (canRetry()) {
                    retryStartAfterFailure();
                } else {
                    Toast.makeText(this, R.string.remote_start_error_connection, Toast.LENGTH_LONG).show();
                }
            } else {
                // Masking makes the byte unsigned, so a reply byte of -5 matches case 0xfb.
                switch (result[0] & 0xFF) {
                    case 0x00:
                    case 0xfb:
                        if (canRetry()) {
                            retryStartAfterFailure();
                        } else {
                            stopCountdownAndShowSlide();
                            UiUtils.showErrorToast(this, R.string.mic15k1_error_0xfb, Toast.LENGTH_LONG);
                        }
                        break;
                    case 0x06: //komenda przyjeta - transmisja rozpoczeta
                        // For types other than 0x0F an accepted transmission start is followed by
                        // the measurement start; a 0x0F measurement start already precedes it.
                        if(measureType != 0x0F) {
                            AppLog.info(TAG, "Tramsmisja danych wystartowana");
                            sendCommand(BtCommands.startMeasurement());
                        }
                        return;
                    case 0xfd:
                    case 0xff:
                        stopCountdownAndShowSlide();
                        UiUtils.showErrorToast(this, R.string.mic15k1_error_0xff, Toast.LENGTH_LONG);
                        return;
                    case 0xfe:
                        stopCountdownAndShowSlide();
                        Toast.makeText(this, R.string.mic15k1_error_0xfe, Toast.LENGTH_LONG).show();
                        return;
                    default:
                        if (canRetry()) {
                            retryStartAfterFailure();
                        } else {
                            stopCountdownAndShowSlide();
                            AppLog.error(TAG, "Pomiaru nie mozna zatrzymać zdlanie startu pomiaru, status: 0x" + Integer.toHexString(result[0]));
                            Toast.makeText(this, R.string.remote_start_error_stop, Toast.LENGTH_LONG).show();
                        }
                        break;
                }

            }

        } else if (cmd.equals(BtCommands.startMeasurement())) {
            //Wyslano komende
            if (result == null) {
                if (canRetry()) {
                    retryStartCommand();
                } else {
                    Toast.makeText(this, R.string.remote_start_error_connection, Toast.LENGTH_LONG).show();
                }
            } else {
                switch (result[0] & 0xFF) {
                    case 0x00:
                    case 0xfb:
                        if (canRetry()) {
                            retryStartCommand();
                        } else {
                            stopCountdownAndShowSlide();
                            UiUtils.showErrorToast(this, R.string.mic15k1_error_0xfb, Toast.LENGTH_LONG);
                        }
                        break;
                    case 0x06:
                        Log.d(TAG, "StartRisoCommand TransmissionState=: flags " + getLastResult());
                        AppLog.info(TAG, "Pomiar wystartowano");
                        // The state is set to 4 after a start and to 5 after a stop.
                        setMeasurementState(4);
                        if(measureType != 0x0F) {
                            showStepTwo();
                        } else {
                            // In the 0x0F path the chart wait runs right here, on the UI thread.
                            sendCommand(BtCommands.startTransmission());
                            waitForStartAndOpenChart();
                        }
                        break;
                    case 0xfd:
                    case 0xff:
                        stopCountdownAndShowSlide();
                        UiUtils.showErrorToast(this, R.string.mic15k1_error_0xff, Toast.LENGTH_LONG);
                        break;
                    case 0xfe:
                        stopCountdownAndShowSlide();
                        Toast.makeText(this, R.string.mic15k1_error_0xfe, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        if (canRetry()) {
                            retryStartCommand();
                        } else {
                            stopCountdownAndShowSlide();
                            AppLog.error(TAG, "Pomiaru nie mozna wystarować");
                            Toast.makeText(this, R.string.remote_start_error_connection, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        } else if (cmd.equals(BtCommands.stopMeasurement())) {
            //Wyslano komende
            if (result == null) {
                if (canRetry()) {
                    // Posted to the pool because retryStopCommand sleeps for a second.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(this::retryStopCommand);
                } else {
                    Toast.makeText(this, R.string.remote_start_error_stop, Toast.LENGTH_LONG).show();
                }
            } else {
                switch (result[0] & 0xFF) {
                    case 0x00:
                    case 0xfb:
                        if (canRetry()) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::retryStopCommand);
                        } else {
                            UiUtils.showErrorToast(this, R.string.mic15k1_error_0xfb, Toast.LENGTH_LONG);
                        }
                        break;
                    case 0x06:
                        AppLog.error(TAG, "Pomiar wstrzymano");
                        // State 5 is the value that ends the stop loop in onBackPressed.
                        setMeasurementState(5);
                        showStepOne();
                        break;
                    case 0xfd:
                    case 0xff:
                        UiUtils.showErrorToast(this, R.string.mic15k1_error_0xff, Toast.LENGTH_LONG);
                        break;
                    case 0xfe:
                        Toast.makeText(this, R.string.mic15k1_error_0xfe, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        if (canRetry()) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::retryStopCommand);
                        } else {
                            AppLog.error(TAG, "Pomiaru nie mozna zatrzymać");
                            Toast.makeText(this, R.string.remote_start_error_stop, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }
}
