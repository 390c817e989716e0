package app.measure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import c2.b_2;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flipview.FlipView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import s3.ItemListAdapter;

import app.backup.ExportFileNamer;
import app.backup.MeterPackageExporter;

import app.items.PackageItem;

import app.util.AppUtils;
import app.util.AttachmentFiles;
import app.util.CsvExporter;
import app.util.DemoModeUtils;
import app.util.FileStorage;
import app.util.ShareUtils;
import app.util.Stubs;
import app.util.TimeFormatter;

import app.xmlreport.XmlExporter;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.CustomerExplorerActivity;
import pl.zalravik.micmobile.activities.MeasChartActivity;
import pl.zalravik.micmobile.activities.PackageListActivity;

/**
 * Lists packages.
 */
public abstract class PackageListFragment extends Fragment implements b_2.o_2, b_2.p_2 {

	private ItemListAdapter adapter;

	private View rootView;
	/**
	 * Holds every item added by the last reload. Filtering hands this list back to the adapter.
	 */
	private List<f2.a_2> items;

	private e2.a_2 actionModeHelper;


	public PackageListFragment(){
		items = new ArrayList<>();
	}


	private void setupActionMode() {
		actionModeHelper = new e2.a_2(adapter, R.menu.activity_package_list_action_mode,
				new ActionMode.Callback() {
					@Override
					public boolean a(ActionMode actionMode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
						if (item.getItemId() == R.id.packages_share) {
							Dexter.withActivity(w())
									.withPermissions(
											android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE)
									.withListener(new MultiplePermissionsListener() {
										@Override
										public void onPermissionsChecked(MultiplePermissionsReport report) {
											if (report.areAllPermissionsGranted()) {
												// Export mode 1 writes CSV. Any other value writes
												// one XML file per package.
												if (getExportMode() == 1) {
													new Handler().post(() -> {
														exportCsv();
													});
												} else {
													Stubs.noOp(w(),
															R.string.fabric_xml_export);
													// Ids are collected, not objects, so the background
													// task can look the packages up on its own Realm
													// instance.
													List<Integer> selectedPackageIndexes =
															adapter.N();
													ArrayList<String> selectedPackageIds =
															new ArrayList<>();
													for (Integer i : selectedPackageIndexes) {
														MeterPackage meterPackage =
																((PackageItem) adapter.o1(i)).getMeterPackage();
														selectedPackageIds.add(
																meterPackage.realmGet$id());
													}
													exportXml(selectedPackageIds);
												}
											} else {
												Toast.makeText(w(),
														R.string.toast_permission_denied,
														Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
											// Goes straight on to the system permission prompt
											// without showing a rationale first.
											token.continuePermissionRequest();
										}
									}).check();
						} else if (item.getItemId() == R.id.packages_delete) {
							new AlertDialog.Builder(w())
									.n(R.string.delete_data)
									.g(R.string.dialog_delete_package_confirmation)
									.h(R.string.dialog_button_cancel, (dialog, which) -> {
										actionModeHelper.f().c();
									})
									.l(R.string.dialog_button_delete, (dialog, which) -> {
										dialog.dismiss();
										Stubs.noOp(w(),
												R.string.fabric_package_delete);
										ArrayList<MeterPackage> selectedPackages =
												new ArrayList<>();
										for (Integer i : adapter.N()) {
											MeterPackage meterPackage =
													((PackageItem) adapter.o1(i)).getMeterPackage();
											// Copies are detached from Realm, so their ids stay
											// readable after earlier packages in the loop have
											// been deleted and the managed objects are invalid.
											MeterPackage copy =
													getRealm().copyFromRealm(meterPackage);
											selectedPackages.add(copy);
										}
										adapter.d2();
										actionModeHelper.f().c();

										// Deletion is posted so it runs after the dialog is
										// dismissed and the action mode has finished. The reload
										// then rebuilds the list without the deleted packages.
										new Handler().post(() -> {
											for (MeterPackage selectedPackage : selectedPackages) {
												deletePackage(selectedPackage.realmGet$id());
											}
											reloadPackages();
										});
									})
									.q();
						} else if (item.getItemId() == R.id.packages_backup) {
							Dexter.withActivity(w())
									.withPermissions(
											android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE)
									.withListener(new MultiplePermissionsListener() {
										@Override
										public void onPermissionsChecked(MultiplePermissionsReport report) {
											if (report.areAllPermissionsGranted()) {
												createBackup(true);
											} else {
												Toast.makeText(w(),
														R.string.toast_permission_denied,
														Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
											token.continuePermissionRequest();
										}
									}).check();
						} else if (item.getItemId() == R.id.packages_select_all) {
							adapter.S();
							if (actionModeHelper.f() != null) {
								actionModeHelper.f().r(getString(R.string.selected_n, adapter.i()));
							}
						}
						return true;
					}

					@Override
					public boolean d(ActionMode actionMode, Menu menu) {
						// getColor with a theme needs API 23. Lollipop uses the older overload,
						// and below Lollipop the status bar colour isn't set.
						if (AppUtils.isAtLeastMarshmallow()) {
							w().getWindow().setStatusBarColor(
									getResources().getColor(R.color.orange_brown,
											w().getTheme()));
						} else if (AppUtils.isAtLeastLollipop()) {
							w().getWindow().setStatusBarColor(
									getResources().getColor(R.color.orange_brown));
						}
						adapter.n();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode actionMode) {
						if (AppUtils.isAtLeastMarshmallow()) {
							w().getWindow().setStatusBarColor(
									getResources().getColor(R.color.cobalt));
						} else if (AppUtils.isAtLeastLollipop()) {
							w().getWindow().setStatusBarColor(
									getResources().getColor(R.color.cobalt));
						}
						adapter.n();
					}
				}) {

			@Override
			public void j(int count) {
				ActionMode actionMode = this.e;
				if (actionMode != null) {
					actionMode.r(getString(R.string.selected_n, count));
				}
			}
		}.k(0);
	}


	/**
	 * True only when adapter.i() is 1 and the item at position 0 is a demo package.
	 */
	private boolean isDemoPackageSelected() {
		MeterPackage meterPackage =
				adapter.i() != 1 ? null : ((PackageItem) adapter.o1(0)).getMeterPackage();
		return meterPackage != null && meterPackage.realmGet$isItDemoPackage();
	}


	private void setupRecyclerView() {
		FlipView.v(true, 0L);
		// Get the empty view and bind click listeners
		View emptyView = rootView.findViewById(R.id.empty_view);
		emptyView.findViewById(R.id.packages_empty_connect)
				.setOnClickListener(this::returnWithDownloadResult);
		emptyView.findViewById(R.id.clients_packages_empty_use_demo)
				.setOnClickListener(this::onUseDemoClicked);

		// Hide the empty view until the first update comes
		emptyView.setVisibility(View.GONE);

		// Create the adapter for the RecyclerView
		adapter = new ItemListAdapter(new ArrayList<>(), this);

		// Initialize the RecyclerView
		RecyclerView recyclerView = (RecyclerView)
				rootView.findViewById(R.id.packages_recycler);
		RecyclerView.LayoutManager layoutManager = new SmoothScrollLinearLayoutManager(w());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Configure the adapter options
		adapter.q2(false)
				.p2(false)
				.u2(false)
				.v2(true)
				.o2(true)
				.s2(false)
				.o2(true)
				.w2();

		FlipView.A();
	}


	private void updateEmptyViewVisibility() {
		rootView.findViewById(R.id.empty_view)
				.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE, so the button keeps its space in the layout when demo mode
		// is off.
		rootView.findViewById(R.id.clients_packages_empty_use_demo)
				.setVisibility(isDemoMode() ? View.VISIBLE : View.INVISIBLE);
	}


	public abstract boolean isDemoMode();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_package_list, container, false);
		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupRecyclerView();
		setupActionMode();
	}


	private void onDemoDataDownloaded(boolean success) {
		// On failure, the list and the demo bar are left unchanged.
		if (success) {
			DemoModeUtils.setBarVisible(w(), true);
			reloadPackages();
		}
	}


	private void onUseDemoClicked(View v) {
		Stubs.noOp(w(), R.string.fabric_demo_data);
		// A setup failure is only logged. The list reloads only when the setup callback reports
		// success.
		try {
			DemoModeUtils.setupDemoPackage(
					w(), getRealm(), success -> onDemoDataDownloaded(success));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Finishes the activity with "result_download_data" set, for the caller to act on.
	 */
	private void returnWithDownloadResult(View _v) {
		Intent result = new Intent();
		result.putExtra("result_download_data", true);
		w().setResult(Activity.RESULT_OK, result);
		w().finish();
	}


	/**
	 * Packages for which this returns false are left out of the list.
	 */
	protected abstract boolean isPackageEligible(MeterPackage _package);


	private String getElapsedTimeText(StructureObject structureObject) {
		MeasurementCurrentResult lastMeasurement = getLastMeasurement(structureObject);
		if (lastMeasurement != null) {
			return TimeFormatter.formatDuration(lastMeasurement.realmGet$elapsedTime());
		} else {
			// Fallback when no result comes before a discharge: take the result with the largest
			// elapsedTime, discharge or not. An empty list gives "---".
			if ((structureObject.realmGet$measuresValuesMic15k1().size() > 0)) {
				lastMeasurement = structureObject
						.realmGet$measuresValuesMic15k1()
						.sort("elapsedTime", Sort.DESCENDING).first();
			}
		}
		return lastMeasurement == null ? "---" :
				TimeFormatter.formatDuration(lastMeasurement.realmGet$elapsedTime());
	}


	/**
	 * Returns the last result, in ascending elapsedTime order, that comes before the first
	 * discharge. For elapsed times 10, 20 and 30 with 30 a discharge, it returns 20. It returns
	 * null when the list is empty or the earliest result is a discharge.
	 */
	public static MeasurementCurrentResult getLastMeasurement(StructureObject structureObject) {
		List<MeasurementCurrentResult> results;
		// Unmanaged objects from copyFromRealm can't be sorted or queried by Realm, so their
		// results are copied and sorted in memory instead.
		if (structureObject.isManaged()) {
			results = structureObject
					.realmGet$measuresValuesMic15k1()
					.sort("elapsedTime", Sort.ASCENDING)
					.where().findAll();
		} else {
			results = new ArrayList<>(structureObject.realmGet$measuresValuesMic15k1());
			Collections.sort(results, (r1, r2) -> compareByElapsedTime(r1, r2));
		}
		MeasurementCurrentResult lastMeasurement = null;
		for (MeasurementCurrentResult currentResult : results) {
			if (currentResult.isDischarge()) {
				break;
			}
			lastMeasurement = currentResult;
		}

		return lastMeasurement;
	}


	private static int compareByElapsedTime(
			MeasurementCurrentResult mr1,
			MeasurementCurrentResult mr2
	) {
		return Long.compare(mr1.realmGet$elapsedTime(),
				mr2.realmGet$elapsedTime());
	}


	public void reloadPackages() {
		ProgressBar progressBar = rootView.findViewById(R.id.loadDataProgressBar);
		getPackageListActivity().prepareForReload();
		progressBar.setVisibility(View.VISIBLE);
		adapter.j2(0, adapter.i());
		items.clear();
		// Packages are listed newest first by createDate. The query runs asynchronously and the
		// spinner stays visible until the listener fires.
		RealmResults<MeterPackage> results = getRealm()
				.where(MeterPackage.class)
				.sort("createDate", Sort.DESCENDING)
				.findAllAsync();
		results.addChangeListener(pkgs -> {
			// The listener removes itself on the first result, so later database changes don't
			// append the same packages again; items is cleared only before the query, not in here.
			results.removeAllChangeListeners();
			for (MeterPackage pkg : pkgs) {
				if (!isPackageEligible(pkg)) {
					continue;
				}

				String elapsedTimeText = "";
				String measurementData = "";

				// This meter-name list must match the one in m(). Only the first client of such a
				// package supplies the elapsed time and measurement data.
				if (pkg.realmGet$meterName().equals("MIC-15k1")
						|| pkg.realmGet$meterName().equals("MIC-5010")
						|| pkg.realmGet$meterName().equals("MIC-5005")
						|| pkg.realmGet$meterName().contains("Remote")) {
					if (pkg.realmGet$clients().size() > 0) {
						StructureObject structureObject = pkg.realmGet$clients().get(0);
						elapsedTimeText = getElapsedTimeText(structureObject);
						measurementData =
								pkg.realmGet$clients().get(0).realmGet$measureAttachments()
										.where().equalTo("type", 4).findFirst()
										.realmGet$data();
					}
				}

				PackageItem packageItem = new PackageItem(w(), pkg, measurementData,
						elapsedTimeText);
				adapter.E0(packageItem);
				items.add(packageItem);
			}
			progressBar.setVisibility(View.GONE);
			updateEmptyViewVisibility();
			updateDemoModeBar();
			getAdapter().n();
		});

	}


	private String createBackup(boolean share) {
		Stubs.noOp(w(), R.string.fabric_make_backup);
		List<Integer> selectedPackageIndexes = adapter.N();
		ArrayList<MeterPackage> selectedPackages = new ArrayList<>();
		for (Integer i : selectedPackageIndexes) {
			MeterPackage meterPackage = ((PackageItem) adapter.o1(i)).getMeterPackage();
			selectedPackages.add(getRealm().copyFromRealm(meterPackage));
		}
		// The detached copies are stored on the activity's holder before any file is written.
		getPackageListActivity().getHolder().packages = selectedPackages;
		// The name either matches a single package or is a default one
		String name = selectedPackages.size() == 1 ?
				ExportFileNamer.buildPackageName(w().getParent(), selectedPackages.get(0))
				: ExportFileNamer.buildDefaultName();
		// With share set, only the saved message is shown: no file is written and null is
		// returned. Otherwise the path is returned even if the export threw.
		if (share) {
			ExportFileNamer.showSavedMessage(w(), name);
			return null;
		}
		String fileName =
				AttachmentFiles.getAttachmentsDir() + name;
		Uri uri = Uri.fromFile(new File(fileName));
		try {
			MeterPackageExporter.export(selectedPackages,
					w().getContentResolver().openOutputStream(uri),
					null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileName;
	}


	private void deletePackage(String packageId) {
		MeterPackage meterPackage =
				getRealm()
						.where(MeterPackage.class)
						.equalTo("id", packageId)
						.findFirst();
		RealmResults<StructureObject> results =
				getRealm()
						.where(StructureObject.class)
						.equalTo("packageId", packageId)
						.findAll();
		// Attachment files are removed while their records can still be read, before the package
		// is deleted in the transaction.
		for (StructureObject item : results) {
			for (Attachment a : item.realmGet$measureAttachments()) {
				AttachmentFiles.deleteAttachment(a.realmGet$data(), a.realmGet$type());
			}
		}
		getRealm().beginTransaction();
		meterPackage.deleteFromRealm();
		getRealm().commitTransaction();
	}


	private void exportCsv() {
		Stubs.noOp(w(), R.string.fabric_export_csv);
		ProgressDialog dialog = new ProgressDialog(w());
		dialog.setMessage(w().getResources().getString(R.string.dialog_title_exporting));
		// The dialog can't be cancelled. Only the exporter's completion callback dismisses it and
		// finishes the action mode.
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		List<Integer> selectedPackageIndexes = adapter.N();
		ArrayList<MeterPackage> selectedPackages = new ArrayList<>();
		for (Integer i : selectedPackageIndexes) {
			MeterPackage meterPackage = ((PackageItem) adapter.o1(i)).getMeterPackage();
			MeterPackage copy = getRealm().copyFromRealm(meterPackage);
			selectedPackages.add(copy);
		}
		// Write a backup file whose path is handed to the CSV exporter
		String attachmentsBackupCsv = createBackup(false);
		new CsvExporter(w(), selectedPackages, attachmentsBackupCsv,
				() -> hideProgressAndFinishActionMode(dialog)).export();
	}


	private void hideProgressAndFinishActionMode(ProgressDialog progressDialog) {
		progressDialog.dismiss();
		actionModeHelper.e();
	}


	private void exportXml(ArrayList<String> packageIds) {
		new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(w());
				dialog.setMessage(
						w().getResources().getString(R.string.dialog_title_exporting));
				dialog.setCancelable(false);
				// A determinate bar for several packages, a spinner for one.
				if (packageIds.size() > 1) {
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setProgress(0);
					dialog.setMax(packageIds.size());
				} else {
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				dialog.show();
			}

			@Override
			protected ArrayList<String> doInBackground(ArrayList<String>... params) {
				// Packages are looked up again by id on this background thread's own Realm
				// instance, because objects from the UI thread's Realm cannot be used here.
				ArrayList<String> ids = params[0];
				ArrayList<String> output = new ArrayList<>();

				Realm realm = null;
				try {
					realm = Realm.getDefaultInstance();
					int processed = 0;
					for (String packageId : ids) {
						MeterPackage selectedPackage =
								realm.where(MeterPackage.class)
										.equalTo("id", packageId)
										.findFirst();
						try {
							XmlExporter exporter =
									new XmlExporter(w(), "1.0", selectedPackage);
							exporter.begin();
							RealmList<StructureObject> customers =
									selectedPackage.realmGet$clients();
							for (StructureObject customer : customers) {
								exporter.addObject(customer);
							}
							exporter.end();
							FileStorage fs = FileStorage.getInstance();
							fs.createDirectories();
							String fileName = AppUtils.uniqueFileName(
									FileStorage.getInstance().getOutputDir(),
									selectedPackage.realmGet$name(),
									"xml");
							String exportedFilePath = exporter.write(
									FileStorage.getInstance().getOutputDir(),
									fileName);
							output.add(exportedFilePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						processed++;
						// Progress is published only when the dialog was set up as a horizontal
						// bar, which happens for more than one id.
						if (ids.size() > 1) {
							publishProgress(processed);
						}
					}
				} finally {
					if (realm != null) {
						realm.close();
					}
				}
				return output;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				dialog.setProgress(values[0]);
			}


			@Override
			protected void onPostExecute(ArrayList<String> files) {
				super.onPostExecute(files);
				dialog.dismiss();
				actionModeHelper.e();
				// Nothing is shared when every export failed.
				if (files.size() > 0) {
					ShareUtils.shareCustomerPackage(w(), files);
				}
			}
		}.execute(packageIds);
	}


	protected Realm getRealm() {
		return getPackageListActivity().getRealm();
	}


	/**
	 * Only works when the host is a PackageListActivity, otherwise the cast throws.
	 */
	protected PackageListActivity getPackageListActivity() {
		return (PackageListActivity) w();
	}


	public boolean finishActionMode() {
		return actionModeHelper.e();
	}


	/**
	 * Return 1 for CSV export; any other value selects XML.
	 */
	protected abstract int getExportMode();


	public void filterPackages(String newText) {
		if (items != null) {
			getAdapter().r2(newText);
			getAdapter().d1(items, 200L);
		}
	}


	public void updateDemoModeBar() {
		if (DemoModeUtils.isBarVisible(w())
				&& isDemoPackageSelected()
				&& isDemoMode()) {
			rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
		}
		// The close listener is bound again on every update.
		rootView.findViewById(R.id.demo_mode_bar)
				.findViewById(R.id.demo_bar_close_info_btn)
				.setOnClickListener(this::onDemoBarCloseClicked);
	}


	private void onDemoBarCloseClicked(View v) {
		DemoModeUtils.setBarVisible(w(), false);
		rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
	}


	@Override
	public void k(int position) {
		actionModeHelper.h(getPackageListActivity(), position);
	}


	@Override
	public boolean m(int position) {
		f2.d_2 item = adapter.o1(position);

		// While adapter.K() is nonzero, a click is passed to the action mode helper instead of
		// opening the package.
		if (adapter.K() != 0 && actionModeHelper != null) {
			return actionModeHelper.g(position);
		}

		if (item instanceof PackageItem) {
			PackageItem packageItem = (PackageItem) item;
			// Same meter-name list as reloadPackages. These packages open the chart for their
			// first client, and all others open the customer explorer.
			if ("MIC-15k1".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| "MIC-5010".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| "MIC-5005".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| packageItem.getMeterPackage().realmGet$meterName().contains("Remote")) {
				MeasChartActivity.launchViewMeasure(getPackageListActivity(),
						packageItem.getMeterPackage().realmGet$clients().get(0).realmGet$id(),
						packageItem.getMeterPackage().realmGet$meterName());
			} else {
				CustomerExplorerActivity.launch(getPackageListActivity(),
						packageItem.getMeterPackage().realmGet$id());
			}
		}
		return false;
	}


	public ItemListAdapter getAdapter() {
		return adapter;
	}
}
