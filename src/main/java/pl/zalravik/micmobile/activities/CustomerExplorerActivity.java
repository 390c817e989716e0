/*
 * Activity for browsing the object tree of one meter package. The launching intent carries a
 * nodeId that may be a StructureObject id or a MeterPackage id; handleIntent resolves it and
 * records the package id. openObject chooses what to show from the object's type: type 4 opens
 * measurement details, and every other type replaces the ExplorerFragment, with mode 0 for type 0
 * and mode 2 otherwise. The back button moves up the tree. One Realm instance is opened in
 * onCreate and closed in onDestroy, and calls must keep their order because packageId, then
 * meterPackage, are needed by later steps.
 */
package pl.zalravik.micmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.Fade;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import app.measure.ExplorerFragment;

import io.realm.Realm;

import java.util.Date;

import app.util.AppLog;
import app.util.BreadcrumbBuilder;
import app.util.AppUtils;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class CustomerExplorerActivity extends AppCompatActivity implements ExplorerFragment.ObjectOpenListener {
    private static final String TAG = CustomerExplorerActivity.class.getSimpleName();

    private Realm realm;

    private MeterPackage meterPackage;
    private LinearLayout pathLayout;
    /**
     * Direction of the last fragment change, passed to the breadcrumb builder.
     */
    private boolean forward;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    private ExplorerFragment explorerFragment;

    /**
     * Set by handleIntent and read by loadMeterPackage.
     */
    private String packageId;

    private void closeActivity() {
        finish();
        overridePendingTransition(-1, R.anim.exit_to_right);
    }

    private void findDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        setToolbarTitle();
        // The breadcrumb starts from the package root.
        updatePath(BreadcrumbBuilder.fromMeterPackage(meterPackage));
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void handleIntent(Intent intent) {
        String objId = intent.getStringExtra("nodeId");
        // The id is tried first as a structure object; if none matches, it is looked up as a
        // package and turned into a root StructureObject.
        StructureObject so = realm.where(StructureObject.class).equalTo(StructureObject.C_ID, objId).findFirst();
        if (so == null) {
            MeterPackage pack = realm.where(MeterPackage.class).equalTo(MeterPackage.C_ID, intent.getStringExtra("nodeId")).findFirst();
            so = BreadcrumbBuilder.fromMeterPackage(pack);
        }
        packageId = so.realmGet$packageId();
        openObject(so, true);
    }

    public static void launch(final Activity activity, final String nodeId) {
        final Intent intent = new Intent(activity, CustomerExplorerActivity.class);
        final Bundle extras = new Bundle();
        extras.putString("nodeId", nodeId);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // REORDER_TO_FRONT brings an existing instance forward, which then receives the new nodeId
        // in onNewIntent.
        activity.startActivityForResult(intent, 234);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public ExplorerFragment getExplorerFragment() {
        return explorerFragment;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public int getSortOrder() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 1 when no order has been stored.
        return prefs.getInt("default_sort_order", 1);
    }

    public void loadMeterPackage() {
        // Matches the first package whose id ends with packageId, not only an exact match.
        meterPackage = realm.where(MeterPackage.class).endsWith(MeterPackage.C_ID, packageId).findFirst();
    }

    public void showFragment(final ExplorerFragment fragment, final boolean forward) {
        this.explorerFragment = fragment;

        // A fragment that is already added becomes current but is not added again.
        if (explorerFragment.isAdded()) {
            return;
        }

        // The tag is the current time in milliseconds and names both the fragment and its
        // back-stack entry.
        final String tag = Long.toString((new Date()).getTime());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (forward) {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        // Stored so that updatePath draws the breadcrumb in the same direction.
        this.forward = forward;
        transaction.replace(R.id.customer_explorer_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void updatePath(final StructureObject object) {
        BreadcrumbBuilder.buildPath(this, pathLayout, object, forward);
    }


    public void setToolbarTitle() {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(meterPackage.realmGet$name());
    }

    @Override
    public void openObject(final StructureObject object, final boolean forward) {
        // Example: type 4 opens MeasDetailsActivity, type 0 shows mode 0, and types such as 1 or 2
        // show mode 2.
        if (object.realmGet$type() == 4) {
            startActivity(MeasDetailsActivity.createIntent(this, object.realmGet$id(), CustomerExplorerActivity.class));
        } else if (object.realmGet$type() == 0) {
            showFragment(ExplorerFragment.newInstance(object.realmGet$id(), 0), forward);
        } else {
            showFragment(ExplorerFragment.newInstance(object.realmGet$id(), 2), forward);
        }
    }

    @Override
    public void onBackPressed() {
        // Type 0 closes the screen, type 1 returns to the package root, and deeper nodes go to
        // their first parent, or close when there is none.
        StructureObject currentObject = explorerFragment.getCurrentObject();
        if (currentObject.realmGet$type() == 0) {
            closeActivity();
        } else if (currentObject.realmGet$type() == 1) {
            StructureObject measPkg = BreadcrumbBuilder.fromMeterPackage(meterPackage);
            openObject(measPkg, true);
        } else {
            final StructureObject structureObject = currentObject.realmGet$parents().first(null);
            if (structureObject != null) {
                openObject(structureObject, true);
            } else {
                closeActivity();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        if (savedInstanceState == null && AppUtils.isAtLeastLollipop()) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        setContentView(R.layout.activity_customer_explorer);

        if (AppUtils.isAtLeastLollipop()) {
            getWindow().setEnterTransition(new Fade());
        }

        final CoordinatorLayout coordinatorLayout = findViewById(R.id.main_content);

        pathLayout = findViewById(R.id.customer_explorer_path);

        // Opened before handleIntent, which queries it.
        realm = Realm.getDefaultInstance();
        handleIntent(getIntent());
        findDrawerLayout();
        // Runs after handleIntent, which sets packageId; setupToolbar then needs meterPackage for
        // the title.
        loadMeterPackage();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate; objects read from it are not usable after this.
        realm.close();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.warn(TAG, "onNewIntent " + intent.toString());
        handleIntent(intent);
        // Reloaded because the new intent may point into a different package.
        loadMeterPackage();
        setToolbarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {

            // break follows the block, so this case returns true after closing.
            case android.R.id.home: {
                closeActivity();
            }
            break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current fragment so it can be restored after recreation; the fragment must be
        // attached to this manager.
        getSupportFragmentManager().putFragment(outState, "ACTIVE_FRAGMENT", explorerFragment);
        super.onSaveInstanceState(outState);
    }
}
