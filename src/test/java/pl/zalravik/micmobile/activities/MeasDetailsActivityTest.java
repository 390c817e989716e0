/*
 * Robolectric tests for MeasDetailsActivity on a stored tree package named Plant. Before each
 * test, storeTreePackage builds the client ACME and the hall Hall A. Under the hall it stores one
 * measurement per type: records parsed by the riso report classes, raw continuity values, and an
 * SV measurement with five step children. Their ids go into fields. Each test opens one id through
 * MeasDetailsActivity.createIntent and waits for the progress view to stop showing. It then checks
 * the main rows, fold sections, K20 correction, notes, photos, state saving or the share intent.
 */
package pl.zalravik.micmobile.activities;

import static android.os.Looper.getMainLooper;
import static app.measure3.StoredRecords.record;
import static app.measure3.StoredRecords.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zalravik.micmobile.activities.CustomerExplorerActivityTest.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.Attribute;
import app.measure3.StoredRecords;
import io.realm.Realm;
import riso.report.Cable3wExtendedReport;
import riso.report.Cable3wPerConductorReport;
import riso.report.Cable3wReport;
import riso.report.Riso2wReport;
import riso.report.RisoConductor;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import v3.PackageFixtures;

/** A stored tree package with one measurement of each type, opened in MeasDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeasDetailsActivityTest {

    /**
     * Marks a value the record does not carry.
     */
    private static final float NAN = Float.NaN;
    /**
     * Filled anew by storeTreePackage before every test.
     */
    private String risoId, riso2wId, ddId, burnId, rcontId, svId;

    /** 3-wire record: L1-N 2.5 GΩ at 30 °C, N-PE 300 MΩ at 150 °C (out of the K20 table), L1-PE not measured. */
    private static StoredRecords riso3w() {
        // The same record feeds the 3-wire, per-conductor and extended reports, so 2.5 GΩ on L1-N
        // and 300 MΩ on N-PE turn up in each of those measurements.
        return StoredRecords.riso3w(false, 0)
                .main(RisoConductor.L1_N, 2.5e9f, 4e-7f, 1.2e-7f, 1.8e9f, 2.2e9f, 2.5e9f, 1.25f, 1.136f, 1.4f, 2f, 30f)
                .main(RisoConductor.N_PE, 3e8f, 1e-6f, 1e-7f, NAN, NAN, NAN, NAN, NAN, NAN, NAN, 150f);
    }

    /**
     * The measurement is added to the parent's subObjects, so it is stored along with the package
     * tree. It inherits the parent's packageId and has a fixed measure date.
     */
    private static StructureObject measurement(StructureObject parent, int measureType, List<MeasurementValue> values) {
        StructureObject m = new StructureObject(parent.realmGet$id());
        m.realmSet$type(4);
        m.realmSet$packageId(parent.realmGet$packageId());
        m.realmSet$measureType(measureType);
        m.realmSet$measureDate(new Date(1_700_000_000_000L));
        m.realmGet$measuresValues().addAll(values);
        parent.realmGet$subObjects().add(m);
        return m;
    }

    @Before
    public void storeTreePackage() {
        MeterPackage pkg = new MeterPackage();
        pkg.realmSet$name("Plant");
        // The meter name is empty, as for the tree packages in the other tests.
        pkg.realmSet$meterName("");
        pkg.realmSet$createDate(new Date());
        StructureObject client = new StructureObject(pkg.realmGet$id());
        client.realmSet$type(1);
        client.realmSet$packageId(pkg.realmGet$id());
        client.realmSet$description("ACME");
        StructureObject hall = new StructureObject(client.realmGet$id());
        hall.realmSet$type(2);
        hall.realmSet$packageId(pkg.realmGet$id());
        hall.realmSet$description("Hall A");
        client.realmGet$subObjects().add(hall);

        risoId = measurement(hall, 1, stored(new Cable3wReport(riso3w().bytes()).buildResult())).realmGet$id();
        // A two-wire record of 50 GΩ at 30 °C. The factor test expects it as "50.0 GΩ", and as
        // "99.0 GΩ" with K20, that is 50 × 1.98.
        StoredRecords twoWire = record(6).common(1000, 600, 1e9f, false)
                .main(RisoConductor.RISO_2W, 5e10f, 2e-8f, 4e-9f, NAN, NAN, NAN, NAN, NAN, NAN, NAN, 30f);
        riso2wId = measurement(hall, 1, stored(new Riso2wReport(twoWire.bytes()).buildResult())).realmGet$id();
        // The DD record is the 3-wire record with 0.85 written at a float position derived from
        // L1-N's target index. The test expects that value as the first main row.
        StoredRecords dd = riso3w().f(0x1e4 + RisoConductor.L1_N.getTargetIndex() * 4, 0.85f);
        ddId = measurement(hall, 3, stored(new Cable3wPerConductorReport(dd.bytes()).buildResult())).realmGet$id();
        burnId = measurement(hall, 5, stored(new Cable3wExtendedReport(riso3w().bytes()).buildResult())).realmGet$id();
        List<MeasurementValue> rcont = new ArrayList<>();
        rcont.add(new MeasurementValue(720, 0.52));
        rcont.add(new MeasurementValue(725, 1L));
        rcontId = measurement(hall, 2, rcont).realmGet$id();
        StructureObject sv = measurement(hall, 4, new ArrayList<>());
        svId = sv.realmGet$id();
        // Five SV steps with Riso of step × 10 GΩ, so step 3, on page index 2, is expected as
        // "30.0 GΩ". Each step is retyped to 5 after measurement() has set type 4.
        for (int step = 1; step <= 5; step++) {
            StoredRecords rec = record(6).common(1000, 600, 1e9f, false)
                    .main(RisoConductor.RISO_2W, step * 1e10f, 2e-8f, 4e-9f, NAN, NAN, NAN, NAN, NAN, NAN, NAN, 20f)
                    .summary(RisoConductor.RISO_2W, 1010, 1, 0, 0, 0, 0);
            StructureObject s = measurement(sv, 4, stored(new Riso2wReport(rec.bytes()).buildResult(), new Attribute(6687, (long) step)));
            s.realmSet$type(5);
        }
        pkg.realmGet$clients().add(client);
        // Only the package is passed to PackageFixtures.store; the hall's measurements and the SV
        // steps are reached through subObjects.
        PackageFixtures.store(pkg);
    }

    private static MeasDetailsActivity open(String id) {
        return opened(id).get();
    }

    /**
     * Returns the controller so that a test can drive the lifecycle itself. The wait also ends
     * when the layout has no progress view.
     */
    private static ActivityController<MeasDetailsActivity> opened(String id) {
        Intent intent = MeasDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), id, CustomerExplorerActivity.class);
        ActivityController<MeasDetailsActivity> controller = Robolectric.buildActivity(MeasDetailsActivity.class, intent).setup();
        // the sections are built on a worker thread that posts back to the main looper
        View progress = controller.get().findViewById(R.id.progress);
        waitUntil(() -> progress == null || progress.getVisibility() != View.VISIBLE);
        return controller;
    }

    /** The value text of the main row tagged with the conductor label (RISO rows), or at that index. */
    private static String row(Activity activity, Object labelOrIndex) {
        // An Integer selects a child by index. Anything else is used as a tag, such as "L1-N". A
        // row that is not found throws NullPointerException.
        ViewGroup rows = activity.findViewById(R.id.main_row);
        View row = labelOrIndex instanceof Integer ? rows.getChildAt((Integer) labelOrIndex) : rows.findViewWithTag(labelOrIndex);
        return text(row, R.id.riso_value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The fold toggle is clicked on every call, so the tests use it once per opened activity. The
     * section is then found by its tag "SECTION_<index>".
     */
    private static String unfoldedSection(Activity activity, int index, int id) {
        activity.findViewById(R.id.fold_un_fold).performClick();
        ViewGroup fold = activity.findViewById(R.id.fold_sections);
        return text(fold.findViewWithTag("SECTION_" + index), id);
    }

    @Test
    public void eachMeasurementOpensWithItsStoredValuesPerConductor() throws Exception {
        MeasDetailsActivity riso = open(risoId);
        assertEquals("2.50 G\u2126", row(riso, "L1-N"));
        assertEquals("300 M\u2126", row(riso, "N-PE"));
        assertEquals("500 M\u2126", text(riso.getWindow().getDecorView(), R.id.main_limit_value));
        ViewGroup path = riso.findViewById(R.id.customer_explorer_path);
        // The breadcrumb is the text of all path views joined together: package, client and hall
        // separated by ›, then the measurement itself.
        StringBuilder crumbs = new StringBuilder();
        for (int i = 0; i < path.getChildCount(); i++) {
            crumbs.append(((TextView) path.getChildAt(i)).getText());
        }
        assertTrue(crumbs.toString(), crumbs.toString().startsWith("Plant \u203a ACME \u203a Hall A \u203a "));
        assertEquals("2.48 kV", unfoldedSection(riso, 1, R.id.block_uiso));

        MeasDetailsActivity dd = open(ddId);
        // In a DD measurement the patched 0.850 leads the main rows, and the RISO value moves to
        // fold section 1.
        assertEquals("0.850", row(dd, 0));
        assertEquals("2.50 G\u2126", unfoldedSection(dd, 1, R.id.block_riso));

        MeasDetailsActivity burn = open(burnId);
        // Row 2 of the burn measurement is expected to hold N-PE's 300 MΩ.
        assertEquals("300 M\u2126", row(burn, 2));
        assertEquals("2.50 G\u2126", unfoldedSection(burn, 1, R.id.block_riso));

        MeasDetailsActivity rcont = open(rcontId);
        assertEquals("0.52 \u2126", text(rcont.getWindow().getDecorView(), R.id.r_cont));

        MeasDetailsActivity sv = open(svId);
        ViewPager pager = sv.findViewById(R.id.sv_meas_container);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        // The fragment is found by FragmentPagerAdapter's default tag, "android:switcher:" plus
        // the pager id and the position.
        View page = sv.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.sv_meas_container + ":2").getView();
        assertEquals("30.0 G\u2126", text(page, R.id.riso));
    }

    @Test
    public void k20SwitchCorrectsMeasuredTemperaturesAndToastsOneOutOfTheTable() throws Exception {
        MeasDetailsActivity activity = open(risoId);
        activity.findViewById(R.id.fold_un_fold).performClick();
        ((Switch) activity.findViewById(R.id.factor_switch)).setChecked(true);
        shadowOf(getMainLooper()).idle();

        // 30 °C: factor 1.98 of the first insulation column
        assertEquals("4.95 G\u2126", row(activity, "L1-N"));
        // N-PE was measured at 150 °C, beyond the K20 table, so its row is expected to show "---"
        // and the toast. L1-N becomes 2.5 × 1.98 = 4.95 GΩ.
        assertEquals("---", row(activity, "N-PE"));
        assertEquals(activity.getString(R.string.toast_temp_out_of_range), ShadowToast.getTextOfLatestToast());
        View section = ((ViewGroup) activity.findViewById(R.id.fold_sections)).findViewWithTag("SECTION_1");
        assertEquals("4.95 G\u2126", text(section, R.id.block_riso));
        // With K20 on, the section label gains the "K20" suffix.
        assertEquals("RISO L1-N K20", text(section, R.id.block_riso_label));

        ((Switch) activity.findViewById(R.id.factor_switch)).setChecked(false);
        assertEquals("2.50 G\u2126", row(activity, "L1-N"));

        // a two-wire record has a single value with its own factor screen
        MeasDetailsActivity single = open(riso2wId);
        assertEquals("50.0 G\u2126", text(single.getWindow().getDecorView(), R.id.riso));
        ((Switch) single.findViewById(R.id.factor_switch)).setChecked(true);
        assertEquals("99.0 G\u2126", text(single.getWindow().getDecorView(), R.id.riso));
    }

    @Test
    public void svStateIsSavedWhileAPageIsOffScreen() {
        // The controller is kept so that the activity can be paused, stopped and saved. The test
        // passes if saving does not throw while page 0 has no view.
        ActivityController<MeasDetailsActivity> sv = opened(svId);
        ViewPager pager = sv.get().findViewById(R.id.sv_meas_container);
        // on the third tab the first page is detached and has no view
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        sv.pause().stop();
        sv.saveInstanceState(new Bundle());
    }

    @Test
    public void k20TemperatureInputKeepsOneSeparatorAndWorksWithArabicDigits() throws Exception {
        MeasDetailsActivity single = open(riso2wId);
        ((Switch) single.findViewById(R.id.factor_switch)).setChecked(true);
        EditText temperature = single.findViewById(R.id.temperature);
        // The second separator is expected to be dropped, leaving "21.5".
        temperature.setText("21.5.");
        assertEquals("21.5", temperature.getText().toString());

        Locale locale = Locale.getDefault();
        // The default locale is switched to ar-EG and restored in the finally block. The
        // temperature set after it is expected to give the same factor, with the digits printed in
        // Arabic-Indic form.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            temperature.setText("30");
            // 30 °C: factor 1.98 as in the latin locale, printed with Arabic-Indic digits
            assertEquals("\u0669\u0669\u066b\u0660 G\u2126", text(single.getWindow().getDecorView(), R.id.riso));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void typedNoteIsStoredAsAttachment() throws Exception {
        MeasDetailsActivity activity = open(ddId);
        ((EditText) activity.findViewById(R.id.note)).setText("  wet cable tray ");

        Realm realm = Realm.getDefaultInstance();
        StructureObject object = realm.where(StructureObject.class).equalTo("id", ddId).findFirst();
        assertEquals("wet cable tray", object.realmGet$measureAttachments().where().equalTo("type", 4).findFirst().realmGet$data());
        realm.close();
    }

    /** Taps the photo button and picks the file in a gallery app. */
    private static void pickPhoto(MeasDetailsActivity activity, File picked) {
        // Grants the camera and storage permissions and registers a gallery activity for
        // ACTION_PICK on the images collection. It then answers the chooser request with RESULT_OK
        // and the file's URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        activity.findViewById(R.id.measure_fab_photo).performClick();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void pickedPhotoIsShownAndDeletingItRemovesIt() throws Exception {
        MeasDetailsActivity activity = open(burnId);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40 by 30 JPEG, so that decoding the picked file gives a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        pickPhoto(activity, picked);

        ViewGroup pictures = activity.findViewById(R.id.meas_attachment_pictures);
        assertEquals(1, pictures.getChildCount());
        Realm realm = Realm.getDefaultInstance();
        StructureObject object = realm.where(StructureObject.class).equalTo("id", burnId).findFirst();
        // The photo is stored as a type-3 attachment holding a file path. Deleting it is expected
        // to remove the view, the file and the attachment.
        String path = object.realmGet$measureAttachments().where().equalTo("type", 3).findFirst().realmGet$data();
        assertTrue(new File(path).isFile());
        assertEquals(new File(path).getName(), text(pictures, R.id.measure_picture_item_filename));

        pictures.findViewById(R.id.measure_picture_item_delete).performClick();
        assertEquals(0, pictures.getChildCount());
        assertFalse(new File(path).exists());
        assertNull(object.realmGet$measureAttachments().where().equalTo("type", 3).findFirst());
        realm.close();
    }

    @Test
    public void aPickedFileThatIsNoImageAddsNoPhoto() throws Exception {
        MeasDetailsActivity activity = open(burnId);
        File picked = new File(activity.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("not an image".getBytes());
        }
        // as on a device, the decoder gives no bitmap for data that is not an image
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        pickPhoto(activity, picked);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.meas_attachment_pictures)).getChildCount());
    }

    @Test
    public void shareSendsTheReportTextWithTheValues() throws Exception {
        MeasDetailsActivity activity = open(risoId);
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject is expected to end with the measurement's date and time in the default zone
        // and this format.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 14.11.2023 22:13"));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each RISO row is expected in the body as a "RISO <conductor>: <value>" line, along with
        // the hall's name from the path.
        assertTrue(body, body.contains("RISO L1-N: 2.50 G\u2126\n"));
        assertTrue(body, body.contains("RISO N-PE: 300 M\u2126\n"));
        assertTrue(body, body.contains("Hall A"));
    }
}
