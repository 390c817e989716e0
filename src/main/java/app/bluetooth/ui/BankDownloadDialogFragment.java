package app.bluetooth.ui;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.BluetoothDeviceInfo;

import protocol.ProtocolSession;

import app.data.TagDataParser;

import java.util.ArrayList;

import pl.zalravik.micmobile.R;

/**
 * Downloads data from a connected meter on a ParserThread and reports packet ids or the error to a
 * DownloadResultListener.
 */
public class BankDownloadDialogFragment extends BluetoothFragment {

    private static final String TAG = BankDownloadDialogFragment.class.getSimpleName();
    protected ProtocolSession protocolSession;
    private AlertDialog dialog;
    private DownloadResultListener resultListener;
    private BluetoothDeviceInfo device;
    private ProgressBar progressBar;
    private ParserThread parserThread;
    /**
     * Stays true until parsing succeeds. dismiss releases the service only while it is true.
     */
    private boolean needsParse = true;

    /**
     * The type bound requires the target fragment to implement DownloadResultListener. The device
     * travels as a Serializable under "args_device" and is read back in onCreate.
     */
    public static <T extends Fragment & DownloadResultListener> void show(AppCompatActivity activity, T fragment, BluetoothDeviceInfo device) {
        Fragment dialog = new BankDownloadDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_device", device);
        dialog.setTargetFragment(fragment, 0);
        dialog.setArguments(args);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "BTDownloadingBanksDialogFragment");
        ft.commit();
    }

    public void cancelDownload() {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        this.device = (BluetoothDeviceInfo) args.getSerializable("args_device");

        // The listener comes from getTargetFragment() when that is non-null, otherwise from getActivity(). Either must
        // implement DownloadResultListener, or a ClassCastException naming the interface is
        // thrown.
        try {
            if (this.getTargetFragment() != null) {
                this.resultListener = (DownloadResultListener) this.getTargetFragment();
            } else {
                if (!(this.getActivity() instanceof DownloadResultListener)) {
                    throw new ClassCastException("Activity must implement " + DownloadResultListener.class.getSimpleName());
                }

                this.resultListener = (DownloadResultListener) this.getActivity();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment or Activity must implement " + DownloadResultListener.class.getSimpleName());
        }
    }

    public void startParsing() {
        parserThread = new ParserThread();
        parserThread.start();
    }

    @Override
    public void dismiss() {
        if (needsParse) {
            releaseService();
        }

        super.dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.dialog_bt_downloading_customers, null);
        dialog = (new AlertDialog.Builder(getActivity())).setCancelable(true).setView(layout).setPositiveButton(R.string.dialog_button_stop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "Break downloading data from meter ....");

                // Any exception in this sequence is only logged, and the steps after it are
                // skipped.
                try {
                    releaseService();
                    BankDownloadDialogFragment.this.dismiss();
                    parserThread.interrupt();
                    parserThread = null;
                    progressBar.setVisibility(View.GONE);
                    service.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Break downloading data from meter .... Exception ", e);
                }
            }
        }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                progressBar = layout.findViewById(R.id.downloadingDataProgressBar);
                dialog.setCanceledOnTouchOutside(false);
            }
        });
        // Parsing starts only from this callback, not when the dialog is created.
        startBindingService(new Runnable() {
            public void run() {
                BankDownloadDialogFragment.this.startParsing();
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.cancelDownload();
    }

    public interface DownloadResultListener {
        void onDownloadFinished(ArrayList<Integer> packetIds, Exception exception);
    }

    private class ParserThread extends Thread {

        /**
         * If getActivity() returns null, the result is dropped and the listener is never called. Otherwise,
         * on the UI thread, the transfer ends and dismiss runs before the listener hears the result.
         */
        private void notifyResult(final ArrayList<Integer> packetIds, final Exception e) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    service.stopForegroundService();
                    dismiss();
                    resultListener.onDownloadFinished(packetIds, e);
                }
            });
        }

        /**
         * Each run calls notifyResult exactly once. Success passes ids with a null exception;
         * failure passes null ids with the exception. dismiss is also queued on the main thread in
         * finally, whatever the outcome.
         */
        public void run() {
            super.run();

            try {
                protocolSession = new ProtocolSession(service.getSocket());
                // Paired with service.stopForegroundService() in notifyResult.
                service.startForegroundNotification();
                ArrayList<Integer> packetIds = new TagDataParser(protocolSession, device).readBanks();
                // Set only after a successful parse, so after a failed download dismiss still releases
                // the service.
                needsParse = false;
                this.notifyResult(packetIds, null);
            } catch (Exception e) {
                Log.e(TAG, "PARSER ERROR: ", e);
                this.notifyResult(null, e);
            } finally {
                // Queued on the main thread, after the result queued by notifyResult.
                new Handler(Looper.getMainLooper()).post(BankDownloadDialogFragment.this::dismiss);
            }
        }
    }
}
