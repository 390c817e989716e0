/*
 * An Android service that holds one Bluetooth RFCOMM connection to a device picked by the caller.
 * onStartCommand reads the device from the "btdevice" extra and calls connect(), which starts a
 * ConnectThread. That thread opens the socket off the main thread and reports back through
 * connected() or connectionFailed(). The connection state is a static int, and each change is
 * posted to a Handler obtained in onBind. Bound clients use LocalBinder to reach the socket.
 * startForegroundNotification() takes a partial wake lock that stop(), disconnect() and
 * stopForegroundService() release.
 */
package pl.zalravik.base.bluetooth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.bluetooth.AppComponent;
import app.util.AppUtils;
import bluetooth.BluetoothDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.MainActivity;

public class BluetoothService extends Service {

    public static final String TAG = BluetoothService.class.getSimpleName();
    private BluetoothSocket socket;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Static so other classes can read it without binding; the values set here are 0, 2 and 3.
     */
    public static int state;
    /**
     * Assigned only in onBind, so state messages reach a client only after one has bound.
     */
    private static Handler handler = null;

    public static String connectedDeviceName;

    private ConnectThread connectThread;

    public static BluetoothDeviceInfo selectedDevice = null;

    /**
     * Created in acquireWakeLock() and released in release(); both are synchronized on the
     * service.
     */
    private PowerManager.WakeLock wakeLock;

    private synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private class ConnectThread extends Thread {

        private final BluetoothDevice device;
        private BluetoothSocket socket;

        private final String tag = BluetoothService.TAG + "_" + ConnectThread.class.getSimpleName();

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Tries a secure RFCOMM socket for the fixed service UUID first. On any exception it falls
         * back to the device's createRfcommSocket(int) on channel 1, found by reflection. A second
         * failure is rethrown as an IOException that keeps only the message, and connect() blocks
         * until it succeeds or throws.
         */
        public BluetoothSocket createSocket(BluetoothDevice device) throws IOException
        {
            Log.d(tag, "Starting Bluetooth connection..");
            BluetoothSocket tmp = null;

            try {
                tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                tmp.connect();
            }
            catch(Exception e1) {
                // Fall back to the hidden createRfcommSocket(int) on the device
                Class<?> clazz = device.getClass();
                Class<?>[] paramTypes = new Class<?>[] {Integer.TYPE};

                try {
                    Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                    Object[] params = new Object[] {Integer.valueOf(1)};
                    tmp = (BluetoothSocket) m.invoke(device, params);
                    tmp.connect();
                }
                catch(Exception e2) {
                    Log.e(tag, "Couldn't fallback while establishing Bluetooth connection.", e2);
                    throw new IOException(e2.getMessage());
                }
            }

            boolean isSocketCreated = (tmp != null);
            Log.w(tag, "Socket creted? " + isSocketCreated);

            return tmp;
        }

        public void run() {
            this.setName(tag + "Thread");
            // Discovery is cancelled first because an active discovery slows down RFCOMM connects.
            bluetoothAdapter.cancelDiscovery();

            try {
                socket = createSocket(device);
                // Waits 500 ms after connecting before reporting success; an interrupt during this
                // wait is handled like a failed connection.
                Thread.sleep(500);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                connectionFailed();

                // Locks the same monitor as the synchronized service methods, so connect() and
                // connected() see a consistent connectThread.
                synchronized (BluetoothService.this) {
                    connectThread = null;
                }

                return;
            }

            synchronized (BluetoothService.this) {
                connectThread = null;
            }

            // Called outside the lock above; connected() takes the service lock itself.
            BluetoothService.this.connected(socket, device);
        }

        public void cancel() {
        }
    }

    /**
     * getRemoteDevice rejects a malformed MAC address with IllegalArgumentException. The new
     * thread is started before the state becomes 2, and the state observers then see 2.
     */
    private synchronized void connect(String macAddress) {
        Log.e(TAG, "Connect to device ... " + macAddress);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);

        // Cancel any thread attempting to make a connection
        if(state == 2) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        // Start the thread to connect with the given device
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(2);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.i(TAG, "Connected device: " + device.getName());

        // Cancel the thread that completed the connection
        if (connectThread != null) {
          connectThread.cancel();
          connectThread = null;
        }

        // The socket handed over by the thread becomes the one getSocket() and isConnected()
        // report, and the state then becomes 3.
        this.socket = socket;
        setState(3);
    }

    /**
     * stop() first resets the state to 0 and stops the service, then message 1 carries the text
     * under "toast_message".
     */
    private void connectionFailed() {
        Log.e(TAG, "connectionFailed");
        stop();

        // Send a failure message to the handler
        Message msg = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("toast_message", "Connection failed");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        handler = AppComponent.getInstance().getHandler();
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Service onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "OnStartCommand extras: " + ((intent == null || intent.getExtras() == null) ? "NULL":"!null"));
        // The adapter is fetched again on every start command; it is null on a device without
        // Bluetooth, and then no connection is attempted.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(intent != null) {
          // Any non-empty "stopservice" extra calls stop(), but the method does not return there,
          // so a device extra in the same intent is still connected below.
          String stopService = intent.getStringExtra("stopservice");
          if(stopService != null && stopService.length() > 0) {
              stop();
          }

          if(bluetoothAdapter != null) {
              selectedDevice = (BluetoothDeviceInfo)intent.getSerializableExtra("btdevice");
              connectedDeviceName = selectedDevice.getName();
              String macAddress = selectedDevice.getAddress();

              Log.d(TAG, "OnStartCommand: connect to Device: " + connectedDeviceName + " MAC: " + macAddress);

              // Without an address the service stops itself instead of connecting.
              if(macAddress == null || macAddress.length() <= 0) {
                  stopSelf();
                  return START_STICKY_COMPATIBILITY;
              }

              connect(macAddress);
          }
        } else {
            // A null intent arrives when the system restarts the service after killing it; asking
            // for redelivery gives the next start the original intent.
            return START_REDELIVER_INTENT;
        }

        return START_STICKY;
    }

    /**
     * Lets clients in the same process call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public boolean stopService(Intent name) {
        setState(0);
        cancelConnectThread();
        cancelDiscovery();
        Log.d(TAG, "stopService");
        return super.stopService(name);
    }
    
    /**
     * Reached from connectionFailed(), onDestroy() and a "stopservice" intent. It posts state 0
     * twice, stops the service and releases the wake lock.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop()");
        setState(0);

        cancelConnectThread();
        cancelDiscovery();

        setState(0);
        stopSelf();
        release();
    }

    /**
     * Updates the static field, then posts message 2 with the state in arg1 and -1 in arg2; e.g.
     * setState(3) sends what=2, arg1=3.
     */
    private void setState(int state) {
        Log.i(TAG, "setState[ old: " + BluetoothService.state + " new: " + state + "]");
        BluetoothService.state = state;

        // Pass the new state to the handler
        if (handler != null) {
            handler.obtainMessage(2, state, -1).sendToTarget();
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public int getState() {
        return state;
    }

    public void cancelDiscovery() {
        // The null check covers the time before onStartCommand and after disconnect(), which
        // clears the adapter.
        if(bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    public void stopForegroundService() {
        stopForeground(true);
        release();
    }

    /**
     * Leaves the foreground and releases the wake lock first. It then closes the input stream, the
     * output stream and the socket, each in its own try, so one failure does not stop the rest.
     * Finally it clears the connection fields and stops the service.
     */
    public void disconnect() {
        stopForegroundService();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        if(socket != null) {
            try {
                inputStream = socket.getInputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                outputStream = socket.getOutputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            socket = null;
        }

        cancelConnectThread();
        cancelDiscovery();
        // Cleared so later cancelDiscovery() calls do nothing; the next onStartCommand fetches the
        // adapter again.
        bluetoothAdapter = null;
        stopServiceSelf();
    }

    public void cancelConnectThread() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    /**
     * False when no socket has been handed over yet or after disconnect() cleared it.
     */
    public boolean isConnected() {
        if(socket != null) {
            return socket.isConnected();
        }

        return false;
    }

    public void stopServiceSelf() {
        final Intent intent = new Intent(BluetoothService.this, BluetoothService.class);
        stopService(intent);
    }

    @Override
    public void onDestroy() {
        stop();
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Shows an ongoing notification with id 1 whose tap reopens MainActivity as a single-top new
     * task. On Oreo and later it is attached to the download channel, and the wake lock is taken
     * afterwards so the CPU stays awake during the transfer.
     */
    public void startForegroundNotification() {
        final Context context = getApplicationContext();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_mic);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentTitle(getString(R.string.noti_data_downloading));
        mBuilder.setContentText(getString(R.string.noti_tap_to_open_app));

        if(AppUtils.isAtLeastOreo()) {
            mBuilder.setChannelId(createDownloadChannel(context).getId());
        }

        final Intent closeIntent = new Intent(context, MainActivity.class);
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so the
        // notification always carries the newest intent.
        final PendingIntent intent = PendingIntent.getActivity(context, 1, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        mBuilder.setContentIntent(intent);
        mBuilder.setOngoing(true);
        mBuilder.setWhen(0);

        startForeground(1, mBuilder.build());
        acquireWakeLock();
    }

    /**
     * Builds a new partial wake lock on each call and acquires it with no timeout, so it is held
     * until release() runs.
     */
    private synchronized void acquireWakeLock() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "meterApp:BtDownloadWakeLock");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /**
     * Returns null below Oreo, where channels do not exist. Registering the same channel id again
     * on each call just reuses the existing channel.
     */
    private static NotificationChannel createDownloadChannel(Context context) {
        if(!AppUtils.isAtLeastOreo()) {
            return null;
        }

        NotificationChannel channel = new NotificationChannel("download_notification", "download notification", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

}
