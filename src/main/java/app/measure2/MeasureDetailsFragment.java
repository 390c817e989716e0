/*
 * Base fragment that shows one measurement record, loaded by the NODE_ID argument, with its title,
 * date, breadcrumb path, note, photos and voice-record count, and builds an e-mail report from it.
 * onCreate opens a Realm and loads structureObject; onViewCreated then sets explorerPath and calls
 * setupViews, which wires the fab menu, note field, pictures and voice records in that order.
 * Subclasses use the protected helpers to fill rows, to build RISO, burn or DD section views on a
 * worker thread into the three section lists, and to bind the fold button to one of those lists.
 * shareMeasurement assembles text through ReportBuilder, with subclass content from
 * fillExtraDetails, and sends it with or without file attachments. Every attachment change runs in
 * a transaction on the fragment's realm, which onDestroy closes.
 */
package app.measure2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

import app.measure.InsulationSectionController;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.report.BurnBlockWriter;
import app.report.DdBlockWriter;
import app.report.RBlockWriter;
import app.report.ReportBuilder;

import app.measure3.ExtendedValueFormatter;
import app.measure3.DeviceValueFormatter;
import app.measure3.MultiRangeValueFormatter;
import app.measure3.RangeValueFormatter;
import app.measure3.ReadingValueFormatter;
import app.measure3.SimpleValueFormatter;

import app.measure4.DdSectionView;
import app.measure4.MeasureTypeText;
import app.measure4.RisoBurnSectionView;
import app.measure4.RisoSectionView;
import app.measure4.SectionBlock;

import riso.report.CableType;
import riso.report.RisoConductor;

import app.util.AttachmentFiles;
import app.util.BreadcrumbBuilder;
import app.util.CameraIntents;
import app.util.DemoModeUtils;
import app.util.Stubs;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.VoiceRecordsActivity;
import pl.zalravik.micmobile.views.HtmlTextViewWithImages;

public abstract class MeasureDetailsFragment
        extends Fragment
        implements View.OnClickListener {

    private static final String TAG = MeasureDetailsFragment.class.getSimpleName();
    /**
     * One formatter shared by every instance: day, month and four-digit year, then 24-hour hours
     * and minutes. The static block below sets its zone to UTC, so the text does not depend on the
     * device's time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    /**
     * Filled on a worker thread by loadRisoSections and read by toggleFoldSections once
     * setupFoldButtonRiso has bound it; the burn and DD lists below follow the same pattern.
     */
    private ArrayList<RisoSectionView> risoSections = new ArrayList<>();
    private ArrayList<DdSectionView> ddSections = new ArrayList<>();
    private ArrayList<RisoBurnSectionView> burnSections = new ArrayList<>();
    /**
     * Managed object read through realm; findFirst returns null when no record has the NODE_ID,
     * and most methods here dereference it without a check.
     */
    protected StructureObject structureObject;
    private FloatingActionMenu fabMenu;
    private LinearLayout pictureContainer;
    /**
     * Opened in onCreate and closed in onDestroy; structureObject and every attachment write
     * depend on it staying open, so it must be used on the UI thread only.
     */
    protected Realm realm;
    /**
     * Built from an unmanaged copy of the values, so later edits in realm do not reach it.
     */
    protected InsulationSectionController insulationController;
    /**
     * Holds the breadcrumb views that showPath builds; getPathText reads their text back when a
     * report is shared.
     */
    protected LinearLayout explorerPath;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Voice records are the type 1 attachments. The row is hidden when there are none, and the
     * sound fab is disabled at three or more. For example, 3 records show "3" with the button
     * disabled, while 0 records hide the row and keep the button enabled. fabMenu must already be
     * set, which setupViews ensures by calling setupFab first.
     */
    private void updateVoiceRecordsCount() {
        // Looked up in the fragment's own view, while the row and the fab are looked up in the
        // activity.
        TextView label = findViewInContent(R.id.voice_records_count);
        int count = findAttachmentsByType(1).size();
        findView(R.id.voice_records).setVisibility(View.VISIBLE);
        label.setText("" + count);
        if (count == 0) {
            findView(R.id.voice_records).setVisibility(View.GONE);
        } else {
            findView(R.id.voice_records).setVisibility(View.VISIBLE);
        }
        if (count >= 3) {
            fabMenu.findViewById(R.id.measure_fab_sound).setEnabled(false);
        } else {
            fabMenu.findViewById(R.id.measure_fab_sound).setEnabled(true);
        }
    }

    public static void hideView(View gone) {
        gone.setVisibility(View.GONE);
    }

    public static void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Returns live query results, which are empty rather than null when nothing matches.
     */
    private List<Attachment> findAttachmentsByType(int type) {
        return structureObject.realmGet$measureAttachments().where()
                .equalTo("type", type).findAll();
    }

    /**
     * Null when no attachment of that type exists.
     */
    private Attachment findAttachmentByType(int type) {
        return structureObject.realmGet$measureAttachments().where()
                .equalTo("type", type).findFirst();
    }

    /**
     * Type 4 holds the note text; returning an empty string lets callers use the result without a
     * null check.
     */
    private String getNoteText() {
        Attachment note = findAttachmentByType(4);
        if (note != null) {
            return note.realmGet$data();
        } else {
            return "";
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before setupViews, because showPath builds the breadcrumb into it.
        explorerPath = findView(R.id.customer_explorer_path);
        // The layout may not contain the button. This first listener only shows or hides the
        // container, and setupFoldButton later replaces it with the section-aware toggle.
        Button foldUnFold = findView(R.id.fold_un_fold);
        if(foldUnFold != null) {
            foldUnFold.setOnClickListener(view1 -> toggleFoldButton(view1));
        }
        // Relies on structureObject from onCreate and on explorerPath set just above.
        setupViews();
    }

    /**
     * The close flag is stored in the default shared preferences, so once the tip is closed it
     * stays hidden on every later screen. When the activity has no tip view, nothing happens.
     */
    private void setupTapToScrollTip() {
        ViewGroup tapToScrollTip = getActivity().findViewById(R.id.tap_to_scroll_tip);
        if (tapToScrollTip == null) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPreferences.getBoolean("prefTipBarIsClosed_1", false)) {
            tapToScrollTip.setVisibility(View.GONE);
        } else {
            tapToScrollTip.findViewById(R.id.close)
                    .setOnClickListener(view -> {
                        closeTipBar(sharedPreferences, tapToScrollTip, view);
                    });
        }
    }

    private void onPictureDeleteClick(View v) {
        // The tag is the file path that addPictureView stored on the delete button; 3 is the photo
        // attachment type.
        String picturePath = (String) v.getTag();
        onDeletePicture(picturePath, 3);
    }

    /**
     * Touches views, so it is only ever posted to the UI thread. It reverses what startLoadingRiso
     * did before the worker started.
     */
    private static void finishLoadingRiso(Button foldButton, View view, View progressBar) {
        foldButton.setEnabled(true);
        view.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs on the worker thread started by startLoadingRiso. It opens its own Realm instance and
     * re-reads the node by NODE_ID, because Realm objects are bound to the thread of the instance
     * that produced them. The fragment's realm and structureObject cannot be used here. Sections
     * go into risoSections, which setupFoldButtonRiso reads.
     */
    private void loadRisoSections(List<RisoConductor> conductors, Button foldButton, View view, View progressBar) {
        // try-with-resources closes this worker-owned instance whether the loop finishes or
        // throws.
        try (Realm newInstance = Realm.getDefaultInstance()) {
            StructureObject node = newInstance.where(StructureObject.class)
                    .equalTo("id", getArguments().getString("NODE_ID")).findFirst();
            int conductorIndex = 0;
            for (RisoConductor conductor : conductors) {
                conductorIndex++;
                // Once the fragment is detached, building stops; sections already added stay in
                // risoSections.
                if (getActivity() == null) break;
                // conductorIndex counts from 1, so the first conductor gets index 1. A missing
                // node throws here and ends up in the catch below.
                RisoSectionView section = new RisoSectionView(getActivity(), conductor, node.realmGet$measuresValues(), conductorIndex);
                section.bindSection();
                risoSections.add(section);
            }
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                finishLoadingRiso(foldButton, view, progressBar);
            });
        } catch (Exception e) {
            e.printStackTrace();
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> finishLoadingRiso(foldButton, view, progressBar));
        }
    }

    private static void finishLoadingBurn(Button foldButton, View view, View progressBar) {
        foldButton.setEnabled(true);
        view.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills burnSections with burn views; setupFoldButtonBurn hands that list to the fold button.
     */
    private void loadBurnSections(List<RisoConductor> conductors, Activity activity, Button foldButton, View view, View progressBar) {
        // Same flow as loadRisoSections, except that the UI thread is reached through the activity
        // captured by startLoadingBurn.
        try (Realm newInstance = Realm.getDefaultInstance()) {
            StructureObject node = newInstance.where(StructureObject.class)
                    .equalTo("id", getArguments().getString("NODE_ID")).findFirst();

            int conductorIndex = 0;
            for (RisoConductor conductor : conductors) {
                conductorIndex++;
                // Returning here also skips the UI restore, which suits a detached fragment.
                if (getActivity() == null) return;
                RisoBurnSectionView section = new RisoBurnSectionView(getActivity(), conductor, node.realmGet$measuresValues(), conductorIndex);
                section.bindSection();
                burnSections.add(section);
            }
            if (getActivity() == null) return;
            // The activity was captured on the UI thread in startLoadingBurn and is used here to
            // post back.
            activity.runOnUiThread(() -> {
                finishLoadingBurn(foldButton, view, progressBar);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The captured activity is used only while the fragment is still attached.
            if (getActivity() != null) activity.runOnUiThread(() -> finishLoadingBurn(foldButton, view, progressBar));
        }
    }

    private static void finishLoadingDd(Button foldButton, View view, View progressBar) {
        foldButton.setEnabled(true);
        view.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills ddSections with DD views, the list setupFoldButtonDd reads.
     */
    private void loadDdSections(List<RisoConductor> conductors, Activity activity, Button foldButton, View view, View progressBar) {
        // Same flow as the burn loader, filling ddSections with DdSectionView instances.
        try (Realm newInstance = Realm.getDefaultInstance()) {
            StructureObject node = newInstance.where(StructureObject.class)
                    .equalTo("id", getArguments().getString("NODE_ID")).findFirst();

            int conductorIndex = 0;
            for (RisoConductor conductor : conductors) {
                conductorIndex++;
                if (getActivity() == null) return;
                DdSectionView section = new DdSectionView(getActivity(), conductor, node.realmGet$measuresValues(), conductorIndex);
                section.bindSection();
                ddSections.add(section);
            }
            if (getActivity() == null) return;
            activity.runOnUiThread(() -> {
                finishLoadingDd(foldButton, view, progressBar);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The button and card come back even when building failed part way.
            if (getActivity() != null) activity.runOnUiThread(() -> finishLoadingDd(foldButton, view, progressBar));
        }
    }

    /**
     * Elements must be SectionBlock, or the cast fails. Views are attached only on the first
     * expansion, while the container is empty, so the insulationController summary is applied
     * once. Later toggles only show or hide them.
     */
    private void toggleFoldSections(ArrayList sectionViews, View v) {
        // The container is found in the activity. Its visibility decides whether this click
        // expands or collapses the list.
        ViewGroup fold = findView(R.id.fold_sections);
        if (fold.getVisibility() == View.GONE) {
            showView(fold);
            ((Button) v).setText(R.string.less);
            LinearLayout mainRow = findView(R.id.fold_sections);
            // A non-empty container means an earlier expansion already attached the views, so
            // attaching them again is skipped.
            if (mainRow.getChildCount() == 0) {
                for (Object sectionView : sectionViews) {
                    SectionBlock view = (SectionBlock) sectionView;
                    // insulationController stays null until startPreview has run.
                    if(insulationController != null && insulationController.isFactorChecked()) {
                        view.setSummary(insulationController.getRisoText(view.getBlock()));
                    }
                    view.attachTo(findView(R.id.fold_sections));
                }
            }
        } else {
            // Collapsing also re-expands the app bar, the same as toggleFoldButton does.
            hideView(fold);
            ((Button) v).setText(R.string.more);
            expandAppBar();
        }
    }

    protected void expandAppBar() {
        AppBarLayout appBarLayout = findView(R.id.appbar);
        appBarLayout.setExpanded(true);
    }

    private static void closeTipBar(SharedPreferences sharedPreferences, ViewGroup tapToScrollTip, View view) {
        // apply writes asynchronously; the key must match the one read in setupTapToScrollTip.
        sharedPreferences.edit().putBoolean("prefTipBarIsClosed_1", true).apply();
        tapToScrollTip.setVisibility(View.GONE);
    }

    /**
     * Plain toggle used until setupFoldButton installs toggleFoldSections; it attaches no section
     * views.
     */
    private void toggleFoldButton(View v) {
        ViewGroup fold = findView(R.id.fold_sections);
        if (fold.getVisibility() == View.GONE) {
            showView(fold);
            ((Button) v).setText(R.string.less);
        } else {
            hideView(fold);
            ((Button) v).setText(R.string.more);
            expandAppBar();

        }
    }

    private void onSoundFabClick(View view) {
        // Closes the menu with animation before the next screen opens.
        fabMenu.close(true);
        Stubs.noOp(getActivity(), R.string.fabric_added_voice_note);
        // Request code 1001 comes back to onActivityResult, which re-counts the voice records.
        VoiceRecordsActivity.startForResult(getActivity(), this, structureObject.realmGet$id(), 1001);
    }

    private void onPhotoFabClick(View v) {
        fabMenu.close(true);
        Stubs.noOp(getActivity(), R.string.fabric_added_photo);
        // Request code 1000 comes back to onActivityResult, which saves the chosen image as a
        // photo attachment.
        CameraIntents.requestImagePick(getActivity(), this, getString(R.string.measure_fab_photo_select_message), 1000);
    }

    private void onVoiceRecordsClick(View view) {
        VoiceRecordsActivity.startForResult(getActivity(), this, structureObject.realmGet$id(), 1001);
    }

    /**
     * Finds the row by comparing the delete button's tag with the path and removes only the first
     * match. It then re-checks the limit: with 3 pictures, deleting one leaves 2 and enables the
     * photo fab again.
     */
    private void removePictureView(String picturePath) {
        for (int i = 0; i < pictureContainer.getChildCount(); i++) {
            View item = pictureContainer.getChildAt(i);
            ImageButton buttonDelete = item.findViewById(R.id.measure_picture_item_delete);
            String currentPicturePath = (String) buttonDelete.getTag();
            if (picturePath.equals(currentPicturePath)) {
                pictureContainer.removeView(item);
                break;
            }
        }
        if (pictureContainer.getChildCount() >= 3) {
            fabMenu.findViewById(R.id.measure_fab_photo).setEnabled(false);
        } else {
            fabMenu.findViewById(R.id.measure_fab_photo).setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This realm is closed in onDestroy, and structureObject is loaded through it.
        realm = Realm.getDefaultInstance();
        loadStructureObject();
    }

    /**
     * The fold button is disabled and the card hidden before the worker starts, so the list cannot
     * be toggled while it is still being filled. finishLoadingRiso undoes both.
     */
    protected void startLoadingRiso(List<RisoConductor> conductors) {
        // The button is disabled and the card hidden before the thread starts. The views are
        // looked up here on the UI thread, and the worker only hands them back through
        // runOnUiThread.
        final Button foldButton = findView(R.id.fold_un_fold);
        final View view = findView(R.id.main_card);
        final View progressBar = findView(R.id.progress);
        foldButton.setEnabled(false);
        view.setVisibility(View.GONE);
        new Thread(() -> loadRisoSections(conductors, foldButton, view, progressBar)).start();
    }

    protected void startLoadingBurn(List<RisoConductor> conductors) {
        final Button foldButton = findView(R.id.fold_un_fold);
        final View view = findView(R.id.main_card);
        final View progressBar = findView(R.id.progress);
        foldButton.setEnabled(false);
        view.setVisibility(View.GONE);
        // Captured on the UI thread so the worker can post back even after getActivity starts
        // returning null; the worker still checks that before using it.
        Activity activity = getActivity();
        new Thread(() -> loadBurnSections(conductors, activity, foldButton, view, progressBar)).start();
    }

    protected void startLoadingDd(List<RisoConductor> conductors) {
        final Button foldButton = findView(R.id.fold_un_fold);
        final View view = findView(R.id.main_card);
        final View progressBar = findView(R.id.progress);
        foldButton.setEnabled(false);
        view.setVisibility(View.GONE);
        Activity activity = getActivity();
        // Same setup as startLoadingBurn, ending in loadDdSections.
        new Thread(() -> loadDdSections(conductors, activity, foldButton, view, progressBar)).start();
    }

    /**
     * Throws when the fragment was created without arguments. A missing NODE_ID or an unknown id
     * leaves structureObject null instead.
     */
    private void loadStructureObject() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Intent not found");
        }
        String structureObjectId = arguments.getString("NODE_ID");
        structureObject = realm.where(StructureObject.class).equalTo("id", structureObjectId).findFirst();
    }

    /**
     * Matches the attachment by its stored data path. An empty or null path returns false without
     * opening a transaction; otherwise the entry is removed from the record's list and true is
     * returned.
     */
    private synchronized boolean deleteAttachment(String filePath, int type) {
        if (TextUtils.isEmpty(filePath)) return false;
        realm.beginTransaction();
        Attachment attachment = structureObject.realmGet$measureAttachments()
                .where().equalTo("data", filePath).findFirst();
        structureObject.realmGet$measureAttachments().remove(attachment);
        realm.commitTransaction();
        return true;
    }

    /**
     * Null or empty names are ignored, so no empty attachment is ever written.
     */
    private synchronized void addAttachment(String file, int type) {
        if (TextUtils.isEmpty(file)) return;
        realm.beginTransaction();
        Attachment attachment = new Attachment(type, file);
        realm.copyToRealm(attachment);
        structureObject.realmGet$measureAttachments().add(attachment);
        realm.commitTransaction();
    }

    /**
     * Type 3 is the photo type, the one that loadPictures and the photo counters query.
     */
    private synchronized void addPhotoAttachment(String file) {
        addAttachment(file, 3);
    }

    private void addPictureView(String picture) {
        // Inflated without a parent; addView below supplies the container.
        View root = LayoutInflater.from(getActivity())
                .inflate(R.layout.partial_measure_details_attachments_picture, null);
        AppCompatImageView image = root.findViewById(R.id.measure_picture_item_image);
        ImageButton button = root.findViewById(R.id.measure_picture_item_delete);
        AppCompatTextView filename = root.findViewById(R.id.measure_picture_item_filename);
        filename.setText(AttachmentFiles.getFileName(picture));
        com.bumptech.glide.Glide.with(this).load("file://" + picture).into(image);
        // The path on the delete button is how onPictureDeleteClick and removePictureView find
        // this row again.
        button.setTag(picture);
        button.setOnClickListener(this::onPictureDeleteClick);
        pictureContainer.addView(root);

        // The photo fab is disabled at three or more shown pictures: adding a third disables it,
        // and with two it stays enabled.
        if (pictureContainer.getChildCount() >= 3) {
            fabMenu.findViewById(R.id.measure_fab_photo).setEnabled(false);
        } else {
            fabMenu.findViewById(R.id.measure_fab_photo).setEnabled(true);
        }
    }

    private void setupFab() {
        // fabMenu must be set before loadPictures and setupVoiceRecords, because both toggle its
        // buttons.
        fabMenu = findView(R.id.measure_fab);
        fabMenu.setClosedOnTouchOutside(true);
        findView(R.id.measure_fab_photo).setOnClickListener(this::onPhotoFabClick);
        findView(R.id.measure_fab_sound).setOnClickListener(this::onSoundFabClick);
    }

    @Override
    public void onClick(View view) { }

    /**
     * Runs on every edit of the note field, trimming first, so "  hi " is stored as "hi". With no
     * note and empty text, the transaction is cancelled and nothing is written. With no note and
     * some text, a type 4 attachment is created. An existing note is deleted when the text is
     * empty and updated otherwise.
     */
    private synchronized void saveNote(String noteText) {
        Attachment note = findAttachmentByType(4);
        String textToSave = null;
        if (noteText != null) {
            textToSave = noteText.trim();
        }
        realm.beginTransaction();
        if (note == null) {
            if (TextUtils.isEmpty(textToSave)) {
                realm.cancelTransaction();
                return;
            }
            Attachment noteAttachment = new Attachment(4, textToSave);
            realm.copyToRealm(noteAttachment);
            structureObject.realmGet$measureAttachments().add(noteAttachment);
        } else {
            if (TextUtils.isEmpty(textToSave)) {
                note.deleteFromRealm();
            } else {
                note.realmSet$data(textToSave);
            }
        }
        realm.commitTransaction();
    }

    private void setupNoteField() {
        TextInputEditText editText = findViewInContent(R.id.note);
        // The text is set before the watcher is added, so loading the stored note does not write
        // it back.
        editText.setText(getNoteText());

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveNote(s.toString());
            }
        });
    }

    private void loadPictures() {
        // Must be assigned before addPictureView runs, since that method adds to it.
        pictureContainer = findView(R.id.meas_attachment_pictures);
        List<Attachment> photos = findAttachmentsByType(3);
        for (Attachment photo : photos) {
            addPictureView(photo.realmGet$data());
        }
    }

    private void setupVoiceRecords() {
        // Opens the same screen as the sound fab, under request code 1001.
        findView(R.id.voice_records).setOnClickListener(this::onVoiceRecordsClick);
        updateVoiceRecordsCount();
    }

    private void shareTextByEmail(String subject, String body) {
        // Used by shareMeasurement when the record has no photos or voice records.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_app)));
    }

    private void shareAttachmentsByEmail(String subject, String body, List<Attachment> attachments) {

        // Installs a freshly built VM policy with no checks enabled before file URIs are handed to
        // other apps.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        // The stream extra is added only when there is something to attach.
        if (attachments != null && attachments.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Attachment currentAttachment : attachments) {
                // Each attachment's data is used as a file path and turned into a content URI
                // through the FileProvider.
                Uri uri = FileProvider.getUriForFile(requireContext(), "pl.zalravik.micmobile", new File(currentAttachment.realmGet$data()));
                uris.add(uri);
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_app)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "Result: REQ: " + requestCode + " RES_CODE: " + resultCode);
        // Cancelled or failed picks return here, so nothing is saved.
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "onActivityResult not OK");
            return;
        }
        if (requestCode == 1000) {
            try {
                // The picked image is first saved as a type 3 file; then the database record and
                // the view are added for the returned path.
                String path = AttachmentFiles.saveAttachment(3,
                        CameraIntents.getImageFromResult(getActivity(), data));
                addPhotoAttachment(path);
                addPictureView(path);
                // The toast appears once the stored photo count reaches three or more.
                if (findAttachmentsByType(3).size() >= 3) {
                    Toast.makeText(getActivity(), R.string.max_pictures_number_reached, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // A failed save is only logged; no attachment or view is added.
                e.printStackTrace();
            }
        } else if (requestCode == 1001) {
            // Re-counts voice records after the voice records screen returns.
            updateVoiceRecordsCount();
        }
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy; structureObject and any results from this realm are
        // unusable afterwards.
        realm.close();
        super.onDestroy();
    }

    protected void fillBurnRows(List<RisoConductor> conductors) {
        // Sets the cable type text, then adds one main view per conductor to main_row. These views
        // are separate from burnSections.
        SimpleValueFormatter formatter = new SimpleValueFormatter(getActivity(), structureObject.realmGet$measuresValues());
        setTextView(R.id.cable_type, formatter.formatCableType());
        int i = 0;
        for (RisoConductor conductorValue : conductors) {
            i++;
            // Indices start at 1, the same as in the background loaders.
            RisoBurnSectionView section = new RisoBurnSectionView(getActivity(), conductorValue, structureObject.realmGet$measuresValues(), i);
            section.addMainView(findView(R.id.main_row));
        }
    }

    protected void fillDdRows(List<RisoConductor> conductors) {
        // Same as fillBurnRows, with DD views and a ReadingValueFormatter.
        ReadingValueFormatter formatter = new ReadingValueFormatter(getActivity(), structureObject.realmGet$measuresValues());
        setTextView(R.id.cable_type, formatter.formatCableType());
        int i = 0;
        for (RisoConductor conductorValue : conductors) {
            i++;
            DdSectionView section = new DdSectionView(getActivity(), conductorValue, structureObject.realmGet$measuresValues(), i);
            section.addMainView(findView(R.id.main_row));
        }
    }

    protected void writeRisoSections(ReportBuilder builder, List<RisoConductor> conductors) {
        // The main limit comes from a formatter built on RISO_2W rather than on any single
        // conductor.
        RangeValueFormatter summaryFormat = new RangeValueFormatter(getActivity(), RisoConductor.RISO_2W, structureObject.realmGet$measuresValues());

        // Two passes: all blocks first, then the limit and the details. For 3 conductors A, B, C
        // the output is blocks A, B, C, the limit, "-----", details A, "-----", details B,
        // "-----", details C.
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            RangeValueFormatter formatter = new RangeValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            RBlockWriter writer = new RBlockWriter(getActivity(), formatter, conductor.getLabel());
            writer.writeBlock(builder);
        }
        builder.appendMainLimit(summaryFormat.formatRangeLimit());
        builder.appendText("-----");
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            RangeValueFormatter formatter = new RangeValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            RBlockWriter writer = new RBlockWriter(getActivity(), formatter, conductor.getLabel());
            writer.writeDetails(builder);
            // Separators go only between detail sections, never after the last one.
            if (i < (conductors.size() - 1)) {
                builder.appendText("-----");
            }
        }
    }

    protected void writeBurnSections(ReportBuilder builder, List<RisoConductor> conductors) {
        // Same two-pass layout as writeRisoSections, but without a main limit line. Each writer
        // also gets the conductor's target index.
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            ExtendedValueFormatter formatter = new ExtendedValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            BurnBlockWriter writer = new BurnBlockWriter(getActivity(), formatter, conductor.getLabel(),
                    conductor.getTargetIndex());
            writer.writeBlock(builder);
        }
        builder.appendText("-----");
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            ExtendedValueFormatter formatter = new ExtendedValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            BurnBlockWriter writer = new BurnBlockWriter(getActivity(), formatter, conductor.getLabel(),
                    conductor.getTargetIndex());
            writer.writeDetails(builder);
            if (i < (conductors.size() - 1)) {
                builder.appendText("-----");
            }
        }
    }

    /**
     * Same layout as writeBurnSections, using DD writers.
     */
    protected void writeDdSections(ReportBuilder builder, List<RisoConductor> conductors) {
        // A formatter and writer are built anew for each conductor in both passes.
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            DeviceValueFormatter formatter = new DeviceValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            DdBlockWriter writer = new DdBlockWriter(getActivity(), formatter, conductor.getLabel());
            writer.writeBlock(builder);
        }
        builder.appendText("-----");
        for (int i = 0; i < conductors.size(); i++) {
            RisoConductor conductor = conductors.get(i);
            DeviceValueFormatter formatter = new DeviceValueFormatter(getActivity(), conductor, structureObject.realmGet$measuresValues());
            DdBlockWriter writer = new DdBlockWriter(getActivity(), formatter, conductor.getLabel());
            writer.writeDetails(builder);
            if (i < (conductors.size() - 1)) {
                builder.appendText("-----");
            }
        }
    }

    protected void fillMainLimit() {
        // Fills the limit value and the short cable type on screen from all stored values.
        MultiRangeValueFormatter formatter = new MultiRangeValueFormatter(getActivity(), structureObject.realmGet$measuresValues());
        setTextView(R.id.main_limit_value, formatter.formatMainLimit());
        setTextView(R.id.cable_type, formatter.formatShortCableType());
    }

    /**
     * Called by shareMeasurement after the path line and before the note, so subclass content
     * lands in the middle of the report.
     */
    protected abstract void fillExtraDetails(ReportBuilder builder);

    /** The conductors of the record's cable type, the long value of type 192. */
    protected List<RisoConductor> getConductors() {
        // The value of type 192 is cast to int and passed to CableType.fromCode. When the record
        // has no such value, findFirst returns null and this call throws.
        return CableType.fromCode((int) structureObject.realmGet$measuresValues().where()
                .equalTo("type", 192).findFirst().realmGet$longValue()).getConductorList();
    }

    final public void shareMeasurement() {
        ReportBuilder builder = new ReportBuilder(getActivity());
        String headText;
        // The measure type picks which MeasureTypeText label method reads the type 192 value, the
        // same branching as in setupViews.
        if (structureObject.realmGet$measureType() == 1) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            headText = MeasureTypeText.getWireLabel(getActivity(), (int) typeValue.realmGet$longValue());
        }
        else if (structureObject.realmGet$measureType() == 3) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            headText = MeasureTypeText.getDdWireLabel(getActivity(), (int) typeValue.realmGet$longValue());
        }
        else if (structureObject.realmGet$measureType() == 5) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            headText = MeasureTypeText.getBurnWireLabel(getActivity(), (int) typeValue.realmGet$longValue());
            // Matches a literal "[img src=NAME/]" tag, where NAME is letters, digits or
            // underscores; \Q and \E quote the brackets and the equals sign.
            Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
            Matcher matcher = pattern.matcher(headText);
            while (matcher.find()) {
                // A matched tag is replaced with the measure_burn text before stripTags removes
                // the remaining markup.
                headText = matcher.replaceFirst(getActivity().getString(R.string.measure_burn));
            }
        }
        else if (structureObject.realmGet$measureType() == 4) {
            // For type 4 the type 192 value is read from the first sub-object, not from the record
            // itself; first throws when there are no sub-objects.
            StructureObject conductor = structureObject.realmGet$subObjects().first();
            MeasurementValue typeValue = conductor.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            headText = MeasureTypeText.getSvWireLabel(getActivity(), (int) typeValue.realmGet$longValue());
        }
        else {
            headText = MeasureTypeText.getMeasureTypeLabel(getActivity(), structureObject.realmGet$measureType());
        }
        // The subject is the label without tags, a space, then the formatted UTC date.
        String subjectHeader = ReportBuilder.stripTags(headText) + " " + getDateText();
        if (DemoModeUtils.isDemoPackage()) {
            subjectHeader = "DEMO " + subjectHeader;
        }
        // Report order: label, blank line, breadcrumb path, subclass details, note, then
        // signature.
        builder.appendText(ReportBuilder.stripTags(headText));
        builder.appendNewline();
        builder.appendLine(getPathText());
        fillExtraDetails(builder);
        builder.appendNote(getNoteText());
        builder.appendSignature();
        // Photos are listed before voice records; with neither present, a plain text mail is sent.
        List<Attachment> attachments = new ArrayList<>();
        attachments.addAll(findAttachmentsByType(3));
        attachments.addAll(findAttachmentsByType(1));
        if (attachments.size() == 0) {
            shareTextByEmail(subjectHeader, builder.toString());
        } else {
            shareAttachmentsByEmail(subjectHeader, builder.toString(), attachments);
        }
    }

    protected boolean onDeletePicture(String picturePath, int type) {
        // The file is deleted first. The database entry goes only when that succeeded, yet the
        // view is removed either way. If the file deletion fails, the record remains, the row
        // disappears, and false is returned.
        boolean phyRes = AttachmentFiles.deleteAttachment(picturePath, type);
        // the database entry is removed only when the file was deleted
        boolean dbRes = phyRes && deleteAttachment(picturePath, type);
        removePictureView(picturePath);
        return dbRes;
    }

    protected String getPathText() {
        StringBuilder path = new StringBuilder();
        // Joins the breadcrumb texts in order with no separator added here. Every child must be a
        // TextView, or the cast throws.
        for (int i = 0; i < explorerPath.getChildCount(); i++) {
            TextView pathElem = (TextView) explorerPath.getChildAt(i);
            path.append(pathElem.getText());
        }
        return path.toString();
    }

    protected String getDateText() {
        // Uses the shared UTC formatter on the record's measureDate.
        return formatDate(structureObject);
    }

    protected String formatDate(StructureObject structureObject) {
        return DATE_FORMAT.format(structureObject.realmGet$measureDate());
    }

    void setDateAndTime(String dateAndTime) {
        TextView date = findView(R.id.date_and_time);
        date.setText(dateAndTime);
    }

    void setTitle(String text) {
        HtmlTextViewWithImages name = findView(R.id.toolbar_title);
        // The label is parsed as HTML, so markup in it is rendered instead of shown as text.
        name.setText(Html.fromHtml(text));
    }

    protected void setTextView(int id, String text) {
        TextView name = findView(id);
        // Always made visible, even when the text is empty.
        name.setVisibility(View.VISIBLE);
        name.setText(text);
    }

    protected void setViewVisible(int id, boolean flag) {
        View root = findView(id);
        root.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    protected void setupViews() {
        setupTapToScrollTip();
        // The title uses the same branching as shareMeasurement, but without the img tag
        // replacement for type 5.
        if (structureObject.realmGet$measureType() == 1) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            setTitle(MeasureTypeText.getWireLabel(getActivity(), (int) typeValue.realmGet$longValue()));
        }
        else if (structureObject.realmGet$measureType() == 3) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            setTitle(MeasureTypeText.getDdWireLabel(getActivity(), (int) typeValue.realmGet$longValue()));
        }
        else if (structureObject.realmGet$measureType() == 5) {
            MeasurementValue typeValue = structureObject.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            setTitle(MeasureTypeText.getBurnWireLabel(getActivity(), (int) typeValue.realmGet$longValue()));
        }
        else if (structureObject.realmGet$measureType() == 4) {
            StructureObject conductor = structureObject.realmGet$subObjects().first();
            MeasurementValue typeValue = conductor.realmGet$measuresValues().where()
                    .equalTo("type", 192).findFirst();
            setTitle(MeasureTypeText.getSvWireLabel(getActivity(), (int) typeValue.realmGet$longValue()));
        }
        else {
            setTitle(MeasureTypeText.getMeasureTypeLabel(getActivity(), structureObject.realmGet$measureType()));
        }
        // The steps below must keep this order: showPath needs explorerPath, and setupFab must
        // come before loadPictures and setupVoiceRecords, which toggle fab buttons.
        setDateAndTime(getDateText());
        showPath();
        setupFab();
        setupNoteField();
        loadPictures();
        setupVoiceRecords();
    }

    void showPath() {
        // Fills explorerPath, which getPathText reads later.
        BreadcrumbBuilder.buildPath(getActivity(), explorerPath, structureObject, false);
    }

    <T extends SectionBlock> void setupFoldButton(ArrayList<T> blocks) {
        // Replaces the plain toggle from onViewCreated. The list is captured by reference, so
        // sections a worker adds later are seen at the first expansion. The type bound keeps the
        // SectionBlock cast in toggleFoldSections valid.
        Button foldButton = findView(R.id.fold_un_fold);
        foldButton.setOnClickListener(view -> toggleFoldSections(blocks, view));
    }

    protected void setupFoldButtonDd() {
        setupFoldButton(ddSections);
    }

    protected void setupFoldButtonRiso() {
        setupFoldButton(risoSections);
    }

    protected void setupFoldButtonBurn() {
        setupFoldButton(burnSections);
    }

    protected <T extends View> T findView(int id) {
        // Searches the whole activity hierarchy and needs an attached fragment; getActivity
        // returns null otherwise.
        return getActivity().findViewById(id);

    }

    protected <T extends View> T findViewInContent(int id) {
        // Searches only this fragment's view, which exists only between onCreateView and
        // onDestroyView.
        return getView().findViewById(id);
    }

    protected void startPreview(List<RisoConductor> conductors) {
        // The controller gets an unmanaged copy of the values, a snapshot detached from realm.
        // Once it exists, toggleFoldSections can apply its RISO summaries when the factor is
        // checked.
        insulationController = new InsulationSectionController(getActivity(), findViewInContent(R.id.main_card),
                conductors, realm.copyFromRealm(structureObject.realmGet$measuresValues()));
        insulationController.initialize();
        insulationController.refresh();
    }

}
