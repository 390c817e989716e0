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

import app.data.SummaryData;
import app.data.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zalravik.micmobile.R;

/**
 * Dialogowe okno z paskiem postępu pobierania danych z urządzenia
 */
public class BtTreeMeasurementsDownloadDialog extends BluetoothFragment {

    private static final String TAG = BtTreeMeasurementsDownloadDialog.class.getSimpleName();

    private BluetoothDeviceInfo device;
    private List<CustomerPickerDialogFragment.Client> clients;
    private String packageName;
    private androidx.appcompat.app.AlertDialog dialog;
    private Button okButton;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by all instances and holds the data from the most recent showDialog
     * call. It is not kept in the arguments Bundle.
     */
    private static SummaryData treeDevice;
    private TreeMeasurementsParseThread parseThread;

    protected protocol.BlockReader reader;

    private TreeMeasurementsListener listener;

    /**
     * Gets either onSuccess with the built tree, or onTreeError with no detail.
     */
    public interface TreeMeasurementsListener {
        void onSuccess(TreeNode records, String packageName);
        void onTreeError();
    }

    /**
     * Ustawia wskazany {@link androidx.fragment.app.Fragment Fragment} jako wymagający rezultatów pobierania danych
     * i wyświetla okno
     * @param activity  Aktywność, która wystąpi w roli rodzica okna
     * @param listener  Object nadzorujący pobieranie danych i przetwarzający wyniki
     * @param device    Identyfikator żądanego urządzenia
     * @param packageName Identyfikator pakietu
     * @param clients     Lista klientów
     */
    public static <T extends Fragment & TreeMeasurementsListener>
        void showDialog(AppCompatActivity activity, T listener, BluetoothDeviceInfo device,
                        SummaryData deviceData, String packageName, List<CustomerPickerDialogFragment.Client> clients) {
        BtTreeMeasurementsDownloadDialog dialog = new BtTreeMeasurementsDownloadDialog();

        Bundle args = new Bundle();
        args.putSerializable("args_device", device);
        // Copied into an ArrayList because putParcelableArrayList takes only an ArrayList. Client
        // must be Parcelable.
        args.putParcelableArrayList("clients", new ArrayList<>(clients));
        args.putString("package_name", packageName);

        dialog.setArguments(args);
        // Set before the transaction is committed, so the thread started on show reads this value.
        treeDevice = deviceData;
        dialog.setTargetFragment(listener, 0);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "BTDownloadingTreeMeasurementsDialogFragment");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (BluetoothDeviceInfo) getArguments().getSerializable("args_device");
        clients = getArguments().getParcelableArrayList("clients");
        packageName = getArguments().getString("package_name");

        try {
            if (getTargetFragment() != null)
                listener = (TreeMeasurementsListener) getTargetFragment();
            else if (getActivity() instanceof TreeMeasurementsListener)
                listener = (TreeMeasurementsListener) getActivity();
            else
                throw new ClassCastException("Activity must implement "
                        + TreeMeasurementsListener.class.getSimpleName());
        } catch (ClassCastException cce) {
            throw new ClassCastException("Calling Fragment or Activity must implement "
                    + TreeMeasurementsListener.class.getSimpleName());
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Always releases the service, like the linear dialog.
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
                        // Before the service is bound there is nothing to release.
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
                parseThread = new TreeMeasurementsParseThread();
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

    private class TreeMeasurementsParseThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Collects every block the reader delivers. Before the document is built, its data is
            // set from treeDevice.data.
            protocol.FrameCache itemsCollector = new protocol.FrameCache(
                    device.getAddress(),
                    device.getName());

            // Waits until the service is bound, or until stop or cancel interrupts the wait.
            // startForegroundNotification and the reader setup run inside the try, so an
            // exception from them ends in onTreeError and the dismiss.
            while (service == null) {
                if (isInterrupted()) return;
            }

            try {
                service.startForegroundNotification();

                reader = new protocol.BlockReader(service.getSocket());
                reader.setBlockListener(new protocol.BlockSource.BlockListener() {
                    @Override
                    public void onBlock(int page, byte[] block) {
                        itemsCollector.addFrame(page, block);
                    }
                });

                app.data.ConfigTreeParser parser = new app.data.ConfigTreeParser(reader);
                List<String> customers = new ArrayList<>();
                // Names are passed in clients order. An empty list gives an empty name list.
                for (CustomerPickerDialogFragment.Client client : clients) {
                    customers.add(client.getName());
                }
                itemsCollector.setData(treeDevice.data);
                final TreeNode records = parser.generateTree(treeDevice, customers);

                // If getActivity() is null here, the NullPointerException goes to the catch below, whose
                // null check then drops the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stop, cancel and destroy clear parseThread; the result is then dropped.
                        if (parseThread != TreeMeasurementsParseThread.this) return;
                        releaseService();
                        listener.onSuccess(records, packageName);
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
                            if (parseThread != TreeMeasurementsParseThread.this) return;
                            releaseService();
                            listener.onTreeError();
                            dismiss();
                        }
                    });
                }
            }
        }
    }
}
