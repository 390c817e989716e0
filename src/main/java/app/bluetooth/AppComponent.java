package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the main-thread Handler that BluetoothService posts its messages to (1: connection
 * failed, with "toast_message"; 2: new state in arg1).
 */
public final class AppComponent {

    private static AppComponent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppComponent() {
    }

    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
