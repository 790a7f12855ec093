/*
 * Lets a user look up repair records by serial number or RMA number and, when matches come back,
 * swaps itself for a result fragment in the same container. A product button can fill the serial
 * field from the user's registered products. It loads them on a worker thread when the global map
 * is empty and lists them in the products dialog, or it asks for a login first. Submitting checks
 * that one field is filled, then fetches a client token and the record list on a worker thread.
 * Toasts and the fragment swap are posted back through runOnUiThread.
 */
package com.teltario.ia.asusapp.support.MyRepair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.support.MyProduct.MyProductsDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RepairInquiryFrag extends Fragment{

	private EditText serialNumber,rmaNumber; 
	private View fragView;
	private Activity parentActivity;
	/**
	 * This list is handed to the products dialog as is, so clearing or filling it changes what the
	 * dialog's adapter reads.
	 */
	public ArrayList<HashMap<String,String>> myProducts= new ArrayList<HashMap<String, String>>();
	/**
	 * Written on the submit thread and read on the UI thread when the result fragment is built.
	 */
	private ArrayList<HashMap<String,String>> result_list = new ArrayList<HashMap<String, String>>();
	private Button myproductText;
	private MyProductsDialog myProductsDialog;
	private Button submit;
	private AlertDialog RequestLoginDialog;
	private LoadingProgressDialog loadingDialog;
	private final String className = this.getClass().getSimpleName();

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this
	 * constructor is required.
	 */
	public RepairInquiryFrag(){

	}
	
	public void onAttach(Activity activity){
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		super.onAttach(activity);			
		
		// In the old hub the dialogs are built on the tab group parent, not on this child activity;
		// on its own screen the host itself takes them.
		parentActivity = activity.getParent() != null ? activity.getParent() : activity;
		// Both dialogs stay bound to the chosen activity for the fragment's lifetime; onStop only
		// dismisses them and never rebuilds them.
		loadingDialog = new LoadingProgressDialog(parentActivity);
		myProductsDialog = new MyProductsDialog(parentActivity);
		
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
    	LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// The view is inflated and wired only once. When the fragment returns from the back stack,
		// the cached view is returned with the same fields and listeners.
		if(fragView==null){
			fragView = inflater.inflate(R.layout.repair_inquiry, container, false);		
			this.findView(fragView);	
			this.setListener();
		}
		LogTool.FunctionReturn(className, "onCreateView");
		return fragView;
	}
	
	@Override
	public void onResume()
	{
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		super.onResume();
		// This is true only when onAttach picked a tab group parent, so the title is set only when
		// the fragment is hosted that way.
		if (parentActivity != getActivity())
			MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_fix_progress));
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
    @Override
    public void onPause()
    {    
    		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        super.onPause();
        
        // The serial field's window token names the window both fields share, so the keyboard is
        // hidden whichever field had focus.
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(serialNumber.getWindowToken(), 0);
		
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// The dialogs are dismissed when the fragment stops so that none is left open over the
		// next screen.
		if(RequestLoginDialog!=null){
			if(RequestLoginDialog.isShowing())
				RequestLoginDialog.dismiss();
		}
		if(myProductsDialog!=null)
			myProductsDialog.dismiss();
		
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();		
	}
	
	private void findView(View v){		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		serialNumber = (EditText) v.findViewById(R.id.myrepair_sn);
		rmaNumber = (EditText) v.findViewById(R.id.myrepair_rma);
		submit = (Button) v.findViewById(R.id.myrepair_sendLayout);
		myproductText = (Button) v.findViewById(R.id.link_product);	
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	/**
	 * Makes blocking network calls, so it is run only from the loader thread. It fills myProducts
	 * after the registered-products request and loads the per-type fallback images only while that
	 * table is empty. Any failure propagates to the caller's catch.
	 */
	private void getApiData() throws Exception{
		LogTool.FunctionInAndOut(className, "getApiData", LogTool.InAndOut.In);
		MyGlobalVars.Api.GetRegistedProduct();
		this.myProducts.addAll(MyGlobalVars.Api.getMyProduct());		
		if(MyGlobalVars.ProdcutAlternativeImage.size()==0)
			MyGlobalVars.Api.setProductAlterImage();
		
		LogTool.FunctionInAndOut(className, "getApiData", LogTool.InAndOut.Out);
	}
	
	public void setListener(){		
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		myproductText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {					
				// Without a login, no products are fetched; the login prompt is kept in a field so
				// that onStop can dismiss it.
				if(MyGlobalVars.checkLogin){
					// The list is cleared first so that repeated clicks do not append duplicates
					// to the list the dialog shows.
					myProducts.clear();
					// An empty global product map triggers a load on a worker thread; otherwise
					// the list is built right here on the UI thread.
					if(MyGlobalVars.myProductsHashMap.size()==0){
	                  Thread thread = new Thread() {
							public void run() {
								try {
									getApiData();
									// The fragment may have been detached while the request ran;
									// in that case no UI work is posted.
									if(RepairInquiryFrag.this.isAdded()){
										parentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingDialog.dismiss();
												// A user with no registered products gets a toast
												// instead of an empty dialog.
												if(myProducts.size()==0)
												{
													Toast.makeText(parentActivity, R.string.no_register_product,Toast.LENGTH_SHORT).show();
												}	
				                                else{
				                                    myProductsDialog.setMyProdcutsListView(myProducts,lv_listener);
				            						myProductsDialog.show();
				                                }
											}
										});										
									}

								} catch (Exception e) {
									e.printStackTrace();
									if(RepairInquiryFrag.this.isAdded()){							
										parentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingDialog.dismiss();
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
											}
										});						
									}
								}
							}
						};
						// The loading dialog is shown after the thread starts, but its dismissal
						// is posted to the UI queue, so the dismissal runs after this show.
						thread.start();
						loadingDialog.show();
					}else {
						myProducts.addAll(MyGlobalVars.Api.getMyProduct());
                        // The same check as in getApiData; the dialog's rows build their fallback
                        // image paths from this table.
                        if(MyGlobalVars.ProdcutAlternativeImage.size()==0)
                            MyGlobalVars.Api.setProductAlterImage();
                        myProductsDialog.setMyProdcutsListView(myProducts,lv_listener);
						myProductsDialog.show();
					}
                }else{			
                	RequestLoginDialog = new RequestLogin_alert(parentActivity).create();
                	RequestLoginDialog.show();
				}	
			}			
		});			
		
		submit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				LogTool.FunctionInAndOut(className, "setListener><submit><OnTouchListener><onClick", LogTool.InAndOut.In);
				if(check()){
					sumitRepair();
				}
				LogTool.FunctionInAndOut(className, "setListener><submit><OnTouchListener><onClick", LogTool.InAndOut.Out);
			}
		});			
		
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);	
	}

	/**
	 * The dialog's row position indexes myProducts directly, since the dialog's adapter holds this
	 * same list.
	 */
	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);
			setView(position);
			myProductsDialog.dismiss();
			LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.Out);
		}
	};

	
	private void setView(int index){
		LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.In);
		// Only the serial number is copied; the RMA field is left as typed.
		serialNumber.setText(myProducts.get(index).get("serial_no"));
		LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.Out);
	}
	
	/**
	 * Passes when either field has text: an empty serial with an RMA of r1 passes, while both
	 * empty shows a toast and returns false. Whitespace counts as text.
	 */
	protected boolean check() {
		boolean result=false;
		LogTool.FunctionInAndOut(className, "check", LogTool.InAndOut.In);
        if(serialNumber.getText().toString().equals("") && rmaNumber.getText().toString().equals("")){
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myproduct_reg_13),Toast.LENGTH_SHORT).show();
            LogTool.FunctionReturn(className, "check",0);
        }
        else{
            LogTool.FunctionReturn(className, "check",1);
            result= true;
        }
		return result;
	}
	
	private void sumitRepair(){
		LogTool.FunctionInAndOut(className, "sumitRepair", LogTool.InAndOut.In);
		try{
			// Shown before the thread starts so that progress is visible during both the token
			// request and the list request.
			loadingDialog.show();
			Thread DataThread = new Thread(new Runnable(){
				public void run() {
					try {
						String token=MyGlobalVars.Api.qryClientTokenQuery();
						// Both inputs are sent upper-cased, so ab12 becomes AB12; an empty field
						// is sent as an empty string.
						result_list=MyGlobalVars.Api.qryRMAItemList(token,serialNumber.getText().toString().toUpperCase(),rmaNumber.getText().toString().toUpperCase());							
						// All UI updates are skipped if the fragment was detached during the
						// requests.
						if(RepairInquiryFrag.this.isAdded()){								
							// Any non-empty list moves on to the results screen; zero matches show
							// a no-data toast instead.
							if(result_list.size()>0){
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {												
										loadingDialog.dismiss();
										addRepairResultFrag();
									}
								});
								
							}else{
								loadingDialog.dismiss();
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(parentActivity,R.string.support_myRepair_Nodata,Toast.LENGTH_SHORT).show();
									}
								});
							}								
						}
					} catch (Exception e) {
						loadingDialog.dismiss();
						// A failure in either request ends with the same no-data toast as an empty
						// result.
						if(RepairInquiryFrag.this.isAdded()){			
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(parentActivity,R.string.support_myRepair_Nodata,Toast.LENGTH_SHORT).show();
								}
							});
								
						}
						e.printStackTrace();
						LogTool.FunctionException(className, "sumitRepair", e,0);
					}						
				}			
			});	
			DataThread.start();
		}catch(Exception e){
			// Catches only errors raised while starting the thread; request errors are handled
			// inside the runnable.
			e.printStackTrace();
			LogTool.FunctionException(className, "sumitRepair", e,1);
			Toast.makeText(parentActivity,R.string.support_myRepair_Nodata,Toast.LENGTH_SHORT).show();
		}
		LogTool.FunctionInAndOut(className, "sumitRepair", LogTool.InAndOut.Out);
	}
	
	private void addRepairResultFrag(){
		LogTool.FunctionInAndOut(className, "addRepairResultFrag", LogTool.InAndOut.In);
		// The result list reaches the new fragment through its constructor. The back stack entry
		// lets a back press return to this fragment, whose cached view onCreateView then reuses.
		Fragment fragment = new RepairResultFrag(result_list);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.repair_content, fragment, "RepairResultFrag");
		ft.addToBackStack(null);
		ft.commit();	
		LogTool.FunctionInAndOut(className, "addRepairResultFrag", LogTool.InAndOut.Out);
	}	
}
