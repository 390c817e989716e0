/*
 * Plays a sound from a Uri with at most one MediaPlayer at a time. Play releases any earlier
 * player, then builds and prepares the new one on the calling thread before starting it. On
 * completion the player is released and then the optional finished listener runs.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one sound through a MediaPlayer. The finished listener runs on the player's callback
 * thread once playback completes.
 */
public class AudioPlayer {

    private final String tag;
    private MediaPlayer player;
    private Runnable onFinishedListener;

    public AudioPlayer(String tag) {
        this.tag = tag;
    }

    public static void play(Context context, Uri uri) {
        new AudioPlayer(AudioPlayer.class.getSimpleName()).play(context, uri, false, AudioManager.STREAM_NOTIFICATION, 1.0f);
    }

    public void play(Context context, Uri uri, boolean looping, int streamType, float volume) {
        // Releasing first means a second call cuts off the sound still playing instead of
        // overlapping it.
        stop();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(streamType);
            player.setDataSource(context, uri);
            player.setLooping(looping);
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this::onCompletion);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w(tag, "play " + uri + ": " + e);
            // Any setup failure is logged and the half-built player is released, so no exception
            // reaches the caller.
            stop();
        }
    }

    public void setOnFinishedListener(Runnable listener) {
        this.onFinishedListener = listener;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void onCompletion(MediaPlayer mp) {
        // The player is released before the listener runs, so the listener can call play again at
        // once.
        stop();
        if (onFinishedListener != null) {
            onFinishedListener.run();
        }
    }
}
