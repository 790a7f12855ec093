/*
 * Hosts the product tab: on creation it publishes itself through MyGlobalVars, as both the product
 * tab group and the products context, then starts ProductsActivity as the tab's first child, keyed
 * by that class's toString().
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.ProductsActivity;

public class TabProductActivity extends TabGroupActivity {
	private final String className = TabProductActivity.class.getSimpleName();
	
	/**
	 * Static, so one value is shared by every instance of this tab; it starts at -1.
	 */
	public static int toWhichLevel3 = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        
        MyGlobalVars.tabProductActivity = this;
        MyGlobalVars.productsContext = this;
        
        startChildActivity(ProductsActivity.class.toString(), new Intent(this,ProductsActivity.class));
        
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }
}
