/*
 * Dialog fragment base that keeps a binding to BluetoothService while the fragment is started.
 * onStart binds through the host activity's application context, and onStop unbinds after the
 * superclass stops. The connection callback stores the service instance and marks the fragment
 * bound, then runs an optional pending runnable. Subclasses use releaseService to make the service
 * drop its link while the binding itself stays in place.
 */
package app.bluetooth.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatDialogFragment;

import pl.zalravik.base.bluetooth.BluetoothService;

public class BluetoothFragment extends AppCompatDialogFragment {
    private static final String tag = BluetoothFragment.class.getSimpleName();
    ServiceConnection connection;
    /**
     * Written from the connection callback and read by releaseService and subclasses. It is not
     * cleared on unbind or disconnect.
     */
    protected volatile BluetoothService service;
    /**
     * Set true only once the service has been delivered, so stopBindingService skips unbinding
     * before that.
     */
    protected boolean bound = false;

    @Override
    public void onDestroy() {
        Log.e(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e(tag, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e(tag, "onStart");
        // Needs an attached activity, because startBindingService reaches the application context
        // through getActivity().
        startBinding();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(tag, "onStop");
        stopBindingService();
    }

    /**
     * Does nothing until a connection has delivered the service. Drops the link; the reference is
     * kept.
     */
    void releaseService() {
        if (service == null) {
            return;
        }
        service.disconnect();
    }

    protected void startBinding() {
        startBindingService(null);
    }

    /**
     * The runnable is held by the new connection and runs after the service field is set. A call
     * made while bound creates nothing and drops the runnable.
     */
    protected void startBindingService(Runnable runnable) {
        Log.e(tag, "startBindingService()");
        if (!bound) {
            final Intent intent = new Intent(getActivity().getApplicationContext(), BluetoothService.class);
            connection = new ServiceConnection() {
                private Runnable pending;

                {
                    pending = runnable;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Bound to BluetoothService: cast the IBinder and get the service instance
                    BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) service;
                    BluetoothFragment.this.service = binder.getService();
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

            // BIND_AUTO_CREATE starts the service if needed; the binding lives on the application
            // context, not on the fragment's activity.
            getActivity().getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    protected void stopBindingService() {
        if (bound) {
            // Must match the context and connection object used when binding.
            getActivity().getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

}
