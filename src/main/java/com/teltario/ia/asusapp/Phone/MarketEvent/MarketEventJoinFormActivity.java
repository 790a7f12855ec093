/*
 * Collects a user's sign-up for a market event. The form fields, event and product arrive as
 * intent extras, and SignUpPresenter renders them and gathers the answers. When a field asks for
 * an image, its index is kept in selectedIndex and a PickerDialog offers the gallery or the
 * camera. The picture is decoded into a Bitmap and handed to UploadPresenter, and onImageReady
 * then puts the uploaded URL and bitmap back into that field. Submitting adds the event's activity
 * id and the customer id to the form data and sends it through UploadPresenter; on success the
 * screen shows a message and closes, on failure it stays open.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;
import common.base.app.data.model.FormField;
import common.base.app.data.model.MarketEvent;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.fileutil.FilePathResolver;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import core.base.app.model.product.ProductItem;

public class MarketEventJoinFormActivity extends BaseAppbarActivity implements JoinFormView, SignUpPresenter.UploadView {
    private final String logTag="MarketEventJoinFormActivity";
    private SignUpPresenter presenter=new SignUpPresenter();
    private MarketEvent eventItem;
    private ProductItem productInfo;
    /**
     * Index of the form field that asked for an image. It is set in onPickImage and read in
     * onImageReady, so it only holds the most recent pick.
     */
    private int selectedIndex;
    /**
     * Absolute path of the file the camera writes to. It is set by createImageFile, read when the
     * capture returns, and cleared once the picture has been handed to the upload.
     */
    private String capturedImagePath=null;
    private PickerDialog dialogHelper;
    private UploadPresenter uploadPresenter=new UploadPresenter();
    
    /**
     * Position 0 of the picker opens the gallery, and position 1 goes through the camera
     * permission check; any other position is ignored.
     */
    private DialogInterface.OnClickListener pickerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int position) {
            switch(position){
                case 0:
                    openGalleryPicker();
                    break;
                case 1:
                {
                    checkCameraPermission();
                }
                    break;
            }
        }
    };

    /**
     * Opens the camera at once if the permission is already held. Otherwise it asks for the
     * permission, and onRequestPermissionsResult continues with captureImage once it is granted.
     */
    private void checkCameraPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]
                    {android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
        else {
            captureImage();
        }
    }

    /**
     * Asks for an image from the media store through a chooser, and the result arrives in
     * onActivityResult under REQUEST_SELECT_IMAGE_FILE. If launching throws, the user sees the
     * fetch-failed message instead.
     */
    private void openGalleryPicker() {
        LogTool.trace(logTag,"chooseFile", InAndOut.In);
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooseimage_title)), REQUEST_SELECT_IMAGE_FILE);
        } catch (Exception e) {
            e.printStackTrace();

            DialogUtil.showMessage(MarketEventJoinFormActivity.this,R.string.fetch_file_failue);
        }
        LogTool.trace(logTag,"chooseFile", InAndOut.Out);
    }

    /**
     * Creates an empty JPEG file in the app's cache directory for the camera to fill, and also
     * records its path in capturedImagePath.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PIC_" + timeStamp + "_";

        // createTempFile inserts a unique random part between prefix and suffix, so two captures
        // in the same second still get different files, in the form PIC_<timestamp>_<random
        // digits>.jpg.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getCacheDir()      /* directory */
        );

        capturedImagePath= image.getAbsolutePath();
        return image;
    }

    /**
     * The extra keys used here must match the ones read in onContentChanged; productInfo is null
     * when the detail screen had no product.
     */
    public static void start(FragmentActivity superActivity, MarketEvent eventItem,ProductItem productInfo, ArrayList<FormField> formList){
        Intent intent = new Intent(superActivity, MarketEventJoinFormActivity.class);
        intent.putExtra("MarketEventJoinForm", formList);
        intent.putExtra("ProductItem", productInfo);
        intent.putExtra("MarketEventDetailItem", eventItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        superActivity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_market_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Request codes for the permission prompt, the gallery pick and the camera.
     * onRequestPermissionsResult and onActivityResult dispatch on them, so each must stay
     * distinct.
     */
    private static final  int REQUEST_CAMERA_PERMISSION = 1000;
    private static final int REQUEST_SELECT_IMAGE_FILE = 65296;
    private static final int REQUEST_CAPTURE_IMAGE = 65297;
    /**
     * Only the camera request is handled. If isAllGranted rejects the results, nothing happens and
     * the user can open the picker again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (isAllGranted(grantResults)) {
                    captureImage();
                }
                break;
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full-size photo to the URI from FilePathResolver
     * instead of returning it in the result intent. This is why the capture branch of
     * onActivityResult reads capturedImagePath and does not require data.
     */
    private void captureImage() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile= createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FilePathResolver.getUriForFile(this,photoFile));
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);

        } catch (Exception e) {
            e.printStackTrace();

            DialogUtil.showMessage(MarketEventJoinFormActivity.this,R.string.fetch_file_failue);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the content URI is opened and decoded. try-with-resources closes the
        // stream in either case, and a URI that cannot be opened throws FileNotFoundException, an
        // IOException, which shows the invalid-file message.
        if (requestCode == REQUEST_SELECT_IMAGE_FILE && resultCode == RESULT_OK && data != null) {
            Uri selectedFileUri = data.getData();
            try (InputStream imageStream = getContentResolver().openInputStream(selectedFileUri)) {
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                uploadPresenter.uploadImage(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();

                DialogUtil.showMessage(MarketEventJoinFormActivity.this,R.string.invalid_upload_file);
            }

        }
        else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            try {
                Bitmap capturedBitmap= BitmapFactory.decodeFile(capturedImagePath);
                // The photo is rotated by a fixed 90 degrees before upload.
                Bitmap orientedBitmap=ImageLoader.rotate(capturedBitmap, 90.0f);
                uploadPresenter.uploadImage(orientedBitmap);
                // Cleared only after a successful hand-off. Any exception from decoding, rotating
                // or uploading leaves the path set and shows the invalid-file message.
                capturedImagePath = null;
            }
            catch (Exception e) {
                e.printStackTrace();

                DialogUtil.showMessage(MarketEventJoinFormActivity.this,R.string.invalid_upload_file);
            }
        }
    }

    @Override
    public void onRequestError() {

        DialogUtil.showRequestError(MarketEventJoinFormActivity.this);
    }

    @Override
    public void dismissLoadingView() {

        LoadingProgressDialog.dismissLoading();
    }

    @Override
    public void showLoadingView() {

        LoadingProgressDialog.showLoading();
    }

    /**
     * Runs when setContentView installs the layout. It reads the three extras, wires the submit
     * button, and then lets SignUpPresenter build the form from the product and the fields.
     */
    @Override
    public void onContentChanged() {
        ArrayList<FormField> formList=(ArrayList<FormField> )getIntent().getSerializableExtra("MarketEventJoinForm");
        productInfo=(ProductItem)getIntent().getSerializableExtra("ProductItem");
        eventItem=(MarketEvent)getIntent().getSerializableExtra("MarketEventDetailItem");

        presenter.setOnSubmitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick("WhatshotTab_Event_Submit_clicked_button", "WhatshotTab/FillEventInfo/Submit");
                // The presenter's form data is copied, so the two extra keys are added without
                // changing the presenter's own map. ActivityId and cusid overwrite any form
                // entries with the same names.
                HashMap<String, String> fillFormData=new HashMap<>(presenter.getFormData());
                fillFormData.put("ActivityId",eventItem.activityId);
                fillFormData.put("cusid", LoginState.getInstance().getCustomerId());

                uploadPresenter.submit(fillFormData);
            }
        });
        presenter.bindForm(productInfo,formList);
    }

    /**
     * The presenters are attached before setContentView, because setContentView triggers
     * onContentChanged, which already calls presenter.bindForm and sets up the submit path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new PickerDialog(this, pickerListener);

        uploadPresenter.attachView(this);
        presenter.bindView(this);
        setContentView(R.layout.marketevent_joinform_activity);
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();

        uploadPresenter.detachView();
        super.onDestroy();
    }

    /**
     * Called when an image field is tapped; it remembers which field to update and shows the
     * gallery/camera picker.
     */
    @Override
    public void onPickImage(int index) {

        selectedIndex=index;

        if(dialogHelper != null) {
            dialogHelper.show();
        }
    }

    /**
     * The upload has finished: the returned URL and bitmap go to the field recorded in
     * selectedIndex.
     */
    @Override
    public void onImageReady(String url, Bitmap image) {
        presenter.setImage(selectedIndex, url, image);
    }

    /**
     * Shows a confirmation and closes the form, returning to the screen below it.
     */
    @Override
    public void onSubmitSuccess(String s) {
        AnalyticsTracker.trackDisplay("WhatshotTab_Success_displayed_toast", "WhatshotTab/FillEventInfot/Submit/Success");

        DialogUtil.showMessage(MarketEventJoinFormActivity.this, R.string.join_marketevent_success_txt);
        finish();
    }

    /**
     * The message passed in is not shown; the user always gets the invalid-input text, and the
     * form stays open for correction.
     */
    @Override
    public void onSubmitFailed(String message) {
        AnalyticsTracker.trackDisplay("WhatshotTab_Fail_displayed_toast", "WhatshotTab/FillEventInfo/Submit/Fail");
        DialogUtil.showMessage(MarketEventJoinFormActivity.this, R.string.invalid_edittext_pattern);
    }

    @Override
    protected void onResume() {

        super.onResume();
        AnalyticsTracker.trackScreen(MarketEventJoinFormActivity.this, "WhatshotTab-detail-FillEventInfo");
    }

    @Override
    public void onFileFetchFailed() {

        DialogUtil.showMessage(MarketEventJoinFormActivity.this, R.string.fetch_file_failue);
    }
}
