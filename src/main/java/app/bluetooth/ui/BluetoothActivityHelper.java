/*
 * Binds an activity to BluetoothService through the application context and keeps the delivered
 * service instance while bound. onStart begins binding and onStop unbinds, so a subclass must
 * forward its activity's start and stop calls. When the binder arrives, the connection callback
 * stores the service, marks the helper bound, and then runs an optional runnable so callers can
 * act once the service exists. A disconnect only clears the bound flag.
 */
package app.bluetooth.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import pl.zalravik.base.bluetooth.BluetoothService;

public abstract class BluetoothActivityHelper {

    private static final String tag = BluetoothActivityHelper.class.getSimpleName();
    /**
     * Used only to reach the application context for binding and unbinding.
     */
    private final Activity activity;
    /**
     * Null until the first onServiceConnected. Neither unbinding nor disconnection clears it, so
     * it keeps the last instance.
     */
    protected BluetoothService service;

    /**
     * The exact object passed to bindService; stopBindingService must hand this same object to
     * unbindService.
     */
    ServiceConnection connection;
    /**
     * Becomes true only in the connect callback, not when bindService is called.
     */
    protected boolean bound = false;

    public BluetoothActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }


    protected void onStart() {
        Log.e(tag, "onStart");
        startBinding();
    }

    protected void onStop() {
        Log.e(tag, "onStop");
        stopBindingService();
    }

    public void sleep(long millis){
        try {
            // Blocks the calling thread; an interruption is printed and swallowed, and the method
            // then returns early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void startBinding() {
        startBindingService(null);
    }

    /**
     * The runnable is captured as the connection's pending task and runs right after the service
     * is stored. If already bound, nothing happens and the runnable never runs.
     */
    protected void startBindingService(Runnable runnable) {
        Log.e(tag, "startBindingService()");
        if (!bound) {
            final Intent intent = new Intent(activity.getApplicationContext(), BluetoothService.class);
            connection = new ServiceConnection() {
                private Runnable pending;

                {
                    pending = runnable;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Bound to BluetoothService: cast the IBinder and get the service instance
                    BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) service;
                    BluetoothActivityHelper.this.service = binder.getService();
                    bound = true;
                    if (pending != null) {
                        pending.run();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    bound = false;
                }
            };

            // BIND_AUTO_CREATE creates the service if it is not running; the binding belongs to
            // the application context rather than the activity.
            activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    protected void stopBindingService() {
        if (bound) {
            // Unbinds through the same application context that was used for bindService.
            activity.getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

}
