/*
 * Lets the user register a product: this fragment collects a serial number (typed or read from a
 * QR scan), a purchase date, a store and a two-way radio choice, then submits them through
 * MyGlobalVars.Api. onCreateView wires up the layout and listeners, and onResume sets the host's
 * action-bar menu flags and title. Submitting calls check(), which shows a progress dialog and
 * then, on a reused HandlerThread, validates the fields, verifies the serial number, sends the
 * registration and shows the server's answer. check() creates the shared loadingDialog field, and
 * LoadDialogControl later shows or hides it on the UI thread, so check() must run before any show
 * or hide.
 */
package com.teltario.ia.asusapp.support.MyProductReg;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;

import java.util.HashMap;

public class MyProductRegActivity extends Fragment{
	final static public int REQUEST_CODE = 49374;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the worker job posts its
	 * dialog-hiding step through it.
	 */
	private Handler UIthread = new Handler();  
	private Button cameraImg, submittext;	
	private EditText serialNumber, buyDate, buyStore;
	private RadioGroup radioGroup;
	private RadioButton radio0, radio1;	
	private CheckInternet checkInternet;
	private String type, SN;
	private HashMap <String, String> RegCre;
	/**
	 * Set by checkSN: true after the serial lookup returns normally, false after it throws;
	 * check() reads it before registering.
	 */
	private Boolean SNCheckStatus = false;
	private Context mContext;
	/**
	 * The activity above the host, cast to TabGroupActivity; every dialog, the scanner launch and
	 * each hop to the UI thread go through it.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Holds "0" or "1" depending on which radio button is checked, is reset to "0" in
	 * onCreateView, and is sent as the last argument of creRegProductURL.
	 */
	private String radioStatus;
	/**
	 * Rebuilt on each check() call; update_product and loadingDialog(boolean) use whichever
	 * instance was created last, so neither may run before check().
	 */
	private ProgressDialog loadingDialog;
    // 開一個背景Thread
    private HandlerThread thread;
    // 利用Handler來送工作到背景Thread
    private Handler thread_h;
    /**
     * Button listener for the answer dialog after a rejected registration; it calls
     * GetRegistedProduct on a new plain thread and dismisses the loading dialog whether that call
     * returns or throws.
     */
    private DialogInterface.OnClickListener update_product;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout containing a title and body text.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.myproduct_reg, container, false);
		// The fragment's activity is nested in a tab group; its parent is the TabGroupActivity
		// used as the context for everything below.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		
		checkInternet = new CheckInternet(parentActivity);
		radioStatus = "0";
		
		findView(v);
		setListener();
		
		return v;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.d("myasus", "<ProductRegist><onResume><In>");
		// Search and setting get 1 and the other menu slots get 0; invalidateOptionsMenu then
		// makes the main activity rebuild its options menu so it can read the new flags.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;

		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.pc_product_reg));
		Log.d("myasus", "<ProductRegist><onResume><Out>");
    }
	
	private void findView(View v)
	{		
		cameraImg = (Button) v.findViewById(R.id.cameraImg);	
		buyDate = (EditText) v.findViewById(R.id.buy_date);
		buyStore = (EditText) v.findViewById(R.id.buy_store);
		radioGroup = (RadioGroup) v.findViewById(R.id.reg_radioGroup);
		radio0 = (RadioButton) v.findViewById(R.id.radio0);
		radio1 = (RadioButton) v.findViewById(R.id.radio1);
		serialNumber = (EditText) v.findViewById(R.id.serial_number);
		submittext = (Button) v.findViewById(R.id.sendtext);
	}
	
	
	private void setListener()
	{
		mContext = (TabGroupActivity)getActivity().getParent();	
		
		update_product = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The answer dialog runs on the worker thread, so its button does too: the loading
				// dialog is shown on the UI thread, where it is dismissed.
				parentActivity.runOnUiThread(new LoadDialogControl(true));

				Thread DataThread = new Thread(new Runnable() {
					
					@Override
					public void run(){
						try{
							MyGlobalVars.Api.GetRegistedProduct();					
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();	
								}
							});
						}catch(Exception e1){
							e1.printStackTrace();
							Log.d("myasus", "<MyProductRegActivity><update_product><Exception><Exception><"+e1.toString()+">");
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();	
								}
							});
						}	
					}
				});
				DataThread.start();
			}
		};
		
		
		buyDate.setOnClickListener(birClick);
		radioGroup.setOnCheckedChangeListener(radioGroupCheck);
		// Consumes every touch event and acts only on ACTION_UP, so one tap launches the scanner
		// once.
		cameraImg.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// start the barcode scanner when the camera button is released
				if(event.getAction() == MotionEvent.ACTION_UP)
				{		
					Intent intent = new Intent("com.google.zxing.client.android.SCAN.MyASUSJSP");
					
					intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE",  "QR_CODE_MODE");
					// Started from the parent activity with request code 56, so the result is
					// delivered to that activity, not to this fragment.
					parentActivity.startActivityForResult(intent, 56);
				}
				return true;
			}
			
		});
		
		submittext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (checkInternet.checkInternetConnection()) {
					type = "regProduct";
					check();
				}
			}
			
		});
	}
	
	/**
	 * Ignores requestCode; a RESULT_OK result fills the serial-number field with its SCAN_RESULT
	 * text, and any other result code leaves the field unchanged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == TabGroupActivity.RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			Log.d("wendy", "contents: " + contents + " format: " + format);
			
			serialNumber.setText(contents);
		}
	}

	/* Click change buy date ! */
	private final View.OnClickListener birClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			// Wraps the parent activity in a Holo dialog theme and hands the purchase-date
			// EditText to MyDatePicker.
			MyDatePicker myDatePicker = new MyDatePicker(
					new ContextThemeWrapper(
							parentActivity, android.R.style.Theme_Holo_Dialog_MinWidth));
				myDatePicker.datePicker(buyDate);
			}
	};

	/** change store radio */
	private final RadioGroup.OnCheckedChangeListener radioGroupCheck = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) 
		{
			// radio button 0
			if (checkedId == radio0.getId()) 
			{	
				radioStatus = "0";
				Log.d("selderio", "radioStatus0 = " + radioStatus);
			}
			// radio button 1
			else if (checkedId == radio1.getId()) 
			{
				radioStatus = "1";
				Log.d("selderio", "radioStatus1 = " + radioStatus);
			}
		}
	};
	
	
	/* Click submit !*/
	private final View.OnClickListener submitClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			if (checkInternet.checkInternetConnection()) 
			{
				type = "regProduct";
				check();
			}								
		}
	};
	private void showDialog(String string, CharSequence message) {
		AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
		msgBox.setMessage(message);
		msgBox.setPositiveButton("OK", null); //包裝確定按鈕
		msgBox.show();
	}
	
	protected void check() {

		Log.d("selderio", "check");
		// A new dialog is made on each call and cannot be dismissed by touching outside it while
		// the job runs.
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		// The HandlerThread is started only once and then reused, so repeated submissions queue
		// their jobs on the same looper and run one after another.
		if (thread == null) {
			thread = new HandlerThread("UploadReportData");
			thread.start();
		}
		loadingDialog.setMessage(parentActivity.getResources().getString(R.string.loading));
		// check() is reached from a click on the UI thread, so runOnUiThread executes at once and
		// the dialog is showing before the job is posted.
		getActivity().getParent().runOnUiThread(new LoadDialogControl(true));
		
		
		// A new Handler is made on each call, but all of them share the single thread's looper.
		thread_h = new Handler(thread.getLooper());
		thread_h.post(new Runnable() {
			@Override
			public void run() {
		
	        RegCre = new HashMap <String, String> ();
	        try {        	
	        	
	        	// When a field is empty, checkNull has already shown its message, and the job
	        	// skips straight to hiding the loading dialog.
	        	if(checkNull())
	        	{	        		
	        		
	        		// type is only ever set to "regProduct" in this class, so the submit button
	        		// always takes the else branch.
	        		if(type.equals("checkSN"))
	        			checkSN();
					else
					{
		            	// checkSN rethrows on failure, so a bad serial number leaves before
		            	// registration; the outer catch then hides the loading dialog and shows
		            	// the connection toast after checkSN's own message.
		            	checkSN();     
		            	try {
				        	if(!SNCheckStatus)
				        		checkSN();   
				        	
		        	        // Sends the serial number, date, store and radioStatus; the returned
		        	        // map is read for "StatusCode" and "Message".
		        	        RegCre = MyGlobalVars.Api.creRegProductURL(serialNumber.getText().toString(), buyDate.getText().toString(),
		        	        		buyStore.getText().toString(), radioStatus);
		        	        
		        	        //======show dialog======
							AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
							
				            
				    		String define = getResources().getString(R.string.check);
				    		
				    		// For StatusCode "0", an exact "already registered" message shows
				    		// myproduct_reg_9 and any other message shows myproduct_reg_10. A
				    		// missing key makes get return null and equals throw, which lands in
				    		// the catch below with myproduct_reg_12.
				    		if(RegCre.get("StatusCode").equals("0"))
				    		{			    	        						    									            
				    			if(RegCre.get("Message").equals("This serial number already registered"))
				    			{
				    				msgBox.setMessage(getResources().getString(R.string.myproduct_reg_9)).setPositiveButton(define, null).show();
				    			}				    							    				
				    			else
				    			{
				    				msgBox.setMessage(getResources().getString(R.string.myproduct_reg_10)).setPositiveButton(define, null).show();
				    			}				    								                      
				    		}
				    		else
				    		{
				    			// Any other status code shows myproduct_reg_11, a colon and the
				    			// server's Message; the dialog is not cancelable, so only the
				    			// update_product button closes it.
				    			String s1 = getResources().getString(R.string.myproduct_reg_11);
				    			s1 += ":";
				    			s1 += RegCre.get("Message");
				    			msgBox.setMessage(s1)
				    				.setCancelable(false)
				    					.setPositiveButton(define, update_product)				    						    		
				    						.show();
				    		}
					            
		        	        
		            	}catch(Exception e )
		            	{
		            		Log.d("QS2", "regProduct_e = " + e.toString());
		            		AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
							
				            
				    		String define = getResources().getString(R.string.check);
				    		msgBox.setMessage(getResources().getString(R.string.myproduct_reg_12)).setPositiveButton(define, null).show();
		            	}
					}				
		            
	        	} 
				// Reached on both the success path and the handled-failure path; it hides the
				// loading dialog through UIthread and then runOnUiThread.
				UIthread.post(new Runnable() {
	                @Override
	                public void run() {
	                	getActivity().getParent().runOnUiThread(new LoadDialogControl(false));
	                }
				});
	        	
	        }catch(Exception e2) {
	        	e2.printStackTrace();
				UIthread.post(new Runnable() {
	                @Override
	                public void run() {
	                	getActivity().getParent().runOnUiThread(new LoadDialogControl(false));
	                	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
	                }
				});
	        }
			
			
			}
        });
	}
	
	/**
	 * Checks the serial number, date and store in that order and shows a message for the first
	 * empty one; returns true only when all three have text.
	 */
	private boolean checkNull()
	{
		boolean status = false;	
		AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
        
		String define = getResources().getString(R.string.check);
		
    	if(serialNumber.getText().toString().equals("") || serialNumber.getText().toString() == null)
		{
    		msgBox.setMessage(getResources().getString(R.string.myproduct_reg_2_1)).setPositiveButton(define, null).show(); 
		}		
    	else if(buyDate.getText().toString().equals("") || buyDate.getText().toString() == null)
    	{
    		msgBox.setMessage(getResources().getString(R.string.myproduct_reg_3_1)).setPositiveButton(define, null).show(); 
    	}
    	else if(buyStore.getText().toString().equals("") || buyStore.getText().toString() == null)
    	{
    		msgBox.setMessage(getResources().getString(R.string.myproduct_reg_4_1)).setPositiveButton(define, null).show(); 
    	}
    	else
    		status = true;
		
		return status;
    	
	}	
	
	/**
	 * On success it sets SNCheckStatus to true; on any exception it sets it to false, shows
	 * myproduct_reg_8 and rethrows, so the caller's catch decides what happens next.
	 */
	private void checkSN()throws Exception
	{
		try{
			MyGlobalVars.Api.qryMemPdtypeModelBySN(serialNumber.getText().toString());
	        SNCheckStatus = true;                        
	        Log.d("selderio", "SN");
		}catch(Exception e)
        {        	
	        SNCheckStatus = false; 
	        Log.d("selderio", "e");
	        AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
			
	        
    		String define = getResources().getString(R.string.check);
            msgBox.setMessage(getResources().getString(R.string.myproduct_reg_8)).setPositiveButton(define, null).show(); 
            e.printStackTrace();
            throw e;
        }
		
	}
	
	/**
	 * Showing a dialog that is already visible, or hiding one that is already hidden, changes
	 * nothing; it dereferences loadingDialog, so check() must have created it first.
	 */
	public void loadingDialog(boolean pIsShow) {
		Log.d("selderio", "pIsShow = " + pIsShow);
		if(pIsShow){
			if(!loadingDialog.isShowing())
				loadingDialog.show();
		}else{
			if(loadingDialog.isShowing())
				loadingDialog.cancel();
		}
		Log.d("selderio", "loadingDialog000");
	}	
	
	/**
	 * Carries the show/hide flag in a Runnable so that loadingDialog(boolean) can be queued onto
	 * the UI thread from other threads.
	 */
	private class LoadDialogControl implements Runnable{
		boolean mControl;
        
		LoadDialogControl(boolean pControl){
			mControl = pControl;
		}
		
		@Override
		public void run() {
			loadingDialog(mControl);
			Log.d("selderio", "LoadDialogControl111");
		}
	}
}
