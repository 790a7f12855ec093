/*
 * Tests the image-upload screen's pick flow. The pick button must start a chooser that wraps
 * ACTION_PICK. A cancelled result must leave no uploaded folder in the cache directory. An OK
 * result with a content Uri registered on the shadow resolver must leave one file there, whose
 * bytes match what the server returns for that file's name.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selderio.http.SelderioHttpGet;
import com.teltario.ia.asusapp.R;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** The image-upload screen: a cancelled pick uploads nothing; a picked image is uploaded and its stored copy read back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateImgTestActivityTest {

    @Test
    public void uploadsThePickedImageAndReadsItBack() throws Exception {
        StandInServer.ensureStarted();
        UpdateImgTestActivity screen = Robolectric.buildActivity(UpdateImgTestActivity.class).setup().get();
        screen.findViewById(R.id.pick_img_btn).performClick();
        // getNextStartedActivityForResult keeps the request code, so the receiveResult calls below
        // reach onActivityResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The started intent is a chooser, and the pick intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        final File uploaded = new File(screen.getCacheDir(), "uploaded");

        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not even create the folder.
        assertFalse(uploaded.exists());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver returns these four bytes when the screen opens that Uri.
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload finishes in the background, so the test waits for exactly one file in the
        // folder.
        waitFor(() -> uploaded.list() != null && uploaded.list().length == 1);
        File copy = uploaded.listFiles()[0];
        // The server copy is fetched by the local file's name, so the name must match the one used
        // for the upload.
        byte[] stored = EntityUtils.toByteArray(SelderioHttpGet.getResponse("https://www.vendor.example/event/upload/" + copy.getName()).getEntity());
        assertArrayEquals(stored, Files.readAllBytes(copy.toPath()));
    }
}
