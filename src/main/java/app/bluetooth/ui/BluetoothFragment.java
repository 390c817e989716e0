package app.bluetooth.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatDialogFragment;

import pl.zalravik.base.bluetooth.BluetoothService;

/**
 * Dialog fragment base that binds BluetoothService through the application context. Subclasses can
 * read service only after onServiceConnected has set it.
 */
public class BluetoothFragment extends AppCompatDialogFragment {
    private static final String tag = BluetoothFragment.class.getSimpleName();
    ServiceConnection connection;
    /**
     * Volatile because the connection callback assigns it, so any thread reading it sees the
     * latest value.
     */
    protected volatile BluetoothService service;
    protected boolean bound = false;

    @Override
    public void I0() {
        Log.e(tag, "onDestroy");
        super.I0();
    }

    @Override
    public void K0() {
        Log.e(tag, "onDestroyView");

        super.K0();
    }

    @Override
    public void a1() {
        super.a1();

        Log.e(tag, "onStart");
        startBinding();
    }

    @Override
    public void b1() {
        super.b1();
        Log.e(tag, "onStop");
        stopBindingService();
    }

    /**
     * Does nothing until a connection has delivered the service. The reference is kept after
     * release.
     */
    void releaseService() {
        if (service == null) {
            return;
        }
        service.release();
    }

    protected void startBinding() {
        startBindingService(null);
    }

    protected void startBindingService(Runnable runnable) {
        Log.e(tag, "startBindingService()");
        if (!bound) {
            final Intent intent = new Intent(w().getApplicationContext(), BluetoothService.class);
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

            // Bound through the application context, so unbinding must use the same context, as
            // stopBindingService does.
            w().getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    protected void stopBindingService() {
        if (bound) {
            w().getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

}
