/*
 * Drives the packages list screen through Robolectric as a user would. Each test stores
 * MeterPackage fixtures in the default Realm, builds PackageListActivity, switches ViewPager tabs,
 * and then clicks rows, action-mode items, dialogs or buttons. Tab 0 holds tree packages and tab 1
 * linear ones. The helpers share the one activity field, so open() or an explicit build must come
 * before page(), row() or act(). After each user action the main looper is idled, or waitUntil is
 * used where the list load, export or restore lands later. Results are read from adapter contents,
 * started intents, toasts, written files and Realm counts.
 */
package pl.zalravik.micmobile.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zalravik.micmobile.activities.CustomerExplorerActivityTest.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import io.realm.Realm;

import app.items.PackageItem;
import app.measure.PackageListFragment;
import app.util.AttachmentFiles;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

import s3.DeviceTypePagerAdapter;

import v3.PackageFixtures;

/**
 * The packages list and its exports and transfers (CSV, XML, backup,
 * restore, import), run through the activity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageListActivityTest {
    /**
     * Set by open() or, in tests that need a launching intent, by building the activity directly.
     * The helpers and assertions then read it.
     */
    private PackageListActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's static root cache. Otherwise share URIs could resolve against an
        // earlier test's files folder instead of this one's.
        PackageFixtures.resetFileProvider();
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage read and write up front so that export, backup and restore do not stop at
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void open() {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // posted main-thread work, such as the first package loads.
        activity = Robolectric.buildActivity(PackageListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Jumps to the tab without smooth scrolling and returns that tab's fragment from the adapter.
     * The idle lets the fragment attach and load before it is read.
     */
    private PackageListFragment page(int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        return (PackageListFragment) ((DeviceTypePagerAdapter) pager.getAdapter()).getFragmentAt(position);
    }

    /**
     * Collects package names in adapter order, so the string shows the screen's sort. For example,
     * create times 4000 and 1000 give "[Tree B, Tree A]".
     */
    private static List<String> names(PackageListFragment page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            names.add(((PackageItem) page.getAdapter().getItem(i)).getMeterPackage().realmGet$name());
        }
        return names;
    }

    /**
     * Measures and lays out the RecyclerView at 480 by 800 pixels so that view holders exist for
     * the visible rows. A position outside that height has no holder, and the itemView access
     * would then throw a NullPointerException.
     */
    private static View row(PackageListFragment page, int position) {
        RecyclerView recycler = page.getView().findViewById(R.id.packages_recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the first position, taps the others, then picks the action-mode item. */
    private static void act(PackageListFragment page, int item, int... positions) throws Exception {
        // The long click starts action mode with the first position selected, and later clicks
        // toggle more rows. The positions array must not be empty, or this index throws.
        row(page, positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) {
            row(page, positions[i]).performClick();
        }
        // The fragment keeps its ActionModeHelper in a private field, read here by reflection.
        // This lets the menu item fire straight through the helper, with no toolbar view involved.
        // Renaming that field breaks every act() call.
        Field f = PackageListFragment.class.getDeclaredField("actionModeHelper");
        f.setAccessible(true);
        ActionModeHelper helper = (ActionModeHelper) f.get(page);
        helper.onActionItemClicked(helper.getActionMode(),
                helper.getActionMode().getMenu().findItem(item));
        // Runs whatever the action posted (dialogs, intents, list reloads) before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts every stored MeterPackage on both tabs. It opens and closes its own Realm instance so
     * that none is left open by the helper.
     */
    private static int count() {
        Realm realm = Realm.getDefaultInstance();
        int n = realm.where(MeterPackage.class).findAll().size();
        realm.close();
        return n;
    }

    @Test
    public void tabsListTheirOwnPackagesNewestFirstSearchAndOpen() {
        // Tree create times of 1000 and 4000 and linear ones of 2000 and 3000 let each tab's
        // newest-first order be checked on its own. The two linear meter names differ so that the
        // chart's device type can be told apart.
        PackageFixtures.store(PackageFixtures.tree("Tree A", 1000L));
        PackageFixtures.store(PackageFixtures.tree("Tree B", 4000L));
        PackageFixtures.store(PackageFixtures.linear("Lin 1", "MIC-15k1", 2000L, 1e9f));
        PackageFixtures.store(PackageFixtures.linear("Lin 2", "MIC-5010", 3000L, 1e9f));
        open();

        PackageListFragment trees = page(0);
        assertEquals("[Tree B, Tree A]", names(trees).toString());
        // two reloads started before the first result (a restore ending during onResume) list each once
        trees.reloadPackages();
        trees.reloadPackages();
        shadowOf(getMainLooper()).idle();
        assertEquals("[Tree B, Tree A]", names(trees).toString());
        // Tab 1 lists only the linear packages, newest first as well.
        PackageListFragment linear = page(1);
        assertEquals("[Lin 2, Lin 1]", names(linear).toString());
        // The row shows the text of the package's type 4 attachment, which the linear fixture
        // fills with "comment of " plus the name.
        View lin2 = row(linear, 0);
        assertEquals("comment of Lin 2",
                ((android.widget.TextView) lin2.findViewById(R.id.package_item_comment)).getText().toString());

        // A linear row opens the chart and passes the package's meter name as the "device type"
        // extra.
        lin2.performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("MIC-5010", chart.getStringExtra("device type"));

        // The fragment is fetched again after switching back to tab 0. The toolbar SearchView
        // filters the current tab, and that filtering completes only after setQuery returns, hence
        // the wait.
        trees = page(0);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "a" keeps "Tree A" but drops "Tree B". Because "Tree A" has only a capital A, this shows
        // that the match ignores case.
        search.setQuery("a", false);
        // An effectively final copy for the lambda, since trees is reassigned earlier in the
        // method.
        PackageListFragment filtered = trees;
        waitUntil(() -> filtered.getAdapter().getItemCount() == 1);
        assertEquals("[Tree A]", names(trees).toString());

        // A tree row opens the customer explorer for a result rather than the chart.
        row(trees, 0).performClick();
        ShadowActivity.IntentForResult explorer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomerExplorerActivity.class.getName(),
                explorer.intent.getComponent().getClassName());
    }

    @Test
    public void aLinearPackageWithoutMeasurementOpensNothing() {
        // Even with no riso values the linear fixture has a client. Clearing the clients leaves a
        // package with no measurement at all, so a click must start nothing.
        MeterPackage empty = PackageFixtures.linear("Empty", "MIC-15k1", 1000L);
        empty.realmGet$clients().clear();
        PackageFixtures.store(empty);
        open();

        PackageListFragment linear = page(1);
        assertEquals("[Empty]", names(linear).toString());
        row(linear, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void demoFillsTheTreeTabShowsTheBarAndGoesOnRestore() throws Exception {
        // A lone linear package keeps the tree tab empty, so its empty view with the demo button
        // is shown.
        PackageFixtures.store(PackageFixtures.linear("User", "MIC-5010", 1000L, 1e9f));
        open();
        PackageListFragment trees = page(0);
        View root = trees.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());

        // Taking the demo stores a package named "DEMO MIC-10k1", hides the empty view and shows
        // the demo bar. The bar's close button hides it again.
        root.findViewById(R.id.clients_packages_empty_use_demo).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("[DEMO MIC-10k1]", names(trees).toString());
        // The demo id is kept so the test can later check that the demo's structure objects were
        // removed along with it.
        String demoId = ((PackageItem) trees.getAdapter().getItem(0)).getMeterPackage().realmGet$id();
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.demo_mode_bar).getVisibility());
        root.findViewById(R.id.demo_bar_close_info_btn).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.demo_mode_bar).getVisibility());

        // real data arriving (here a restore) removes the demo package and keeps the user's
        File backup = new File(activity.getFilesDir(), "b.json");
        // Writes a one-package backup with the exporter and hands it in under request code 1345,
        // the code the restore picker uses in the backup test below.
        v3.MeterPackageExporter.export(Collections.singletonList(
                PackageFixtures.tree("Restored", 5000L)), new FileOutputStream(backup), null);
        activity.onActivityResult(1345, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        // The restore completes later, so the test waits for tab 0 to show only the restored
        // package. The demo is gone and "User" stays on tab 1, which makes two packages in all.
        waitUntil(() -> names(page(0)).toString().equals("[Restored]"));
        assertEquals("[User]", names(page(1)).toString());
        assertEquals(2, count());
        // the demo's objects went with it
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(StructureObject.class).equalTo("packageId", demoId).count());
        realm.close();

        // the empty view's "connect" hands the download back to the main panel
        root.findViewById(R.id.packages_empty_connect).performClick();
        // The activity finishes with "result_download_data" set to true in its result, leaving the
        // download to whichever screen started it.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result_download_data", false));
    }

    @Test
    public void deleteRemovesOnlyTheSelectedPackagesAndTheirFiles() throws Exception {
        // Each package gets its own one-byte file in the attachments folder, recorded as a type 3
        // attachment, so deletion can be checked file by file. Create times of 0, 1000 and 2000
        // put P2 at the top.
        File[] photos = new File[3];
        for (int i = 0; i < 3; i++) {
            MeterPackage mp = PackageFixtures.linear("P" + i, "MIC-15k1", 1000L * i, 1e9f);
            photos[i] = new File(AttachmentFiles.getAttachmentsDir(), "IMG_" + i + ".jpg");
            Files.write(photos[i].toPath(), new byte[]{1});
            mp.realmGet$clients().first().realmGet$measureAttachments()
                    .add(new Attachment(3, photos[i].getPath()));
            PackageFixtures.store(mp);
        }
        open();
        PackageListFragment linear = page(1);
        assertEquals("[P2, P1, P0]", names(linear).toString());

        // Selects positions 0 and 2 (P2 and P0) and then confirms the dialog's positive button. P1
        // and its file must survive.
        act(linear, R.id.packages_delete, 0, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("[P1]", names(linear).toString());
        assertEquals(1, count());
        assertFalse(photos[0].exists());
        assertTrue(photos[1].exists());
        assertFalse(photos[2].exists());
    }

    @Test
    public void csvShareWritesOneFilePerPackageWithItsSamples() throws Exception {
        // Riso values of 1e9 and 2e9 give two samples. By the fixture's formulas they have times
        // 1000 and 2000, currents 0.25 and 0.5, and voltages 500 and 501, which are the values in
        // the expected CSV.
        MeterPackage lin1 = PackageFixtures.linear("Lin 1", "MIC-15k1", 2000L, 1e9f, 2e9f);
        // a discharge sample leaves R empty
        lin1.realmGet$clients().first().realmGet$measuresValuesMic15k1().last().realmSet$flags(1 << 9);
        PackageFixtures.store(lin1);
        PackageFixtures.store(PackageFixtures.linear("Lin 2", "MIC-5005", 3000L, 3e9f));
        open();
        PackageListFragment linear = page(1);

        // Shares both linear packages. The intent is started after the files are written, so the
        // test waits until one is queued.
        act(linear, R.id.packages_share, 0, 1);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started intent carries the actual ACTION_SEND_MULTIPLE intent in EXTRA_INTENT. Every
        // stream URI must use the app's provider authority.
        Intent send = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (Uri uri : uris) {
            assertEquals("pl.zalravik.micmobile", uri.getAuthority());
        }
        // Exports land under Acmetron/output in the app's files folder. In the expected CSV, the
        // flagged second sample keeps its time, current and voltage but has an empty R, while the
        // first keeps 1.0E9.
        File out = new File(activity.getFilesDir(), "Acmetron/output");
        assertEquals("\"t [ms]\",\"I [A]\",\"U [V]\",\"R [\u2126]\"\n"
                        + "\"1000\",\"0.25\",\"500.0\",\"1.0E9\"\n"
                        + "\"2000\",\"0.5\",\"501.0\",\"\"\n",
                new String(Files.readAllBytes(new File(out, "Lin 1.csv").toPath()), "UTF-8"));
        // Lin 2 has a header and its one sample, so splitting on newlines gives two lines.
        assertEquals(2, new String(Files.readAllBytes(new File(out, "Lin 2.csv").toPath()), "UTF-8")
                .split("\n").length);
    }

    @Test
    public void xmlShareWritesTheTreeOfAPackage() throws Exception {
        PackageFixtures.store(PackageFixtures.tree("Tree", 1000L));
        open();

        // A single selected tree package is shared as one XML file named after the package. The
        // file holds the customer name from the JSON address, the object and the measurement.
        act(page(0), R.id.packages_share, 0);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent send = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        String xml = new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "Acmetron/output/Tree.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<Name>Customer of Tree</Name>"));
        assertTrue(xml, xml.contains("<Object name=\"Switchboard\""));
        assertTrue(xml, xml.contains("<Measure type="));
    }

    @Test
    public void backupToAChosenFileThenRestoreBringsBothBack() throws Exception {
        PackageFixtures.store(PackageFixtures.tree("T1", 1000L));
        PackageFixtures.store(PackageFixtures.tree("T2", 2000L));
        PackageFixtures.store(PackageFixtures.tree("T3", 3000L));
        open();
        PackageListFragment trees = page(0);

        // Backs up T3 and T1 (positions 0 and 2). The app asks for a target file with
        // ACTION_CREATE_DOCUMENT under request 1346, and the test answers with a file URI.
        act(trees, R.id.packages_backup, 0, 2);
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals(1346, save.requestCode);
        File chosen = new File(activity.getFilesDir(), "chosen.json");
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(activity.getString(R.string.backup_completed), ShadowToast.getTextOfLatestToast());

        // Deleting the same two rows leaves only T2. A full list after restore then proves the
        // backup held both.
        act(trees, R.id.packages_delete, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[T2]", names(trees).toString());

        // The restore button opens ACTION_OPEN_DOCUMENT under request 1345. Feeding it the chosen
        // file brings T3 and T1 back next to T2.
        activity.findViewById(R.id.fab_restore).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals(1345, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        waitUntil(() -> names(trees).size() == 3);
        assertEquals("[T3, T2, T1]", names(trees).toString());
        assertEquals(activity.getString(R.string.backup_restore_completed),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Exports the packages to a backup file and wraps it in an ACTION_VIEW intent, as when another
     * app opens the file with this one. The file name is fixed, so each call overwrites the
     * previous backup.
     */
    private static Intent openedBackup(MeterPackage... packages) throws Exception {
        File backup = new File(RuntimeEnvironment.getApplication().getFilesDir(), "harbour-backup.json");
        v3.MeterPackageExporter.export(Arrays.asList(packages), new FileOutputStream(backup), null);
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup));
    }

    @Test
    public void aBackupOpenedWithTheAppReplacesTheDemoOnTheList() throws Exception {
        MeterPackage demo = PackageFixtures.tree("Demo", 500L);
        // Marks the stored tree as a demo package, which the restore is expected to drop.
        demo.realmSet$isItDemoPackage(true);
        PackageFixtures.store(demo);
        Intent view = openedBackup(PackageFixtures.tree("Harbour", 5000L),
                PackageFixtures.linear("Quay", "MIC-5010", 6000L, 1e9f));
        // Launching with the view intent restores the file on start. The test waits for both the
        // count of two and the success toast, then checks one package per tab.
        activity = Robolectric.buildActivity(PackageListActivity.class, view).setup().get();

        String restored = activity.getString(R.string.backup_restore_completed);
        waitUntil(() -> count() == 2 && restored.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Harbour]", names(page(0)).toString());
        assertEquals("[Quay]", names(page(1)).toString());
    }

    @Test
    public void aPackageFileOpenedWithTheMainPanelOnApi28IsImported() throws Exception {
        Intent view = openedBackup(PackageFixtures.tree("Imported", 5000L));
        // Forces SDK_INT to 28 only while MainActivity handles the opened file. The finally block
        // puts the static field back to 35 so that later tests in the same sandbox do not see 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Robolectric.buildActivity(MainActivity.class, view).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // A separately opened package list shows that MainActivity stored the imported package.
        open();
        assertEquals("[Imported]", names(page(0)).toString());
    }

    @Test
    public void restoringATextFileShowsTheFailureToast() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "notes.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a backup");
        }
        // Opens a plain text file as if it were a backup. The restore must fail with the failure
        // toast and store no packages, while the activity's Realm stays non-null.
        activity = Robolectric.buildActivity(PackageListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(text))).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(activity.getString(R.string.backup_restore_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, count());
        assertNotNull(activity.getRealm());
    }
}
