/*
 * Runs the first page of a support inquiry form. It collects an inquiry category, country, name,
 * email and, for category 0 only, a serial number, and keeps the next button enabled only while
 * checkNull passes. On next, category 0 first looks up product type and model for the serial on a
 * background task and then opens InquiryPage3TechnicalFragment; every other category opens
 * InquiryPage3CustomerFragment at once. The listeners, the my-products dialog and the lookup task
 * all share the selection and product fields below. onAttach must run before onCreateView, because
 * findView and every dialog use parentActivity.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductsDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class InquiryPage1Fragment extends Fragment {
	/**
	 * Built anew on each press of selectfromproduct while the user is not logged in.
	 */
	private AlertDialog RequestLoginDialog;
    private final String className = InquiryPage1Fragment.class.getSimpleName();
 
    private Button next;
    /**
     * Holds the position of the inquiry spinner. Position 0 is the category that shows and
     * requires the serial number fields. It starts at 0 to match the spinner's first item.
     */
    private int inquiry_seleciton = 0;
    /**
     * Index into MyGlobalVars.countryCodeArray. The value -1 means no country has been matched
     * yet, which keeps checkNull false. Both start*Frag methods use it directly as a list index.
     */
    private int country_selection = -1;
    private EditText sn;
    private EditText E_name, E_email;
    private Button selectfromproduct;
    private String modelName,typeName;
    private RelativeLayout snlayout1, snlayout2;
	private TabGroupActivity parentActivity;
	/**
	 * Cached so that onCreateView inflates and wires the layout only once. Coming back from the
	 * back stack reuses the same view with its typed values, and findView does not attach its
	 * listeners a second time.
	 */
	private View fragView = null;
	/**
	 * Filled only by setView from a chosen registered product. It stays "" when the serial is
	 * typed by hand.
	 */
	private String newDate = "";
	private MyProductsDialog myProductsDialog;
	/**
	 * Replaced by the lookup task's background result and read in its onPostExecute.
	 */
	private HashMap<String, String> productTypeModelMap = new HashMap<String,String>();;
	/**
	 * Rows shown in the my-products dialog. setView indexes this list by the clicked position, so
	 * its order must match the dialog list.
	 */
	private ArrayList<HashMap<String,String>> myProducts = new ArrayList<HashMap<String,String>>();
	private LoadingProgressDialog loadingDialog;
	/* re-checks the required fields on every edit */
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) { /* blank */ }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { /* blank */ }
		@Override
		public void afterTextChanged(Editable s)
		{
			next.setEnabled(checkNull());
		}
	};
	/**
	 * Copies the product at the clicked dialog position into the form and closes the dialog.
	 */
	private OnItemClickListener lv_listener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			LogTool.FunctionInAndOut(className, "lv_listener",InAndOut.In);
			// setView sets sn's text, which fires textWatcher and re-evaluates the next button.
			setView(position);
			myProductsDialog.dismiss();
			LogTool.FunctionInAndOut(className, "lv_listener",InAndOut.Out);
		}
		
	};
	
    @Override
    public void onAttach(Activity activity) {
    	LogTool.FunctionInAndOut(className,"onAttach",InAndOut.In);
        super.onAttach(activity);
        // The hosting activity's parent is cast to TabGroupActivity. Both dialogs, and every later
        // resource or system-service lookup, use this activity.
        parentActivity = (TabGroupActivity) getActivity().getParent();
        myProductsDialog = new MyProductsDialog(parentActivity);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        LogTool.FunctionInAndOut(className,"onAttach",InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className,"onCreate",InAndOut.In);
        LogTool.FunctionInAndOut(className,"onCreate",InAndOut.Out);
    }
    
    @Override
    public void onPause() {
		LogTool.FunctionInAndOut(className,"onPause",InAndOut.In);
        // E_name's window token identifies the fragment's window, so the keyboard closes whichever
        // field has focus.
        InputMethodManager imm= (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(E_name.getWindowToken(), 0);
        LogTool.FunctionInAndOut(className,"onPause",InAndOut.Out);
		super.onPause();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	LogTool.FunctionInAndOut(className,"onCreateView",InAndOut.In);
        // Inflates only on the first call; later calls return the cached view unchanged.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.inquiry_page1, container, false);
            findView(fragView);
        }
        LogTool.FunctionReturn(className, "onCreateView");
        return fragView;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	LogTool.FunctionInAndOut(className, "onResume",InAndOut.In);
    	// Resets the title and clears the subtitle on every resume, so this page shows the support
    	// title again.
    	MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_support));
    	MyGlobalVars.mMain.actionBar.setSubtitle(null);
    	// Once a country has been chosen, resume calls getCountryCode again. Its return value is
    	// not used here, and any exception is only logged so that resume still completes.
    	if(country_selection!=-1){
    		try {
				MyGlobalVars.Api.getCountryCode();
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "onResume", e);
			}
    	}
    	LogTool.FunctionInAndOut(className, "onResume",InAndOut.Out);
    	
    }
    
    private void setView(int product_select) {
    	LogTool.FunctionInAndOut(className, "setView",InAndOut.In);
	    // Each product map is read by the keys serial_no, type, model and purchase_date.
	    String newSN = myProducts.get(product_select).get("serial_no");
	    typeName = myProducts.get(product_select).get("type");
	    modelName = myProducts.get(product_select).get("model");
	    // Example: "Y-0M-0DTtime" gives "Y-0M-0D" from parseTime, then "Y-M-D" after "-0" is
	    // replaced, then "Y/M/D". A two-digit part such as "-12" contains no "-0" and keeps its
	    // digits.
	    newDate = parseTime(myProducts.get(product_select).get("purchase_date")).replace("-0", "-").replace("-", "/");
	    sn.setText(newSN);
	    LogTool.FunctionInAndOut(className, "setView",InAndOut.Out);
    }
    
    private String parseTime(String ori){
    	LogTool.FunctionInAndOut(className, "parseTime", InAndOut.In);
    	// Keeps the text before the first "T". A value without "T" is returned whole, and an empty
    	// string yields "".
    	String[] tmp = ori.split("T");
    	LogTool.FunctionReturn(className, "parseTime");
    	return tmp[0];
    	
    }
    
    private boolean checkNull(){
    	LogTool.FunctionInAndOut(className, "checkNull",InAndOut.In);
    	// The checks run in order and return false at the first missing item. The number passed to
    	// FunctionReturn marks which check stopped the method.
    	if(inquiry_seleciton == -1){
    		LogTool.FunctionReturn(className, "checkNull",0);
    		return false;
    	}
    	if(E_name.getText().toString().isEmpty() || E_name == null){
    		LogTool.FunctionReturn(className, "checkNull",1);
    		return false;
    	}
    	if(E_email.getText().toString().isEmpty() || E_email == null){
    		LogTool.FunctionReturn(className, "checkNull",2);
    		return false;
    	}
    	if(country_selection == -1){
    		LogTool.FunctionReturn(className, "checkNull",3);
    		return false;
    	}
    	// A serial is required only for category 0. For example, category 1 with a name, email and
    	// country returns true even when sn is empty.
    	if(inquiry_seleciton != -1){
    		if(inquiry_seleciton == 0){
                if(sn.getText().toString().isEmpty()){
                	LogTool.FunctionReturn(className, "checkNull",0);
                	return false;
                }
    		}
    	}
    	LogTool.FunctionReturn(className, "checkNull",4);
    	return true;
    }

    private void findView(View v) {
    	LogTool.FunctionInAndOut(className, "findView",InAndOut.In);
    	
        // next must be assigned before any setText on a watched field, because the watcher calls
        // next.setEnabled. The setHint calls here do not fire the watcher.
        E_name = (EditText)v.findViewById(R.id.nameedit);
        E_name.addTextChangedListener(textWatcher);
        E_name.setHint(Html.fromHtml("<i>"+parentActivity.getResources().getString(R.string.service_4)+"</i>"));
        
        E_email = (EditText)v.findViewById(R.id.emailedit);
        E_email.addTextChangedListener(textWatcher);
        E_email.setHint(Html.fromHtml("<i>"+parentActivity.getResources().getString(R.string.email_hint)+"</i>"));
        
        next = (Button) v.findViewById(R.id.next);
        // On first creation this is false, since country_selection is still -1.
        next.setEnabled(checkNull());
        
        sn = (EditText)v.findViewById(R.id.snedit);
        sn.addTextChangedListener(textWatcher);
        
        selectfromproduct = (Button)v.findViewById(R.id.selectfromproduct);
        selectfromproduct.setOnClickListener( selectfromproductListener);
        
        snlayout1 = (RelativeLayout) v.findViewById(R.id.sn_layout1);
        snlayout2 = (RelativeLayout) v.findViewById(R.id.sn_layout2);
        
        /** inquiry category spinner initial **/
    	Spinner inquiry_spin = (Spinner) v.findViewById(R.id.inquiry_spinner);
        // Spinner items come from a string-array resource. Position 0 shows the serial rows and
        // the select-from-products button.
        String[] inquiry_category = parentActivity.getResources().getStringArray(R.array.inquiry_catrgory); 
        ArrayAdapter<String> inquiry_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, inquiry_category); 
        inquiry_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inquiry_spin.setAdapter(inquiry_adapter);
        // Shows or hides the serial rows and the product button for the chosen category, then
        // re-checks the next button.
        inquiry_spin.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				inquiry_seleciton = position;
				if(inquiry_seleciton != -1){
					if(inquiry_seleciton == 0){
						snlayout1.setVisibility(View.VISIBLE);
				        snlayout2.setVisibility(View.VISIBLE);
				        selectfromproduct.setVisibility(View.VISIBLE);
					}else{
						snlayout1.setVisibility(View.GONE);
				        snlayout2.setVisibility(View.GONE);
				        selectfromproduct.setVisibility(View.GONE);
					}
				}
				next.setEnabled(checkNull());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}     
		});
        
        /** country category spinner initial **/
        if(MyGlobalVars.countryCodeArray.size()==0 || MyGlobalVars.countryCode.size()==0){
        	try {
				MyGlobalVars.Api.getCountryCode();
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "findView", e, 0);
			}
        }
        
		Spinner country_spin = (Spinner)v.findViewById(R.id.country_spinner);
		// Each countryCodeArray entry is a map. Its first key is the label shown in the spinner,
		// and its first value is the code matched against the login country or the device locale.
		String[] country_category = new String[MyGlobalVars.countryCodeArray.size()];
		for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
			country_category[i] = MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();
		}
        ArrayAdapter<String>country_adapter = new ArrayAdapter<String>(parentActivity,R.layout.spinner_layout ,country_category);
        country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country_spin.setAdapter(country_adapter);
		String CountryCode;
		// Preselects a country. A logged-in user with a non-empty Country field is matched on that
		// code; otherwise the device locale's ISO3 country is matched. The loop keeps the last
		// match, and with no match country_selection stays -1.
		if(MyGlobalVars.checkLogin){
		    CountryCode =MyGlobalVars.loginData.get("Country");
		    if(CountryCode.equals("")){
		    	try{
		        	// getISO3Country throws MissingResourceException when the locale has no
		        	// three-letter code. The catch then falls back to index 0.
		        	String locale3 = parentActivity.getResources().getConfiguration().locale.getISO3Country();
		        	for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
		        		if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(locale3)){
		        			country_selection = i;
		        			country_spin.setSelection(country_selection);
		        		}
		        	}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		country_selection = 0;
		    		country_spin.setSelection(country_selection);
		    		LogTool.FunctionException(className, "findView", e, 1);
		    	}
		    }else{
		    	for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
	        		if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(CountryCode)){
	        			country_selection = i;
	        			country_spin.setSelection(country_selection);
	        		}
	        	}
		    }
		}else{
			try{
	        	String locale3 = parentActivity.getResources().getConfiguration().locale.getISO3Country();
	        	for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
	        		if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(locale3)){
	        			country_selection = i;
	        			country_spin.setSelection(country_selection);
	        		}
	        	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		country_selection = 0;
	    		country_spin.setSelection(country_selection);
	    		LogTool.FunctionException(className, "findView", e, 2);
	    	}
		}
		// Attached after the preselection, so those setSelection calls set country_selection
		// directly. From here on, spinner selections keep country_selection and the next button in
		// step.
		country_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				country_selection = position;
				next.setEnabled(checkNull());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
    	// Sets country_selection again from the login country without moving the spinner. It also
    	// fills the name and email, and these setText calls fire the watcher.
    	if(MyGlobalVars.checkLogin){
    		String countryCode =MyGlobalVars.loginData.get("Country");
		    if(!countryCode.equals("")){
		    	for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
	        		if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(countryCode)){
	        			country_selection = i;
	        		}
	        	}
		    }
    		// When both names are blank the field is cleared. Otherwise the text is "LastName
    		// FirstName"; for example, last "L" and first "F" give "L F".
    		if("".equals(MyGlobalVars.loginData.get("LastName")) && "".equals(MyGlobalVars.loginData.get("FirstName"))){
    			E_name.setText("");
    		}else{
    			E_name.setText(MyGlobalVars.loginData.get("LastName") +" "+ MyGlobalVars.loginData.get("FirstName"));
    		}
    		
    		E_email.setText(MyGlobalVars.loginData.get("LoginID"));
    	}
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Guarded because getActivity returns null once the fragment is detached.
            	if(isAdded()){
            		MyGlobalVars application = (MyGlobalVars) getActivity().getApplicationContext();
        			application.sendEventTracker("MainPage/SupportQuery/SendOut");
                	/** category catch **/
                	if(inquiry_seleciton == 0){
                		fetchType_Model();
                	}else{
    	    			startCustomFrag();
                	} 
            	}
            }
        });
        LogTool.FunctionInAndOut(className, "findView",InAndOut.Out);
    }
    
    private void fetchType_Model(){
    	LogTool.FunctionInAndOut(className, "fetchType_Model",InAndOut.In);
    	InputMethodManager imm= (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sn.getWindowToken(), 0);
		// A new task is created on each click, since an AsyncTask instance can execute only once.
		new FetchTypeModelBySN().execute();
		LogTool.FunctionInAndOut(className, "fetchType_Model",InAndOut.Out);
    }
    
    private void startCustomFrag(){
    	LogTool.FunctionInAndOut(className, "startCustomerFrag",InAndOut.In);
    	if(isAdded()){
        	// Passes the label from the country entry's key as "country" and its index as
        	// "countrycode". "mobile" is always empty here.
        	Bundle args = new Bundle();
        	args.putInt("category", inquiry_seleciton);
        	args.putString("country", MyGlobalVars.countryCodeArray.get(country_selection).keySet().toArray()[0].toString());
        	args.putInt("countrycode", country_selection);
        	args.putString("name", E_name.getText().toString());
        	args.putString("email", E_email.getText().toString());
        	args.putString("mobile", "");
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_in_back, R.anim.fragment_slide_out_back);
            Fragment page2 = new InquiryPage3CustomerFragment();
            page2.setArguments(args);
            // Replaces the inquiry_frag container and adds the change to the back stack, so back
            // returns to this fragment with its cached view.
            ft.replace(R.id.inquiry_frag, page2);
            ft.addToBackStack(null);
            ft.commit(); 
        }
    	
    	LogTool.FunctionInAndOut(className, "startCustomerFrag",InAndOut.Out);
    }
    
    private void startTechnicalFrag(){
    	LogTool.FunctionInAndOut(className, "startTechnicalFrag",InAndOut.In);
    	if(isAdded()){
    		LogTool.Message(Log.DEBUG, "Mira", "typeName: "+typeName);
    		LogTool.Message(Log.DEBUG, "Mira", "modelName: "+modelName);
            Bundle args = new Bundle();
        	args.putInt("category", inquiry_seleciton);
        	args.putString("country", MyGlobalVars.countryCodeArray.get(country_selection).keySet().toArray()[0].toString());
        	args.putInt("countrycode", country_selection);
        	args.putString("name", E_name.getText().toString());
        	args.putString("email", E_email.getText().toString());
        	args.putString("mobile", "");
        	// Adds the serial and the type and model set by the lookup, which overwrite any values
        	// from setView. The date is newDate, or "" if no registered product was chosen.
        	args.putString("sn", sn.getText().toString());
        	args.putString("type", typeName);
        	args.putString("model",modelName);
        	args.putString("date", newDate);
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_in_back, R.anim.fragment_slide_out_back);
            Fragment page2 = new InquiryPage3TechnicalFragment();
            page2.setArguments(args);
            ft.replace(R.id.inquiry_frag, page2);
            ft.addToBackStack(null);
            ft.commit(); 
        }
        LogTool.FunctionInAndOut(className, "startTechnicalFrag",InAndOut.Out);
    }
    /**
     * Logged-in users get their registered products. A cached list is shown at once; otherwise the
     * list is fetched on a worker thread. Users who are not logged in get a login prompt.
     */
    private OnClickListener selectfromproductListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(MyGlobalVars.checkLogin){
        		// Cleared on each click so that repeated clicks do not pile up duplicate rows.
        		myProducts.clear();
        		if(MyGlobalVars.myProductsHashMap.size()>0){
        			myProducts.addAll(MyGlobalVars.myProductsHashMap);
        			if(isAdded()){
            			parentActivity.runOnUiThread(new Runnable(){
    						@Override
    						public void run() {
    							myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
						        myProductsDialog.show();
    						}
    	        		});
            		}
        		}else{
        			loadingDialog.show();
        			// The worker loads the alternative product images only when none are cached,
        			// then the registered products. It hands the result to the UI thread, which
        			// reads MyGlobalVars.myProductsHashMap.
        			Thread thread = new Thread() {

        				@Override
        				public void run() {
        					try {
        						if(MyGlobalVars.ProdcutAlternativeImage.size() == 0)
        				        	MyGlobalVars.Api.setProductAlterImage();
        						MyGlobalVars.Api.GetRegistedProduct();
        						if(isAdded()){
        	            			parentActivity.runOnUiThread(new Runnable(){
        	    						@Override
        	    						public void run() {
        	    							loadingDialog.dismiss();
        	    							// An empty result shows the no-registered-product
        	    							// toast instead of an empty dialog.
        	    							if(MyGlobalVars.myProductsHashMap.size()>0){
        	    								myProducts.addAll(MyGlobalVars.myProductsHashMap);
        	    							    myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
        	    							    myProductsDialog.show();
        	    							}else{
        	    								Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.no_register_product), Toast.LENGTH_SHORT).show();
        	    							}
        	    						}
        	    	        		});
        	            		}
        					}
        					 catch (Exception e) {
        						// Any failure in either API call ends the loading dialog and shows
        						// the connection toast.
        						loadingDialog.dismiss();
        						if(isAdded()){
        	            			parentActivity.runOnUiThread(new Runnable(){
        	    						@Override
        	    						public void run() {
        	    						    Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        	    						}
        	    	        		});
        	            		}
        						e.printStackTrace();
        						LogTool.FunctionException(className, "findView", e, 1);
        					}
        				}
        			};
        		    thread.start();
        		}
            }
        	else{
        		// Users who are not logged in get a login prompt instead of the product list.
        		RequestLoginDialog = new RequestLogin_alert(parentActivity).create();
        		RequestLoginDialog.show();
        	}
        }
    };
    
    /**
     * onPreExecute reads the serial and shows the loading dialog on the UI thread. doInBackground
     * queries type and model for that serial. onPostExecute either opens the technical page or
     * reports a problem.
     */
    private class FetchTypeModelBySN extends AsyncTask<Void, Void, Boolean>{
    	private final String className = FetchTypeModelBySN.class.getSimpleName();
    	private String SN = "";
    	@Override
    	protected void onPreExecute(){
    		LogTool.FunctionInAndOut(className, "onPostExecute",InAndOut.In);
    		loadingDialog.show();
    		// The serial is copied here, on the UI thread, so that doInBackground never touches
    		// the view.
    		SN = sn.getText().toString();
    		LogTool.FunctionInAndOut(className, "onPostExecute",InAndOut.Out);
    	}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any exception returns false, which leads to the connection toast.
				productTypeModelMap = MyGlobalVars.Api.qryMemPdtypeModelBySN(SN);
				LogTool.FunctionReturn(className, "doInBackground",0);
				return true;
		    } catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground", e);
			}
			LogTool.FunctionReturn(className, "doInBackground",1);
    		return false;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result){
			LogTool.FunctionInAndOut(className, "onPostExecute",InAndOut.In);
			// If the fragment is no longer added, the result is ignored.
			if(isAdded()){
				loadingDialog.dismiss();
				if(result){
					typeName = productTypeModelMap.get("ProductType");
					modelName = productTypeModelMap.get("ModelName");
					String resultCode = productTypeModelMap.get("StatusCode");
					// The serial is rejected when type or model is missing or empty, or StatusCode
					// is "0". For example, type "X" with an empty model shows the invalid-serial
					// toast, while a non-empty type and model with StatusCode "1" opens the
					// technical page.
					if(typeName == null || typeName.isEmpty() || modelName == null || modelName.isEmpty() || resultCode.equals("0")){
						sn.clearComposingText();
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.invalidSN), Toast.LENGTH_SHORT).show();
					}else{
						startTechnicalFrag();
					}
				}else {
					  Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				}
			}
			LogTool.FunctionInAndOut(className, "onPostExecute",InAndOut.Out);
		}
    }
}
