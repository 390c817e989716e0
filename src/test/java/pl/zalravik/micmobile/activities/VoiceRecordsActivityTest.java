/*
 * Exercises the voice notes screen for one stored measurement. setUp stores a StructureObject
 * whose id is passed as the "measureId" extra, and voiceNotes() counts that object's type 1
 * attachments. Time moves only when the test idles the main looper for set spans; this drives the
 * recording clock in the info line and the end of playback. ShadowMediaPlayer is given each file's
 * duration before playback, since the shadow player needs that media info to play.
 */
package pl.zalravik.micmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

/** Voice notes of a measurement are recorded, played one at a time and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordsActivityTest {
    private Realm realm;
    private String measureId;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        // Its id links the screen to the attachments counted by voiceNotes().
        StructureObject measure = new StructureObject(0, 4);
        measureId = measure.realmGet$id();
        realm.beginTransaction();
        realm.copyToRealm(measure);
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Re-reads the measurement from Realm on each call so that attachments added or removed by the
     * activity are seen.
     */
    private long voiceNotes() {
        return realm.where(StructureObject.class).equalTo("id", measureId).findFirst()
                .realmGet$measureAttachments().where().equalTo("type", 1).count();
    }

    /**
     * Moves the main looper clock forward by the given span, running the tasks that fall due
     * within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordsPlaysAndDeletesVoiceNotes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecordsActivity.class)
                .putExtra("measureId", measureId);
        VoiceRecordsActivity activity = Robolectric.buildActivity(VoiceRecordsActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.info_line);
        ViewGroup notes = activity.findViewById(R.id.notes_container);
        assertEquals(activity.getString(R.string.tap_to_start_voice_recording), info.getText().toString());
        // The screen sets RESULT_OK as soon as it starts, before any note is recorded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // record three notes (names carry the second, so let the clock move on between them)
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.record).performClick();
            idle(1500);
            // After 1.5 s of looper time the info line shows 1.4 or 1.5 s, depending on where the
            // last clock tick fell.
            assertTrue(info.getText().toString().matches("1\\.[45] s"));
            if (i > 0) { // no playback while recording
                notes.getChildAt(0).findViewById(R.id.play_stop).performClick();
                assertEquals(activity.getString(R.string.toast_you_can_play_voice_note), ShadowToast.getTextOfLatestToast());
            }
            // A second tap stops and saves the note. The 1 s idle moves the clock so that the next
            // note's name differs.
            activity.findViewById(R.id.record).performClick();
            idle(1000);
        }
        assertEquals(3, voiceNotes());
        assertEquals(3, notes.getChildCount());
        // With three notes the record button is hidden, which is the limit this screen keeps.
        assertEquals(View.GONE, activity.findViewById(R.id.record).getVisibility());
        assertEquals(activity.getString(R.string.max_voice_note_number_reached), info.getText().toString());
        // Each row's tag holds its file path, used below to register media and to check deletion.
        String path = (String) notes.getChildAt(0).getTag();
        assertTrue(((TextView) notes.getChildAt(0).findViewById(R.id.voice_name)).getText().toString().startsWith("SND_"));

        // play the first note; a second tap on another row stops it and plays that one
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.fromFile(new File((String) notes.getChildAt(i).getTag()));
            // Declares a 2000 ms duration for each note, so playback ends within the later 2500 ms
            // idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        ImageView first = notes.getChildAt(0).findViewById(R.id.play_stop);
        ImageView second = notes.getChildAt(1).findViewById(R.id.play_stop);
        first.performClick();
        // The play button's tag is non-null while its note plays and is cleared when it stops.
        assertTrue(first.getTag() != null);
        second.performClick();
        idle(10);
        assertTrue(first.getTag() == null);
        assertTrue(second.getTag() != null);
        idle(2500); // playback ends by itself
        assertTrue(second.getTag() == null);

        // delete the first note: row, attachment and file go
        assertTrue(new File(path).createNewFile());
        // The assertion above creates the file, so the test can check that deleting the row also
        // removes the file. Dropping to two notes shows the record button again.
        notes.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(2, voiceNotes());
        assertEquals(2, notes.getChildCount());
        assertFalse(new File(path).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());
    }

    @Test
    public void aRecordingCutShortByLeavingTheScreenIsKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecordsActivity.class)
                .putExtra("measureId", measureId);
        // Starts recording and then pauses the activity after 1.5 s. The partial note must be
        // saved as an attachment and listed as a row.
        ActivityController<VoiceRecordsActivity> controller = Robolectric.buildActivity(VoiceRecordsActivity.class, intent).setup();
        controller.get().findViewById(R.id.record).performClick();
        idle(1500);
        controller.pause();
        assertEquals(1, voiceNotes());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.notes_container)).getChildCount());
    }
}
