package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.BaseWebActivity;
import com.teltario.ia.asusapp.R;

/**
 * Sends a booking through the booking page: the page reads the booking and the system key from
 * the screen's bridge, calls the service and reports FinishSend when it succeeded. When the page
 * has finished loading, the screen hears whether it did.
 */
public class BookingPresenter extends WebViewClient {
    private BookingView view;
    private boolean sending;

    public void attachView(BookingView view) {
        this.view = view;
    }

    /** action: add, update or delete. */
    void send(BaseWebActivity screen, Object bridge, String action) {
        sending = true;
        view.showLoadingView();
        screen.InitWeBView(screen.getString(R.string.store_booking_url) + "?action=" + action);
        screen.webview.setWebViewClient(this);
        screen.webview.addJavascriptInterface(bridge, "andorid_Interface");
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (!sending) {
            return;
        }
        sending = false;
        view.dismissLoadingView();
        view.getConnectState(view.ckeckState() ? 0 : 1);
    }
}
