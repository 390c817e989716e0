/*
 * Hosts the main measurement fragment inside a navigation drawer that starts the other screens. On
 * a fresh start on API 28 or lower it asks for storage permissions. Once they are granted, it
 * imports the data URI the activity was opened with, clears the output directory and deletes any
 * demo package. A Realm opened in onCreate serves that import and is closed in onDestroy. The
 * fragment is kept across recreation under the saved state key active_fragment, and it is the
 * caller passed to LastMeasurementsActivity so that results return to it.
 */
package pl.zalravik.micmobile.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.measure.BaseMeasureFragment;
import app.measure.MainFragment;

import io.realm.Realm;

import java.util.List;

import app.util.AppUtils;
import app.util.DemoModeUtils;
import app.util.FileStorage;
import app.util.ManualLauncher;
import app.util.Stubs;

import pl.zalravik.micmobile.R;

import v3.ExportFileNamer;
import v3.ImportUtils;

public class MainActivity extends AbstractActivity
        implements NavigationView.OnNavigationItemSelectedListener, ExportFileNamer.ImportFinishedListener {

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * The fragment currently shown. It is set in showInitialFragment and used for back handling,
     * for saving state and as the caller of the last measurements screen.
     */
    private BaseMeasureFragment fragment;
    private Realm realm;


    /**
     * On recreation, reuses the fragment that onSaveInstanceState saved under active_fragment.
     * Otherwise, or if none was saved, it creates a new MainFragment. Either way it replaces
     * whatever the container holds.
     */
    private void showInitialFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = (BaseMeasureFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "active_fragment");
        }
        if (fragment == null) {
            fragment = MainFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * A null URI, as when the app is opened without a file, skips the import. The activity itself
     * is the listener told when the import finishes.
     */
    private void handleImportUri(Uri uri) {
        if (uri == null) return;
        ImportUtils.importUri(this, uri, realm, this);
    }

    /**
     * The header text joins the short app name and a hard-coded version string. The view with id
     * delete opens the drawer.
     */
    private void setupViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView tv = navigationView.getHeaderView(0).findViewById(R.id.drawer_main_header_app_info);
        tv.setText(String.format("%s %s", getString(R.string.app_name_short), "2.2.5"));
        findViewById(R.id.delete).setOnClickListener(this::openDrawer);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_last:
                Stubs.noOp(this, R.string.fabric_last_measurements);
                LastMeasurementsActivity.launch(this, fragment);
                break;
            case R.id.nav_about:
                Toast.makeText(this, R.string.drawer_menu_item_about, Toast.LENGTH_SHORT).show();
                break;
            case R.id.nav_data:
                PackageListActivity.start(this);
                break;
            case R.id.nav_instruction:
                ManualLauncher.openUserManual(this);
                break;
            case R.id.nav_settings:
                SettingsActivity.start(this);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public void enableSystemBarBackgrounds() {
        if (AppUtils.isAtLeastLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    public void onSyncStateChanged(boolean busy) {
        // Do nothing
    }

    @Override
    public void onImportFinished(boolean success, String filePath) {
        if (success) {
            DemoModeUtils.deleteDemoPackageAsync(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        navigationView.getMenu().findItem(R.id.nav_main_panel).setChecked(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Do not rename title of activity
    }

    @Override
    public void onBackPressed() {
        fragment.onContentUpdated();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content transitions feature is requested before super.onCreate and setContentView,
        // because window features must be set before any content is added.
        if (AppUtils.isAtLeastLollipop()) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        if (AppUtils.isAtLeastLollipop()) {
            getWindow().setEnterTransition(new Fade());
        }
        setContentView(R.layout.activity_main);
        enableSystemBarBackgrounds();
        setupViews();
        showInitialFragment(savedInstanceState);
        realm = Realm.getDefaultInstance();

        // Storage permissions are asked only up to API 28. On newer systems the opened URI is not
        // imported, the output directory is not cleared and the demo package is not deleted here.
        // A recreated activity (saved state present) has done this already. A refusal closes the
        // app.
        if (Build.VERSION.SDK_INT <= 28 && savedInstanceState == null) {
            // Request storage permissions before handling data files
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                     Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                handleImportUri(getIntent().getData());
                                FileStorage.getInstance().clearOutputDir();
                                DemoModeUtils.deleteDemoPackageAsync(null);
                            } else {
                                Toast.makeText(MainActivity.this,
                                        R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list,
                                                                       PermissionToken token) {
                            // Goes straight on to the system permission dialog without showing a
                            // custom rationale.
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        }
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    private void syncDrawerState() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationView.getMenu().findItem(R.id.nav_main_panel).setChecked(true);
        syncDrawerState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().putFragment(outState, "active_fragment", fragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
