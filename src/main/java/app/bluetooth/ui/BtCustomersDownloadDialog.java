package app.bluetooth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.BluetoothDeviceInfo;

import java.util.Objects;

import app.data.ConfigTree;

import pl.zalravik.micmobile.R;

/**
 * Dialogowe okno z paskiem postępu pobierania danych z urządzenia
 */
public class BtCustomersDownloadDialog extends BluetoothFragment {

    private static final String TAG = BtCustomersDownloadDialog.class.getSimpleName();

    private BluetoothDeviceInfo device;
    private androidx.appcompat.app.AlertDialog dialog;
    private ProgressBar progressBar;
    /**
     * Starts true and is cleared only after the tree has been parsed. While it is true, dismiss
     * releases the service. After a successful parse, dismiss leaves that step out.
     */
    private boolean dataPending = true;
    private CustomersDownloadThread downloadThread;

    protected protocol.BlockReader reader;

    private OnCustomersResultListener listener;

    /**
     * Receives either the parsed customers and device summary with a null error, or null data with
     * the exception that stopped the download.
     */
    public interface OnCustomersResultListener {
        void onResult(app.data.RecordQuery customers, app.data.SummaryData device, Exception error);
    }

    /**
     * Ustawia wskazany {@link androidx.fragment.app.Fragment Fragment} jako wymagający rezultatów pobierania danych
     * i wyświetla okno
     * @param activity  Aktywność, która wystąpi w roli rodzica okna
     * @param listener  Object nadzorujący pobieranie danych i przetwarzający wyniki
     * @param device    Identyfikator żądanego urządzenia
     */
    public static <T extends Fragment & OnCustomersResultListener>
        void showDialog(AppCompatActivity activity, T listener, BluetoothDeviceInfo device) {
        BtCustomersDownloadDialog dialog = new BtCustomersDownloadDialog();

        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putSerializable("args_device", device);

        // onCreate casts getTargetFragment() to the listener whenever it is non-null, so the target given here must
        // implement OnCustomersResultListener.
        dialog.setTargetFragment(listener, 0);
        dialog.setArguments(args);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "BTDownloadingCustomersDialogFragment");
        transaction.commit();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (BluetoothDeviceInfo) getArguments().getSerializable("args_device");

        // Takes the listener from getTargetFragment() when it is non-null, otherwise from getActivity() if getActivity() implements
        // the interface. A non-null getTargetFragment() of the wrong type also ends in the rethrown
        // ClassCastException.
        try {
            if (getTargetFragment() != null)
                 listener = (OnCustomersResultListener) getTargetFragment();
            else if (getActivity() instanceof OnCustomersResultListener)
                 listener = (OnCustomersResultListener) getActivity();
            else
                 throw new ClassCastException("Activity must implement "
                         + OnCustomersResultListener.class.getSimpleName());
        } catch (ClassCastException cce) {
                 throw new ClassCastException("Calling Fragment or Activity must implement "
                         + OnCustomersResultListener.class.getSimpleName());
        }
    }

    public void startDownload() {
        downloadThread = new CustomersDownloadThread();
        downloadThread.start();
    }

    @Override
    public void dismiss() {
        if (dataPending)
            releaseService();

        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        final View view
                = ((LayoutInflater) Objects.requireNonNull(getActivity())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_bt_downloading_customers, null);

        dialog
                = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "Break downloading data from meter ....");
                        // Order: release the service and dismiss, stop the thread, hide the progress,
                        // then abort the transfer. Any exception is only logged, and the steps
                        // after the throwing one are skipped.
                        try {
                            releaseService();
                            dismiss();
                            downloadThread.interrupt();
                            downloadThread = null;
                            progressBar.setVisibility(View.GONE);
                            service.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, "Break downloading data from meter .... Exception ", e);
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // progressBar is assigned only here, so it stays null until the dialog has been
                // shown.
                progressBar = view.findViewById(R.id.downloadingDataProgressBar);
                dialog.setCanceledOnTouchOutside(false);
            }
        });
        // The download thread is started from the callback given to startBindingService, not
        // directly from onCreateDialog.
        startBindingService(new Runnable() {
            @Override
            public void run() {
                startDownload();
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissDialog();
    }

    private class CustomersDownloadThread extends Thread {
        private void notifyResult(final app.data.RecordQuery customers, final app.data.SummaryData deviceData, final Exception error) {
            // With getActivity() null the result is dropped: neither stopForegroundService nor the listener is called.
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread: end the transfer, dismiss, then hand the result to the
                    // listener.
                    service.stopForegroundService();
                    dismiss();
                    listener.onResult(customers, deviceData, error);
                }
            });
        }

        @Override
        public void run() {
            super.run();

            try {
                // Every block the reader delivers is added to this cache through the listener
                // below. Its data therefore holds the frames read up to the point where getData is
                // called.
                protocol.FrameCache framesCollector = new protocol.FrameCache(
                        device.getAddress(),
                        device.getName());

                reader = new protocol.BlockReader(service.getSocket());
                reader.setBlockListener(new protocol.BlockSource.BlockListener() {
                    @Override
                    public void onBlock(int page, byte[] block) {
                        framesCollector.addFrame(page, block);
                    }
                });

                service.startForegroundNotification();

                app.data.ConfigTreeParser parser = new app.data.ConfigTreeParser(reader);
                app.data.SummaryData deviceData = parser.generateTreeRoot(parser.findActivePage());

                ConfigTree tree = parser.parseTree(deviceData, null);
                // Assigned after parseTree, so deviceData also carries the frames it read.
                deviceData.data = framesCollector.getData();
                // Cleared before notifyResult, so the later dismiss calls skip releaseService.
                dataPending = false;
                notifyResult(new app.data.RecordQuery(tree), deviceData, null);
            } catch (app.data.MissingPageException e) {
                Log.e(TAG, "PARSER ERROR : ", e);
                notifyResult(null, null, e);
            } catch (Exception e2) {
                Log.e(TAG, "PARSER ERROR2: ", e2);
                notifyResult(null, null, e2);
            } finally {
                // Queued on the main thread in every path, after the dismiss queued by notifyResult.
                new Handler(Looper.getMainLooper()).post(BtCustomersDownloadDialog.this::dismiss);
            }
        }
    }
}
