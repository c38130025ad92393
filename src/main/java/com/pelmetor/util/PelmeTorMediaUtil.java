/*
 * Keeps two lazily made instances, one that records voice notes and one that plays them, so a
 * recording and a playback never release each other. A recording runs from record to stopRecord,
 * which keeps or drops the file; play replaces any earlier playback on the same instance.
 */
package com.pelmetor.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.WindowManager;

import java.io.File;

/**
 * Voice notes: getInstance(true) is the recorder (AMR files in PelmeTorFileUtil.getVoiceFile()),
 * getInstance(false) the player.
 */
public class PelmeTorMediaUtil {

    /** Told when a recording is kept (not cancelled and not failed). */
    public interface RecordCallback {
        void onRecordFinished(String path, float seconds);
    }

    /** Sliding this far (pixels) from the record button cancels, as the chat does. */
    private static final float CANCEL_DISTANCE = 300f;

    /**
     * Made on first use under the class lock in getInstance.
     */
    private static PelmeTorMediaUtil sRecorder;
    private static PelmeTorMediaUtil sPlayer;

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private String mPath;
    /**
     * Start time on the elapsed-realtime clock, which changes to the wall clock do not move.
     */
    private long mStart;
    private boolean mIsCancel;
    /**
     * The window whose keep-screen-on flag release must clear.
     */
    private Activity mActivity;

    public static synchronized PelmeTorMediaUtil getInstance(boolean recorder) {
        if (recorder) {
            if (sRecorder == null) {
                sRecorder = new PelmeTorMediaUtil();
            }
            return sRecorder;
        }
        if (sPlayer == null) {
            sPlayer = new PelmeTorMediaUtil();
        }
        return sPlayer;
    }

    /** The file the recording called name is written to. */
    public static String voicePath(String name) {
        return new File(PelmeTorFileUtil.getVoiceFile(), name + ".amr").getAbsolutePath();
    }

    /** Starts recording name; the screen of activity stays on until stopRecord. */
    public void record(String name, RecordCallback callback, Activity activity) {
        // Ends any recorder still held and clears the earlier activity's screen flag before this
        // recording starts.
        release();
        mIsCancel = false;
        mPath = voicePath(name);
        mActivity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
            mStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            // A failed setup leaves mRecorder null, so a later stopRecord returns at once.
            release();
        }
    }

    /**
     * Ends the recording. It is kept and given to callback unless it was cancelled (setIsCancel,
     * or y at least the cancel distance from the button) or failed; a dropped file is deleted.
     */
    public void stopRecord(float y, RecordCallback callback) {
        if (mRecorder == null) {
            return;
        }
        // Decided before stopping: a y of -120 keeps the file, while -320 drops it because 320
        // reaches 300.
        boolean keep = !mIsCancel && Math.abs(y) < CANCEL_DISTANCE;
        // Length in seconds, so 2500 ms gives 2.5.
        float seconds = (SystemClock.elapsedRealtime() - mStart) / 1000f;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured, as after a very short press, and such a file
            // is dropped.
            keep = false;
        }
        String path = mPath;
        release();
        // Cleared so the next recording starts uncancelled.
        mIsCancel = false;
        if (keep && callback != null) {
            callback.onRecordFinished(path, seconds);
        } else {
            // With no callback the file is deleted even when it would be kept.
            PelmeTorFileUtil.deleteFile(path);
        }
    }

    public void setIsCancel(boolean isCancel) {
        mIsCancel = isCancel;
    }

    /** Plays the voice file or URL at path, stopping what was playing. */
    public void play(String path) {
        stopPlay();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player when the file ends, so nothing stays held between plays.
                    stopPlay();
                }
            });
            // prepare is synchronous, so a URL is loaded before this returns.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // A bad path or format leaves no player behind.
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity = null;
        }
    }
}
