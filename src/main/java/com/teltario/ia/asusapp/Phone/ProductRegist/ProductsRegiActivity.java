/*
 * Hosts the product registration screen: it sets up the toolbar, puts a ProductRegisterFragment
 * into the products_reg_frag container on first creation, and sends activity and permission
 * results back to that fragment. Request code 32 carries an activity result to the fragment's
 * handleActivityResult. Request code 110 carries a permission result: when every permission is
 * granted, the fragment's onCameraPermissionGranted runs 200 ms later through a Handler; otherwise
 * a denial message is shown. Back presses pop the fragment back stack before they close the
 * activity.
 */
package com.teltario.ia.asusapp.Phone.ProductRegist;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ProductsRegiActivity extends BaseActivity {

    private final String tag = "ProductsRegiActivity";

    /**
     * Made when the activity is constructed, so it is bound to that thread's looper, and the
     * delayed Runnable below runs on the UI thread.
     */
    private Handler handler = new Handler();

    // Activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Looks up whichever fragment is in the container now, because the instance may have been
        // replaced or recreated since the request was sent.
        Fragment f = getFragmentManager().findFragmentById(R.id.products_reg_frag);

        // Only request code 32 is passed on; any other code is dropped here.
        if (requestCode == 32){
            if (f != null && f instanceof ProductRegisterFragment) {
                ((ProductRegisterFragment)f).handleActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Fragments added to the back stack are popped one at a time, and the activity only closes
        // once none are left.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_register);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.pc_product_reg));

        // After a recreation the fragment manager restores the fragment itself, so adding a new
        // one here would stack a second copy in the container.
        if (savedInstanceState == null) {

            context.getFragmentManager().beginTransaction()
                    .replace(R.id.products_reg_frag, new ProductRegisterFragment())
                    .commit();
        }

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    // Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        LogTool.trace(tag, "onRequestPermissionsResult", LogTool.InAndOut.In);

        switch (requestCode) {
            case 110:

                if (PermissionUtil.allGranted(grantResults)){
                    Fragment f = getFragmentManager().findFragmentById(R.id.products_reg_frag);

                    if (f != null && f instanceof ProductRegisterFragment) {
                        final ProductRegisterFragment regiFragment = (ProductRegisterFragment)f;

                        // The 200 ms delay pushes the fragment's camera start past the permission
                        // dialog callback, instead of running it in the same call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                regiFragment.onCameraPermissionGranted();
                            }
                        }, 200);
                    }
                }else{
                    PermissionUtil.showPermissionDenied(this);
                }
                break;

            // Only codes other than 110 log the exit trace, because case 110 breaks before it
            // reaches this point.
            default:
                LogTool.trace(tag, "onRequestPermissionsResult", LogTool.InAndOut.Out);
        }
    }
}
