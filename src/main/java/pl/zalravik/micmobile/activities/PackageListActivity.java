/*
 * Lists stored meter packages in tabbed pages, one PackageListFragment per page supplied by
 * DeviceTypePagerAdapter, and sends backup, restore, search and download actions to whichever page
 * is current. currentFragment follows the page the pager settles on and receives reloads, filter
 * queries and action-mode finishing. A backup exports the packages placed in the shared static
 * PackageHolder to a document chosen through a result request. A restore comes either from a
 * picked file or from an ACTION_VIEW intent that opened this activity, and on success reloads the
 * current page. The activity owns one Realm instance, opened in onCreate, closed in onDestroy and
 * handed to the restorer.
 */
package pl.zalravik.micmobile.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.measure.BaseMeasureFragment;
import app.measure.PackageListFragment;

import io.realm.Realm;

import java.util.List;

import app.util.AppLog;
import app.util.DemoModeUtils;
import app.util.UriUtils;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.micmobile.R;

import s3.DeviceTypePagerAdapter;

import v3.BackupRestorer;
import v3.ExportFileNamer;
import v3.MeterPackageExporter;

public class PackageListActivity extends AppCompatActivity {
    /**
     * Static, so one holder is shared by every instance of this activity. getHolder exposes it,
     * and the backup branch of onActivityResult reads its packages list, which must already be
     * assigned when that result arrives.
     */
    private static PackageHolder holder = new PackageHolder();
    private DeviceTypePagerAdapter adapter;
    /**
     * Page the pager last settled on, set in setupPager and onPageScrolled. onBackPressed,
     * onPrepareOptionsMenu and the search listener use it without a null check.
     */
    private PackageListFragment currentFragment;
    private Realm realm;
    /**
     * Stored by onCreateOptionsMenu and onPrepareOptionsMenu; it stays null until the menu is
     * first built, which collapseSearch checks.
     */
    private Menu menu;
    private SearchView searchView;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        // Request codes 234 and 235 both only reload the current page's package list.
        if (requestCode == 234) {
            currentFragment.reloadPackages();
        } else if (requestCode == 235) {
            currentFragment.reloadPackages();
        } else if (requestCode == 1346) {
            // backup of the selected packages
            final Uri uri = UriUtils.persistUriPermission(this, resultIntent);
            // Copies the held list into the array the exporter takes, so a held list of three
            // packages gives a three-element array.
            final MeterPackage[] mps = new MeterPackage[holder.packages.size()];
            holder.packages.toArray(mps);
            MeterPackageExporter.export(this, uri, new ExportFileNamer.BackupListener() {
                @Override
                public void onRestoreFinished(boolean success, String errMsg) {

                }

                @Override
                public void onBackupFinished(boolean done) {
                    AppLog.log("BACKUP_FINISH", "DONE: " + done);
                    // A finished backup makes the current page leave action mode and shows a
                    // completion toast; a backup that did not finish is only logged.
                    if (done) {
                        currentFragment.finishActionMode();
                        Toast.makeText(PackageListActivity.this, R.string.backup_completed, Toast.LENGTH_LONG).show();
                    }
                }
            }, mps);
        } else if (requestCode == 1345) {
            // restore from a picked backup file
            final Uri uri = UriUtils.persistUriPermission(this, resultIntent);
            restoreBackup(this, uri);
        }
    }

    /**
     * Runs BackupRestorer against this activity's Realm and reports the outcome through the
     * listener. On failure it shows errMsg, or a generic failure text when errMsg is null or
     * empty. On success it first removes the demo package in the background, then hides the demo
     * bar and reloads the current page on the UI thread.
     */
    private void restoreBackup(final Context context, Uri uri) {
        BackupRestorer.restore(this, uri, getRealm(), new ExportFileNamer.BackupListener() {
            @Override
            public void onRestoreFinished(boolean success, String errMsg) {
                if (success) {
                    DemoModeUtils.deleteDemoPackageAsync((deletedDemo) -> {
                        // The demo deletion is asynchronous, so the toast and view work that
                        // follow are posted back with runOnUiThread.
                        runOnUiThread(() -> {
                            onRestoreSuccess();
                        });
                    });
                } else {
                    if (TextUtils.isEmpty(errMsg)) {
                        Toast.makeText(PackageListActivity.this, R.string.backup_restore_failed, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PackageListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onBackupFinished(boolean done) {
            }

            private void onRestoreSuccess() {
                DemoModeUtils.setBarVisible(PackageListActivity.this, false);
                DemoModeUtils.deleteDemoPackageAsync(null);
                if (currentFragment != null) {
                    currentFragment.reloadPackages();
                }
                Toast.makeText(PackageListActivity.this, R.string.backup_restore_completed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPager() {
        adapter = new DeviceTypePagerAdapter(this, getSupportFragmentManager());
        final ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt
        // when the user swipes between them.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly zero means the pager rests on position with no partial
                // scroll. At that point the previous page leaves action mode, then the page now
                // shown becomes currentFragment, leaves action mode and reloads its list.
                if(positionOffset == 0) {
                    if (currentFragment != null) {
                        currentFragment.finishActionMode();
                    }

                    currentFragment = (PackageListFragment) adapter.getFragmentAt(position);
                    currentFragment.finishActionMode();
                    currentFragment.reloadPackages();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Seeds currentFragment from the adapter's first page before any scroll event. The cast
        // relies on every page being a PackageListFragment.
        currentFragment = (PackageListFragment) adapter.getFragmentAt(0);
        final TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }

    /**
     * Reads this.menu, so it must run after onCreateOptionsMenu has inflated the menu. It returns
     * early when the menu has no search item.
     */
    private void initSearchView() {
        SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) return;
        // Returning true from both callbacks lets the search item expand and collapse normally.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        searchView = (SearchView) searchItem.getActionView();
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        // With the Done action and no fullscreen editor, the keyboard keeps the list visible in
        // landscape.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                currentFragment.filterPackages(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke is handled as a submit, so the current page filters as the user
                // types; clearing the field passes an empty string to filterPackages.
                return onQueryTextSubmit(newText);
            }
        });
    }

    private void onNavigateUp(final View view) {
        finish();
    }

    /**
     * Closes the search field and collapses its action item, and does nothing before the options
     * menu exists.
     */
    public void collapseSearch() {
        if (menu != null) {
            searchView.setIconified(true);
            menu.findItem(R.id.action_search).collapseActionView();
        }
    }

    public PackageHolder getHolder() {
        return holder;
    }

    @Override
    public void onBackPressed() {
        // Back first ends an active action mode on the current page and consumes the press. Only
        // when finishActionMode returns false does the activity close.
        if (currentFragment.finishActionMode()){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns RESULT_OK with the result_download_data flag set to the caller that started this
     * screen for a result, then closes.
     */
    private void onDownloadClicked(final View view) {
        final Intent intent = new Intent();
        intent.putExtra("result_download_data", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Requests storage read and write permissions; RestorePermissionListener then opens the backup
     * file picker and closes the floating menu.
     */
    private void onRestoreClicked(FloatingActionMenu floatingActionMenu, View view) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new RestorePermissionListener(this, floatingActionMenu)).check();

    }

    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, PackageListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starting from the fragment delivers the result, with request code 1, to that fragment's
     * onActivityResult rather than to the hosting activity.
     */
    public static void startForResult(Activity activity, BaseMeasureFragment fragment) {
        final Intent intent = new Intent(activity, PackageListActivity.class);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);


        // Opened here and closed in onDestroy; restoreBackup passes it to the restorer through
        // getRealm.
        realm = Realm.getDefaultInstance();
        setTitle(getString(R.string.activity_title_data_from_meter));

        // currentFragment is set once the pager lays out its first page; a restore that ends
        // before then leaves the reload to the pages, which load their lists when created.
        setupPager();

        final FloatingActionMenu fam = findViewById(R.id.measure_fab);
        fam.setClosedOnTouchOutside(true);

        findViewById(R.id.fab_download).setOnClickListener(this::onDownloadClicked);
        findViewById(R.id.fab_restore).setOnClickListener(v -> {
            onRestoreClicked(fam, v);
        });

        Intent intent = getIntent();
        // When the activity is opened to view a file, storage permissions are requested and the
        // file is restored at once. An exception while persisting the URI permission or starting
        // the restore shows a toast saying the data must be on the phone.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            PackageListActivity activity = this;
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            try {
                                Uri uri = UriUtils.persistUriPermission(activity, intent);
                                restoreBackup(activity, uri);
                            } catch (Exception e) {
                                Toast.makeText(PackageListActivity.this, R.string.data_need_to_be_on_phone, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues without a rationale, so the system permission dialog
                            // appears directly.
                            token.continuePermissionRequest();
                        }

                    }).check();

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        // Until the current page has an adapter and the search view exists, the menu is shown
        // unchanged.
        if (currentFragment.getAdapter() == null || searchView == null) {
            return true;
        }

        // Restores an active filter: the search action is expanded and its text set without a
        // submit (the false argument), then focus is cleared so the keyboard stays hidden. With no
        // filter, the search view is collapsed to its icon.
        if (currentFragment.getAdapter().hasFilter()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.expandActionView();

            searchView.setQuery(currentFragment.getAdapter().getFilter(String.class), false);
            searchView.clearFocus();
        } else {
            searchView.setIconified(true);
        }


        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.activity_package_list, menu);
        // initSearchView reads this.menu, so the menu must be stored and inflated first.
        initSearchView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // No item is handled here, so every selection goes to the superclass.
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current page each time the activity comes back to the foreground, so changes
        // made elsewhere show up in the list.
        if (this.currentFragment != null) {
            currentFragment.reloadPackages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Realm instance opened in onCreate after the superclass has finished its
        // teardown.
        realm.close();
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Plain holder for the packages chosen for backup. The list is assigned from outside this
     * class and read in onActivityResult.
     */
    public static class PackageHolder {
        public List<MeterPackage> packages;
    }
}
