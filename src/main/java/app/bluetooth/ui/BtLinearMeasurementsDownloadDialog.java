package app.bluetooth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.BluetoothDeviceInfo;

import app.data.TagDataParser;

import java.util.ArrayList;
import java.util.Objects;

import model.ItemCollection;

import pl.zalravik.micmobile.R;

/**
 * Dialogowe okno z paskiem postępu pobierania danych z urządzenia
 */
public class BtLinearMeasurementsDownloadDialog extends BluetoothFragment {

    private static final String TAG = BtLinearMeasurementsDownloadDialog.class.getSimpleName();

    private BluetoothDeviceInfo device;
    /**
     * One ItemCollection is read per bank, in list order.
     */
    private ArrayList<Integer> banks;
    private String packageName;
    private androidx.appcompat.app.AlertDialog dialog;
    private Button okButton;
    private ProgressBar progressBar;
    private LinearMeasurementsParseThread parseThread;

    protected protocol.ProtocolSession reader;

    private LinearMeasurementsListener listener;

    /**
     * Gets either onSuccess with one ItemCollection per bank, or onError with no detail.
     */
    public interface LinearMeasurementsListener {
        void onSuccess(ArrayList<ItemCollection> measurements, String packageName);
        void onError();
    }

    /**
     * Ustawia wskazany {@link androidx.fragment.app.Fragment Fragment} jako wymagający rezultatów pobierania danych
     * i wyświetla okno
     * @param activity  Aktywność, która wystąpi w roli rodzica okna
     * @param listener  Object nadzorujący pobieranie danych i przetwarzający wyniki
     * @param device    Identyfikator żądanego urządzenia
     * @param packageName Identyfikator pakietu
     * @param banks     Numery banków
     */
    public static <T extends Fragment & LinearMeasurementsListener>
        void showDialog(AppCompatActivity activity, T listener, BluetoothDeviceInfo device, String packageName, ArrayList<Integer> banks) {
        BtLinearMeasurementsDownloadDialog dialog = new BtLinearMeasurementsDownloadDialog();

        Bundle args = new Bundle();
        args.putSerializable("args_device", device);
        // The keys must match those onCreate reads.
        args.putIntegerArrayList("banks", banks);
        args.putString("package_name", packageName);

        dialog.setArguments(args);
        dialog.setTargetFragment(listener, 0);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "BTDownloadingLinearMeasurementsDialogFragment");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (BluetoothDeviceInfo) getArguments().getSerializable("args_device");
        banks = getArguments().getIntegerArrayList("banks");
        packageName = getArguments().getString("package_name");

        try {
            if (getTargetFragment() != null)
                listener = (LinearMeasurementsListener) getTargetFragment();
            else if (getActivity() instanceof LinearMeasurementsListener)
                listener = (LinearMeasurementsListener) getActivity();
            else
                throw new ClassCastException("Activity must implement "
                        + LinearMeasurementsListener.class.getSimpleName());
        } catch (ClassCastException cce) {
            throw new ClassCastException("Calling Fragment or Activity must implement "
                    + LinearMeasurementsListener.class.getSimpleName());
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Unlike the customers dialog, this always releases the service, whatever state the
        // download is in.
        releaseService();
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        final View view
                = ((LayoutInflater) Objects.requireNonNull(getActivity())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_bt_downloading_data, null);

        dialog
                = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "Break downloading data from meter ....");
                        // dismiss comes last so that the disconnect in releaseService runs first.
                        // An exception in an earlier step is only logged and skips the rest,
                        // including dismiss. Before the service is bound there is nothing to release.
                        try {
                            parseThread.interrupt();
                            parseThread = null;
                            progressBar.setVisibility(View.GONE);
                            releaseService();
                            dismiss();
                        } catch (Exception e) {
                            Log.e(TAG, "Break downloading data from meter .... Exception ", e);
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                progressBar = view.findViewById(R.id.downloadingDataProgressBar);
                dialog.setCanceledOnTouchOutside(false);
                // A new parse thread is started each time onShow fires. progressBar is assigned
                // first.
                parseThread = new LinearMeasurementsParseThread();
                parseThread.start();
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Stops the transfer as the stop button does, so its result is dropped.
        parseThread.interrupt();
        parseThread = null;
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        // The transfer ends with this fragment, so one made again (after a configuration change)
        // does not read the connection alongside it.
        if (parseThread != null) {
            parseThread.interrupt();
            parseThread = null;
        }
        super.onDestroy();
    }

    private class LinearMeasurementsParseThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Waits until the service is bound, or until stop or cancel interrupts the wait
            while (service == null) {
                if (isInterrupted()) return;
            }

            try {
                // The transfer is begun before the session is built on the connection.
                service.startForegroundNotification();

                reader = new protocol.ProtocolSession(service.getSocket());
                TagDataParser parser = new TagDataParser(reader, device);

                final ArrayList<ItemCollection> items = new ArrayList<>();
                // An empty banks list gives onSuccess with an empty list. A null banks list throws
                // here and is reported through onError.
                for (Integer bank : banks) {
                    items.add(parser.readItems(bank));
                }
                // If getActivity() is null here, the NullPointerException goes to the catch below, whose
                // null check then drops the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stop, cancel and destroy clear parseThread; the result is then dropped.
                        if (parseThread != LinearMeasurementsParseThread.this) return;
                        releaseService();
                        listener.onSuccess(items, packageName);
                        // Dismissed here, on the main thread, after the listener.
                        dismiss();
                    }
                });
            } catch (Exception e2) {
                Log.e(TAG, "PARSER ERROR: ", e2);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (parseThread != LinearMeasurementsParseThread.this) return;
                            releaseService();
                            listener.onError();
                            dismiss();
                        }
                    });
                }
            }
        }
    }
}
