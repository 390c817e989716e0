/*
 * Base activity for screens that talk to a measuring device through BluetoothService.
 * startConnection creates the StreamingThread and binds the service, and onServiceConnected starts
 * that thread. Commands go to the thread's queue through sendCommand; results and state come back
 * through the thread. disconnect sends the default command, drains the queue and stops the
 * service, while onDestroy unbinds and interrupts the thread. A small attempt counter supports
 * retries in subclasses.
 */
package pl.zalravik.micmobile.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.command.BtCommands;
import app.command.Command;

import app.stream.StreamingThread;

import app.util.AppLog;

import app.bytes.SystemUtils;

import pl.zalravik.base.bluetooth.BluetoothService;
import pl.zalravik.db.models.MeasurementCurrentResult;

public abstract class BTAbstractActivity extends AppCompatActivity {

    private final static String TAG = BTAbstractActivity.class.getSimpleName();
    //  ----------------------------------------------------------
    private BluetoothService bluetoothService;
    private ServiceConnection serviceConnection;

    /**
     * Set true in onServiceConnected and false on unbind, disconnect, dead binding or null
     * binding; startBindingService skips binding while it is true.
     */
    protected volatile boolean bound = false;
    /**
     * When false, onStart does not connect and the subclass must call startConnection itself.
     */
    protected volatile boolean autoBind = true;

    //  ----------------------------------------------------------
    private StreamingThread commandThread;

    /**
     * Retry counter checked by canRetry; subclasses raise it and reset it.
     */
    protected int attempts = 0;

    private void finishActivity() {
        finish();
    }

    /**
     * Blocks for at least 500 ms and until the command queue is empty, which is why callers go
     * through disconnectAsync. With no command thread, the loop sleeps once and exits.
     */
    private void disconnect(boolean finishActivity) {
        sendCommand(BtCommands.getDefaultCommand());
        // flush the command queue before disconnecting
        do {
            if (commandThread != null) {
                commandThread.sendNextCommand();
            }
            SystemUtils.sleep(500);
            Log.d(TAG, "is queue empty?: " + (commandThread == null || commandThread.isQueueEmpty()));
        } while (commandThread != null && !commandThread.isQueueEmpty());

        AppLog.debug(TAG, "disconnect(" + finishActivity + ")");

        if (bluetoothService != null) {
            bluetoothService.disconnect();
            bluetoothService.stop();
        }

        if (finishActivity) {
            // Posted to the UI thread because this method runs on a background task.
            runOnUiThread(this::finishActivity);
        }
    }

    /**
     * Example: after incrementAttempts runs three times, attempts is 3 and this returns false, so
     * three tries are allowed.
     */
    protected boolean canRetry() {
        return attempts < 3;
    }

    void disableKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disconnectAsync(boolean finishActivity) {
        AsyncTask.execute(() -> disconnect(finishActivity));
    }

    void enableKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The helpers that call commandThread directly need it to exist. It is null before
     * startConnection and after stopBinding.
     */
    protected MeasurementCurrentResult pollResult() {
        return commandThread.pollResult();
    }

    protected MeasurementCurrentResult getLastResult() {
        return commandThread.getLastResult();
    }

    public BluetoothService getBluetoothService() {
        return bluetoothService;
    }

    /**
     * Returns 0 when no command thread exists, such as before startConnection or after
     * stopBinding.
     */
    int getDeviceStatus() {
        if (commandThread == null) {
            return 0;
        }
        return commandThread.getStatus();
    }

    int getMeasurementState() {
        if (commandThread == null) {
            return 0;
        }
        return commandThread.getMeasurementState();
    }

    /**
     * Every link must be present: a connection object, a live binding, the service, and its own
     * connected state.
     */
    public boolean isDeviceConnected() {
        return serviceConnection != null && bound && bluetoothService != null && bluetoothService.isConnected();
    }

    protected void incrementAttempts() {
        ++attempts;
    }

    /**
     * Synchronized on the activity, the same lock that startConnection and stopBinding use when
     * they create or clear commandThread.
     */
    protected synchronized boolean hasResults() {
        return commandThread.hasResults();
    }

    protected void resetAttempts() {
        attempts = 0;
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        stopBinding();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.verbose(TAG, "onStart");
        if (autoBind) {
            startConnection();
            Log.d(TAG, "onStart: StartBinding withBinding");
        }
    }

    /**
     * When no thread exists, the command is logged and dropped.
     */
    public void sendCommand(Command command) {
        Log.d(TAG, "sendCommand: " + command.getName());
        if (commandThread != null) {
            commandThread.enqueueCommand(command);
        }
    }

    private void startBindingService(Runnable postRunnable) {
        Log.i(TAG, "startBindingService()");
        if (!bound) {
            Intent actualIntent = new Intent(getApplicationContext(), BluetoothService.class);
            serviceConnection = new ServiceConnection() {

                // The callback runs after the binder is stored, so it can use
                // getBluetoothService().
                private Runnable bindCallback = postRunnable;

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) service;
                    bluetoothService = binder.getService();
                    bound = true;
                    AppLog.verbose(TAG, "startBindingService(), connected");
                    if (bindCallback != null) {
                        bindCallback.run();
                    }

                    // The isAlive check keeps a second connection callback from calling start on a
                    // thread that is already running, which Thread forbids.
                    if (!commandThread.isAlive()) {
                        commandThread.start();
                    }

                    AppLog.debug(TAG, "startBindingService(), connected");
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    AppLog.debug(TAG, "startBindingService(), disconnected");
                    bound = false;
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    AppLog.warn(TAG, "startBindingService(), Binding died");
                    bound = false;
                }

                @Override
                public void onNullBinding(ComponentName name) {
                    AppLog.warn(TAG, "startBindingService(), null Binding");
                    // The binding is released here because the service returned no binder to use.
                    getApplicationContext().unbindService(serviceConnection);
                    bound = false;
                }


            };
            // BIND_AUTO_CREATE starts the service if needed; the connection callbacks arrive later
            // on the main thread.
            getApplicationContext().bindService(actualIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            AppLog.verbose(TAG, "startBindingService(), already bounded");
        }
    }

    /**
     * The thread is created here, before binding, because onServiceConnected starts commandThread.
     */
    protected synchronized void startConnection() {
        if (commandThread == null) {
            createCommandThread();
        }
        startBindingService(null);
    }

    private void createCommandThread() {
        commandThread = new StreamingThread(this);
    }

    protected void addResponseListener(ResponseListener listener) {
        commandThread.setListener(listener);
    }

    protected void addStateListener(StateListener callback) {
        commandThread.setCallback(callback);
    }

    protected void setMeasurementState(int state) {
        commandThread.setMeasurementState(state);
    }

    /**
     * Returns early when not bound, so the command thread is only stopped when a binding existed.
     */
    protected synchronized void stopBinding() {
        if (bound) {
            getApplicationContext().unbindService(serviceConnection);
            bound = false;
        } else {
            return;
        }
        try {
            // The thread is paused, interrupted and dropped so that the next startConnection
            // builds a fresh one.
            if (commandThread != null && commandThread.isAlive()) {
                commandThread.setPaused(true);
                commandThread.interrupt();
                commandThread = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Binding stopping.", e);
        }
        AppLog.info(TAG, "Binding stopped.");
    }

    /**
     * Empty type passed to addStateListener and handed on to the command thread.
     */
    public interface StateListener {

    }

    public interface ResponseListener {
        void onResponse(Command command, byte[] data);
    }
}
