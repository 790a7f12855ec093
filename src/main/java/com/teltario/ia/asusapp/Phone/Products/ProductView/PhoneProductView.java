/*
 * Shows one product's detail screen: a header with its name and image, a collapsing app bar, three
 * tabbed fragments and a where-to-buy button. onCreate inflates the layout and creates the image
 * loader, then findViews wires the toolbar, offset listener and button before loadProductData
 * fills productName, productHashedId and productImageUrl. Those three fields are shared state:
 * setupFragments copies them into each fragment's arguments and addViewHistory records them, so
 * both run only after the fields are set. The values come straight from the launching intent or,
 * for a "fromMsgIntent" action, from a product-detail API call on a worker thread whose results
 * are applied on the UI thread.
 */
package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.ProductDetailRequest;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.Phone.Products.ProductHistory;
import com.teltario.ia.asusapp.Phone.Products.ProductsBaseActivity;
import com.teltario.ia.asusapp.Phone.ServiceCenter.AddressResolver;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;

import java.util.HashMap;
import java.util.Vector;

public class PhoneProductView extends ProductsBaseActivity {
    private final String logTag = "PhoneProductView";

    private String productHashedId;
    private String productName;
    private String productImageUrl;
    private ImageLoader imageLoader;
    private ImageView productImageView;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Set in findViews to 260dp in pixels; the offset listener compares the app bar's scroll
     * offset with half of this value.
     */
    private int collapseThreshold;

    private void setupFragments() {
        LogTool.trace(logTag, "setFragment", LogTool.InAndOut.In);

        // Adding fragments
        pager = (ViewPager) findViewById(R.id.pager);
        // Bundle
        Bundle bundle = new Bundle();
        // All three fragments get this one Bundle, so they see the same name, hashed id and image
        // URL.
        bundle.putString("productName", productName);
        bundle.putString("productHashedId", productHashedId);
        bundle.putString("image", productImageUrl);

        ProductInfoFragment pi = new ProductInfoFragment();
        ProductSpecFragment ps = new ProductSpecFragment();
        ProductExtraFragment pd = new ProductExtraFragment();

        pi.setArguments(bundle);
        ps.setArguments(bundle);
        pd.setArguments(bundle);

        Vector<Fragment> fragments = new Vector<>();
        fragments.add(pi);
        fragments.add(ps);
        fragments.add(pd);

        ProductPagerAdapter productPagerAdapter = new ProductPagerAdapter(activity, getFragmentManager(), fragments);
        pager.setAdapter(productPagerAdapter);
        // A limit equal to the page count keeps all three tab pages alive once built, so switching
        // tabs does not rebuild them.
        pager.setOffscreenPageLimit(fragments.size());
        // Needs tabLayout, which findViews assigns, so findViews must run before this method; it
        // also must follow setAdapter so the tabs come from the adapter's pages.
        tabLayout.setupWithViewPager(pager);

        LogTool.trace(logTag, "setFragment", LogTool.InAndOut.Out);
    }

    private void addViewHistory() {
        LogTool.trace(logTag, "addViewHistory", LogTool.InAndOut.In);

        // Both loadProductData paths call this from a worker thread, not the UI thread.
        ProductHistory.getInstance().add(productHashedId, productName, productImageUrl);

        LogTool.trace(logTag, "addViewHistory", LogTool.InAndOut.Out);
    }

    private final AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            ViewGroup.LayoutParams layoutParams = toolbarContainer.getLayoutParams();

            int height;
            // Example at density 2: collapseThreshold is 520px, so once the app bar has scrolled
            // up past 260px (offset below -260) the toolbar container shrinks to 48dp, that is
            // 96px; otherwise it uses MyGlobalVars.toolbarHeight.
            if (verticalOffset < -(collapseThreshold / 2)) {
                height = (int) (48 * MyGlobalVars.density);
            } else {
                height = MyGlobalVars.toolbarHeight;
            }

            // The listener fires on every scroll step; the params are set again only when the
            // height actually changes, which avoids a relayout per pixel.
            if (height != layoutParams.height) {
                layoutParams.height = height;
                toolbarContainer.setLayoutParams(layoutParams);
            }
        }
    };

    private void findViews() {
        LogTool.trace(logTag, "findView", LogTool.InAndOut.In);

        collapseThreshold = (int) (260 * MyGlobalVars.density);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above.
        getSupportActionBar().setTitle(R.string.phone_home_products);

        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(offsetListener);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        FrameLayout wtbButton = (FrameLayout) findViewById(R.id.wtb_btn);
        wtbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogTool.debug("MyASUS","findView wtb_btn onClick");
                // Both fine and coarse location must be granted; otherwise request code 101 is
                // used, and onRequestPermissionsResult starts where-to-buy when the user grants
                // it.
                if ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)
                        && (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)) {
                    startWhereToBuy();

                } else {
                    PermissionUtil.requestLocationPermission(activity, 101);

                }
            }
        });
        // The button is shown only when CountryUtility.ifWTB is true for the current language, and
        // is removed from layout otherwise.
        wtbButton.setVisibility(CountryUtility.ifWTB(MyGlobalVars.language) ? View.VISIBLE : View.GONE);

        LogTool.trace(logTag, "findView", LogTool.InAndOut.Out);
    }

    private void startWhereToBuy(){
        LogTool.trace(logTag, "startWTB", LogTool.InAndOut.In);

        // When the location is not ready, no screen is started and the method only logs.
        if(AddressResolver.isLocationReady(this)){
            Intent i = new Intent(activity, WhereToBuyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("productHashedId", productHashedId);
            activity.startActivity(i);
        }

        LogTool.trace(logTag, "startWTB", LogTool.InAndOut.Out);
    }

    private void loadProductData() {
        LogTool.trace(logTag, "getBundle", LogTool.InAndOut.In);

        final Intent intent = getIntent();
        // The "fromMsgIntent" action chooses the network path: the intent supplies only "hashID",
        // and the name and image come from the response keys "model_name" and "Image".
        if (intent.getAction() != null && intent.getAction().contentEquals("fromMsgIntent")) {
            // Shown before the thread starts; the success runnable hides it and the failure
            // runnable replaces it with an error.
            LoadingProgressDialog.getInstance().show((BaseActivity) activity);
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        productHashedId = intent.getStringExtra("hashID");
                        HashMap<String, String> productInfo = ApiClient.requestMap(new ProductDetailRequest(productHashedId));
                        LogTool.log(Log.DEBUG, "JSP", productInfo.toString());
                        productName = productInfo.get("model_name");
                        productImageUrl = productInfo.get("Image");
                        productImageView = (ImageView) findViewById(R.id.product_img);
                        productImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
                        // UI updates are skipped when the activity is already finishing.
                        if (!isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingProgressDialog.getInstance().hide((BaseActivity) activity);

                                    TextView productNameText = (TextView) findViewById(R.id.productName);
                                    productNameText.setText(productName);
                                    imageLoader.load(productImageUrl, productImageView, progressBar);

                                    // Runs only after the fetched values are in the fields, so the
                                    // fragments receive them.
                                    setupFragments();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed fetch takes the loader away and says so, unless the screen is closing.
                        if (!isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingProgressDialog.getInstance().showError((BaseActivity) activity, R.string.server_return_fail);
                                }
                            });
                        }
                    }

                    // Runs after both success and failure, still on the worker thread.
                    addViewHistory();
                }
            });
            t1.start();
        } else {
            // On this path the name arrives under the "BlockImg" extra, with the id and image
            // under their own keys, and everything is applied at once on the UI thread.
            productName = intent.getStringExtra("BlockImg");
            ((TextView) findViewById(R.id.productName)).setText(productName);
            productHashedId = intent.getStringExtra("productHashedId");
            productImageUrl = intent.getStringExtra("image");
            productImageView = (ImageView) findViewById(R.id.product_img);
            productImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
            imageLoader.load(productImageUrl, productImageView, progressBar);

            setupFragments();

            // The history write runs on a new thread rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    addViewHistory();
                }
            }).start();
        }

        LogTool.trace(logTag, "getBundle", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.In);

        setContentView(R.layout.product_detail_activity);

        // Created before loadProductData because both of its paths call imageLoader.load;
        // onDestroy releases it.
        imageLoader = new ImageLoader(activity);

        findViews();
        // findViews must come first because setupFragments uses tabLayout.
        loadProductData();

        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(logTag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        LogTool.trace(logTag, "onDestroy", LogTool.InAndOut.In);

        // Null only when onCreate did not get as far as creating the loader.
        if (imageLoader != null) {
            imageLoader.release();
        }

        LogTool.trace(logTag, "onDestroy", LogTool.InAndOut.Out);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LogTool.trace(logTag, "onRequestPermissionsResult", LogTool.InAndOut.In);

        switch (requestCode) {
            // 101 matches the request code sent from the where-to-buy button.
            case 101:
                if (PermissionUtil.isGranted(grantResults)) {
                    startWhereToBuy();
                } else {
                    PermissionUtil.showPermissionDenied(this);
                }
                break;
            default:
                LogTool.trace(logTag, "onRequestPermissionsResult", LogTool.InAndOut.Out);
        }
    }

    @Override
    public void onStart() {
        // Uses productName as it stands now: on the intent path onCreate has set it, while on the
        // "fromMsgIntent" path it is set only when the worker thread gets there.
        AnalyticsTracker.trackScreen("ProductDetail-" + productName);

        super.onStart();
    }

    @Override
    public void onStop() {
        LogTool.trace(logTag, "onStop", LogTool.InAndOut.In);

        // client is an inherited field; it is disconnected only when present and connected.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }

        LogTool.trace(logTag, "onStop", LogTool.InAndOut.Out);

        super.onStop();
    }
}
