package com.teltario.ia.asusapp.CustomCamera;

import android.hardware.Camera;

import com.teltario.ia.asusapp.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera and capture files for the recorders: opens the back camera and names a new file in the
 * app cache directory for a photo (type 1) or a video (type 2).
 */
public class MediFiles {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static Camera openCamera() {
        return Camera.open();
    }

    public static File getOutputMediaFile(int type) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String name = type == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg";
        return new File(MyApplication.getAppContext().getCacheDir(), name);
    }
}
