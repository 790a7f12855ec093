/*
 * Handles the store page's buttons by reading the activity's phone and address views and its
 * static store. Call and the phone number open the dialer, directions open a maps app on the
 * address, and chat opens the store clerk's chat.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.ChatToStoreWebView;
import com.teltario.ia.asusapp.R;

/** The store page's buttons: call (and the phone number), directions in a maps app, chat with the store's clerk. */
class StoreInfoClickListener implements View.OnClickListener {
    private final StoreInfoActivity2 activity;

    StoreInfoClickListener(StoreInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.call_btn || id == R.id.s_tel) {
            // ACTION_DIAL only fills in the number; the user still places the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.phoneView.getText())));
        } else if (id == R.id.directions_btn) {
            // A geo URI at 0,0 with an encoded query makes the maps app search the address text.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(activity.addressView.getText().toString()))));
        } else if (id == R.id.chat_btn) {
            // Requires the current store to carry a "clerk" object.
            ChatToStoreWebView.launch(activity, StoreInfoActivity2.store.get("clerk").getAsJsonObject());
        }
    }
}
