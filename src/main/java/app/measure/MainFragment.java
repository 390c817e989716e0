/*
 * Main menu fragment whose buttons start a device scan, open the package list or last
 * measurements, or open links. The chosen device decides whether a bank dialog, a customer dialog
 * or remote start comes next. The fragment implements each dialog's listener, so results chain
 * back here: a bank or customer download leads to the customer picker, and confirming it starts a
 * linear or tree measurement download. A successful download first waits for the demo package to
 * be deleted, then persists the data, opens the package list and plays the default notification
 * sound. The selected device is kept in a field because these later steps read it.
 */
package app.measure;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.ui.BankDownloadDialogFragment;
import app.bluetooth.ui.BtCustomersDownloadDialog;
import app.bluetooth.ui.BtLinearMeasurementsDownloadDialog;
import app.bluetooth.ui.BtTreeMeasurementsDownloadDialog;
import app.bluetooth.ui.CustomerPickerDialogFragment;
import app.bluetooth.ui.DeviceScanDialog;
import app.bytes.FirmwareVersionCheck;
import app.data.RecordQuery;
import app.data.SummaryData;
import app.data.TreeNode;
import app.util.AppUtils;
import app.util.AudioPlayer;
import app.util.DemoModeUtils;
import app.util.Stubs;
import app.util.VersionInfo;

import bluetooth.BluetoothDeviceInfo;

import app.data.ConfigNode;
import model.ItemCollection;

import java.util.ArrayList;
import java.util.List;

import pl.zalravik.db.LinearDataPersister;
import pl.zalravik.db.TreeDataPersister;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.LastMeasurementsActivity;
import pl.zalravik.micmobile.activities.MeasRemoteStartActivity;
import pl.zalravik.micmobile.activities.PackageListActivity;

/**
 * Main menu.
 */
public class MainFragment extends BaseMeasureFragment
		implements BtCustomersDownloadDialog.OnCustomersResultListener,
		CustomerPickerDialogFragment.ResultListener,
		BtTreeMeasurementsDownloadDialog.TreeMeasurementsListener,
		BankDownloadDialogFragment.DownloadResultListener, BtLinearMeasurementsDownloadDialog.LinearMeasurementsListener {

	private final String tag = MainFragment.class.getSimpleName();
	/**
	 * Set by both device handlers before any dialog opens; null until a device has been chosen.
	 */
	private BluetoothDeviceInfo device;


	/**
	 * Scans only for devices whose names match the known prefixes; the choice goes to
	 * onDeviceSelected.
	 */
	private void onDownloadClick(View v) {
		DeviceScanDialog.show(getActivity(), this::onDeviceSelected, null, DeviceScanDialog.KNOWN_NAME_PREFIXES);
	}

	/**
	 * Started for a result so onActivityResult can begin a download when the list asks for one.
	 */
	private void onPackageListClick(View v) {
		PackageListActivity.startForResult(getActivity(), this);


	}

	private void onLastMeasurementsClick(View v) {
		Stubs.noOp(getActivity(), R.string.fabric_last_measurements);
		LastMeasurementsActivity.launch(getActivity(), this);
	}

	/**
	 * Both link buttons open a URL stored as a string resource.
	 */
	private void onFacebookClick(View v) {
		AppUtils.openUrl(getActivity(), getString(R.string.zalravik_link_facebook));
	}

	private void onWebsiteClick(View v) {
		AppUtils.openUrl(getActivity(), getString(R.string.zalravik_link_web));
	}

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the view itself.
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	/**
	 * Shares the build info as plain text through a chooser with an empty title.
	 */
	private void onShareVersionClick(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, VersionInfo.getBuildInfo(getActivity()));
		startActivity(Intent.createChooser(i, ""));
	}

	private void bindButtons(View view) {
		Button buttonDownload = view.findViewById(R.id.download);
		Button buttonPackageList = view.findViewById(R.id.data_from_meter);
		Button buttonLastMeasurements = view.findViewById(R.id.last_measurements);
		Button buttonFacebook = view.findViewById(R.id.facebook);
		Button buttonWeb = view.findViewById(R.id.website);

		buttonDownload.setOnClickListener(this::onDownloadClick);
		buttonPackageList.setOnClickListener(this::onPackageListClick);
		buttonLastMeasurements.setOnClickListener(this::onLastMeasurementsClick);
		buttonFacebook.setOnClickListener(this::onFacebookClick);
		buttonWeb.setOnClickListener(this::onWebsiteClick);
		// Only in test mode is the version text filled and made tappable to share. It is looked up
		// through the activity, not the inflated fragment view.
		if (VersionInfo.isTestMode()) {
			TextView versionView = getActivity().findViewById(R.id.version);
			versionView.setText(VersionInfo.getBuildInfo(getActivity()));
			versionView.setOnClickListener(this::onShareVersionClick);
		}
	}

	@Override
	public String getTitleText() {
		// An empty title means BaseMeasureFragment clears the activity title for this screen.
		return "";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindButtons(view);
	}

    /**
     * Tree download failures and the other error callback show the same long toast.
     */
    @Override
    public void onTreeError() {
        Toast.makeText(getAbstractActivity(), R.string.toast_data_donloading_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError() {
        Toast.makeText(getAbstractActivity(), R.string.toast_data_donloading_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(ArrayList<ItemCollection> linearData, String deviceName) {

        // Saving waits for the demo package deletion to finish; the deletion callback's flag is
        // passed along.
        DemoModeUtils.deleteDemoPackageAsync(demoModeDeleted -> {
			saveLinearDataAsync(linearData, deviceName, demoModeDeleted);
		});
    }

	/**
	 * The persister also receives the stored device field, so a device must have been selected
	 * earlier.
	 */
	private void saveLinearData(ArrayList<ItemCollection> linearData, String deviceName) {
		new LinearDataPersister(
				linearData, deviceName, device)
				.persist();
		PackageListActivity.startForResult(getActivity(), this);
		AudioPlayer.play(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	private void saveLinearDataAsync(ArrayList<ItemCollection> linearData, String deviceName, boolean demoModeDeleted) {
		// Saving starts an activity and plays a sound, so it is posted to the UI thread from the
		// deletion callback.
		getActivity().runOnUiThread(() -> {
			saveLinearData(linearData, deviceName );
		});
	}

    @Override
    public void onDownloadFinished(ArrayList<Integer> bankNumbers, Exception error) {
        // A null list and an empty list both end here without a dialog; the error argument is not
        // read.
        if (bankNumbers == null) {
            return;
        }
        if (bankNumbers.size() > 0) {

            List<CustomerPickerDialogFragment.Client> clientNodes = new ArrayList<>();
            // Banks are numbered from 1 for display. For example, bankNumbers [7, 9] gives ("Bank
            // 1", "7") and ("Bank 2", "9").
            for (int i = 1; i <= bankNumbers.size(); i++) {
                final CustomerPickerDialogFragment.Client node = new CustomerPickerDialogFragment.Client(
						i, "Bank " + i, String.valueOf(bankNumbers.get(i-1)));
				clientNodes.add(node);
            }
			// No summary data is passed on this path, unlike the customer-download path in
			// onResult.
			CustomerPickerDialogFragment.showDialog(getAbstractActivity(), this, null, clientNodes);
        }
    }

    @Override
    public void onResult(RecordQuery response, SummaryData summaryData, Exception exception) {

        if (response == null) {
            return;
        }
        List<CustomerPickerDialogFragment.Client> nodes = new ArrayList<>();
        // One picker entry per root node, carrying its id and name.
        for (ConfigNode n : response.listRoots()) {
            nodes.add(new CustomerPickerDialogFragment.Client(n.id, n.name));
        }

        if (nodes.size() > 0) {
            CustomerPickerDialogFragment.showDialog(getAbstractActivity(), this, summaryData, nodes);
        }
        else
            Log.e(tag, "Customer data is EMPTY!");

    }

    @Override
    public void onSuccess(TreeNode treeRoot, String deviceName) {
        // Same flow as the linear success path, but the tree persister does not receive the
        // device.
        DemoModeUtils.deleteDemoPackageAsync(demoModeDeleted -> {
			saveTreeDataAsync(treeRoot, deviceName, demoModeDeleted);
		});

    }

	private void saveTreeData(TreeNode treeRoot, String deviceName) {

		new TreeDataPersister(treeRoot, deviceName).persist();
		PackageListActivity.startForResult(getActivity(), this);
		AudioPlayer.play(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	private void saveTreeDataAsync(TreeNode treeRoot, String deviceName, boolean demoModeDeleted) {
		getActivity().runOnUiThread(() -> {
			saveTreeData(treeRoot, deviceName);
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The package list reports "result_download_data" when it wants a download; that scan
			// uses handleDeviceForDownload instead of onDeviceSelected.
			if (data.getBooleanExtra("result_download_data", false)) {
				DeviceScanDialog.show(getActivity(), this::handleDeviceForDownload, null, DeviceScanDialog.KNOWN_NAME_PREFIXES);
			}
		}

	}

	/**
	 * Stores the device and its model before any dialog opens, because later download callbacks read
	 * this.device. The check passes if the firmware is new enough or the device is remote-capable.
	 * Devices with banks go to the bank dialog for type 16, otherwise to remote start.
	 * Remote-capable devices without banks go to the customer dialog for type 16. Otherwise they
	 * are prepared and then remote-started. All others go to the customer dialog. Returns true
	 * once a next step has opened, and false after the firmware toast.
	 */
	private boolean onDeviceSelected(BluetoothDeviceInfo device, int deviceType) {
		this.device = device;
		App.setDeviceModel(device.getModel());
		if (FirmwareVersionCheck.isFwVersionSufficient(device) || device.isRemoteCapable()) {
			if (device.hasBanks()) {
				if (deviceType == 16) {
					BankDownloadDialogFragment.show(getAbstractActivity(), this, device);
				} else {
					MeasRemoteStartActivity.start(getActivity(), device, deviceType);
				}
			} else if (device.isRemoteCapable()) {
				if (deviceType == 16) {
					BtCustomersDownloadDialog.showDialog(getAbstractActivity(), this, device);
				} else {
					// Only remote-capable devices without banks and with a type other than 16 are
					// prepared before remote start.
					device.prepareRemoteStart();
                    MeasRemoteStartActivity.start(getActivity(), device, deviceType);
				}
			} else {
				BtCustomersDownloadDialog.showDialog(getAbstractActivity(), this, device);
			}
			return true;
		} else {
			// toast here (incorrect fw version)
			Toast.makeText(getActivity(),
					String.format(getString(R.string.error_fw_version),
							FirmwareVersionCheck.getVersion(device),
							FirmwareVersionCheck.getMinFwVersion(device)),
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override
	public void onSelectionConfirmed(List<CustomerPickerDialogFragment.Client> clients, String ownerName) {

		// Client ids keep the order in which the picker returned them.
		ArrayList<Integer> clientIds = new ArrayList<>();
		for (CustomerPickerDialogFragment.Client customer : clients) {
			clientIds.add(customer.getClientId());
		}

		BtLinearMeasurementsDownloadDialog.showDialog(getAbstractActivity(), this, device, ownerName, clientIds);
	}

	@Override
	public void onSelectionConfirmedWithTree(List<CustomerPickerDialogFragment.Client> clients, SummaryData summaryData, String ownerName) {
		// The clients are copied into an ArrayList as the dialog expects, and the stored device is
		// passed along.
		BtTreeMeasurementsDownloadDialog.showDialog(getAbstractActivity(), this, device, summaryData, ownerName, new ArrayList<>(clients));

	}

	/**
	 * Differs from onDeviceSelected in three ways: only the firmware version passes the check,
	 * remote capability is ignored, and no device is prepared before remote start. Type 16 opens
	 * the bank or customer dialog depending on banks; any other type goes to remote start.
	 */
	private boolean handleDeviceForDownload(BluetoothDeviceInfo device, int deviceType) {
		this.device = device;
		App.setDeviceModel(device.getModel());
		if (FirmwareVersionCheck.isFwVersionSufficient(device)) {
			if (device.hasBanks()) {
				if (deviceType == 16) {
					BankDownloadDialogFragment.show(getAbstractActivity(), this, device);
				} else {
					MeasRemoteStartActivity.start(getActivity(), device, deviceType);
				}
			} else {
				if (deviceType == 16) {
					BtCustomersDownloadDialog.showDialog(getAbstractActivity(), this, device);
				} else {
					MeasRemoteStartActivity.start(getActivity(), device, deviceType);
				}
			}
			return true;
		} else {
			// toast here (incorrect fw version)
			Toast.makeText(getActivity(),
					String.format(getString(R.string.error_fw_version),
							FirmwareVersionCheck.getVersion(device),
							FirmwareVersionCheck.getMinFwVersion(device)),
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

}
