/*
 * Lets the user pick an image from the device gallery and hands the decoded bitmap to an
 * ImagePresenter. onCreate attaches this screen to the presenter and wires the button, and
 * onDestroy detaches it. A button tap starts a chooser with request code 1000. onActivityResult
 * matches that code, opens the returned content URI as a stream, decodes it and passes the bitmap
 * on.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;

import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.teltario.ia.asusapp.util.ToastUtil;

public class UpdateImgTestActivity extends BaseActivity implements ImageUploadView {

    private ImagePresenter uploadHelper = new ImagePresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is attached before any image can be picked, so handlePickedBitmap always
        // has a view to report to.
        uploadHelper.attachView(this);
        setContentView(R.layout.uploadimg_layout);

        Button pickBtn = findViewById(R.id.pick_img_btn);
        pickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        uploadHelper.detachView();
        super.onDestroy();
    }

    private void pickImage() {
        try {
            // ACTION_PICK on the external images collection, narrowed to image MIME types, lets
            // any gallery app answer.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // 1000 is the request code of the image picker
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooseimage_title)), 1000);
        } catch (Exception e) {
            // A failure to launch the picker is logged and turned into a toast rather than ending
            // the activity.
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.fetch_file_failue);
        }
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void dismissLoadingView() {

    }

    @Override
    public void onUploadResult(String url) {

    }

    @Override
    public void onUploadCancelled() {

    }

    @Override
    public void onUploadEmpty() {

    }

    @Override
    public void onImageLoaded(String imagePath, Bitmap bmp) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that succeeded and carried data is handled. A cancelled pick
        // returns a non-OK code and is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null ){
            // Try-with-resources closes the stream once decoding is done, on both success and
            // failure.
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                // BitmapFactory.decodeStream returns null when the content is not a decodable
                // image, and that value is passed on as is.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                uploadHelper.handlePickedBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, R.string.invalid_upload_file);
            } catch (IOException e) {
                // The only other checked IOException here comes from closing the stream, and it is
                // just logged.
                e.printStackTrace();
            }
        }
    }

}
