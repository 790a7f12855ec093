package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Opens the camera to take a photo into the given URI (a FileProvider URI of the app); the result
 * comes back to the activity under the request code.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    public static void openCameraIntent(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCamera(Activity activity, Uri output, int requestCode) {
        openCameraIntent(activity, output, requestCode);
    }
}
