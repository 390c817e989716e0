/*
 * Lets the user record, play back and delete short microphone notes for one StructureObject, which
 * is loaded from Realm by the "measureId" intent extra. Each note is a file under the attachments
 * directory plus a type-1 Attachment in the object's measureAttachments list, and each note also
 * has a row view in notes_container. Recording and playback block each other through two state
 * fields: recorder is non-null while recording, and playingView is non-null while playing. Most
 * state changes end in updateRecordButton, which hides the record button at three notes or during
 * playback and refreshes the info line. onPause stops playback and saves any recording in progress
 * as a note.
 */
package pl.zalravik.micmobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AttachmentFiles;
import app.util.AudioPlayer;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class VoiceRecordsActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every write below runs between beginTransaction
     * and commitTransaction on this instance.
     */
    private Realm realm;

    /**
     * First StructureObject whose id equals the extra; its measureAttachments list is the source
     * of truth for the note count.
     */
    private StructureObject measure;
    /**
     * File name only, not the full path; getFullRecordingPath prefixes the attachments directory
     * each time it is needed.
     */
    private String recordingPath;
    /**
     * Non-null exactly while recording, because isRecording tests this field, so stopRecording
     * must null it.
     */
    private MediaRecorder recorder;
    /**
     * Drives the elapsed-time display and the stop near the 60 s limit; stopRecording cancels it
     * and sets it to null.
     */
    private CountDownTimer timer;
    /**
     * Play/stop button of the note now playing, or null; that button's tag holds its AudioPlayer.
     */
    private ImageView playingView;

    /**
     * Called after every change to notes, recording or playback, so the button and info line match
     * the Realm count and playingView.
     */
    private void updateRecordButton() {
        if (isMaxNotesReached() || isPlaying()) {
            findViewById(R.id.record).setVisibility(View.GONE);
        } else {
            findViewById(R.id.record).setVisibility(View.VISIBLE);
        }

        updateInfoLine();
    }

    /**
     * Returns false only for an empty uri; otherwise it removes the first attachment whose data
     * equals uri, in one transaction, and returns true.
     */
    private boolean deleteAttachment(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        realm.beginTransaction();

        Attachment att = measure.realmGet$measureAttachments()
                .where()
                .equalTo("data", uri)
                .findFirst();
        measure.realmGet$measureAttachments().remove(att);

        realm.commitTransaction();

        updateRecordButton();
        return true;
    }

    private void setupLayout() {
        setContentView(R.layout.activity_voice_records);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(this::onNavigateUp);
        // Set before any note changes, so the caller receives RESULT_OK whichever way this screen
        // closes.
        setResult(Activity.RESULT_OK);
        updateInfoLine();
    }

    private void removeVoiceNoteView(View v) {
        final ViewGroup container = findViewById(R.id.notes_container);
        // The row is removed before updateDividers runs, so the new last row hides its divider.
        container.removeView(v);
        updateRecordButton();
        updateDividers();
    }

    private void startPlayback(ImageView v, String uri) {
        // Playback is refused during recording, which keeps the microphone and the player from
        // running together.
        if (isRecording()) {
            return;
        }

        final AudioPlayer player = new AudioPlayer("ZALRAVIK");
        final File f = new File(uri);
        player.play(v.getContext(), Uri.fromFile(f), false, 3, 1.0f);
        player.setOnFinishedListener(() -> onPlaybackFinished(v));

        v.setImageResource(R.drawable.ic_stop_grey600_24dp);
        // The player is kept in the button's tag so that resetPlayButton can stop it later; the
        // finish listener resets this same button.
        v.setTag(player);
        playingView = v;
        updateRecordButton();
    }

    private void startRecording() {
        if (isRecording()) {
            return;
        }

        final TextView infoTextView = findViewById(R.id.info_line);
        try {
            // A new name is built from the current date on every start.
            recordingPath = createRecordingFileName();
            recorder = new MediaRecorder();
            // Counts 60 s in 100 ms ticks, the same limit as setMaxDuration below.
            timer = new CountDownTimer(60000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed time: with 45000 ms left, (60000 - 45000) / 1000 = 15.0 s is shown.
                    final float seconds = (60000 - millisUntilFinished) / 1000f;
                    infoTextView.setText(String.format(Locale.getDefault(), "%.1f s", seconds));

                    // save the note just before the recording limit is reached
                    if (millisUntilFinished <= 200) {
                        // stopRecording cancels this timer, so this branch runs at most once per
                        // recording.
                        stopRecording();
                        addVoiceNote(getFullRecordingPath(recordingPath));

                    }
                }

                @Override
                public void onFinish() {
                    // Restores the usual prompt in the info line.
                    updateInfoLine();
                }
            }.start();

            // MediaRecorder needs the source, then the format, then the encoder and file, before
            // prepare and start; another order makes these calls throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(getFullRecordingPath(recordingPath));
            recorder.setMaxDuration(60000);
            recorder.prepare();
            recorder.start();
        } catch (Throwable t) {
            t.printStackTrace();
            // On any failure, this releases the recorder and clears the timer, so isRecording
            // becomes false again.
            stopRecording();
        }

        ((ImageView) findViewById(R.id.record)).setImageResource(R.drawable.ic_stop_white_48dp);
    }

    /**
     * A null button means nothing is playing; runOnUiThread runs the reset at once on the UI
     * thread and posts it from any other thread.
     */
    private void stopPlayback(ImageView v) {
        if (v == null) {
            return;
        }

        runOnUiThread(() -> resetPlayButton(v));
    }

    /**
     * Can be called when idle: the icon and timer are reset first, and the method returns before
     * it touches the recorder.
     */
    private void stopRecording() {
        ((ImageView) findViewById(R.id.record)).setImageResource(R.drawable.ic_microphone_white_48dp);
        if (null != timer) {
            // onFinish is called by hand because cancel alone does not run it, and it is what
            // restores the info line.
            timer.onFinish();
            timer.cancel();
            timer = null;
        }
        if (!isRecording()) {
            return;
        }

        try {
            // stop() throws a RuntimeException if no valid audio was captured. The recorder is
            // still released and nulled in finally.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Ignores an empty uri; otherwise it stores a type-1 Attachment for fileUri in the measure's
     * list in one transaction, then adds the row and refreshes the button.
     */
    private void addVoiceNote(String fileUri) {
        if (TextUtils.isEmpty(fileUri)) {
            return;
        }

        realm.beginTransaction();

        Attachment newAttachment = new Attachment(1, fileUri);
        realm.copyToRealm(newAttachment);

        measure.realmGet$measureAttachments().add(newAttachment);

        realm.commitTransaction();

        addVoiceNoteView(fileUri);

        updateRecordButton();
    }

    private void addVoiceNoteView(String uri) {
        if (TextUtils.isEmpty(uri)) {
         return;
        }

        final ViewGroup container = findViewById(R.id.notes_container);
        final View v = LayoutInflater.from(this).inflate(R.layout.partial_measure_voice_note, null);
        // The tag holds the uri, which onDeleteClicked reads back to find the Realm entry and the
        // file.
        v.setTag(uri);

        v.findViewById(R.id.delete).setOnClickListener(view -> onDeleteClicked(v, view));
        v.findViewById(R.id.play_stop).setOnClickListener(view -> onPlayStopClicked(uri, view));

        final TextView name = v.findViewById(R.id.voice_name);
        name.setText(AttachmentFiles.getFileName(uri));
        final TextView statusView = v.findViewById(R.id.voice_status);
        int duration = AttachmentFiles.getMediaDurationFromPath(uri);
        String formattedDate = AttachmentFiles.formatAttachmentDate(this, AttachmentFiles.getFileName(uri));

        // A duration above -1, for example 12, gives "<date> | 12 s"; a duration of -1 shows only
        // the date.
        String status = duration > -1 ? formattedDate + " | " + duration + " s" : formattedDate;
        statusView.setText(status);
        container.addView(v);
        updateDividers();
        updateRecordButton();

    }

    private String getFullRecordingPath(String fileName) {
        // The directory value is joined to the name with no separator added.
        return AttachmentFiles.getAttachmentsDir() + fileName;
    }

    private String createRecordingFileName() {
        return AttachmentFiles.buildAttachmentName(1, new Date(), "amr");
    }

    private void loadMeasure() {
        // Throws when the extra is absent, which ends onCreate before any layout is set.
        if (!getIntent().hasExtra("measureId")) {
            throw new IllegalArgumentException("No 'measureId' argument!");
        }

        String measureId = getIntent().getStringExtra("measureId");
        measure = realm.where(StructureObject.class)
                .equalTo("id", measureId).
                findFirst();

    }

    private void setupRecordButton() {
        FloatingActionButton fab = findViewById(R.id.record);
        fab.setOnClickListener(this::onRecordClicked);
    }

    private void loadExistingNotes() {
        // Only type-1 attachments become rows, in the list's order.
        RealmResults<Attachment> voiceNotes = measure.realmGet$measureAttachments()
                .where()
                .equalTo("type", 1)
                .findAll();

        for (Attachment note : voiceNotes) {
            addVoiceNoteView(note.realmGet$data());
        }
    }

    private boolean isMaxNotesReached() {
        // Counts type-1 attachments in Realm, not the rows in the container.
        long count = measure.realmGet$measureAttachments().where()
                .equalTo("type", 1)
                .findAll().size();

        // at most three voice notes per measure
        return count >= 3;
    }

    private boolean isPlaying() {
        return playingView != null;
    }

    private boolean isRecording() {
        return recorder != null;
    }

    private void onDeleteClicked(View parent, View v) {
        // Stops playback first if this row's button is the one playing, so the player is not left
        // on a file that is about to be deleted.
        if (playingView == parent.findViewById(R.id.play_stop)) {
            stopPlayback(parent.findViewById(R.id.play_stop));
        }
        deleteAttachment((String) parent.getTag());
        removeVoiceNoteView(parent);
        // The row still holds its tag after it leaves the container, so the uri is still available
        // here for the file delete.
        AttachmentFiles.deleteAttachment((String) parent.getTag(), 1);
    }

    private void onPlayStopClicked(String uri, View v) {
        if (isRecording()) {
            Toast.makeText(v.getContext(), R.string.toast_you_can_play_voice_note, Toast.LENGTH_SHORT).show();
            return;
        }

        final ImageView b = (ImageView) v;
        // Read before any stop: tapping the playing button only stops it, while tapping another
        // button stops the current one and starts this one.
        boolean playing = v.getTag() != null;

        stopPlayback(playingView);
        if (playing) {
            stopPlayback(b);
        } else {
            startPlayback(b, uri);
        }

        updateRecordButton();
    }

    private void onNavigateUp(View v) {
        finish();
    }

    private void onRecordClicked(View v) {
        // A second tap stops the recording and saves its file as a note.
        if (isRecording()) {
            stopRecording();
            addVoiceNote(getFullRecordingPath(recordingPath));
        } else {
            startRecording();
        }
    }

    private void onPlaybackFinished(ImageView v) {
        stopPlayback(v);
    }

    /**
     * Stops the player held in the tag and clears the tag, so a later tap sees this button as
     * idle.
     */
    private void resetPlayButton(ImageView b) {
        b.setImageResource(R.drawable.ic_play_grey600_24dp);
        if (null != b.getTag()) {
            ((AudioPlayer) b.getTag()).stop();
            b.setTag(null);
        }
        playingView = null;

        updateRecordButton();
    }

    /**
     * Order matters: measure must be loaded before setupLayout, whose info line counts its
     * attachments, and the layout must exist before rows are added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();

        loadMeasure();
        setupLayout();
        loadExistingNotes();
        setupRecordButton();

    }

    @Override
    protected void onPause() {
        super.onPause();

        stopPlayback(playingView);
        // Read before stopRecording sets recorder to null, since after that isRecording can no
        // longer tell that a file needs saving.
        boolean wasRecording = isRecording();
        stopRecording();
        if (wasRecording) {
            addVoiceNote(getFullRecordingPath(recordingPath));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Opens the screen only if all three permissions are granted. The result goes to the fragment
     * under requestCode.
     */
    public static void startForResult(final Activity spawningActivity, final Fragment fragment, String measureId, int requestCode) {
        // Rationale prompts are skipped by continuing the request straight away.
        final MultiplePermissionsListener listener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken pt) {
                pt.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent(spawningActivity, VoiceRecordsActivity.class);
                    intent.putExtra("measureId", measureId);

                    fragment.startActivityForResult(intent, requestCode);

                } else {
                    Toast.makeText(spawningActivity, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Dexter.withActivity(spawningActivity)
                .withPermissions(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(listener)
                .check();
    }

    /**
     * Shows the divider under every voice note except the last one.
     */
    private void updateDividers() {
        final ViewGroup container = findViewById(R.id.notes_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Re-run after each add or remove, because which row is last changes.
            if (i == container.getChildCount() - 1) {
                container.getChildAt(i).findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                container.getChildAt(i).findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The max-notes message takes priority over playback; the line is blank while playing, and
     * during recording the timer overwrites it on every tick.
     */
    void updateInfoLine() {
        TextView infoLine = findViewById(R.id.info_line);
        if (isMaxNotesReached()) {
            infoLine.setText(R.string.max_voice_note_number_reached);
        } else if (isPlaying()) {
            infoLine.setText("");
        } else {
            infoLine.setText(R.string.tap_to_start_voice_recording);
        }
    }
}
