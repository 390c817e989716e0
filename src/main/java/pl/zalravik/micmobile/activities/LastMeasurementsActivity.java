/*
 * Shows the measured structures from the newest stored meter package, read from the default Realm.
 * onCreate finds that package with loadLatestPackage, then builds the filter drawer, the drawer
 * listener and the list. Each onResume calls loadMeasurements, which refills the shared structures
 * list, hands it to ExplorerAdapter and sets the empty view, the count header, the filter menu
 * item and the badge. For the listed meter names it gathers clients across a run of packages back
 * to the newest package of another meter. For any other meter it lists only the newest package's
 * own type 4 records. The filter panel exists only while a package exists, and it is applied to
 * records as they are collected.
 */
package pl.zalravik.micmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterCriteria;
import app.filter.MeasurementFilterPanel;
import app.filter.RIsoFilterPanel;

import app.measure.BaseMeasureFragment;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DemoModeUtils;
import app.util.Stubs;
import app.util.UiUtils;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

import s3.ExplorerAdapter;

public class LastMeasurementsActivity extends AppCompatActivity {

    private ExplorerAdapter adapter;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    private Realm realm;
    private Menu menu;
    private View emptyView;
    private TextView measurementsTitleView;
    private TextView measurementsCountView;
    /**
     * Replaced by a new list on every loadMeasurements. It is still null when setupRecycler
     * creates the adapter, and the first onResume fills it.
     */
    private List<StructureObject> structures;
    /**
     * The newest package by createDate, set by loadLatestPackage. While it is null, the filter
     * drawer is locked and loadMeasurements retries the lookup on every call.
     */
    private MeterPackage meterPackage = null;
    /**
     * One of two panel types chosen in setupFilter. It stays null when there is no package, which
     * is why the menu and badge code checks it.
     */
    private FilterCriteria filter;
    /**
     * True when the list spans several packages. It is passed to the adapter and decides which
     * screen a tap opens.
     */
    private boolean showingAllPackages = false;


    /**
     * The demo bar shows only when the stored bar preference is on and the newest package is
     * flagged as demo data. The close button listener is attached again on every call.
     */
    private void updateDemoModeBar() {
        boolean demoModeData = DemoModeUtils.isBarVisible(this) && isDemoPackage();
        if (demoModeData) {
            findViewById(R.id.demo_mode_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
        }
        findViewById(R.id.demo_mode_bar).findViewById(R.id.demo_bar_close_info_btn).
                setOnClickListener(this::onDemoBarCloseClicked);
    }

    /**
     * Every close of the filter drawer, whether by swipe, by back or after applying, calls reset
     * on the current panel.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (LastMeasurementsActivity.this.filter != null) {
                    LastMeasurementsActivity.this.filter.reset();
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        };
        drawerLayout.addDrawerListener(listener);
    }

    /**
     * Locks the filter drawer closed when there is no package. Otherwise it picks the panel by
     * meter name: the three listed names or any name containing Remote get RIsoFilterPanel and the
     * filter_15k1 section, and all other names get MeasurementFilterPanel and filter_10k1. The
     * panel's apply callback goes to onFilterApplied.
     */
    private void setupFilter() {
        drawerLayout = findViewById(R.id.drawer_layout);
        if (meterPackage == null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    findViewById(R.id.nav_view_filter));
            return;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.nav_view_filter));
        findViewById(R.id.nav_view_filter).setVisibility(View.VISIBLE);
        boolean isRIsoPackage = meterPackage.realmGet$meterName().equals("MIC-15k1") ||
                meterPackage.realmGet$meterName().equals("MIC-5010") ||
                meterPackage.realmGet$meterName().equals("MIC-5005") ||
                meterPackage.realmGet$meterName().contains("Remote");
        findViewById(R.id.nav_view_filter).setVisibility(View.VISIBLE);
        if (isRIsoPackage) {
            this.filter = new RIsoFilterPanel(this);
            findViewById(R.id.filter_15k1).setVisibility(View.VISIBLE);
            findViewById(R.id.filter_10k1).setVisibility(View.GONE);
        } else {
            this.filter = new MeasurementFilterPanel(this);
            findViewById(R.id.filter_15k1).setVisibility(View.GONE);
            findViewById(R.id.filter_10k1).setVisibility(View.VISIBLE);
        }
        this.filter.setListener(this::onFilterApplied);
        this.filter.bindViews();
    }

    /**
     * Wires the empty view's connect and demo buttons, then creates the adapter with the current
     * structures and mode. A tapped row goes to onStructureClicked.
     */
    private void setupRecycler() {
        emptyView = findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.packages_empty_connect).setOnClickListener(this::onConnectClicked);
        emptyView.findViewById(R.id.clients_packages_empty_use_demo).setOnClickListener(this::onUseDemoClicked);

        adapter = new ExplorerAdapter(this, structures, showingAllPackages,
                0, this::onStructureClicked);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Looks only at the newest package, and returns false when no package is stored at all.
     */
    private boolean isDemoPackage() {
        MeterPackage p = realm.where(MeterPackage.class)
                .sort("createDate", Sort.DESCENDING).findAll().first(null);
        if (p == null) return false;
        return p.realmGet$isItDemoPackage();
    }

    private void onDemoBarCloseClicked(View view) {
        DemoModeUtils.setBarVisible(this, false);
        findViewById(R.id.demo_mode_bar).setVisibility(View.GONE);
    }

    /**
     * Called by the panel when criteria are applied. The reload reads them back through
     * filter.matches and getFilterCount.
     */
    private void onFilterApplied() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        loadMeasurements();
    }

    /**
     * Sends RESULT_OK with the boolean extra result_download_data set to true back to the
     * launching fragment, then finishes so the caller can act on the request.
     */
    private void onConnectClicked(View view) {
        Intent data = new Intent();
        data.putExtra("result_download_data", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs as the callback of setupDemoPackage, and a failure changes nothing. On success the bar
     * preference is switched on before updateDemoModeBar reads it, and the reload picks up the new
     * package.
     */
    private void onDemoDataLoaded(boolean success) {
        if (success) {
            DemoModeUtils.setBarVisible(this, true);
            loadMeasurements();
            updateDemoModeBar();
        }
    }

    /**
     * Errors thrown while starting the demo setup are printed and otherwise ignored, so the screen
     * stays as it was.
     */
    private void onUseDemoClicked(View view) {
        Stubs.noOp(this, R.string.fabric_demo_data);
        try {
            DemoModeUtils.setupDemoPackage(this, realm, this::onDemoDataLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In multi-package mode a tap opens the chart screen with the record id and the current
     * package's meter name. Otherwise it opens the detail screen, passing this activity's class
     * along.
     */
    private void onStructureClicked(StructureObject structureObject) {
        if(showingAllPackages) {
            MeasChartActivity.launchViewMeasure(this, structureObject.realmGet$id(), meterPackage.realmGet$meterName());
        }
        else {
            Intent intent = MeasDetailsActivity.createIntent(this, structureObject.realmGet$id(),
                    LastMeasurementsActivity.class);
            startActivity(intent);
        }
    }

    private void onNavigateUpClicked(View view) {
        finish();
    }

    /**
     * Always starts from a new empty list. If no package was found yet, it retries the lookup and
     * rebuilds the filter setup, so a package stored while this screen was open shows up on the
     * next resume.
     */
    private void loadMeasurements() {
        progressBar.setVisibility(View.VISIBLE);
        structures = new ArrayList<>();
        if (meterPackage == null) {
            loadLatestPackage();
            setupFilter();
        }
        if (meterPackage != null) {
            // This exact list of eight names decides the branch, whereas setupFilter matches any
            // name containing Remote.
            if (Objects.equals(meterPackage.realmGet$meterName(), "MIC-15k1") ||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-5005") ||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-5010") ||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-5050Remote") ||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-10k1Remote")||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-10s1Remote")||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-5s1Remote")||
                    Objects.equals(meterPackage.realmGet$meterName(), "MIC-05s1Remote")) {
                List<MeterPackage> packages;
                // The newest package of any other meter created at or before the current one. It
                // marks where the current run of listed-meter packages begins. Example: take A
                // (listed, newest), B (other meter) and C (listed, oldest) with meterPackage A. B
                // becomes the boundary, so A is shown and C is not.
                MeterPackage previousMeasurePkg = realm.where(MeterPackage.class)
                        .notEqualTo("meterName", "MIC-15k1").and()
                        .notEqualTo("meterName", "MIC-5010").and()
                        .notEqualTo("meterName", "MIC-5005").and()
                        .notEqualTo("meterName", "MIC-5050Remote").and()
                        .notEqualTo("meterName", "MIC-10k1Remote").and()
                        .notEqualTo("meterName", "MIC-10s1Remote").and()
                        .notEqualTo("meterName", "MIC-5s1Remote").and()
                        .notEqualTo("meterName", "MIC-05s1Remote").and()
                        .lessThanOrEqualTo("createDate", meterPackage.realmGet$createDate())
                        .sort("createDate", Sort.DESCENDING).findAll().first(null);
                // With no boundary package, every listed-meter package up to the current one's
                // date is gathered.
                if(previousMeasurePkg == null) {
                    packages = realm.where(MeterPackage.class).
                            equalTo("meterName", "MIC-15k1").or()
                            .equalTo("meterName", "MIC-5010").or()
                            .equalTo("meterName", "MIC-5005").or()
                            .equalTo("meterName", "MIC-5050Remote").or()
                            .equalTo("meterName", "MIC-10k1Remote").or()
                            .equalTo("meterName", "MIC-10s1Remote").or()
                            .equalTo("meterName", "MIC-5s1Remote").or()
                            .equalTo("meterName", "MIC-05s1Remote").and()
                            .lessThanOrEqualTo("createDate", meterPackage.realmGet$createDate())
                            .sort("createDate", Sort.DESCENDING).findAll();
                } else {
                    packages = realm.where(MeterPackage.class).
                            equalTo("meterName", "MIC-15k1").or()
                            .equalTo("meterName", "MIC-5010").or()
                            .equalTo("meterName", "MIC-5005").or()
                            .equalTo("meterName", "MIC-5050Remote").or()
                            .equalTo("meterName", "MIC-10k1Remote").or()
                            .equalTo("meterName", "MIC-10s1Remote").or()
                            .equalTo("meterName", "MIC-5s1Remote").or()
                            .equalTo("meterName", "MIC-05s1Remote").and()
                            .greaterThanOrEqualTo("createDate", previousMeasurePkg.realmGet$createDate())
                            .sort("createDate", Sort.DESCENDING).findAll();
                }
                for (MeterPackage pkg : packages) {
                    // The query's date bound binds to its last name only (AND before OR), so the lower bound is checked here.
                    if (previousMeasurePkg != null && pkg.realmGet$createDate().before(previousMeasurePkg.realmGet$createDate())) continue;
                    AppLog.log("MIC15k1pkg", "> " + pkg.toString());
                    // Each matching client is tagged with its package's name in packageNameCopy,
                    // set on the same object that goes into the list.
                    for (StructureObject client : pkg.realmGet$clients()) {
                        if (filter.matches(client)) {
                            client.packageNameCopy = pkg.realmGet$name();
                            structures.add(client);
                        }
                    }
                }
                showingAllPackages = true;
            } else {
                // Only this package's records of type 4, newest measureDate first. Each one is
                // kept only if the filter matches.
                RealmResults<StructureObject> clients =
                        realm.where(StructureObject.class)
                                .equalTo("packageId", meterPackage.realmGet$id())
                                .equalTo("type", (byte) 4)
                                .sort("measureDate", Sort.DESCENDING).findAll();
                if (clients != null) {
                    for (StructureObject structureObject : clients) {
                        if (structureObject.realmGet$type() == 4) {
                            if (filter.matches(structureObject)) {
                                structures.add(structureObject);
                            }
                        } else{
                            structures.add(structureObject);
                        }
                    }
                }
                showingAllPackages = false;
            }
        }
        // The adapter gets the new list and the mode on every load, including an empty list.
        adapter.updateData(structures, showingAllPackages);
        progressBar.setVisibility(View.GONE);
        // An empty result with an active filter only shows a toast and hides both the empty view
        // and the count header. With no package or no active filter, the empty view with its
        // connect and demo buttons appears instead.
        if (structures.size() == 0) {
            if (meterPackage != null && filter.getFilterCount() > 0) {
                Toast.makeText(this, R.string.toast_no_measurments, Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(View.GONE);
                findViewById(R.id.measurements_list_info).setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.measurements_list_info).setVisibility(View.GONE);
            }
        } else {
            showMeasurementsCount(structures.size());
            emptyView.setVisibility(View.GONE);
            findViewById(R.id.measurements_list_info).setVisibility(View.VISIBLE);
        }
        updateFilterMenuItem();
        if (filter != null) {
            updateFilterBadge(filter.getFilterCount());
        }
    }

    /**
     * A failing query is printed and leaves meterPackage unchanged. showingAllPackages is set here
     * with the same name test as setupFilter, and loadMeasurements later overwrites it.
     */
    private void loadLatestPackage() {
        try {
            this.meterPackage = realm.where(MeterPackage.class)
                    .sort("createDate", Sort.DESCENDING).findAll().first(null);
            if (meterPackage != null) {
                showingAllPackages = meterPackage.realmGet$meterName().equals("MIC-15k1") ||
                        meterPackage.realmGet$meterName().equals("MIC-5010") ||
                        meterPackage.realmGet$meterName().equals("MIC-5005") ||
                        meterPackage.realmGet$meterName().contains("Remote");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started through the fragment with request code 1, so the result from onConnectClicked
     * reaches that fragment. The no-animation flag suppresses the opening transition.
     */
    public static void launch(Activity activity, BaseMeasureFragment fragment) {
        Intent intent = new Intent(activity, LastMeasurementsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Upper-cases only the first character of the word AppUtils gives for count. The number itself
     * is formatted with the device locale.
     */
    private void showMeasurementsCount(int count) {
        String words = AppUtils.measureWord(this, count);
        measurementsTitleView.setText(String.format("%s%s",
                words.substring(0, 1).toUpperCase(), words.substring(1)));
        measurementsCountView.setText(String.format(Locale.getDefault(), "%d", count));
    }


    /**
     * The filter action is shown only while a package exists. Both menu helpers do nothing until
     * the options menu has been created.
     */
    private void updateFilterMenuItem() {
        if (menu != null) {
            menu.findItem(R.id.action_filter).setVisible(meterPackage != null);
        }
    }

    private void updateFilterBadge(int count) {
        if (menu != null) {
            UiUtils.setBadgeCount(this, menu.findItem(R.id.action_filter), count);
        }
    }

    /**
     * Back closes an open filter drawer first, and leaves the screen only on the next press.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The Realm must be open before loadLatestPackage, and setupFilter needs the package that call
     * finds. The list itself is filled later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_measurements);
        UiUtils.lockLandscape(this);
        realm = Realm.getDefaultInstance();
        measurementsCountView = findViewById(R.id.measurements_no);
        measurementsTitleView = findViewById(R.id.measurements_no_text);
        progressBar = findViewById(R.id.loadDataProgressBar);
        if (AppUtils.isAtLeastLollipop()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        setTitle(R.string.last_measurements);
        loadLatestPackage();
        setupFilter();
        setupDrawer();
        setupRecycler();
    }

    /**
     * The menu can be created after the first load in onResume, so the filter item's visibility
     * and the badge are applied here as well.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.last_measurements, menu);
        updateFilterMenuItem();
        if (filter != null) {
            updateFilterBadge(filter.getFilterCount());
        }
        return true;
    }

    /**
     * Closes the Realm opened in onCreate. Managed objects held in structures and meterPackage can
     * no longer be read after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_filter) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reloads on every return to the foreground, so changes made on screens opened from here, or
     * demo data set up meanwhile, show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDemoModeBar();
        loadMeasurements();
    }
}
