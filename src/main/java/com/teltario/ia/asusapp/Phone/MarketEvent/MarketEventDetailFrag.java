/*
 * Shows one market event's details. The data comes from the host activity's intent: a "menu" code
 * and a JSON "data" string with link, info and content fields. Code 1 and any unknown code open
 * the link in a browser and finish the activity. Code 2 shows info plus content in a WebView, with
 * an optional join button for the link. Codes 3 to 5 show the same HTML and let the user register
 * in one of three ways: with a preset serial number, by picking from their products, or by
 * entering a serial on the product registration screen. Serial queries run on a background thread
 * while the inherited progress dialog is shown, and a successful query opens the register form
 * with the form array it returns.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.api.ApiClient;
import com.teltario.api.product.MyProductListRequest;
import com.teltario.api.request.MarketEventSerialRequest;
import com.teltario.ia.asusapp.BaseListFragment;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.ProductAdapter;
import com.teltario.ia.asusapp.Phone.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketEventDetailFrag extends BaseListFragment
{

    private final String tagName = "MarketEventDetailFrag";
    private WebView webView;
    /**
     * Event id from the "activityID" extra, set only in modes 3 to 5. It is sent with serial
     * queries and passed on to both the register form and the registration screen.
     */
    private String activityId;

    private Button firstButton;
    private Button secondButton;
    /**
     * Dialog that lists the user's products. It is created in initViews and closed in onStop if it
     * is still showing.
     */
    private ProductAdapter productPicker;
    /**
     * Raw JSON text from the "data" extra. Each use parses it again with a new JSONObject.
     */
    private String eventData;
    private LinearLayout buttonLayout;
    private RelativeLayout detailLayout;

    /**
     * Serial from the "SN" extra. When it is non-null, the single join button queries it directly
     * instead of asking the user to choose a product.
     */
    private String presetSerialNo = null;
    /**
     * Backing list for productPicker, copied from MyGlobalVars.myProducts. Positions from item
     * clicks index into this list.
     */
    private final ArrayList<HashMap<String, String>> productList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogTool.trace(tagName, "onCreate", InAndOut.In);

        // Detail hits such as "/Attended", "/AttendedBySN" and "/AttendedByProduct" are tracked
        // under this sub-path.
        analyticsPath = AnalyticsTracker.getPath("MarketEvent") + "/Detail";

        LogTool.trace(tagName, "onCreate", InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogTool.trace(tagName, "onCreateView", InAndOut.In);

        View rootView = LayoutInflater.from(activity)
                .inflate(R.layout.marketeventregisterform_detail, container, false);

        // initViews must run before loadData, because setupByMenu writes to the buttons, layouts
        // and WebView that initViews looks up.
        initViews(rootView);
        loadData();

        LogTool.trace(tagName, "onCreateView", InAndOut.Out);

        return rootView;
    }

    @Override
    public void onStart()
    {
        // screenName is assigned before super.onStart, so it is already set when the superclass's
        // onStart runs.
        screenName = "MemberActivity-Detail";
        super.onStart();
    }

    private void loadData()
    {
        LogTool.trace(tagName, "loadData", InAndOut.In);

        Intent intent = activity.getIntent();
        String menu = intent.getStringExtra("menu");
        eventData = intent.getStringExtra("data");

        setupByMenu(menu);
        // The detail layout is hidden in initViews and shown only here, after setupByMenu has set
        // up the buttons and the page. This happens even when setupByMenu logged a JSON error.
        detailLayout.setVisibility(View.VISIBLE);

        LogTool.trace(tagName, "loadData", InAndOut.Out);
    }

    private void initViews(View v)
    {
        LogTool.trace(tagName, "findView", InAndOut.In);

        productPicker = new ProductAdapter(activity);
        detailLayout = (RelativeLayout) v.findViewById(R.id.marketeventdetaillayout);
        detailLayout.setVisibility(View.INVISIBLE);
        buttonLayout = (LinearLayout) v.findViewById(R.id.btnlayout);
        webView = (WebView) v.findViewById(R.id.web);
        firstButton = (Button) v.findViewById(R.id.btn1);
        secondButton = (Button) v.findViewById(R.id.btn2);

        webView.getSettings().setLoadWithOverviewMode(true);

        // Enable java script for webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Every load skips the WebView cache, so event pages are fetched fresh each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From API 21 on, the page may load resources over plain http even when the page
            // itself is https. The setting does not exist before that level.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // show the progress dialog while a page loads and hide it when it has finished
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                LogTool.log(3, "Robin", "onPageFinished: " + url);

                // the empty placeholder page does not close the progress dialog
                if (isAdded() && !url.equals(activity.getResources().getString(R.string.EmptyPage)))
                {
                    // isAdded skips the dismissal once the fragment is no longer attached to its
                    // activity.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (isAdded())
                {
                    LogTool.log(3, "Robin", "onPageStarted: " + url);

                    // the empty placeholder page does not open the progress dialog
                    if (!progressDialog.isShowing() && !url.equals(activity.getResources().getString(R.string.EmptyPage)))
                    {
                        progressDialog.show();
                    }
                }
            }
        });

        LogTool.trace(tagName, "findView", InAndOut.Out);

    }

    private void setupByMenu(String menu)
    {
        // menu is matched as a string. Any code other than "1" to "5" falls through to the default
        // case, which behaves like "1".
        switch (menu)
        {
            case "1":
                redirectToLink();
                break;
            case "2":
                try
                {
                    // getString throws JSONException when "link" is missing. That skips the whole
                    // block, including the HTML load. An empty link only hides the button.
                    String link = new JSONObject(eventData).getString("link");
                    if (link != null && !link.isEmpty())
                    {
                        firstButton.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        firstButton.setText(activity.getResources().getString(R.string.join_marketevent));
                        firstButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AnalyticsTracker.track(analyticsPath + "/Attended");
                                // The join button opens the raw link. redirectToLink, by contrast,
                                // passes the link through AnalyticsTracker.build first.
                                LaunchBrowser.loadFromURL(activity, link);
                            }
                        });
                    }
                    else
                    {
                        firstButton.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                    }
                    secondButton.setVisibility(View.GONE);
                    String info = new JSONObject(eventData).getString("info");
                    String content = new JSONObject(eventData).getString("content");
                    // The page is info followed directly by content. For example, info
                    // "<h1>Sale</h1>" and content "<p>Terms</p>" render as one page with the
                    // heading above the text.
                    String strData = info + content;
                    // The fixed base URL is used to resolve any relative links and image paths
                    // inside the HTML string.
                    webView.loadDataWithBaseURL("http://www.vendor.example", strData, "text/html", "utf-8", null);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    LogTool.logError(tagName, "loadDataFromMenu", e, 1);
                }

                break;
            case "3":
            case "4":
            case "5":
                // Modes 3, 4 and 5 share this setup. Each field is read fresh from the intent
                // every time the mode is set up.
                activityId = activity.getIntent().getStringExtra("activityID");
                presetSerialNo = activity.getIntent().getStringExtra("SN");
                String productname = activity.getIntent().getStringExtra("ProductName");
                // With a preset serial, only one button is shown. Its label is the join string
                // plus the product name in brackets: if the join string is "Join" and ProductName
                // is "Laptop", the label reads "Join (Laptop)".
                if (presetSerialNo != null)
                {
                    buttonLayout.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.GONE);
                    firstButton.setText(activity.getResources().getString(R.string.join) + " (" + productname + ")");
                    firstButton.setOnClickListener(nextListener);
                }
                else
                {
                    // Without a preset serial, the user chooses: the first button picks from their
                    // registered products, and the second opens registration to enter a serial.
                    buttonLayout.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    firstButton.setText(activity.getResources().getString(R.string.market_fromproduct));
                    secondButton.setText(activity.getResources().getString(R.string.market_fromSN));
                    firstButton.setOnClickListener(fromProductListener);
                    secondButton.setOnClickListener(fromSnListener);
                }
                try
                {
                    String info = new JSONObject(eventData).getString("info");
                    String content = new JSONObject(eventData).getString("content");
                    String strData = info + content;
                    webView.loadDataWithBaseURL("http://www.vendor.example", strData, "text/html", "utf-8", null);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    LogTool.logError(tagName, "getBundle", e, 2);
                }
                break;
            default:
                redirectToLink();
                break;
        }
    }

    /**
     * Hides the buttons, passes the link through AnalyticsTracker.build with "MemberActivity",
     * opens the result in a browser, and then finishes the host activity. If "link" is missing or
     * the data is not valid JSON, the error is only logged, and the activity stays open with
     * nothing loaded.
     */
    private void redirectToLink()
    {
        try
        {
            buttonLayout.setVisibility(View.GONE);
            String link = new JSONObject(eventData).getString("link");
            String tmpUrl = AnalyticsTracker.build(activity, link, "MemberActivity");
            LaunchBrowser.loadFromURL(activity, tmpUrl);
            activity.finish();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LogTool.logError(tagName, "loadDataFromMenu", e, 0);
        }
    }

    /**
     * Opens product registration for this event, with the event under "ActivityId" and an action
     * naming this fragment. The result for request code 24 goes to the host activity. When the
     * user is logged out, the tap does nothing beyond the traces.
     */
    private final View.OnClickListener fromSnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LogTool.trace(tagName, "fromSNbtnlListener", InAndOut.In);

            if (LoginManager.isLoggedIn() == true)
            {
                AnalyticsTracker.track(analyticsPath + "/AttendedBySN");

                Intent intent = new Intent(activity, ProductsRegiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("ActivityId", activityId);
                intent.setAction("MarketEventDetailFrag");

                activity.startActivityForResult(intent, 24);
            }

            LogTool.trace(tagName, "fromSNbtnlListener", InAndOut.Out);
        }
    };

    /**
     * Attached only when presetSerialNo is set. The null check repeats that condition before
     * tracking and querying.
     */
    private final View.OnClickListener nextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LogTool.trace(tagName, "nextbtnlListener", InAndOut.In);

            if (presetSerialNo != null)
            {
                AnalyticsTracker.track(analyticsPath + "/Attended");
                queryByProductSerial(presetSerialNo);
            }

            LogTool.trace(tagName, "nextbtnlListener", InAndOut.Out);
        }
    };

    /**
     * Sends a MarketEventSerialRequest for this event and serial on a new thread, then shows the
     * progress dialog just after the thread starts. The worker dismisses the dialog once a
     * response or an exception arrives. A non-zero "status" shows the "data" string as a message.
     * Status 0 opens MarketEventRegisterFormActivity with the "data" array as JSON text under
     * "form" and the event id under "activityID".
     */
    private void queryByProductSerial(final String serialNo)
    {
        LogTool.trace(tagName, "fromMyProductSN", InAndOut.In);

        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    final MarketEventSerialRequest dt = new MarketEventSerialRequest(activityId, serialNo);
                    final JSONObject response = ApiClient.queryJson(dt);
                    progressDialog.dismiss();

                    int status = response.getInt("status");
                    if (status != 0)
                    {
                        String msg = response.getString("data");
                        // Dialogs and screen changes are posted to the UI thread, and they are
                        // skipped if the fragment was detached while the request ran.
                        if (isAdded())
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    DialogUtil.showMessage(activity, msg);
                                }
                            });
                        }
                    }
                    else
                    {
                        if (isAdded())
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Intent intent = new Intent(activity,
                                                MarketEventRegisterFormActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("form", response.getJSONArray("data")
                                                .toString());
                                        intent.putExtra("activityID", activityId);
                                        activity.startActivity(intent);

                                    }
                                    catch (JSONException e)
                                    {
                                        // A bad "data" array on a successful status is caught
                                        // inside this UI runnable and only logged, so the user
                                        // sees no message.
                                        e.printStackTrace();
                                        LogTool.logError(tagName, "fromMyProductSN", e, 0);
                                    }
                                }
                            });
                        }
                    }
                }
                catch (final Exception e)
                {
                    // Any failure in the worker, including a missing "status" or error "data" key,
                    // dismisses the dialog and shows the generic error when the fragment is still
                    // attached.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    LogTool.logError(tagName, "fromMyProductSN", e, 2);

                    if (isAdded())
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                DialogUtil.showError(activity);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
        progressDialog.show();

        LogTool.trace(tagName, "fromMyProductSN", InAndOut.Out);
    }

    /**
     * Takes "serial_no" from the tapped row of productList and queries it. The picker is dismissed
     * after the query thread has started.
     */
    private final ItemClickAdapter.OnItemClickListener productItemListener = new ItemClickAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View v, int position)
        {
            LogTool.trace(tagName, "lv_listener", InAndOut.In);
            final HashMap<String, String> map = productList.get(position);
            String SN = map.get("serial_no");
            queryByProductSerial(SN);
            productPicker.dismiss();

            LogTool.trace(tagName, "lv_listener", InAndOut.Out);
        }
    };

    /**
     * When the user is logged in, fills productList from the cached MyGlobalVars.myProducts and
     * shows the picker. If the cache is empty, it fetches products on a background thread and then
     * shows either the picker or a no-registered-product message.
     */
    private final View.OnClickListener fromProductListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LogTool.trace(tagName, "fromproductbtnlListener", InAndOut.In);

            if (LoginManager.isLoggedIn() == true)
            {
                AnalyticsTracker.track(analyticsPath + "/AttendedByProduct");

                // Cleared first, so repeated taps on the cached path do not add the same products
                // twice.
                productList.clear();

                if (MyGlobalVars.myProducts.size() > 0)
                {
                    productList.addAll(MyGlobalVars.myProducts);
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            productPicker.setItems(productList, productItemListener);
                            productPicker.show();
                        }
                    });
                }
                else
                {
                    progressDialog.show();
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                // The cache is read again on the UI thread after this call
                                // returns. If it is still empty, the user gets the no-product
                                // message instead of an empty picker.
                                ApiClient.fetchMyProducts(new MyProductListRequest());
                                if (isAdded())
                                {
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            progressDialog.dismiss();

                                            if (MyGlobalVars.myProducts.size() > 0)
                                            {
                                                productList.addAll(MyGlobalVars.myProducts);
                                                productPicker.setItems(productList, productItemListener);
                                                productPicker.show();
                                            }
                                            else
                                            {
                                                DialogUtil.showMessage(activity, R.string.no_register_product);
                                            }
                                        }
                                    });

                                }
                            }
                            catch (Exception e)
                            {
                                if (isAdded())
                                {
                                    progressDialog.dismiss();
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            DialogUtil.showError(activity);
                                        }
                                    });
                                }
                                e.printStackTrace();
                                LogTool.logError(tagName, "fromproductbtnlListener", e);
                            }
                        }
                    }.start();
                }
            }
        }
    };

    @Override
    public void onStop()
    {
        LogTool.trace(tagName, "onStop", InAndOut.In);

        // Closes the picker when the fragment stops, so the dialog does not stay up over a screen
        // that is no longer visible.
        if (productPicker != null && productPicker.isShowing())
        {
            productPicker.dismiss();
        }

        super.onStop();

        LogTool.trace(tagName, "onStop", InAndOut.Out);
    }
}
