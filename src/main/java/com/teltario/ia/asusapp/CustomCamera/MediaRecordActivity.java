/*
 * Shows a live camera preview on a TextureView and records up to 20 seconds of 480p video with
 * microphone audio, returning the file path to the calling activity. The camera is opened and
 * previewed once the texture is available, which enables capture; onResume repeats this when the
 * texture survived a pause. The capture and stop buttons share one listener that branches on the
 * recording flag: MediaPrepareTask unlocks the camera and starts the recorder and countdown, and
 * StopRecordTask stops and releases everything before returning the result. The max-duration
 * callback also runs StopRecordTask.
 */
package com.teltario.ia.asusapp.CustomCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaRecordActivity extends Activity implements TextureView.SurfaceTextureListener{
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Set from the 480p profile in initCamera; supplies the preview size and, through setProfile,
     * the recording settings.
     */
    private CamcorderProfile profile;
    private ImageButton captureButton;
    private ImageButton stopButton;
    private TextureView textureView;
    private ImageButton flashOnButton, flashOffButton;
    private RelativeLayout flashLayout;
    private String videoPath;
    /**
     * True from a successful start() until stopRecording or onPause; the shared click listener
     * uses it to choose between starting and stopping.
     */
    private boolean recording = false;
    private Timer timer;
    /**
     * Countdown in seconds; starts at 20 to match the 20 s maximum duration, and is reset by
     * MediaPrepareTask and releaseTimer.
     */
    private int remainingSeconds = 20;
    private DateFormat timeFormat = new SimpleDateFormat("m:ss");
    private TextView timeText;
    /**
     * Created on the UI thread, so the 700 ms delayed stop runs there; onDestroy removes anything
     * still pending.
     */
    private Handler handler = new Handler();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used both for the preview's display rotation and for the recorder's orientation hint, so the
     * saved video is rotated the same as the preview.
     */
    private final int orientation = 90 ; // Degree

    private final String tag = "MediaRecordActivity";

    /**
     * Acts only if a recorder exists; afterwards the camera is locked again because
     * prepareVideoRecorder unlocked it for the recorder.
     */
    private void releaseMediaRecorder() {
        LogTool.traceMethod(tag, "releaseMediaRecorder", LogTool.InAndOut.In);
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            if (camera != null){
                camera.lock();           // lock camera for later use
            }
        }
        LogTool.traceMethod(tag, "releaseMediaRecorder", LogTool.InAndOut.Out);
    }

    private void releaseTimer(){
        LogTool.traceMethod(tag, "releaseTimer", LogTool.InAndOut.In);
        if (timer != null){
            timer.cancel();
            timer = null;
            // The countdown is reset only when a timer was running.
            remainingSeconds = 20;
        }
        LogTool.traceMethod(tag, "releaseTimer", LogTool.InAndOut.Out);
    }

    /**
     * synchronized because both the stop button and the max-duration callback lead here through
     * StopRecordTask; with the recording flag, only the first caller stops anything. Order: stop
     * the recorder, cancel the timer, release the recorder (which relocks the camera), then
     * release the camera.
     */
    private synchronized void stopRecording(){
        LogTool.traceMethod(tag, "stopRecording", LogTool.InAndOut.In);
        if (recording) {
            // stop recording and release camera
            try {
                mediaRecorder.stop();  // stop the recording
            } catch (Exception e){
                e.printStackTrace();
                LogTool.logException(tag, "stopRecording", e);
            }
            releaseTimer();
            releaseMediaRecorder(); // release the MediaRecorder object
            recording = false;
            releaseCamera();
        }
        LogTool.traceMethod(tag, "stopRecording", LogTool.InAndOut.Out);
    }

    private boolean initCamera(){
        LogTool.traceMethod(tag, "initCamera", LogTool.InAndOut.In);
        try {
            // Only an IOException is turned into false; the flash controls are set up before
            // setPreviewTexture can throw.
            camera = MediFiles.openCamera();

            Parameters params = camera.getParameters();
            // The flash switch is shown and wired only when the camera supports torch mode;
            // otherwise its listeners are removed.
            if(isFlashSupported(params)){
                flashLayout.setVisibility(View.VISIBLE);
                flashOnButton.setOnClickListener(flashClickListener);
                flashOffButton.setOnClickListener(flashClickListener);
            } else{
                flashLayout.setVisibility(View.GONE);
                flashOnButton.setOnClickListener(null);
                flashOffButton.setOnClickListener(null);
            }
            // The preview size comes from the 480p camcorder profile, the same profile later given
            // to the recorder.
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            params.setPreviewSize(profile.videoFrameWidth,profile.videoFrameHeight);
            camera.setDisplayOrientation(orientation);
            camera.setParameters(params);
            // Draws into the TextureView's current texture, so this must run after the texture is
            // available.
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            LogTool.logException(tag, "initCamera", e);
            LogTool.traceResult(tag, "initCamera", 0);
            return false;
        }
        LogTool.traceResult(tag, "initCamera", 1);
        return true;
    }

    /**
     * Shared by the on and off buttons: reads the current flash mode and switches between torch
     * and off. The on button is shown while the torch is lit and the off button otherwise. Does
     * nothing once the camera is released.
     */
    private final View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(camera != null){
                Parameters params = camera.getParameters();

                if (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flashOnButton.setVisibility(View.GONE);
                    flashOffButton.setVisibility(View.VISIBLE);
                }else{
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    flashOnButton.setVisibility(View.VISIBLE);
                    flashOffButton.setVisibility(View.GONE);
                }
                camera.setParameters(params);
            }
        }
    };

    private void initTimer(){
        LogTool.traceMethod(tag, "initTimer", LogTool.InAndOut.In);
        timer = new Timer(true);
        ///Start timer to count the time
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the text is set on the UI thread. DateFormat.format
                // accepts a Number as milliseconds, so 19 becomes 19000 and, in UTC, prints 0:19.
                remainingSeconds--;
                LogTool.log(Log.DEBUG, "Dana", "Time: " + remainingSeconds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        timeText.setText(timeFormat.format(remainingSeconds * 1000));
                    }
                });
            }
        }, 1000, 1000);
        LogTool.traceMethod(tag, "initTimer", LogTool.InAndOut.Out);
    }

    /**
     * Finishes with RESULT_OK and only the recorded path; no duration is included.
     */
    private void returnVideoResult() {
        LogTool.traceMethod(tag, "initVideo", LogTool.InAndOut.In);
        Intent intent = new Intent();
        intent.putExtra("videoPath", videoPath);
        intent.setAction("MediaRecord");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        setResult(Activity.RESULT_OK, intent);
        finish();
        LogTool.traceMethod(tag, "initVideo", LogTool.InAndOut.Out);
    }

    /**
     * Returns true only if the supported-modes list contains torch; a null list, which Camera
     * gives when there is no flash, yields false.
     */
    private boolean isFlashSupported(Parameters parameters){
        LogTool.traceMethod(tag, "isFlashSupport", LogTool.InAndOut.In);
        if (parameters.getSupportedFlashModes() == null) {
            LogTool.traceResult(tag, "isFlashSupport", 0);
            return false;
        }
        for(int i=0;i<parameters.getSupportedFlashModes().size();i++){
            if(parameters.getSupportedFlashModes().get(i).equals(Parameters.FLASH_MODE_TORCH)){
                LogTool.traceResult(tag, "isFlashSupport", 1);
                return true;
            }
        }
        LogTool.traceResult(tag, "isFlashSupport", 2);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.traceMethod(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_camera_main);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        flashOnButton = (ImageButton) findViewById(R.id.flash_state_on_btn);
        flashOffButton = (ImageButton) findViewById(R.id.flash_state_off_btn);
        flashLayout = (RelativeLayout) findViewById(R.id.flash_switch_layout);

        textureView = (TextureView) findViewById(R.id.surface_view);
        textureView.setSurfaceTextureListener(this);

        captureButton = (ImageButton) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(captureClickListener);
        captureButton.setEnabled(false);

        stopButton = (ImageButton)findViewById(R.id.button_stop);
        stopButton.setOnClickListener(captureClickListener);
        timeText = (TextView)findViewById(R.id.recordtime);

        LogTool.traceMethod(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPause() {
        LogTool.traceMethod(tag, "onPause", LogTool.InAndOut.In);
        // The recorder is released before the camera so it can relock the camera first. The
        // recording is dropped without stop(), and the timer and flag are cleared so the next
        // start begins from 20 s.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
        if (recording){
            releaseTimer();
            recording = false;
        }
        super.onPause();
        LogTool.traceMethod(tag, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the camera has been released, but an already-available texture will not
        // fire the listener again, so the setup is run here directly.
        if (camera == null && textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed stop so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogTool.traceMethod(tag, "onSurfaceTextureAvailable", LogTool.InAndOut.In);
        // Capture is enabled only once the camera is open and previewing; the text shows the
        // current countdown, 0:20 at first.
        if(initCamera()){
            stopButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            captureButton.setEnabled(true);
            timeText.setText(timeFormat.format(remainingSeconds * 1000));
        }
        LogTool.traceMethod(tag, "onSurfaceTextureAvailable", LogTool.InAndOut.Out);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogTool.traceMethod(tag, "onSurfaceTextureDestroyed", LogTool.InAndOut.In);
        releaseMediaRecorder();
        releaseCamera();
        LogTool.traceEnd(tag, "onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the texture itself; the recorder and camera
        // are already released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Stops recording in the background step, then hides the preview and buttons and returns the
     * result.
     */
    private class StopRecordTask extends BackgroundTask<Void, Void> {
        private final String tag = "StopRecordTask";

        @Override
        protected void onPreExecute() {
            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.In);

            // Keeps stop disabled while stopping so no second stop task is started.
            stopButton.setEnabled(false);

            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Void doInBackground(Void params) {
            LogTool.traceMethod(tag, "doInBackground", LogTool.InAndOut.In);

            stopRecording();

            LogTool.traceEnd(tag, "doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.In);

            textureView.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);

            returnVideoResult();

            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.Out);
        }
    }

    private class MediaPrepareTask extends BackgroundTask<Void, Boolean> {
        private final String tag = "MediaPrepareTask";

        @Override
        protected void onPreExecute() {
            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.In);

            // Resets the countdown and shows 0:20; capture is disabled so a second tap cannot
            // start another prepare.
            remainingSeconds = 20;
            timeText.setText(timeFormat.format(remainingSeconds * 1000));

            captureButton.setEnabled(false);

            LogTool.traceMethod(tag, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void params) {
            LogTool.traceMethod(tag, "doInBackground", LogTool.InAndOut.In);
            try {
                if (prepareVideoRecorder()) {
                    // Camera is available and unlocked, MediaRecorder is prepared,
                    // now you can start recording
                    mediaRecorder.start();

                    // recording is set only after start() returns, and the countdown starts only
                    // after that.
                    recording = true;
                    initTimer();

                    LogTool.traceResult(tag, "doInBackground", 0);
                    return true;
                } else {
                    // return false if prepareVideoRecorder() not work
                    releaseMediaRecorder();

                    LogTool.traceResult(tag, "doInBackground", 1);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.logException(tag, "doInBackground", e);

                releaseMediaRecorder();

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.In);

            // On failure the activity finishes; the stop button is made visible in either case.
            if(!result)
                finish();

            stopButton.setVisibility(View.VISIBLE);

            LogTool.traceMethod(tag, "onPostExecute", LogTool.InAndOut.Out);
        }
    }

    /**
     * Attached to both the capture and stop buttons, so the recording flag decides the action.
     */
    private final View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recording) {
                // Disabling stop at once means taps during the 700 ms delay reach a disabled
                // button and start no second stop task.
                stopButton.setEnabled(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StopRecordTask task = new StopRecordTask();
                        task.executeOn(executor);
                    }
                },700);

            } else {
                // initialize video camera
                captureButton.setEnabled(false);

                MediaPrepareTask task = new MediaPrepareTask();
                task.executeOn(executor);
            }
        }
    };

    /**
     * Sets up the recorder in the order MediaRecorder and Camera require: unlock and attach the
     * camera, then the audio and video sources, profile, orientation, output file, duration and
     * listener, and finally prepare(). Returns false when prepare() fails; a missing microphone or
     * camera shows a dialog and rethrows.
     */
    private boolean prepareVideoRecorder(){
        LogTool.traceMethod(tag, "prepareVideoRecorder", LogTool.InAndOut.In);

        mediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Step 2: Set sources
        try{
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }catch(RuntimeException e){
            DialogUtil.showMessage(this, R.string.MicrophoneIsNotFound_Title);
            e.printStackTrace();
            LogTool.logException(tag, "prepareVideoRecorder", e);
            throw new RuntimeException(e.getMessage());
        }

        try{
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        }catch(RuntimeException e){
            DialogUtil.showMessage(this, R.string.CameraIsNotFound_Title);
            e.printStackTrace();
            LogTool.logException(tag, "prepareVideoRecorder", e);
            throw new RuntimeException(e.getMessage());
        }

        // Step 3: Set a CamcorderProfile
		mediaRecorder.setProfile(profile);

        // Stores the same 90-degree rotation used for the preview with the file.
        mediaRecorder.setOrientationHint(orientation);

        // Step 4: Set output file
        videoPath=MediFiles.getOutputMediaFile(2).getAbsolutePath();
        mediaRecorder.setOutputFile(videoPath);
        LogTool.log(Log.VERBOSE, "Dana", "Output:"+videoPath);

        // Step 5: Set the maximum duration
        mediaRecorder.setMaxDuration(20 * 1000);

        // When the 20 s cap is hit, recording is stopped through StopRecordTask, run with
        // execute() instead of the activity's executor. If stop is already disabled, a stop from
        // the button is under way and nothing more is done.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                switch(what){
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                        LogTool.log(Log.DEBUG,"Dana","MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                        if (!stopButton.isEnabled()) {
                            break;
                        }
                        stopButton.setEnabled(false);
                        StopRecordTask task = new StopRecordTask();
                        task.execute();
                        break;
                    default:
                }
            }
        });

        // Step 6: Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            LogTool.logException(tag, "prepareVideoRecorder", e);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            LogTool.logException(tag, "prepareVideoRecorder", e);
            return false;
        }
        LogTool.traceEnd(tag, "prepareVideoRecorder");
        return true;
    }

    /**
     * The null check lets onPause, surface destruction and stopRecording all call this safely in
     * any order.
     */
    private void releaseCamera(){
        LogTool.traceMethod(tag, "releaseCamera", LogTool.InAndOut.In);
        if (camera != null){
            camera.release();        // release the camera for other applications
            camera = null;
        }
        LogTool.traceMethod(tag, "releaseCamera", LogTool.InAndOut.Out);
    }
}
