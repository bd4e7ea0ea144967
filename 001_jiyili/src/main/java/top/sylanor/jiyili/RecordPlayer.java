/*
 * Plays one audio file at a time through the MediaPlayer kept in a field. Each play releases the
 * previous player before creating a new one, and pause and stop act on whichever player is
 * current.
 */
package top.sylanor.jiyili;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 播放录音文件
 * Plays a recorded file, stopping what played before.
 */
public class RecordPlayer {

    private static final String TAG = "RecordPlayer";
    private MediaPlayer mediaPlayer;

    public RecordPlayer(Context context) {
    }

    public void playRecordFile(File file) {
        // Releasing first means a new recording never plays over an old one.
        stopPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare blocks until the file is ready, so start only runs on a prepared player.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalArgumentException e) {
            // On failure the new, unstarted player stays in the field; the next stop or play
            // releases it.
            Log.e(TAG, "playRecordFile " + file + ": " + e);
        }
    }

    public void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared after release so that later pause and stop calls skip the released player.
            mediaPlayer = null;
        }
    }
}
