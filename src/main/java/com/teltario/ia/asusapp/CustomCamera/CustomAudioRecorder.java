/*
 * Records up to 30 seconds of microphone audio into a timestamped .3gp file in the app cache
 * directory and hands its path and duration back to the calling activity. Tapping record runs
 * RecorderPrepareTask on a single-thread executor, which swaps the buttons, configures and starts
 * the MediaRecorder, then starts a per-second countdown and a 30-second ring animation. Recording
 * ends from either the stop button or the recorder's own max-duration callback, and both call
 * stopRecording and then returnAudioResult. The recorder, timer, recording flag and remaining
 * seconds are shared fields that these paths set up and tear down together.
 */
package com.teltario.ia.asusapp.CustomCamera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Component.CustomRingView;
import com.teltario.ia.asusapp.Component.RingAnimation;
import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomAudioRecorder extends BaseAppbarActivity{
    private final String tag5 = "CustomAudioRecorder";
    private ImageButton recordButton;
    private ImageButton stopButton;
    private TextView timerText;
    private CustomRingView ringView;
    /**
     * Three images passed with the ring view into RingAnimation; the array size must match the
     * three lookups in findViews.
     */
    private ImageView[] animImages = new ImageView[3];
    private MediaRecorder mediaRecorder;
    private Timer timer;
    private String audioPath;
    /**
     * One worker thread, so tasks handed to it run one after another; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set true only after mediaRecorder.start() succeeds and cleared by stopRecording, so
     * stopRecording calls stop() only on a running recorder and repeated calls do nothing.
     */
    private Boolean recording = Boolean.FALSE;
    /**
     * Countdown shown in timerText; reset to 30 before each recording, decremented once a second
     * on the timer thread, then read on the UI thread.
     */
    private int remainingSeconds = 30;
    /**
     * Formats a millisecond count as minutes and seconds; onCreate sets it to UTC so that 30 s,
     * passed as new Date(30000), prints 0:30 instead of being shifted by the device time zone.
     */
    private DateFormat timeFormat = new SimpleDateFormat("m:ss");

    private void findViews() {
        LogTool.traceMethod(tag5, "findView", LogTool.InAndOut.In);

        ringView = (CustomRingView) findViewById(R.id.custom_ring);
        animImages[0] = (ImageView) findViewById(R.id.anim1);
        animImages[1] = (ImageView) findViewById(R.id.anim2);
        animImages[2] = (ImageView) findViewById(R.id.anim3);

        recordButton = (ImageButton) findViewById(R.id.record);
        recordButton.setOnClickListener(recordClickListener);
        recordButton.setVisibility(View.VISIBLE);

        timerText = (TextView) findViewById(R.id.timer);

        stopButton = (ImageButton) findViewById(R.id.stop);
        stopButton.setOnClickListener(stopClickListener);
        // Stop stays hidden until a recording is being prepared; RecorderPrepareTask swaps the two
        // buttons.
        stopButton.setVisibility(View.GONE);

        LogTool.traceMethod(tag5, "findView", LogTool.InAndOut.Out);
    }

    private void returnAudioResult() {
        try {
            // MediaPlayer is used here only to read the finished file's length in milliseconds;
            // the player is released before the activity finishes.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioPath));
            Intent intent = new Intent();
            intent.putExtra("audioPath", audioPath);
            intent.putExtra("audioDuration", mediaPlayer.getDuration());
            mediaPlayer.release();
            intent.setAction("AudioRecord");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    private File createOutputFile() {
        LogTool.traceMethod(tag5, "getOutputMediaFile", LogTool.InAndOut.In);

        // Names the file from the local time to the second (MIC_ plus yyyyMMdd_HHmmss plus .3gp),
        // so two recordings started in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "MIC_" + timeStamp  + ".3gp";
        LogTool.logMessage("Dana", "fileName: " + fileName);
        return new File(MyApplication.getAppContext().getCacheDir(), fileName);
    }

    private class RecorderPrepareTask extends BackgroundTask<Void, Boolean> {
        private final String tag = "RecorderPrepareTask";

        @Override
        protected void onPreExecute() {
            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.In);

            // Restarts the countdown at 30 and shows 0:30 before the recorder exists.
            remainingSeconds = 30;
            Date time = new Date(remainingSeconds * 1000);
            timerText.setText(timeFormat.format(time));

            recordButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            // Stop is visible but disabled until onPostExecute confirms the recorder started, so
            // the user cannot stop before recording begins.
            stopButton.setEnabled(false);

            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void params) {
            LogTool.traceMethod(tag, "doInBackground", LogTool.InAndOut.In);

            try {
                // recording is set only after start() returns and the timer only after that, so a
                // start() that throws leaves the flag false and no timer running.
                if (prepareAudioRecorder()) {
                    mediaRecorder.start();
                    recording = true;
                    initTimer();
                    LogTool.traceResult(tag, "doInBackground", 0);
                    return true;
                } else {
                    releaseMediaRecorder();
                    LogTool.traceResult(tag, "doInBackground", 1);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseMediaRecorder();
                LogTool.logException(tag, "doInBackground", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isReady) {
            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.In);

            if (isReady) {
                stopButton.setEnabled(true);
                //Animate ring
                Animation ringAnin = new RingAnimation(ringView, animImages);
                // 30 000 ms, the same as the recorder's maximum duration and the countdown, so the
                // ring completes as recording is cut off.
                ringAnin.setDuration(30 * 1000);
                ringAnin.setInterpolator(CustomAudioRecorder.this, android.R.anim.linear_interpolator);
                ringView.startAnimation(ringAnin);
            } else {
                finish();
            }

            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.Out);
        }
    }

    private final View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecorderPrepareTask task = new RecorderPrepareTask();
            task.executeOn(executor);
        }
    };

    /**
     * Builds a new MediaRecorder in the order its state machine requires: audio source, output
     * format, encoder and output file, then prepare(). Returns false only when prepare() throws
     * IOException; a missing microphone shows a dialog and rethrows as RuntimeException.
     */
    private boolean prepareAudioRecorder() {
        LogTool.traceMethod(tag5, "prepareAudioRecorder", LogTool.InAndOut.In);

        mediaRecorder = new MediaRecorder();

        try{
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }catch(RuntimeException e){
            DialogUtil.showMessage(this, R.string.MicrophoneIsNotFound_Title);
            e.printStackTrace();
            LogTool.logException(tag5, "prepareVideoRecorder", e);
            throw new RuntimeException(e.getMessage());
        }

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // 設定輸出的檔案路徑
        audioPath = createOutputFile().getAbsolutePath();
        mediaRecorder.setOutputFile(audioPath);

        // When the 30 s cap is hit the recorder reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
        // and the listener below ends recording the same way the stop button does.
        mediaRecorder.setMaxDuration(30 * 1000);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                switch(what){
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                        LogTool.log(Log.DEBUG, "Dana", "MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                        stopRecording();
                        returnAudioResult();
                        break;
                    default:
                }
            }
        });

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // Leaves mediaRecorder null, so the caller's own releaseMediaRecorder after a false
            // result does nothing.
            releaseMediaRecorder();
            e.printStackTrace();
            LogTool.traceResult(tag5, "prepareAudioRecorder", 1);
            return false;
        }

        LogTool.traceResult(tag5, "prepareAudioRecorder", 0);
        return true;
    }

    private void releaseMediaRecorder() {
        LogTool.traceMethod(tag5, "releaseMediaRecorder", LogTool.InAndOut.In);

        // The null check makes repeated calls harmless; reset() returns the recorder to idle
        // before release().
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        LogTool.traceMethod(tag5, "releaseMediaRecorder", LogTool.InAndOut.Out);
    }

    private void initTimer() {
        LogTool.traceMethod(tag5, "initTimer", LogTool.InAndOut.In);

        // A daemon timer, first tick after 1 s and then every 1 s: after the first second 30
        // becomes 29 and shows 0:29.
        timer = new Timer(true);
        ///Start timer to count the time
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Decremented on the timer thread, with the text update posted to the UI thread.
                // The countdown is not stopped at zero here; the max-duration callback ends
                // recording.
                remainingSeconds--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date time = new Date(remainingSeconds * 1000);
                        timerText.setText(timeFormat.format(time));
                    }
                });
            }
        }, 1000, 1000);

        LogTool.traceMethod(tag5, "initTimer", LogTool.InAndOut.Out);
    }

    private void releaseTimer() {
        LogTool.traceMethod(tag5, "releaseTimer", LogTool.InAndOut.In);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        LogTool.traceMethod(tag5, "releaseTimer", LogTool.InAndOut.Out);
    }

    private final View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopRecording();
            returnAudioResult();
        }
    };

    /**
     * Reached from the stop button, the max-duration callback and onDestroy; the recording flag
     * makes every call after the first do nothing.
     */
    private void stopRecording() {
        LogTool.traceMethod(tag5, "stopRecording", LogTool.InAndOut.In);

        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.logException(tag5, "stopRecording", e);
            }
            releaseTimer();
            releaseMediaRecorder();
            recording = false;
        }

        LogTool.traceMethod(tag5, "stopRecording", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.traceMethod(tag5, "onCreate", LogTool.InAndOut.In);

        // Setup
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_audio_recorder);

        findViews();
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        LogTool.traceMethod(tag5, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        // Runs after stopRecording, so the recorder is torn down first; the executor then accepts
        // no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.attachment_audio;
    }
}
