/*
 * Lists the children of one parent node from Realm, shows items of type 4 only when they pass a
 * drawer filter panel, and passes a clicked child to the host activity. newInstance stores the
 * parent id and node type in the arguments. onCreate opens Realm and reads those arguments.
 * onViewCreated builds the adapter, resolves the current object for the breadcrumb path and
 * creates the filter panel. onResume fills the list. For node type 0 the parent is a MeterPackage,
 * and the options menu offers a rename whose result comes back through onNameEntered and is
 * written in a Realm transaction.
 */
package app.measure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import s3.ExplorerAdapter;
import app.bluetooth.ui.RenameDialog;
import app.filter.MeasurementFilterPanel;
import app.util.BreadcrumbBuilder;
import app.util.UiUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.CustomerExplorerActivity;

/**
 * The host activity must implement ObjectOpenListener, which onAttach enforces, and
 * getExplorerActivity also requires it to be a CustomerExplorerActivity.
 */
public class ExplorerFragment extends Fragment implements  ExplorerAdapter.OnObjectClickListener, RenameDialog.RenameListener {

    /**
     * Both keys are shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static String parentIdKey = "parentId";
    private static String nodeTypeKey = "nodeType";

    /**
     * Kept so that updateFilterIcon can badge the filter item later; until the menu is created it
     * is null and badge updates are skipped.
     */
    private Menu optionsMenu;
    private String parentId;
    /**
     * 0 means parentId names a MeterPackage; any other value means it names a StructureObject.
     */
    int nodeType;
    private RecyclerView childRecycler;
    private ExplorerAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy; every query and write in this fragment goes
     * through it.
     */
    private Realm realm;
    private List<StructureObject> children;
    private ObjectOpenListener listener;
    private MeasurementFilterPanel filterPanel;
    /**
     * For a package node this is built by BreadcrumbBuilder, so it is rebuilt after a rename to
     * show the new name.
     */
    private StructureObject currentObject;


    /**
     * Interface to be implemented by the host activity
     */
    public interface ObjectOpenListener {
        /**
         *
         * @param object object to open
         * @param reset
         */
        void openObject(StructureObject object, boolean reset);
    }

    /**
     * Format package name based on current system settings
     *
     * @param date creation date
     * @return formatted package name
     */
    private String formatPackageName(Date date) {
        String date8 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
        String time6 = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(date);
        // The eight-digit date and six-digit time are passed as two format arguments to the
        // package_name string resource.
        return requireContext().getString(R.string.package_name, date8, time6);
    }

	/**
	 * Create new fragment for given parent
	 *
     * @param id parent id
     * @param type node type
	 * @return new fragment instance
	 */
    public static ExplorerFragment newInstance(String id, int type) {
        // Arguments are used instead of constructor fields because the framework restores them
        // when it recreates the fragment.
        ExplorerFragment explorerFragment = new ExplorerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(parentIdKey, id);
        bundle.putInt(nodeTypeKey, type);
        explorerFragment.setArguments(bundle);
        return explorerFragment;
    }

    private void refreshData() {
        // The drawer is closed first so the filter panel is hidden while the list reloads.
        getExplorerActivity().closeDrawer();
        loadChildren();
    }

    private void loadChildren() {
        // The list is rebuilt on every call. filterPanel must already exist, because it is only
        // created in onViewCreated.
        RealmResults<StructureObject> childrenResult = realm.where(StructureObject.class).equalTo("parentId", parentId).findAll();
        children = new ArrayList<>();
        for (StructureObject object: childrenResult) {
            // objects of type 4 are listed only when they pass the filter
            if (object.realmGet$type() != 4 || filterPanel.matches(object)) {
                children.add(object);
            }
        }
        adapter.updateData(children, false);
        updateFilterIcon(filterPanel.getFilterCount());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ObjectOpenListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + ObjectOpenListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        Bundle args = getArguments();
        // There is no null check on the arguments, so the fragment must be created through
        // newInstance.
        parentId = args.getString(parentIdKey);
        nodeType = args.getInt(nodeTypeKey);
        // Without this flag onCreateOptionsMenu is never called and the filter badge never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.explorer, menu);
        // Renaming is offered only for package nodes, because onOptionsItemSelected and
        // onNameEntered look the parent up as a MeterPackage.
        if (nodeType == 0) {
            menu.findItem(R.id.edit_name).setVisible(true);
        } else {
            menu.findItem(R.id.edit_name).setVisible(false);
        }
        // This depends on onViewCreated having already created filterPanel.
        updateFilterIcon(filterPanel.getFilterCount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explorer_child, container, false);
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_name) {
			// The current name prefills the dialog, and the entered text returns through
			// onNameEntered.
			String currentName = realm.where(MeterPackage.class).equalTo("id", parentId).findFirst().realmGet$name();
            RenameDialog.show(getActivity(), currentName, this);
            return true;
        } else if (item.getItemId() == R.id.filter) {
            // After openDrawer the event still goes on to the default handling.
            getExplorerActivity().openDrawer();
			return super.onOptionsItemSelected(item);
		}
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume so that changes made on other screens show up.
		loadChildren();
	}

    @Override
    public void onObjectClick(StructureObject object) {
        // reset is always false when the user opens a child from this list.
        listener.openObject(object, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        childRecycler = view.findViewById(R.id.explorer_child_recycler);
        childRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getExplorerActivity());
        childRecycler.setLayoutManager(layoutManager);

        // The adapter starts without data and is filled by loadChildren in onResume; its sort
        // order comes from the activity.
        adapter = new ExplorerAdapter(getExplorerActivity(), null, false, getExplorerActivity().getSortOrder(), this);
        childRecycler.setAdapter(adapter);

        if (nodeType == 0) {
            MeterPackage parent = realm.where(MeterPackage.class).equalTo("id", parentId).findFirst();
            currentObject = BreadcrumbBuilder.fromMeterPackage(parent);
        } else {
            currentObject = realm.where(StructureObject.class).equalTo("id", parentId).findFirst();
        }
        // The activity's breadcrumb path is set from the resolved object.
        getExplorerActivity().updatePath(currentObject);

        filterPanel = new MeasurementFilterPanel(getExplorerActivity());
        // Any filter change triggers refreshData, which closes the drawer and reloads the list.
        filterPanel.setListener(() -> refreshData());

        // Closing the drawer resets the filter panel.
        getExplorerActivity().getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
            @Override
            public void onDrawerClosed(View drawerView) {
                if (filterPanel != null) {
                    filterPanel.reset();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
            @Override
            public void onDrawerOpened(View drawerView) {

            }

        });

        // The views are bound only after the change listener is set.
        filterPanel.bindViews();
    }

    public final CustomerExplorerActivity getExplorerActivity() {
        // This returns null once the fragment is detached, so callers must run while it is
        // attached.
        return (CustomerExplorerActivity) getActivity();
    }

    public StructureObject getCurrentObject() {
        return currentObject;
    }

    public void updateFilterIcon(int filterCount) {
        if (optionsMenu != null) {
            UiUtils.setBadgeCount(getActivity(), optionsMenu.findItem(R.id.filter), filterCount);
        }
    }

    @Override
    public void onNameEntered(String name) {
        MeterPackage parent = realm.where(MeterPackage.class).equalTo("id", parentId).findFirst();
        // Realm allows changes to managed objects only inside a transaction.
        realm.beginTransaction();
        // An empty or whitespace-only name falls back to the formatted creation date of the
        // package.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            parent.realmSet$name(formatPackageName(parent.realmGet$createDate()));
        } else {
            parent.realmSet$name(name);
        }
        realm.commitTransaction();
        // RESULT_OK tells whoever started the activity that data changed.
        getActivity().setResult(Activity.RESULT_OK);
        Toast.makeText(getActivity(), R.string.toast_name_changed, Toast.LENGTH_SHORT).show();
        // The breadcrumb object is rebuilt from the renamed package, and then the activity reloads
        // the package, the path and the toolbar title.
        currentObject = BreadcrumbBuilder.fromMeterPackage(parent);
        getExplorerActivity().loadMeterPackage();
        getExplorerActivity().updatePath(currentObject);
        getExplorerActivity().setToolbarTitle();
    }
}
