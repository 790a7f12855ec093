/*
 * Opens an image file in a bare ImageView. start puts the path and MIME type in the intent, and
 * onCreate decodes the file at that path into a bitmap. The MIME type is carried but not read
 * here.
 */
package com.teltario.ia.asusapp.Phone.OpenFile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows one picture file full screen. */
public class OpenPictureActivity extends AppCompatActivity {

    public static void start(Activity activity, String path, String mimeType) {
        activity.startActivity(new Intent(activity, OpenPictureActivity.class).putExtra("path", path).putExtra("mime", mimeType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // Decoded at full resolution with no sampling. BitmapFactory returns null for a file it
        // cannot decode, and the view is then left blank.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        setContentView(image);
    }
}
