/*
 * Hosts MyProductsFragment in the myproducts_frag container, below a toolbar titled with the
 * my-product string. When a result comes back for request code 23 with RESULT_OK, the fragment in
 * that container is replaced by a new instance.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class MyProductsActivityOnDrawer extends BaseActivity2  {
    private final String TAG = "MyProductsActivityOnDrawer";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 23 with RESULT_OK swaps in a new MyProductsFragment. Any other result
		// goes straight to the superclass.
		if ( requestCode == 23 && resultCode == RESULT_OK )
		{
			getFragmentManager().beginTransaction().replace( R.id.myproducts_frag, new MyProductsFragment() ).commit();
		}
        super.onActivityResult(requestCode, resultCode, data);
	}



    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        LogTool.log(TAG, "onCreate", LogTool.InAndOut.In );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.myproducts_activity);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        getActionBarHelper().setTitle(R.string.support_myProduct);

        // There is no savedInstanceState check here, so every onCreate, including one after
        // recreation, puts a new fragment into the container.
        getFragmentManager().beginTransaction().replace( R.id.myproducts_frag, new MyProductsFragment() ).commit();

        LogTool.log(TAG, "onCreate", LogTool.InAndOut.Out );
    }
}
