/*
 * Builds a market event's join form inside the bound activity's form layout, one row per field,
 * and keeps each field's input view at the same index as the field. It reads the values back as a
 * name-to-value map. The bound view must be the Activity itself, because bindForm casts it. Photo
 * fields are filled in later: their button asks the view to pick an image, and setImage stores the
 * uploaded url and shows the bitmap. UploadView is the screen contract that UploadPresenter
 * reports to.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import common.base.app.data.model.FormField;
import core.base.app.model.product.ProductItem;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a market event's join form on its screen, one row per field the server sent (text, date
 * and address as text boxes, a photo as a button and its picture, a checkbox), and reads the
 * filled-in values back.
 */
public class SignUpPresenter {
    /** The screen that uploads a form's photos and submits it. */
    public interface UploadView {
        void onImageReady(String url, Bitmap image);

        void onSubmitSuccess(String s);

        void onSubmitFailed(String message);

        void onFileFetchFailed();

        void onRequestError();

        void showLoadingView();

        void dismissLoadingView();
    }

    /**
     * Cast to Activity in bindForm. It is null after unbindView, which stops the photo buttons
     * from calling it.
     */
    private JoinFormView view;
    /**
     * Same size and order as inputs; bindForm replaces both together.
     */
    private List<FormField> fields = Collections.emptyList();
    /** The view that holds each field's value, by field index (null for a hidden field). */
    private View[] inputs = new View[0];
    /**
     * Must be set before bindForm, which attaches whatever listener it holds at that moment to the
     * submit button; a later call does not reach a button that is already bound.
     */
    private View.OnClickListener submitListener;

    public void bindView(JoinFormView view) {
        this.view = view;
    }

    public void unbindView() {
        view = null;
    }

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    /**
     * Must run after bindView. It clears the layout first, so calling it again rebuilds the form
     * rather than appending to it. A null product shows an empty name.
     */
    public void bindForm(ProductItem product, List<FormField> formList) {
        Activity activity = (Activity) view;
        fields = formList;
        inputs = new View[formList.size()];
        ((TextView) activity.findViewById(R.id.product_name)).setText(product == null ? "" : product.productName);
        LinearLayout form = activity.findViewById(R.id.form_layout);
        form.removeAllViews();
        for (int i = 0; i < formList.size(); i++) {
            final FormField field = formList.get(i);
            // An empty ip field is filled before the hidden check, so a hidden ip field is still
            // sent with the device address.
            if (field.name.equals("ip") && field.value.isEmpty()) {
                field.value = deviceAddress();
            }
            // Hidden fields get no view and inputs[i] stays null, so getFormData sends their
            // stored value unchanged.
            if (field.hidden) {
                continue;
            }
            // A checkbox row has no separate title: the field title becomes the box text, and the
            // description is shown below it as HTML with tappable links.
            if (field.inputType.equals("checkbox")) {
                CheckBox box = new CheckBox(activity);
                box.setText(field.title);
                // Only the value "1" starts ticked; "0", "" or "true" all start unticked.
                box.setChecked(field.value.equals("1"));
                box.setEnabled(!field.disabled);
                inputs[i] = box;
                form.addView(box);
                TextView terms = new TextView(activity);
                terms.setText(Html.fromHtml(field.description));
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                form.addView(terms);
                continue;
            }
            TextView title = new TextView(activity);
            // Required fields get " *" after the title, so "Email" becomes "Email *".
            title.setText(field.required ? field.title + " *" : field.title);
            form.addView(title);
            if (field.inputType.equals("image_url")) {
                // Copied to a final local so the click reports this field's index, for example 3
                // for the fourth field.
                final int index = i;
                Button pick = new Button(activity);
                pick.setText(R.string.chooseimage_title);
                pick.setEnabled(!field.disabled);
                pick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view may have been unbound after the form was built; a tap then does
                        // nothing.
                        if (view != null) {
                            view.onPickImage(index);
                        }
                    }
                });
                form.addView(pick);
                ImageView image = new ImageView(activity);
                image.setAdjustViewBounds(true);
                // The image view is kept as the input, not the button. getFormData skips it and
                // sends field.value, which setImage fills with the url.
                inputs[i] = image;
                form.addView(image);
            } else {
                // Any input type not matched above lands here, so an unknown type still gets an
                // editable box prefilled with the field's value.
                EditText edit = new EditText(activity);
                edit.setText(field.value);
                edit.setEnabled(!field.disabled);
                inputs[i] = edit;
                form.addView(edit);
            }
        }
        Button submit = activity.findViewById(R.id.submit);
        submit.setOnClickListener(submitListener);
    }

    /** The photo uploaded for the field at index: its url becomes the field's value. */
    public void setImage(int index, String url, Bitmap bitmap) {
        // index must belong to an image field, because inputs holds a different view or null at
        // any other index.
        fields.get(index).value = url;
        ((ImageView) inputs[index]).setImageBitmap(bitmap);
    }

    /** Field name -> value; a ticked checkbox gives "1", an unticked one "". */
    public Map<String, String> getFormData() {
        // Fields are taken in list order; if two share a name, the later one's value wins in the
        // map.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            FormField field = fields.get(i);
            View input = inputs[i];
            String value = field.value;
            // Text boxes give what is typed now, not their starting value. Image and hidden fields
            // fall through to field.value.
            if (input instanceof CheckBox) {
                value = ((CheckBox) input).isChecked() ? "1" : "";
            } else if (input instanceof EditText) {
                value = ((EditText) input).getText().toString();
            }
            data.put(field.name, value);
        }
        return data;
    }

    /** The device's first address other than loopback, or "" when it has none. */
    private static String deviceAddress() {
        try {
            // Walks the interfaces and their addresses in the order the system lists them and
            // stops at the first non-loopback one, IPv4 or IPv6.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        // Drops an IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1". An IPv4
                        // address has no % and passes through unchanged.
                        return address.getHostAddress().split("%")[0];
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing is logged and ends in the empty result below.
            android.util.Log.d("myasus", "<SignUpPresenter><deviceAddress> " + e);
        }
        return "";
    }
}
