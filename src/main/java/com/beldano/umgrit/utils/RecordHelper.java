/*
 * Keeps one recorder and one player in a shared instance. startRecord opens a temporary AMR file
 * in the cache and starts the microphone. stopRecord then stops it and uploads the file as a
 * multipart form with the token saved by startRecord; it reports a message string or failure.
 * cancelCurrentRecording drops the file instead of uploading it. playAudio streams a URL, first
 * stopping any current playback and telling that playback's listener.
 */
package com.beldano.umgrit.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.config.HostConfig;
import com.elvaza.im.okhttp.client.CommonOkHttpClient;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Records voice messages into the app's cache, uploads them with the page's token, and plays
 * voice messages; one recording and one playback at a time.
 */
public class RecordHelper {

    /**
     * Called once per stopRecord; on any failure isSuccess is false and content is null.
     */
    public interface OnRecordListener {
        void onRecordFinished(boolean isSuccess, String content);
    }

    public interface OnPlayingListener {
        void onPlayingFinished(boolean isFinish);

        /**
         * Called on the listener of a playback that a newer playAudio call cut short.
         */
        void onLastAudioStopped();
    }

    private static RecordHelper instance;

    public static RecordHelper getInstance() {
        if (instance == null) {
            instance = new RecordHelper();
        }
        return instance;
    }

    private MediaRecorder recorder;
    private File recordFile;
    private String token;
    /**
     * Elapsed-realtime milliseconds at start, so the duration ignores wall-clock changes.
     */
    private long startTime;

    private MediaPlayer player;
    private OnPlayingListener playingListener;

    /**
     * The token is kept for the upload. A failure in file creation, setup, prepare or start drops
     * the partial file and recorder, so a later stopRecord reports failure.
     */
    public void startRecord(String token) {
        this.token = token;
        try {
            recordFile = File.createTempFile("voice", ".amr", CustomApplication.getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            cancelCurrentRecording();
        }
    }

    /**
     * Stops the recorder; false when it recorded nothing (stop fails on a recording without data).
     */
    private boolean stopRecorder() {
        // Null after a failed start or a second stop.
        if (recorder == null) {
            return false;
        }
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        // Released whether or not stop succeeded; the cleared field makes a second call return
        // false.
        recorder.release();
        recorder = null;
        return stopped;
    }

    public void cancelCurrentRecording() {
        stopRecorder();
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }

    public void stopRecord(OnRecordListener listener) {
        // Whole seconds, truncated: 2900 ms gives 2.
        long duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        File file = recordFile;
        // Cleared first, so cancelCurrentRecording cannot delete this file during the upload.
        recordFile = null;
        // Fails without a request when stop threw, no file exists or the file is empty; the file
        // is deleted.
        if (!stopRecorder() || file == null || file.length() == 0) {
            if (file != null) {
                file.delete();
            }
            listener.onRecordFinished(false, null);
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/amr"), file))
                .build();
        Request request = new Request.Builder()
                .url(HostConfig.apiBase() + "/upload.lua")
                .header("Authorization", token)
                .post(body)
                .build();
        CommonOkHttpClient.post(request, new DisposeDataHandle(new DisposeDataListener<String>() {
            @Override
            public void onSuccess(String body) {
                String url = null;
                try {
                    JSONObject res = new JSONObject(body);
                    // A false or missing status, or a missing url (JSONException), leaves url null
                    // and the result is failure.
                    if (res.optBoolean("status")) {
                        url = res.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: url u and duration 3 give {type:0,url:'u',duration:'3'}.
                String content = url == null ? null : "{type:0,url:'" + url + "',duration:'" + duration + "'}";
                listener.onRecordFinished(content != null, content);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onRecordFinished(false, null);
            }
        }, String.class));
    }

    public void playAudio(String url, OnPlayingListener listener) {
        if (player != null) {
            stopAudio();
            playingListener.onLastAudioStopped();
        }
        playingListener = listener;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(MediaPlayer::start);
            // Clears the field only if this is still the current player, so a newer playback is
            // not forgotten.
            mp.setOnCompletionListener(done -> {
                if (player == done) {
                    player = null;
                }
                done.release();
                listener.onPlayingFinished(true);
            });
            // Preparation runs asynchronously and the prepared listener starts playback.
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            player = null;
            mp.release();
            listener.onPlayingFinished(false);
        }
    }

    /**
     * Calls no listener; stop is only called on a player that is playing.
     */
    public void stopAudio() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
