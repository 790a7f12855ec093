/*
 * Lets the user look up repair progress by typing into the sn and rma fields, or by picking a
 * registered product to fill sn. Picking uses the global myProductsHashMap; when that list is
 * empty, it is fetched through MyGlobalVars.Api on a background thread and then shown in a
 * MyProductsDialog. When MyGlobalVars.checkLogin is false, a login dialog appears instead.
 * Submitting queries the RMA item list on a background thread and, if the result has rows,
 * replaces this fragment with ProductRepairFrag2 holding them. Each background result is posted
 * back through parentActivity.runOnUiThread and is dropped once the fragment is no longer added.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Repair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductsDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductRepairFrag1 extends Fragment {
	private AlertDialog RequestLoginDialog;
	/**
	 * Backing list for the product picker; positions from lv_listener index into it, so it must be
	 * the same list passed to setMyProdcutsListView.
	 */
	public ArrayList<HashMap<String, String>> myProducts = new ArrayList<HashMap<String, String>>(); 
	private EditText sn, rma;
	private Button submit, selectfromproduct;
	public  ArrayList<HashMap<String, String>> myProductsHash;
	/**
	 * Assigned a new list by each submit query on the worker thread, then handed as-is to
	 * ProductRepairFrag2.
	 */
	private ArrayList<HashMap<String, String>> result_list = new ArrayList<HashMap<String, String>>(); 
	private LoadingProgressDialog loadingDialog;
	private TabGroupActivity parentActivity;
	private MyProductsDialog myProductsDialog;
	private final String className = ProductRepairFrag1.class.getSimpleName();
	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.Out);
		// The host activity's parent must be a TabGroupActivity; the dialogs, toasts and
		// runOnUiThread posts in this class all go through it.
		parentActivity = ((TabGroupActivity) activity.getParent());
		myProductsDialog = new MyProductsDialog(parentActivity);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.Out);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
    	View v = inflater.inflate(R.layout.repair_inquiry, container, false);
    	// findView runs first because the listeners set next use the views and dialogs it creates.
    	findView(v);
    	setListener();
    	LogTool.FunctionReturn(className, "onCreateView");
		return v;
		
    }
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		//GA tracker
		MyGlobalVars application = (MyGlobalVars) getActivity().getApplicationContext();
		// Runs on every start, so the screen name is passed again each time this fragment becomes
		// visible.
		application.setGATrack("RepairProgress"); 
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before the fragment leaves the screen, using sn's window token,
		// which rma shares.
		imm.hideSoftInputFromWindow(sn.getWindowToken(),0);
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
		super.onPause();
	}
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// Dismisses any open dialogs so they do not stay over the next screen after this fragment
		// stops.
		if(RequestLoginDialog!=null&&RequestLoginDialog.isShowing())
			RequestLoginDialog.dismiss();
		if(myProductsDialog!=null)myProductsDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}
	//listener for all view
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		selectfromproduct.setOnClickListener (new Button.OnClickListener(){
			public void onClick(View v) {
				// Product selection needs a login; without one, the alert built in findView is
				// shown.
				if(MyGlobalVars.checkLogin)
				{
					// Emptied at the start of each click and refilled only when products are
					// available, so a failed fetch leaves the picker list empty.
					myProducts.clear();
					// A non-empty cached global list is reused without a network call; the fetch
					// below happens only while that list is empty.
					if(MyGlobalVars.myProductsHashMap.size()>0)
					{
						myProducts.addAll(MyGlobalVars.myProductsHashMap);
						// onClick already runs on the UI thread, so runOnUiThread runs this block
						// at once.
						parentActivity.runOnUiThread(new Runnable(){
							public void run() {
								myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
								myProductsDialog.show();
							}
						});
					}
					else
					{
						loadingDialog.show();
						Thread thread = new Thread(){
							public void run() {
								try
								{
									// The calls run in order: the alternative image table if it is
									// empty, then GetRegistedProduct, then getMyProduct, whose
									// result replaces the global cache.
									if (MyGlobalVars.ProdcutAlternativeImage.size()==0)
										MyGlobalVars.Api.setProductAlterImage();
									MyGlobalVars.Api.GetRegistedProduct();
									MyGlobalVars.myProductsHashMap=MyGlobalVars.Api.getMyProduct();
									// If the fragment was detached while loading, nothing is
									// posted, so no dialog or toast touches a detached fragment.
									if(isAdded()){
										parentActivity.runOnUiThread(new Runnable(){
											public void run() {
												loadingDialog.dismiss();
												if(MyGlobalVars.myProductsHashMap.size()>0)
												{
													// myProducts was emptied when the click began, so
													// this fills it from scratch.
													myProducts.addAll(MyGlobalVars.myProductsHashMap);
													myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
													myProductsDialog.show();
												}
												else
												{			
													Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.no_register_product), Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								}
								catch(Exception e)
								{
									// Any exception from the three API calls is reported to the
									// user as a connection problem.
									if(isAdded()){
										parentActivity.runOnUiThread(new Runnable(){
											public void run() {
												loadingDialog.dismiss();
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
												}
										});
									}
									e.printStackTrace();
									LogTool.FunctionException(className, "setListener", e, 0);
								}
							}
						};
						thread.start();
					}
				}
				else
				{
					RequestLoginDialog.show();
				}
			}
		});
		
		submit.setOnClickListener (new Button.OnClickListener(){
			public void onClick(View v) {
				LogTool.FunctionInAndOut(className, "findView><submit.setOnClickListener", LogTool.InAndOut.In);
				// checkNull rejects only when both fields are empty; one filled field is enough to
				// send a query.
				if(checkNull()){
					//for GA
					MyGlobalVars application = (MyGlobalVars) getActivity().getApplicationContext();
					application.sendEventTracker("MainPage/RepairProgress/Confirm");
					loadingDialog.show();
					Thread DataThread = new Thread(new Runnable(){
						public void run() {
							try{
								// A new client token is requested for every query, and both inputs
								// are upper-cased first, so "ab12" is sent as "AB12".
								String token = MyGlobalVars.Api.qryClientTokenQuery();								
								result_list = MyGlobalVars.Api.qryRMAItemList(token, sn.getText().toString().toUpperCase(), rma.getText().toString().toUpperCase());
								if(isAdded()){
									// Only a non-empty result opens the result fragment; an empty
									// result and an exception both end in the same
									// support_myRepair_Nodata toast.
									if(result_list.size()>0){
										parentActivity.runOnUiThread(new Runnable(){
											public void run() {
												loadingDialog.dismiss();
												// Runs on the UI thread after the loading dialog
												// closes, and reads result_list as assigned by the
												// query above.
												addRepairResultFrag();
												}
										});
									}
									else{
										parentActivity.runOnUiThread(new Runnable(){
											public void run() {
												loadingDialog.dismiss();
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.support_myRepair_Nodata), Toast.LENGTH_SHORT).show();
												}
										});
									}
								}
							}catch(Exception e){
								if(isAdded()){
									parentActivity.runOnUiThread(new Runnable(){
										public void run() {
											loadingDialog.dismiss();
											Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.support_myRepair_Nodata), Toast.LENGTH_SHORT).show();
											}
									});
								}
								e.printStackTrace();
								LogTool.FunctionException(className, "setListener", e, 1);
							}
						}
					});
					DataThread.start();
				}
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
	}

	private void addRepairResultFrag() {
		LogTool.FunctionInAndOut(className, "addRepairResultFrag", LogTool.InAndOut.In);
		// Hands result_list itself to the result fragment; addToBackStack lets a back-stack pop
		// restore this inquiry fragment in repair_content.
		Fragment Frag = new ProductRepairFrag2(result_list);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.repair_content, Frag);
		ft.addToBackStack(null);
		ft.commit();
		LogTool.FunctionInAndOut(className, "addRepairResultFrag", LogTool.InAndOut.Out);
	}
	
	/**
	 * Given to the product dialog's list; a tap copies that product into sn and closes the dialog.
	 */
	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() 
    { 
        @Override 
        public void onItemClick(AdapterView<?>arg0, View v, int position, long arg3)
        {
        	LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);
        	setView(position);
        	myProductsDialog.dismiss();
        	LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.Out);
        } 
    }; 
    private void setView(int position)
    {
    	LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.In);
    	// Only the "serial_no" value is copied into sn; rma keeps whatever it held.
    	sn.setText(myProducts.get(position).get("serial_no"));
    	LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.Out);
    }

    private boolean checkNull(){
    	LogTool.FunctionInAndOut(className, "checkNull", LogTool.InAndOut.In);
    	// Whitespace counts as text, so a single space in sn passes this check.
    	if(sn.getText().toString().equals("") && rma.getText().toString().equals("")){
    		Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myproduct_reg_13), Toast.LENGTH_SHORT).show();
    		LogTool.FunctionReturn(className, "checkNull", 0);
    		return false;
    	}
    	else{
    		LogTool.FunctionReturn(className, "checkNull", 1);
    		return true;
    	}
    }

	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		// Keeps a reference to the global list as it is now; a later reassignment of the global,
		// as in the fetch thread, does not change this field.
		myProductsHash=MyGlobalVars.myProductsHashMap;
    	loadingDialog = new LoadingProgressDialog(parentActivity);
    	submit = (Button)v.findViewById(R.id.sendtext);
    	sn = (EditText) v.findViewById(R.id.myrepair_sn);
    	sn.setHint(Html.fromHtml("<i>"+parentActivity.getResources().getString(R.string.myrepair_4)+"</i>"));
    	rma = (EditText) v.findViewById(R.id.myrepair_rma);
    	rma.setHint(Html.fromHtml("<i>"+parentActivity.getResources().getString(R.string.myrepair_16)+"</i>"));
    	selectfromproduct = (Button)v.findViewById(R.id.selectfromproduct);
    	// Created once per view and shown later from the select button when checkLogin is false.
    	RequestLoginDialog = new RequestLogin_alert(parentActivity).create();
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }
	
}
