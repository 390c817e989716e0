/*
 * Shows stored meter packages from the hosting activity's Realm in a RecyclerView and lets the
 * user open, share, back up or delete them. onViewCreated builds the adapter first and then the
 * action-mode helper that wraps it, so that order is required. reloadPackages queries packages
 * asynchronously, keeps those a subclass accepts through isPackageEligible, and fills both the
 * adapter and the items list used for filtering. A long click starts multi-select, and the
 * action-mode menu drives CSV or XML export (chosen by getExportMode), backup and deletion of the
 * selected positions. The host must be a PackageListActivity, which supplies the Realm, the search
 * view and the holder for backed-up packages.
 */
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


import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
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

import v3.ExportFileNamer;
import v3.MeterPackageExporter;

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
public abstract class PackageListFragment extends Fragment implements FlexibleAdapter.OnItemClickListener,
		FlexibleAdapter.OnItemLongClickListener {

	/**
	 * Created in setupRecyclerView; the other methods assume onViewCreated has already run.
	 */
	private ItemListAdapter adapter;

	private View rootView;
	/**
	 * Unfiltered copy of the listed items, kept the same length as the adapter by reloadPackages;
	 * filterPackages filters from it and updateEmptyViewVisibility checks its size.
	 */
	private List<AbstractFlexibleItem> items;

	/**
	 * Built after the adapter in setupActionMode, so it is null until onViewCreated; onItemClick
	 * checks for that.
	 */
	private ActionModeHelper actionModeHelper;


	/**
	 * Starting with an empty list lets filterPackages and updateEmptyViewVisibility run before the
	 * first reload.
	 */
	public PackageListFragment(){
		items = new ArrayList<>();
	}


	/**
	 * Wraps the adapter in an ActionModeHelper with the action-mode menu; withDefaultMode(0) sets
	 * mode 0 as the idle mode, the same value onItemClick tests with getMode().
	 */
	private void setupActionMode() {
		actionModeHelper = new ActionModeHelper(adapter, R.menu.activity_package_list_action_mode,
				new ActionMode.Callback() {
					@Override
					public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
						// Returning false tells the framework the menu was not changed here.
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
						// Sharing needs both storage permissions; the export starts only when both
						// are granted.
						if (item.getItemId() == R.id.packages_share) {
							Dexter.withActivity(getActivity())
									.withPermissions(
											android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE)
									.withListener(new MultiplePermissionsListener() {
										@Override
										public void onPermissionsChecked(MultiplePermissionsReport report) {
											if (report.areAllPermissionsGranted()) {
												// Export mode 1 writes CSV and any other value
												// exports XML; the CSV export is posted so it runs
												// after this permission callback returns.
												if (getExportMode() == 1) {
													new Handler().post(() -> {
														exportCsv();
													});
												} else {
													Stubs.noOp(getActivity(),
															R.string.fabric_xml_export);
													// Selected positions become package ids here on the
													// main thread, because the XML task looks each id up
													// in its own Realm instead of using these managed
													// objects.
													List<Integer> selectedPackageIndexes =
															adapter.getSelectedPositions();
													ArrayList<String> selectedPackageIds =
															new ArrayList<>();
													for (Integer i : selectedPackageIndexes) {
														MeterPackage meterPackage =
																((PackageItem) adapter.getItem(i)).getMeterPackage();
														selectedPackageIds.add(
																meterPackage.realmGet$id());
													}
													exportXml(selectedPackageIds);
												}
											} else {
												Toast.makeText(getActivity(),
														R.string.toast_permission_denied,
														Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
											// Lets the system permission dialog appear without an
											// explanation shown first.
											token.continuePermissionRequest();
										}
									}).check();
						} else if (item.getItemId() == R.id.packages_delete) {
							new AlertDialog.Builder(getActivity())
									.setTitle(R.string.delete_data)
									.setMessage(R.string.dialog_delete_package_confirmation)
									.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
										// Cancelling also ends the action mode, which clears the
										// selection.
										actionModeHelper.getActionMode().finish();
									})
									.setPositiveButton(R.string.dialog_button_delete, (dialog, which) -> {
										dialog.dismiss();
										Stubs.noOp(getActivity(),
												R.string.fabric_package_delete);
										// Detached copies are taken before removeAllSelectedItems,
										// because the selected positions no longer point at these
										// items after that call; only the copies' ids are used
										// later.
										ArrayList<MeterPackage> selectedPackages =
												new ArrayList<>();
										for (Integer i : adapter.getSelectedPositions()) {
											MeterPackage meterPackage =
													((PackageItem) adapter.getItem(i)).getMeterPackage();
											MeterPackage copy =
													getRealm().copyFromRealm(meterPackage);
											selectedPackages.add(copy);
										}
										adapter.removeAllSelectedItems();
										actionModeHelper.getActionMode().finish();

										// Deletion and the reload are posted so they run after the
										// dialog and action mode are torn down; reloadPackages
										// then rebuilds the list from the database.
										new Handler().post(() -> {
											for (MeterPackage selectedPackage : selectedPackages) {
												deletePackage(selectedPackage.realmGet$id());
											}
											reloadPackages();
										});
									})
									.show();
						} else if (item.getItemId() == R.id.packages_backup) {
							Dexter.withActivity(getActivity())
									.withPermissions(
											android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE)
									.withListener(new MultiplePermissionsListener() {
										@Override
										public void onPermissionsChecked(MultiplePermissionsReport report) {
											if (report.areAllPermissionsGranted()) {
												// With share true, createBackup only opens the
												// destination picker and writes no file.
												createBackup(true);
											} else {
												Toast.makeText(getActivity(),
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
							// The title uses getItemCount because selectAll selects every listed
							// item; the null check skips the title when no action mode is active.
							adapter.selectAll();
							if (actionModeHelper.getActionMode() != null) {
								actionModeHelper.getActionMode().setTitle(getString(R.string.selected_n, adapter.getItemCount()));
							}
						}
						return true;
					}

					@Override
					public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
						// The status bar turns orange-brown while selecting; Marshmallow and later
						// use the theme-aware getColor overload, Lollipop the older one, and
						// earlier versions leave it unchanged.
						if (AppUtils.isAtLeastMarshmallow()) {
							getActivity().getWindow().setStatusBarColor(
									getResources().getColor(R.color.orange_brown,
											getActivity().getTheme()));
						} else if (AppUtils.isAtLeastLollipop()) {
							getActivity().getWindow().setStatusBarColor(
									getResources().getColor(R.color.orange_brown));
						}
						// Rebinding every item lets each one show its state for the new mode.
						adapter.notifyDataSetChanged();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode actionMode) {
						// Restores the cobalt status bar when selection ends, on Lollipop and
						// later only.
						if (AppUtils.isAtLeastMarshmallow()) {
							getActivity().getWindow().setStatusBarColor(
									getResources().getColor(R.color.cobalt));
						} else if (AppUtils.isAtLeastLollipop()) {
							getActivity().getWindow().setStatusBarColor(
									getResources().getColor(R.color.cobalt));
						}
						adapter.notifyDataSetChanged();
					}
				}) {

			@Override
			public void updateContextTitle(int count) {
				// mActionMode is the helper's current action mode; when it is null the title
				// update is skipped.
				ActionMode actionMode = this.mActionMode;
				if (actionMode != null) {
					actionMode.setTitle(getString(R.string.selected_n, count));
				}
			}
		}.withDefaultMode(0);
	}


	/**
	 * True only when adapter.getItemCount() is 1 and the item at position 0 is a demo package.
	 */
	private boolean isDemoPackageSelected() {
		MeterPackage meterPackage =
				adapter.getItemCount() != 1 ? null : ((PackageItem) adapter.getItem(0)).getMeterPackage();
		return meterPackage != null && meterPackage.realmGet$isItDemoPackage();
	}


	/**
	 * Binds the empty view's two buttons, creates the adapter with this fragment as click listener
	 * and attaches it; the adapter starts empty and is filled by reloadPackages.
	 */
	private void setupRecyclerView() {
		// The FlipView layout animation is reset with no delay before setup and stopped at the
		// end.
		FlipView.resetLayoutAnimationDelay(true, 0L);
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
		RecyclerView recyclerView =
				rootView.findViewById(R.id.packages_recycler);
		RecyclerView.LayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// setHasFixedSize tells RecyclerView that item changes don't alter its own size, so it can
		// skip a full relayout.
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Configure the adapter options
		adapter.setNotifyChangeOfUnfilteredItems(true)
				.setNotifyMoveOfFilteredItems(true)
				.setAnimationOnForwardScrolling(false);

		FlipView.stopLayoutAnimation();
	}


	/**
	 * Runs after each reload; INVISIBLE hides the demo button while keeping its space in the
	 * layout, unlike GONE.
	 */
	private void updateEmptyViewVisibility() {
		rootView.findViewById(R.id.empty_view)
				.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.clients_packages_empty_use_demo)
				.setVisibility(isDemoMode() ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Decides whether the demo button and the demo-mode bar may be shown.
	 */
	public abstract boolean isDemoMode();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_package_list, container, false);
		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The recycler setup must come first, since setupActionMode wraps the adapter it creates.
		setupRecyclerView();
		setupActionMode();
	}


	/**
	 * Callback from DemoModeUtils.setupDemoPackage; on success the demo bar is re-enabled and the
	 * list reloaded so the demo package appears, on failure nothing changes.
	 */
	private void onDemoDataDownloaded(boolean success) {
		if (success) {
			DemoModeUtils.setBarVisible(getActivity(), true);
			reloadPackages();
		}
	}


	private void onUseDemoClicked(View v) {
		Stubs.noOp(getActivity(), R.string.fabric_demo_data);
		// Any exception is printed and otherwise ignored, so a failed setup leaves the list as it
		// was.
		try {
			DemoModeUtils.setupDemoPackage(
					getActivity(), getRealm(), success -> onDemoDataDownloaded(success));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Finishes the hosting activity with RESULT_OK and the result_download_data extra set to true
	 * for the caller to act on.
	 */
	private void returnWithDownloadResult(View _v) {
		Intent result = new Intent();
		result.putExtra("result_download_data", true);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}


	/**
	 * Filter applied to each package during reloadPackages; returning false hides that package.
	 */
	protected abstract boolean isPackageEligible(MeterPackage _package);


	/**
	 * Prefers getLastMeasurement; when that is null, falls back to the result with the largest
	 * elapsedTime, and gives --- when there are none. Example: elapsed times 10, 20, 30 with 10 a
	 * discharge make getLastMeasurement null, so 30 is formatted.
	 */
	private String getElapsedTimeText(StructureObject structureObject) {
		MeasurementCurrentResult lastMeasurement = getLastMeasurement(structureObject);
		if (lastMeasurement != null) {
			return TimeFormatter.formatDuration(lastMeasurement.realmGet$elapsedTime());
		} else {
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
	 * Walks results in ascending elapsedTime and returns the last one before the first discharge.
	 * Realm sorts managed objects; an unmanaged object's list is copied and sorted in memory.
	 * Example: times 5, 8, 12 with 12 a discharge give 8; if 5 is a discharge, or the list is
	 * empty, the result is null.
	 */
	public static MeasurementCurrentResult getLastMeasurement(StructureObject structureObject) {
		List<MeasurementCurrentResult> results;
		if (structureObject.isManaged()) {
			results = structureObject
					.realmGet$measuresValuesMic15k1()
					.sort("elapsedTime", Sort.ASCENDING)
					.where().findAll();
		} else {
			// Sorting a new list leaves the object's own list order untouched.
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


	/**
	 * Long.compare avoids the overflow that subtracting two long values and casting to int could
	 * cause.
	 */
	private static int compareByElapsedTime(
			MeasurementCurrentResult mr1,
			MeasurementCurrentResult mr2
	) {
		return Long.compare(mr1.realmGet$elapsedTime(),
				mr2.realmGet$elapsedTime());
	}


	/**
	 * Clears the list, collapses search so no old filter applies, shows the progress bar and
	 * starts an async query of all packages, newest createDate first; the list is filled in the
	 * change listener when results arrive.
	 */
	public void reloadPackages() {
		ProgressBar progressBar = rootView.findViewById(R.id.loadDataProgressBar);
		getPackageListActivity().collapseSearch();
		progressBar.setVisibility(View.VISIBLE);
		// The adapter and the items list are cleared together so they stay the same length.
		adapter.removeRange(0, adapter.getItemCount());
		items.clear();
		// findAllAsync returns at once with results not yet loaded; the listener below fires on
		// this thread when they are.
		RealmResults<MeterPackage> results = getRealm()
				.where(MeterPackage.class)
				.sort("createDate", Sort.DESCENDING)
				.findAllAsync();
		results.addChangeListener(pkgs -> {
			// The listener removes itself on the first result, so later database changes don't
			// append the same packages again. The list is cleared here too, so that two reloads
			// started before the first result don't list every package twice.
			results.removeAllChangeListeners();
			adapter.removeRange(0, adapter.getItemCount());
			items.clear();
			for (MeterPackage pkg : pkgs) {
				if (!isPackageEligible(pkg)) {
					continue;
				}

				// Packages from other meters keep empty elapsed time and measurement data.
				String elapsedTimeText = "";
				String measurementData = "";

				// This meter-name list must match the one in onItemClick(). Only the first client of such a
				// package supplies the elapsed time and measurement data.
				if (pkg.realmGet$meterName().equals("MIC-15k1")
						|| pkg.realmGet$meterName().equals("MIC-5010")
						|| pkg.realmGet$meterName().equals("MIC-5005")
						|| pkg.realmGet$meterName().contains("Remote")) {
					if (pkg.realmGet$clients().size() > 0) {
						StructureObject structureObject = pkg.realmGet$clients().get(0);
						elapsedTimeText = getElapsedTimeText(structureObject);
						// The measurement data is the data of the first client's first attachment
						// with type 4, or empty when there is none.
						Attachment comment =
								pkg.realmGet$clients().get(0).realmGet$measureAttachments()
										.where().equalTo("type", 4).findFirst();
						measurementData = comment == null ? "" : comment.realmGet$data();
					}
				}

				PackageItem packageItem = new PackageItem(getActivity(), pkg, measurementData,
						elapsedTimeText);
				adapter.addItem(packageItem);
				items.add(packageItem);
			}
			// The empty view and demo bar depend on the items just added, so they are updated
			// after the loop.
			progressBar.setVisibility(View.GONE);
			updateEmptyViewVisibility();
			updateDemoModeBar();
			getAdapter().notifyDataSetChanged();
		});

	}


	/**
	 * Copies the selected packages out of Realm, hands them to the activity's holder and builds a
	 * file name: the package's own name for one selection, a default name otherwise.
	 */
	private String createBackup(boolean share) {
		Stubs.noOp(getActivity(), R.string.fabric_make_backup);
		List<Integer> selectedPackageIndexes = adapter.getSelectedPositions();
		ArrayList<MeterPackage> selectedPackages = new ArrayList<>();
		for (Integer i : selectedPackageIndexes) {
			MeterPackage meterPackage = ((PackageItem) adapter.getItem(i)).getMeterPackage();
			selectedPackages.add(getRealm().copyFromRealm(meterPackage));
		}
		// The holder receives the detached copies on both the share and the file path.
		getPackageListActivity().getHolder().packages = selectedPackages;
		// The name either matches a single package or is a default one
		String name = selectedPackages.size() == 1 ?
				ExportFileNamer.buildPackageName(getActivity(), selectedPackages.get(0))
				: ExportFileNamer.buildDefaultName();
		// With share set, only the picker for the backup file opens: no file is written here and null is
		// returned. Otherwise the path is returned even if the export threw.
		if (share) {
			ExportFileNamer.pickBackupDestination(getActivity(), name);
			return null;
		}
		String fileName =
				AttachmentFiles.getAttachmentsDir() + name;
		Uri uri = Uri.fromFile(new File(fileName));
		try {
			MeterPackageExporter.export(selectedPackages,
					getActivity().getContentResolver().openOutputStream(uri),
					null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileName;
	}


	/**
	 * Deletes the attachment files of every StructureObject with this packageId, then deletes the
	 * package row; Realm writes need the transaction, while the file deletions don't touch Realm.
	 */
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
		for (StructureObject item : results) {
			for (Attachment a : item.realmGet$measureAttachments()) {
				AttachmentFiles.deleteAttachment(a.realmGet$data(), a.realmGet$type());
			}
		}
		getRealm().beginTransaction();
		meterPackage.deleteFromRealm();
		getRealm().commitTransaction();
	}


	/**
	 * Shows a non-cancellable spinner, copies the selected packages and hands them with the backup
	 * path to CsvExporter; the dialog is dismissed and the action mode ended in the exporter's
	 * completion callback.
	 */
	private void exportCsv() {
		Stubs.noOp(getActivity(), R.string.fabric_export_csv);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getActivity().getResources().getString(R.string.dialog_title_exporting));
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		List<Integer> selectedPackageIndexes = adapter.getSelectedPositions();
		ArrayList<MeterPackage> selectedPackages = new ArrayList<>();
		for (Integer i : selectedPackageIndexes) {
			MeterPackage meterPackage = ((PackageItem) adapter.getItem(i)).getMeterPackage();
			MeterPackage copy = getRealm().copyFromRealm(meterPackage);
			selectedPackages.add(copy);
		}
		// Write a backup file whose path is handed to the CSV exporter
		String attachmentsBackupCsv = createBackup(false);
		new CsvExporter(getActivity(), selectedPackages, attachmentsBackupCsv,
				() -> hideProgressAndFinishActionMode(dialog)).export();
	}


	/**
	 * destroyActionModeIfCan ends selection mode if one is active.
	 */
	private void hideProgressAndFinishActionMode(ProgressDialog progressDialog) {
		progressDialog.dismiss();
		actionModeHelper.destroyActionModeIfCan();
	}


	/**
	 * Runs the XML export on an AsyncTask: the dialog is set up on the main thread, each id is
	 * exported in the background and the files are shared afterwards. A horizontal bar counting
	 * packages is used only for more than one id; one id gets a spinner.
	 */
	private void exportXml(ArrayList<String> packageIds) {
		new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(
						getActivity().getResources().getString(R.string.dialog_title_exporting));
				dialog.setCancelable(false);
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
				ArrayList<String> ids = params[0];
				ArrayList<String> output = new ArrayList<>();

				// A background thread cannot use the activity's Realm, so it opens its own default
				// instance and closes it in finally.
				Realm realm = null;
				try {
					realm = Realm.getDefaultInstance();
					int processed = 0;
					for (String packageId : ids) {
						MeterPackage selectedPackage =
								realm.where(MeterPackage.class)
										.equalTo("id", packageId)
										.findFirst();
						// An IOException skips only this package: it still counts as processed but
						// adds no path.
						try {
							XmlExporter exporter =
									new XmlExporter(getActivity(), "1.0", selectedPackage);
							exporter.start();
							RealmList<StructureObject> customers =
									selectedPackage.realmGet$clients();
							for (StructureObject customer : customers) {
								exporter.writeCustomer(customer);
							}
							exporter.finish();
							FileStorage fs = FileStorage.getInstance();
							fs.createDirectories();
							// The file name is built from the package name and the xml extension
							// within the output directory.
							String fileName = AppUtils.uniqueFileName(
									FileStorage.getInstance().getOutputDir(),
									selectedPackage.realmGet$name(),
									"xml");
							String exportedFilePath = exporter.save(
									FileStorage.getInstance().getOutputDir(),
									fileName);
							output.add(exportedFilePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// processed counts packages attempted, so with three ids the bar reaches 3
						// even if one export failed.
						processed++;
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
				// values[0] is the processed count published by doInBackground.
				dialog.setProgress(values[0]);
			}


			@Override
			protected void onPostExecute(ArrayList<String> files) {
				super.onPostExecute(files);
				dialog.dismiss();
				actionModeHelper.destroyActionModeIfCan();
				// Sharing is skipped when no file was written.
				if (files.size() > 0) {
					ShareUtils.shareCustomerPackage(getActivity(), files);
				}
			}
		}.execute(packageIds);
	}


	/**
	 * All main-thread database access here goes through the hosting activity's Realm.
	 */
	protected Realm getRealm() {
		return getPackageListActivity().getRealm();
	}


	protected PackageListActivity getPackageListActivity() {
		// The cast fails if the fragment is hosted by any other activity.
		return (PackageListActivity) getActivity();
	}


	/**
	 * Returns the helper's result, true when an active action mode was ended.
	 */
	public boolean finishActionMode() {
		return actionModeHelper.destroyActionModeIfCan();
	}


	/**
	 * 1 selects CSV export; any other value selects XML.
	 */
	protected abstract int getExportMode();


	/**
	 * Filters from the unfiltered items list after a 200 ms delay, so the adapter's current
	 * filtered contents are never the source.
	 */
	public void filterPackages(String newText) {
		if (items != null) {
			getAdapter().setFilter(newText);
			getAdapter().filterItems(items, 200L);
		}
	}


	/**
	 * The bar shows only when the user has not closed it, the list holds exactly one item that is
	 * a demo package, and the subclass is in demo mode; the close listener is rebound on every
	 * call.
	 */
	public void updateDemoModeBar() {
		if (DemoModeUtils.isBarVisible(getActivity())
				&& isDemoPackageSelected()
				&& isDemoMode()) {
			rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.demo_mode_bar)
				.findViewById(R.id.demo_bar_close_info_btn)
				.setOnClickListener(this::onDemoBarCloseClicked);
	}


	/**
	 * Stores the closed state through DemoModeUtils so later updateDemoModeBar calls keep the bar
	 * hidden.
	 */
	private void onDemoBarCloseClicked(View v) {
		DemoModeUtils.setBarVisible(getActivity(), false);
		rootView.findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
	}


	@Override
	public void onItemLongClick(int position) {
		// Starts action mode or toggles selection at this position through the helper.
		actionModeHelper.onLongClick(getPackageListActivity(), position);
	}


	@Override
	public boolean onItemClick(View view, int position) {
		IFlexible item = adapter.getItem(position);

		// While adapter.getMode() is nonzero, a click is passed to the action mode helper instead of
		// opening the package.
		if (adapter.getMode() != 0 && actionModeHelper != null) {
			return actionModeHelper.onClick(position);
		}

		if (item instanceof PackageItem) {
			PackageItem packageItem = (PackageItem) item;
			// Same meter-name list as reloadPackages. These packages open the chart for their
			// first client, if they have one, and all others open the customer explorer.
			if ("MIC-15k1".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| "MIC-5010".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| "MIC-5005".equals(packageItem.getMeterPackage().realmGet$meterName())
					|| packageItem.getMeterPackage().realmGet$meterName().contains("Remote")) {
				// A package of these meters with no clients does nothing on click.
				if (packageItem.getMeterPackage().realmGet$clients().size() > 0) {
					MeasChartActivity.launchViewMeasure(getPackageListActivity(),
							packageItem.getMeterPackage().realmGet$clients().get(0).realmGet$id(),
							packageItem.getMeterPackage().realmGet$meterName());
				}
			} else {
				CustomerExplorerActivity.launch(getPackageListActivity(),
						packageItem.getMeterPackage().realmGet$id());
			}
		}
		// Returning false leaves the clicked item unselected.
		return false;
	}


	public ItemListAdapter getAdapter() {
		return adapter;
	}
}
