/*
 * Builds a technical-support request form inside a container supplied by the host and keeps it in
 * step with data fetched on worker threads. onCreate inflates the form, caches its views, loads
 * the terms text, then loads country and product-type lists off the UI thread and binds them to
 * spinners through runOnUiThread. Choosing a type, or looking up a serial number, fetches that
 * type's models in the background and rebuilds the model picker, while the OS picker uses a fixed
 * list. Submit gathers the fields and selection indexes into a parameter map, sends it from a
 * worker thread, and then uploads any chosen attachment. Selection indexes, fetched lists and
 * dialogs live in fields shared between the UI thread and these workers, and the context is cast
 * to Activity throughout.
 */
package com.teltario.ia.asusapp.support.TechSupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportFileManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.teltario.ia.asusapp.UIComponent.NewDialogSpinner;
import com.selderio.http.CheckInternet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Not an Activity itself: the host passes itself as the context and must call onCreate with the
 * target container before anything else, because views, dialogs and listeners are only set up
 * there.
 */
public class TechSupport{
	
	/**
	 * Cast to Activity for runOnUiThread and startActivityForResult, so it must be an Activity
	 * instance.
	 */
	Context mContext;
	private APIClass apiLib;
	private EditText name,email,SerialNumber,buyDate,content;
	public EditText upload_edit;
	private Spinner country,type;
	private TextView uploadText,uploadButton;
	LinearLayout techLayout1;
	private WebView agreement;
	private CheckBox agreement_check;
	private Button submit,system,search_sn,model;
	private ArrayAdapter<String> country_adapter,type_adapter;
	private NewDialogSpinner model_adapter,os_adapter;
	private AlertDialog alertSuccess;
	private TextView alertTitle,alertTips,alertNumber,alertCancel;	
	private ImageView upload_icon;
	/**
	 * Static, so every constructor call overwrites the paths for all instances; the camera
	 * handlers write their captures to these files.
	 */
	private static String imagePath="";
	private static String videoPath="";
	private String [] country_list,type_list,model_list;
	/**
	 * Order matters: os_selection is an index into this array, and submit reads
	 * os_list[os_selection] directly.
	 */
	private String [] os_list={"Android","DOS","Linux","MAC OS","Netware","OMS","OS2","Others","Sco Unix","Sun Solaris","Ubuntu","Unixware","Vista 32bit","Vista 64bit","Win2003","Win2003 64bit",
			"Win2008","Win2008 64bit","Win2008 R2","Win2012","Win2K","Win3.X","Win 95","Win98","Win98SE","Win9x",	"WinCE",	"Win7 32bit","Win 7 64bit",	
			"Win8 32bit","Win8 64bit","Windows Mobile","Windows RT","Win ME","Win NT",	"Win XP","Win XP 64bit"
	};  
	private RelativeLayout pre_rl,myproduct_rl;
	private Button select_from_product,myproduct_check,myproduct_cancel;
	private GridLayout myproduct_gl;
	
	/**
	 * Request codes for startActivityForResult; the host's result handler must use the same
	 * values. Gallery image picks and gallery video picks both return with chooseFileBack.
	 */
	private final static int chooseFileBack=4;
	private final static int chooseAudioFile=45;
	private final static int chooseVideoCamera=42;
	private final static int chooseImageCamera=41;
	
	private DialogInterface.OnClickListener choose,imageChoose,videoChoose,setLogin;
	/**
	 * Gates submit. alert() sets it to false, and only a full pass through checkNull sets it back
	 * to true.
	 */
	private boolean checknullStatus = true;
	/**
	 * Set to true the first time a product tile is touched; it decides which branch that touch
	 * handler takes.
	 */
	boolean isChildViewExists=false;
	private HashMap<String, String> techData=new HashMap<String, String>();
	private ProgressDialog loadingDialog,loadingDialog2;
	/**
	 * chooseFile is set through setchooseFile and attached after a successful submit when
	 * non-null; uploadFile is what uploadFile(String) sends and is reset to null when the upload
	 * icon is tapped.
	 */
	public File chooseFile=null,uploadFile;
	/**
	 * Sent as the SN, ProductType and ModelName entries of the submit parameters exactly as held
	 * here.
	 */
	private String _sn=null,_type=null,_modelName=null,typeName;
	private CheckInternet checkInternet;
	/**
	 * Replaced in setProduct by a reference to the shared global list, not a copy; entries are
	 * read by the keys serial_no, imageurl and imagename.
	 */
	public ArrayList<HashMap<String,String>> myProducts=new ArrayList<HashMap<String,String>>();	//store all my product
	/**
	 * Index into myProducts for the tile chosen in the product dialog; -1 means nothing is chosen
	 * yet.
	 */
	private int product_select=-1;		//store my product index for selection
	public SupportFileManager sfm;		//refer to class SupportFileManager
	
	/**
	 * Each index is -1 until the user picks something. Submit indexes country_list and os_list
	 * with these values directly.
	 */
	private int country_selection=-1,type_selection=-1,model_selection=-1,os_selection=-1;
	/**
	 * Entries carry gname for display and en_gname, which fetchType_Model compares against the
	 * serial-number lookup result.
	 */
	private ArrayList<HashMap<String, String>> productListHash=new ArrayList<HashMap<String, String>>(),modelListHash=new ArrayList<HashMap<String, String>>();
	TextView dateTextView,contentTextView;
	ImageView imageView;
	TextView titleTextView;
	LinearLayout serviceLayout2,serviceLayout1;
	public TextView uploadFileName;
	/**
	 * Only computes the capture paths and stores the context; no view exists until onCreate runs.
	 */
	public TechSupport(Context context) {
		Log.d("myasus","<TechSupport><TechSupport><In>");
		videoPath=Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSTechVideo.mp4";
		imagePath=Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSTechImage.jpeg";
		mContext = context;
         Log.d("myasus","<TechSupport><TechSupport><Out>");
	}
	/**
	 * The order of steps matters: inflate before findViews, findViews before api() (which needs
	 * the agreement web view), and listeners before initWithSet.
	 */
	public void onCreate(ViewGroup contentLayout) {
        Log.d("myasus","<TechSupport><onCreate><In>");
		// Attaches the form to contentLayout, so findViews can search from that same group.
		LayoutInflater.from(mContext).inflate(R.layout.tech_support, contentLayout);
		checkInternet=new CheckInternet(mContext);
		findViews(contentLayout);
	
		// If api() throws, setListener and initWithSet are both skipped and only the connection
		// toast is shown.
		try {
			api();
			
			// With no connection no worker is started, so the country and type spinners get no
			// adapter from this path.
			if(checkInternet.checkInternetConnection()){
	    	// Replaces the loading dialog created in findViews with a fresh one configured the
	    	// same way.
	    	loadingDialog = new ProgressDialog(mContext);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(mContext.getResources().getString(R.string.loading)); 
			loadingDialog.show();
			// Network work runs on this thread; spinner adapters are built afterwards on the UI
			// thread, since views may only be touched there.
			Thread DataThread=new Thread(new Runnable(){		//set original data from server
				@Override
				public void run() {
					Log.d("myasus","<TechSupport><onCreate><DataThread><Runnable><run><In>");
					try {
						setFromApi();
						((Activity)mContext).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Log.d("myasus","<TechSupport><onCreate><DataThread><Runnable><run><runOnUiThread><run><In>");
								// setProduct shows the same loadingDialog and starts a second type
								// fetch. The dismiss below runs right after it, and that fetch's
								// own callback dismisses the dialog again when it ends.
								setProduct();
								setSpinner();
								loadingDialog.dismiss();
								Log.d("myasus","<TechSupport><onCreate><DataThread><Runnable><run><runOnUiThread><run><Out>");
							}
						});
						Log.d("myasus","<TechSupport><onCreate><DataThread><Runnable><run><Out>");
					} catch (Exception e) {
						((Activity)mContext).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
     		 });
    		DataThread.start();
    		loadingDialog.show();}
			setListener(contentLayout);		
	        
	        // Runs immediately on this thread, not after the worker's callback, so the country
	        // list may not have arrived yet.
	        initWithSet();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
		}  
		Log.d("myasus","<TechSupport><onCreate><Out>");
	}
	/**
	 * Rethrows any failure so onCreate's catch shows the connection toast. The terms HTML is
	 * loaded with a null base URL, and alternative product images are fetched only while the
	 * shared list is still empty, so later instances reuse it.
	 */
	public void api() throws Exception{
		try {	
			MyGlobalVars.Api.GetRegistedProduct();
			
			agreement.loadDataWithBaseURL(null, MyGlobalVars.Api.getUserAndPrivacyTerm(), "text/html", "UTF-8", null);
			if(MyGlobalVars.ProdcutAlternativeImage.size() == 0)
				MyGlobalVars.Api.setProductAlterImage();
		} catch (Exception e) {
			e.printStackTrace();
		throw e;
		}
	}

	/**
	 * f must be non-null, since its name is read right away; the name is shown in both the upload
	 * edit box and uploadFileName.
	 */
	public void setchooseFile(File f){
		Log.d("myasus","<TechSupport><setchooseFile><In>");
		this.chooseFile = f;
		Log.d("wendy","setchooseFile-->filename="+this.chooseFile.getName());
		upload_edit.setText(chooseFile.getName());
		uploadFileName.setText(chooseFile.getName());
		Log.d("myasus","<TechSupport><setchooseFile><Out>");
	}
	/**
	 * Wires the "select from my products" button to a tile-picker dialog, then refetches product
	 * types on a worker thread and rebinds the type spinner.
	 */
	private void setProduct(){
		Log.d("myasus","<TechSupport><setProduct><In>");
		myProducts=MyGlobalVars.myProductsHashMap;	//set my product
		select_from_product.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d("wendy","up");
				// With no registered products, only an informational message is shown and no
				// picker is built.
				if(myProducts.size()==0)
					new AlertDialog.Builder(mContext).setMessage(R.string.pc_no_myProduct).setPositiveButton(R.string.check,null).show();
				else{
					AlertDialog.Builder msgBox=new AlertDialog.Builder(mContext).setInverseBackgroundForced(true);
					msgBox.setCancelable(true);
					LayoutInflater systemService = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					// Cancelling by back or outside tap recycles each tile's bitmap and empties
					// the grid, so the next opening starts from nothing.
					msgBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			            public void onCancel(DialogInterface dialog) {
			            	for(int i=0;i<myproduct_gl.getChildCount();i++){
			    				LoaderImageView img = (LoaderImageView) myproduct_gl.getChildAt(i).findViewById(R.id.img);
			    				if(img.mImage.getDrawable()!=null)
			    					((BitmapDrawable)img.mImage.getDrawable()).getBitmap().recycle();
			    			}
			    			myproduct_gl.removeAllViews();
			            }
			        });
					// The same myproduct_rl view is reused as the dialog body every time the
					// button is pressed.
					Dialog productDialog = msgBox.setView(myproduct_rl).create();
					addMyProductView();
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		        	lp.copyFrom(productDialog.getWindow().getAttributes());
		        	// Converts a 992 by 600 dp size to pixels with dpi/160; for example, dpi 320
		        	// gives 1984 by 1200 px.
		        	lp.width = (int)(992.0*(MyGlobalVars.dpi/160.0));
		        	lp.height = (int)(600.0*(MyGlobalVars.dpi/160.0));
		        	productDialog.getWindow().setBackgroundDrawableResource(	android.R.color.transparent);
		        	// Cleared before showing, so a pick from an earlier opening cannot carry over.
		        	product_select=-1;
					productDialog.show();
					// The size is applied after show(), on the window that is now displayed.
					productDialog.getWindow().setAttributes(lp);
        		
					// Reattached on each opening so that the handler closes over this opening's
					// productDialog.
					myproduct_check.setOnClickListener(new View.OnClickListener() {
			        	@Override
			        	public void onClick(View v) {
			        		// Needs a tile to have been touched; it then frees the tile bitmaps,
			        		// fills the serial number from the chosen product and runs the same
			        		// lookup as the search button.
			        		if(product_select!=-1){
			        			for(int i=0;i<myproduct_gl.getChildCount();i++){
				    				LoaderImageView img = (LoaderImageView) myproduct_gl.getChildAt(i).findViewById(R.id.img);
				    				if(img.mImage.getDrawable()!=null)
				    					((BitmapDrawable)img.mImage.getDrawable()).getBitmap().recycle();
				    			}
				    			myproduct_gl.removeAllViews();
				    			myproduct_rl.setVisibility(View.GONE);
				    			productDialog.dismiss();
				                
				                SerialNumber.setText(myProducts.get(product_select).get("serial_no"));
				                product_select=-1;
				                fetchType_Model();
			        		}else
			        			Toast.makeText(mContext, mContext.getResources().getString(R.string.select_one_item), Toast.LENGTH_SHORT).show();
			            }
			        });
					// Cancel clears the grid and the selection without filling in any field.
					myproduct_cancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Log.d("myasus","<MyRepairActivity><setListener><myproductText><OnTouchListener><onTouch><myproduct_cancel><OnTouchListener><onClick><In>");
							myproduct_gl.removeAllViews();
			    			myproduct_rl.setVisibility(View.GONE);
			    			productDialog.dismiss();
			    			product_select=-1;
			    			Log.d("myasus","<MyRepairActivity><setListener><myproductText><OnTouchListener><onTouch><myproduct_cancel><OnTouchListener><onClick><Out>");
			            }
					});
				}
			}
		});
		
		// Refetches product types. type_list is sized on the worker thread and filled on the UI
		// thread just before it is bound.
		Thread DataThread=new Thread(new Runnable(){		//get product types from server
			@Override
			public void run() {
				Log.d("myasus","<TechSupport><setProduct><DataThread><Runnable><run><In>");
				try {
					productListHash=MyGlobalVars.Api.getProductType();
					type_list = new String[productListHash.size()];
					((Activity)mContext).runOnUiThread(new Runnable(){
	    				@Override
	    				public void run() {	
	    					Log.d("myasus","<TechSupport><setProduct><DataThread><Runnable><run><runOnUiThread><run><In>");
	    					for (int i = 0 ; i < productListHash.size() ; i++){
			             		type_list[i] = productListHash.get(i).get("gname");
							 }
	    				    type_adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, type_list);
		        			type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		        			type.setAdapter(type_adapter);
		        			// Closes the dialog shown right after this thread is started below.
		        			loadingDialog.dismiss();
		        			Log.d("myasus","<TechSupport><setProduct><DataThread><Runnable><run><runOnUiThread><run><Out>");
	    				}
	    			 });						
				} catch (Exception e) {
					Log.d("myasus","<TechSupport><setProduct><DataThread><Runnable><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
					((Activity)mContext).runOnUiThread(new Runnable(){
	    				@Override
	    				public void run() {						
	    					loadingDialog.dismiss();
							new AlertDialog.Builder(mContext).setMessage(R.string.check_connection).setPositiveButton(R.string.check,null).show();
	    				}
	    			 });
					e.printStackTrace();
				}
				Log.d("myasus","<TechSupport><setProduct><DataThread><Runnable><run><Out>");
			}
 		 });
		DataThread.start();
		loadingDialog.show();		
		
		Log.d("myasus","<TechSupport><setProduct><Out>");
	}
	/**
	 * Called on a worker thread. The global country array is filled only while it is empty, so the
	 * first successful load is reused by later forms. Any failure is rethrown to the caller.
	 */
	private void setFromApi() throws Exception
	{
		Log.d("myasus","<TechSupport><setFromApi><In>");                                     
        
		try {
			if(MyGlobalVars.countryCodeArray.size()==0)		//get option value and store to array
			{
				MyGlobalVars.Api.getCountryCode();
			}
			
			Log.d("wendy", "myProducts="+myProducts);
			// country_list has the same length and order as the global country array, which lets
			// initWithSet and submit share indexes between the two.
			country_list = new String[MyGlobalVars.countryCodeArray.size()];//for country display
			Log.d("wendy", "country_list="+country_list.length);
			for (int i = 0 ; i < MyGlobalVars.countryCodeArray.size(); i++){
				// Each map in the array is read through its first key only; that key is the
				// display name, and initWithSet matches login data against the corresponding
				// value.
				country_list[i] =  MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();			
			}

				// Overwrites the resource array that findViews put into type_list with the names
				// from the server.
				productListHash=MyGlobalVars.Api.getProductType();
				type_list = new String[productListHash.size()];
				Log.d("wendy", "type_list="+type_list.length);
				for (int i = 0 ; i < productListHash.size() ; i++){
	        		type_list[i] = productListHash.get(i).get("gname");
				 }
				
		} catch (Exception e) {
			Log.d("myasus","<TechSupport><setFromApi><Exception><" + e.toString() + "><" + e.getMessage() + ">");
			new AlertDialog.Builder(mContext).setMessage(R.string.check_connection).setPositiveButton(R.string.check,null).show();
			e.printStackTrace();
			throw e;
		}
		Log.d("myasus","<TechSupport><setFromApi><Out>");
	}
	/**
	 * Must run on the UI thread after setFromApi, since it needs country_list and type_list to be
	 * filled. The OS adapter starts from the current os_selection, which is -1 until a choice is
	 * made.
	 */
	public void setSpinner()
	{
		Log.d("myasus","<TechSupport><setSpinner><In>");
		country_adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, country_list);
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		country.setAdapter(country_adapter);
		
		type_adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, type_list);
		type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		type.setAdapter(type_adapter);
		
		os_adapter=new NewDialogSpinner(mContext,os_selection,os_list);
		
		Log.d("myasus","<TechSupport><setSpinner><Out>");
		
	}
	
	/**
	 * For a logged-in user, fills name and email and selects the country whose code equals the
	 * login Country value; an empty code falls back to index 0. Otherwise the fields are cleared.
	 */
	private void initWithSet()
	{
		Log.d("myasus","<TechSupport><initWithSet><In>");
		//set initial name, email and country

		if(MyGlobalVars.checkLogin)
		{
			name.setText(MyGlobalVars.loginData.get("FirstName"));
			email.setText(MyGlobalVars.loginData.get("email"));	
			// Must be non-null because equals is called on it.
			String CountryCode = MyGlobalVars.loginData.get("Country");
			if(CountryCode.equals(""))
			{
				country_selection = 0;
				country.setAdapter(country_adapter);	
			}
			else
			{
				// The loop does not stop at a match, so if two entries share a code the later
				// index wins.
				for(int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
				{
					if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(CountryCode))
					{
						country.setSelection(i, true);
						country_selection = i;
					}
				}
			}
		}
		else
		{
			name.setText("");
			email.setText("");
		}
		Log.d("myasus","<TechSupport><initWithSet><Out>");
	}
	
	private void setListener(final ViewGroup contentLayout)
	{
		// Only records the position; submit reads country_list at this index.
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				country_selection = position;
				country.setSelection(position, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {			
			}			
		});

		// Each type change, including the spinner's first selection callback, clears the model
		// choice and fetches the model list for typeName on a worker thread.
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				type_selection = position;
				type.setSelection(position, true);

				Thread DataThread=new Thread(new Runnable(){				//get option value

     				@Override
     				public void run() {
     					try {

     						modelListHash=MyGlobalVars.Api.getProductModel(typeName);
     						// Sized on the worker thread and filled on the UI thread before the
     						// picker adapter is rebuilt from it.
     						model_list = new String[modelListHash.size()];
     						((Activity)mContext).runOnUiThread(new Runnable(){
     							@Override
     							public void run() {	
     								
     								for (int i = 0 ; i < modelListHash.size() ; i++){             		
     				        			 model_list[i] = modelListHash.get(i).get("gname");
     								 }
     								
     								// The old model index would point into the previous type's
     								// list, so it is reset along with the button text.
     								model_selection=-1;
     								model.setText(mContext.getResources().getString(R.string.selectModelType));
     								model_adapter=new NewDialogSpinner(mContext,model_selection,model_list);
     								
     								loadingDialog.dismiss();								
     							}
     							
     						 });						
     					} catch (Exception e) {
     						((Activity)mContext).runOnUiThread(new Runnable(){
     							@Override
     							public void run() {	
     								// On failure the form falls back to the first type and a
     								// one-slot empty model list, so the model dialog still has an
     								// adapter to show.
     								type_selection=0;
     								type.setSelection(0,true);
     								model.setText(mContext.getResources().getString(R.string.selectTypeFirst));
     								model_selection=-1;
     								model_list = new String[1];
     								model_adapter=new NewDialogSpinner(mContext,model_selection,model_list);
     								
     								loadingDialog.dismiss();
     							}
     							
     						 });
     						e.printStackTrace();
     					}     					
     				}
     		 });
				
				DataThread.start();
				loadingDialog.show();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {			
			}			
		});
		// Opens the model list only once a type has been chosen. It acts on ACTION_UP and returns
		// true to consume every touch.
		model.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(type_selection!=-1){
							new AlertDialog.Builder(mContext).setAdapter(model_adapter,new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {				                	
					            	// which is a position in model_list; the adapter is told about
					            	// it so it can mark the chosen row.
					            	model_selection=which;
					            	model_adapter.setData(model_selection);
					            	model.setText(model_list[which]);
					            }
					        }).create().show();
						}
					}
		        return true;
			}
		});
		
		// The OS picker needs no prior choice, because os_list is fixed.
		system.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						new AlertDialog.Builder(mContext).setAdapter(os_adapter,new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {				                	
				            	os_selection=which;
				            	os_adapter.setData(os_selection);
				            	system.setText(os_list[which]);
				            }
				        }).create().show();
					}
		        return true;
			}
		});
		
		search_sn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// An empty field or the literal hint text counts as blank. alert() then also sets
				// checknullStatus to false, which blocks submit until checkNull passes.
				if(SerialNumber.getText().toString().equals("") || SerialNumber.getText().toString().equals("產品序號"))
				{
					alert(contentLayout);
				}
				else{
					fetchType_Model();					
				}				
			}			
		});
		
		// On ACTION_UP, logged-in users get a new SupportFileManager and its view; everyone else
		// gets a prompt whose confirm button uses setLogin.
		upload_icon.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
				if(MyGlobalVars.checkLogin)
				{
					uploadFile = null;
					sfm = new SupportFileManager(mContext);	
					sfm.showView();
				}
				else
				{
					new AlertDialog.Builder(mContext).setMessage(R.string.phone_setLogin).setPositiveButton(R.string.check,setLogin).setNegativeButton(R.string.cancel,null).show();
				}
				}
				return true;
			}
		});
		
		// Item 0 opens the image submenu, item 1 the video submenu, and item 2 a WAV picker that
		// returns with chooseAudioFile.
		choose=new DialogInterface.OnClickListener(){
			@Override
			public void onClick (DialogInterface dialog, int which) {
				Log.d("wendy", "choose");
				Intent intent=new Intent(Intent.ACTION_PICK);
				switch(which){
					case 0:
						AlertDialog.Builder imageDialog = new AlertDialog.Builder(mContext).setItems(R.array.chooseforimage,imageChoose);
		    	        AlertDialog imageShareAlert = imageDialog.create();
		    	        imageShareAlert.show();
						break;
					case 1:
						AlertDialog.Builder videoDialog = new AlertDialog.Builder(mContext).setItems(R.array.chooseforvideo,videoChoose);
			    		AlertDialog videoShareAlert = videoDialog.create();
			    	    videoShareAlert.show();
						break;
					case 2:
						Intent choose = new Intent(Intent.ACTION_GET_CONTENT);   
						choose.setType("audio/wav");  
						((Activity)mContext).startActivityForResult(Intent.createChooser(choose, "選擇檔案"),chooseAudioFile);
						break;
				}
			}
		};
		
		// Item 0 captures a photo to imagePath, and item 1 picks an existing image; both results
		// arrive through the host's onActivityResult.
		imageChoose=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("wendy","imagechoose");
				switch(which){
					case 0:
						Log.d("wendy","imagechoose0");
						File file = new File(imagePath);
			    		// Creates the folder so the camera can write there, and removes any
			    		// earlier capture so that an old file cannot stand in for a new one.
			    		file.getParentFile().mkdirs();
			    		if ( file.exists()) file.delete();
			    		Uri output = Uri.fromFile(file);
			    		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			    		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    		((Activity)mContext).startActivityForResult(cameraIntent, chooseImageCamera);
						break;
					case 1:
						Log.d("wendy","imagechoose1");
						Intent choose = new Intent(Intent.ACTION_PICK);   
		    			choose.setType("image/*");  
		    			((Activity)mContext).startActivityForResult(Intent.createChooser(choose, ((Activity)mContext).getResources().getString(R.string.chooseimage_title)),chooseFileBack);
						break;
				}
			}
		};
		
		// Same pattern as the image menu, with video capture going to videoPath and the gallery
		// pick sharing chooseFileBack.
		videoChoose=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("wendy","videochoose");
				switch(which){
					case 0:
						File file = new File(videoPath);
			    		file.getParentFile().mkdirs();
			    		if ( file.exists()) file.delete();
			    		Uri output = Uri.fromFile(file);
			    		Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			    		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			    		// A value of 1 asks the camera app for high-quality video, as defined by
			    		// MediaStore.
			    		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			    		((Activity)mContext).startActivityForResult(cameraIntent,chooseVideoCamera);
						break;
					case 1:
						Intent choose = new Intent(Intent.ACTION_PICK);   
		    			choose.setType("video/*");  
		    			((Activity)mContext).startActivityForResult(Intent.createChooser(choose, "選擇影片"),chooseFileBack);
						break;
				}
			}		
		};
		
		// MyDatePicker writes the chosen date into buyDate, which submit sends as PurchaseDate.
		buyDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyDatePicker myDatePicker = new MyDatePicker(mContext);
				myDatePicker.datePicker(buyDate);
			}
		});		
		
		// Runs only while checknullStatus is true. It builds the request map on the UI thread and
		// then sends it from a worker thread.
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(checknullStatus)
				{																		
				HashMap<String, String> _Params = new HashMap<String, String>();				
				_Params.put("SN", _sn);
				_Params.put("ProductType", _type);
				_Params.put("Name", name.getText().toString());
				_Params.put("Email", email.getText().toString());
				_Params.put("ModelName", _modelName);
				
				// Requires country_selection to be a real index; -1 here throws before the try
				// block below.
				String countryName = country_list[country_selection];
				Log.d("QS2", "countryName = " + countryName);
				Log.d("QS2", "countryName1 = " + MyGlobalVars.countryCode);
				Log.d("QS2", "countryName2 = " + MyGlobalVars.countryCode.get(countryName));
				
				// The name is mapped back to a code through the global countryCode map; a name
				// missing from that map makes toString throw NullPointerException.
				_Params.put("Country", MyGlobalVars.countryCode.get(countryName).toString());
					
				_Params.put("PurchaseDate", buyDate.getText().toString());
				
				// Also requires an OS to have been chosen, for the same reason as the country
				// index.
				String os = os_list[os_selection];
				_Params.put("OS", os);		
				_Params.put("ProblemDescription", content.getText().toString());
				_Params.put("Lang", mContext.getResources().getString(R.string.lang));
				if(MyGlobalVars.checkLogin)
				{
					_Params.put("City", MyGlobalVars.loginData.get("City"));
					_Params.put("Tel", MyGlobalVars.loginData.get("Phone"));										
				}
				else
				{
					_Params.put("City", "");
					_Params.put("Tel", "");
				}
					_Params.put("City", "");				
					_Params.put("PurchaseLocation", "");
			techData = new HashMap<String, String>();
			// When offline, nothing is sent and no message is shown.
			if(checkInternet.checkInternetConnection()){
			try {								
				_Params = addOther(_Params);				
				// The map is copied into a final local so the worker thread can capture it.
				final HashMap<String, String> input_Params = _Params;
				loadingDialog2.show();
				
				Thread DataThread=new Thread(new Runnable(){

	     				@Override
	     				public void run() {
	     					try {

	     						// The request must be created first, because its Message value is
	     						// passed to Upload_InForm to tie the attachment to it.
	     						techData = MyGlobalVars.Api.creTechserv(input_Params);
	     						String message= techData.get("Message").toString();
	     						//upload the attached file
	     						if(chooseFile!=null){
	     							String statusCode = MyGlobalVars.Api.Upload_InForm(chooseFile, MyGlobalVars.account, MyGlobalVars.pwd, message);
	     							Log.d("JSP","STATUS CODE = " + statusCode);
	     						}
	     						
	     						((Activity)mContext).runOnUiThread(new Runnable(){
	     							@Override
	     							public void run() {	  
	     								// On success this only closes the sending dialog; no
	     								// confirmation appears from here.
	     								loadingDialog2.dismiss();
	     								LayoutInflater inflater = LayoutInflater.from(mContext);
	     							}
	     							
	     						 });						
	     					} catch (Exception e) {
	     						e.printStackTrace();
	     						((Activity)mContext).runOnUiThread(new Runnable(){
	     							@Override
	     							public void run() {
	     								Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
	     							}
	     						});
	     					}     					
	     				}
	     		 });
				
				DataThread.start();
				
			} catch (Exception e) {
				// Shown if preparing the request fails before the worker starts.
				AlertDialog.Builder msgBox=new AlertDialog.Builder(mContext);

		        String str_NeverCrashed = mContext.getResources().getString(R.string.check);
        		msgBox.setMessage(mContext.getResources().getString(R.string.myproduct_reg_12)).setPositiveButton(str_NeverCrashed,null).show();
				Log.d("selderio", "e = " + e.toString());
				e.printStackTrace();
			}					
				}
			}										
			}
		});	
		
		Log.d("myasus","<TechSupport><setListener><Out>");
	}
	private void alertFindViews(View loginView) {
	}
	/**
	 * Requires alertCancel and alertSuccess to exist. Cancel closes the success dialog and then
	 * has the master tech activity run sendQs.
	 */
	private void alertListener() {
		Log.d("myasus","<TechSupport><alertListener><In>");
		alertCancel.setOnClickListener(new View.OnClickListener()
		{      
			@Override
			public void onClick(View v) {

			alertSuccess.cancel();
			
			MyGlobalVars.MyMasterTechActivity.sendQs();
			}
		});
		Log.d("myasus","<TechSupport><alertListener><Out>");
	}
	/**
	 * Needs techData from a completed submit, because the Message entry is displayed as the
	 * request number.
	 */
	private void setAlertInit() {
		Log.d("myasus","<TechSupport><setAlertInit><In>");
		alertTitle.setText(mContext.getResources().getString(R.string.tech_title));
		alertTips.setText(mContext.getResources().getString(R.string.tech_tips));
		alertNumber.setText(techData.get("Message").toString());
		alertSuccess.show();
		Log.d("myasus","<TechSupport><setAlertInit><Out>");
			
	}
	/**
	 * Looks up type and model for a serial number on the calling thread and returns the shared
	 * supportData map; when offline it returns an empty map. On failure it shows an alert and
	 * rethrows.
	 */
	private HashMap<String, String> CheckTypeModelBySN(String SN) throws Exception
	{
		Log.d("myasus","<TechSupport><CheckTypeModelBySN><In>");
		HashMap<String, String> SN_Model = new HashMap<String, String>();
		if(checkInternet.checkInternetConnection())
		{
    	try {
    			MyGlobalVars.Api.qryMemPdtypeModelBySN(SN);    				
    			SN_Model = MyGlobalVars.supportData;
    			
    		} catch (Exception e) {
    			Log.d("myasus","<TechSupport><CheckTypeModelBySN><Exception><" + e.toString() + "><" + e.getMessage() + ">");
    			AlertDialog.Builder msgBox=new AlertDialog.Builder(mContext);
    			
		        String str_NeverCrashed = mContext.getResources().getString(R.string.check);
        		msgBox.setMessage(mContext.getResources().getString(R.string.myproduct_reg_12)).setPositiveButton(str_NeverCrashed,null).show();
    			e.printStackTrace();
    			throw e;
    		}
		}
		Log.d("myasus","<TechSupport><CheckTypeModelBySN><Out>");
		Log.d("myasus","<TechSupport><CheckTypeModelBySN><Return>");
		return SN_Model;
	}


    /**
     * Mutates and returns the same map, adding every hardware field as an empty string and
     * overwriting any earlier values under those keys.
     */
    private HashMap<String, String> addOther(HashMap<String, String> _Params)
    {
    	Log.d("myasus","<TechSupport><addOther><In>");
    	_Params.put("mbverbox","");
    	_Params.put("mbbiosbox","");
    	
    	_Params.put("mbvendorbox1","");
    	_Params.put("mbverbox1","");
    	_Params.put("mbbiosbox1","");
    	
    	_Params.put("vgavendorbox","");
    	_Params.put("vganamebox","");
    	_Params.put("vgachipbox","");
    	_Params.put("vgadriverbox","");
    	
    	_Params.put("cpuvendorbox","");
    	_Params.put("cputypebox","");
    	_Params.put("cpuspeedbox","");
    	
    	_Params.put("ramvendorbox","");
    	_Params.put("ramtypebox","");
    	_Params.put("ramsizebox","");
    	
    	_Params.put("hdvendorbox","");
    	_Params.put("hdnamebox","");
    	_Params.put("hdsizebox","");
    	
    	_Params.put("addonvendorbox","");
    	_Params.put("addontypebox","");
    	_Params.put("addonnamebox","");
    	Log.d("myasus","<TechSupport><addOther><Out>");
    	Log.d("myasus","<TechSupport><addOther><Return>");
    	return _Params;
    }
    /**
     * Caches the form views from the inflated layout and prepares the loading and sending progress
     * dialogs that the worker callbacks dismiss.
     */
    private void findViews(ViewGroup rootViewGroup) {
		name = (EditText)rootViewGroup.findViewById(R.id.name_edit);
		email = (EditText)rootViewGroup.findViewById(R.id.email_edit);
		country = (Spinner)rootViewGroup.findViewById(R.id.country_spinner);		
		type = (Spinner)rootViewGroup.findViewById(R.id.type_spinner);
		model = (Button)rootViewGroup.findViewById(R.id.model_button);
		SerialNumber = (EditText)rootViewGroup.findViewById(R.id.serialnumber_edit);
		buyDate = (EditText)rootViewGroup.findViewById(R.id.date_edit);	

		select_from_product = (Button)rootViewGroup.findViewById(R.id.select_from_product);
		
		system = (Button)rootViewGroup.findViewById(R.id.system_button);
		
		content = (EditText)rootViewGroup.findViewById(R.id.content_edit);
		upload_edit = (EditText)rootViewGroup.findViewById(R.id.uploadText);
		uploadButton = (TextView)rootViewGroup.findViewById(R.id.uploadButton);
		uploadText=(TextView)rootViewGroup.findViewById(R.id.uploadText);
		upload_icon=(ImageView)rootViewGroup.findViewById(R.id.upload_icon);
		pre_rl=(RelativeLayout)rootViewGroup.findViewById(R.id.pre_rl);
				
		myproduct_rl=(RelativeLayout)rootViewGroup.findViewById(R.id.myproduct_rl);

		search_sn = (Button)rootViewGroup.findViewById(R.id.search_sn);
		
		agreement = (WebView)rootViewGroup.findViewById(R.id.agreement);
		agreement_check = (CheckBox)rootViewGroup.findViewById(R.id.agreement_check);
			
		submit = (Button)rootViewGroup.findViewById(R.id.submit_button);
		
			// Default type names from resources, used until setFromApi replaces them with the
			// server list.
			type_list=rootViewGroup.getResources().getStringArray(R.array.Supplier_);
			
			loadingDialog = new ProgressDialog(mContext);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(mContext.getResources().getString(R.string.loading)); 
			
			loadingDialog2 = new ProgressDialog(mContext);
			loadingDialog2.setCanceledOnTouchOutside(false);
			loadingDialog2.setMessage(mContext.getResources().getString(R.string.sending)); 
	}
    
    /**
     * Inflates one tile per product and loads its image synchronously through getProductImages on
     * the calling thread. Each tile gets a touch handler that marks it as chosen.
     */
    private void addMyProductView() {
    	Log.d("myasus","<TechSupport><addMyProductView><In>");
		for(int index=0;index<myProducts.size();index++){
			final int i=index;
			LayoutInflater inflater=LayoutInflater.from(mContext);
			final View child=inflater.inflate(R.layout.myproduct_pre,null);
			LoaderImageView img = (LoaderImageView)child.findViewById(R.id.img);
			String url = myProducts.get(i).get("imageurl");
			String imageFileName = myProducts.get(i).get("imagename");
			((LoaderImageView)child.findViewById(R.id.img)).setImageDrawable(null);	
			Bitmap bm= MyGlobalVars.Api.getProductImages(imageFileName, url,null);
			if(bm != null)
				((LoaderImageView)child.findViewById(R.id.img)).setImageBitmap(bm);
			
			
	        // A tile whose index is already chosen shows the red tag right away instead of its
	        // product image.
	        if(i==product_select){
	            ((LoaderImageView)child.findViewById(R.id.img)).setImageResource(R.drawable.myproduct_bg_redtag);
	            ((LoaderImageView)child.findViewById(R.id.img)).overlay = null;
	            ((LoaderImageView)child.findViewById(R.id.img)).invalidate();
	        }
	        child.setOnTouchListener(new View.OnTouchListener(){
	        	@Override
				public boolean onTouch(View v, MotionEvent event) {			
			  		if(event.getAction()==MotionEvent.ACTION_UP){
			  			// Records the index, then marks this tile. After the first touch it also
			  			// reloads the product image of every other tile, so only one tile stays
			  			// tagged.
			  			product_select=i;
			  			if(!isChildViewExists){
			  				((LoaderImageView)child.findViewById(R.id.img)).setImageResource(R.drawable.myproduct_bg_redtag);
			  				((LoaderImageView)child.findViewById(R.id.img)).overlay = null;
			  				((LoaderImageView)child.findViewById(R.id.img)).invalidate();
			  				myproduct_gl.addView(child);
			  				isChildViewExists=true;
			  			}else{
			  				((LoaderImageView)child.findViewById(R.id.img)).setImageResource(R.drawable.myproduct_bg_redtag);
			  				((LoaderImageView)child.findViewById(R.id.img)).overlay = null;
			  				((LoaderImageView)child.findViewById(R.id.img)).invalidate();
			  				// reset the images of the other products
			  				for(int j=0; j<myProducts.size(); j++){
			  					// Other tiles are found by id, which depends on the setId call
			  					// below giving each tile its list index.
			  					if(j!=i){
			  						String url = myProducts.get(j).get("imageurl");
			        				String imageFileName = myProducts.get(j).get("imagename");
			  						((LoaderImageView)myproduct_gl.findViewById(j)).setImageDrawable(null);
			  						Bitmap bm= MyGlobalVars.Api.getProductImages(imageFileName, url,null);
			  						((LoaderImageView)myproduct_gl.findViewById(j)).setImageBitmap(bm);
			  						((LoaderImageView)myproduct_gl.findViewById(j)).overlay = null;
			  						((LoaderImageView)myproduct_gl.findViewById(j)).invalidate();
			  					}
			  				}
			  			}
				  	}
		  			return true;  	                
	  	    		}
	        	});
	        // The id equals the index in myProducts; the touch handler's findViewById(j) relies on
	        // this.
	        child.setId(i);
	        }
		Log.d("myasus","<TechSupport><addMyProductView><Out>");
	}
	/**
	 * Uploads the uploadFile field on a worker thread, tied to Message. A status code of "1" shows
	 * the upload-ok message, and any other code shows the upload-error message.
	 */
	private void uploadFile(final String Message) {
		Log.d("myasus","<TechSupport><uploadFile><In>");
		Thread uploadThread=new Thread(new Runnable(){
			@Override
			public void run() {
				Log.d("myasus","<TechSupport><uploadFile><uploadThread><run><In>");
				try {
					final String statusCode = MyGlobalVars.Api.Upload_InForm(uploadFile, MyGlobalVars.account, MyGlobalVars.pwd, Message);
					
					((Activity)mContext).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Log.d("myasus","<TechSupport><uploadFile><uploadThread><run><runOnUiThread><run><In>");
							String message;
							AlertDialog.Builder msgBox=new AlertDialog.Builder(mContext);
							String str_NeverCrashed = mContext.getResources().getString(R.string.check);							
							
							if(statusCode.equals("1")){
								message = mContext.getResources().getString(R.string.upload_ok);
								msgBox.setMessage(message).setPositiveButton(str_NeverCrashed,null).show();
							}else{
								Log.d("selderio", "error");
								message = mContext.getResources().getString(R.string.upload_error);
								msgBox.setMessage(message).setPositiveButton(str_NeverCrashed,null).show();
							}
		        			Log.d("myasus","<TechSupport><uploadFile><uploadThread><run><runOnUiThread><run><Out>");
						}
					});
					loadingDialog.dismiss();
				} catch (Exception e) {
					Log.d("myasus","<TechSupport><uploadFile><uploadThread><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				Log.d("myasus","<TechSupport><uploadFile><uploadThread><run><Out>");
			}
		});
		uploadThread.start();
		Log.d("myasus","<TechSupport><uploadFile><Out>");
	}
	/**
	 * Checks the fields in a fixed order and alerts on the first one that is blank or still shows
	 * hint text. Only when every check passes is checknullStatus set back to true. For example,
	 * with a name filled in but no email, the email check alerts and the flag stays false.
	 */
	private void checkNull(ViewGroup rootViewGroup) {
	Log.d("myasus","<TechSupport><checkNull><In>");
	if(name.getText().toString() == null || name.getText().toString().equals(""))
	{
		alert(rootViewGroup);
	}
	else if(email.getText().toString() == null || email.getText().toString().equals(""))
	{
		alert(rootViewGroup);
	}
	else if(SerialNumber.getText().toString().equals("") || SerialNumber.getText().toString().equals("產品序號") || SerialNumber.getText().toString() == null)
	{
		Log.d("Check", "Check NULL SERIALNUMBER");
		alert(rootViewGroup);
	}
	else if(buyDate.getText().toString() == null || buyDate.getText().toString().equals(""))
	{
		alert(rootViewGroup);
	}
	else if(model.getText().toString() == null || model.getText().toString().equals("")||model.getText().toString().equals("請先選擇產品類型"))
	{
		Log.d("Check", "Check NULL mode");
		alert(rootViewGroup);
	}
	else if(system.getText().toString().equals("") || system.getText().toString().equals("作業系統") || system.getText().toString() == null)
	{
		Log.d("Check", "Check NULL OS");
		alert(rootViewGroup);
	}
	else if(content.getText().toString() == null || content.getText().toString().equals(""))
	{
		alert(rootViewGroup);
	}
	else if(!agreement_check.isChecked())
	{
		Log.d("Check", "Check NULL Agree");
		alert(rootViewGroup);
	}
	else
	{
		checknullStatus = true;
	}
	Log.d("myasus","<TechSupport><checkNull><Out>");
	}
	
	/**
	 * Shows the fill-in-all-fields message and clears checknullStatus, which stops submit from
	 * sending until checkNull passes again.
	 */
	private void alert(ViewGroup rootViewGroup)
    {
		Log.d("myasus","<TechSupport><alert><In>");
		AlertDialog.Builder msgBox=new AlertDialog.Builder(mContext);
		String define = rootViewGroup.getResources().getString(R.string.check);
		msgBox.setMessage(rootViewGroup.getResources().getString(R.string.tech_check)).setPositiveButton(define,null).show();
		checknullStatus = false;
		Log.d("myasus","<TechSupport><alert><Out>");
    }
	/**
	 * Hides the keyboard and looks up the serial number on a worker thread. A StatusCode of "0"
	 * resets type and model and shows the invalid-serial message. Otherwise the product type whose
	 * en_gname matches the lookup starts a second thread that loads that type's models and
	 * preselects the model whose en_gname matches.
	 */
	private void fetchType_Model(){
		Log.d("myasus","<TechSupport><fetchType_Model><In>");
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SerialNumber.getWindowToken(),0);
			Thread DataThread=new Thread(new Runnable(){
				@Override
			public void run() {
					Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><In>");
		try {
				MyGlobalVars.Api.qryMemPdtypeModelBySN(SerialNumber.getText().toString());
				((Activity)mContext).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><runOnUiThread><run><In>");
						// The "0" code leads to the invalidSN message, so it is treated as an
						// unknown serial number.
						if(MyGlobalVars.supportData.get("StatusCode").equals("0")){
							loadingDialog.dismiss();
							SerialNumber.clearComposingText();
							type_selection=0;
							type.setSelection(0,true);
							model.setText(mContext.getResources().getString(R.string.selectTypeFirst));
							model_selection=-1;
							model_adapter.setData(model_selection);
							new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Dialog_MinWidth)).setMessage(R.string.invalidSN).setPositiveButton(R.string.check,null).show();
						}else{
							for(int i=0; i<productListHash.size(); i++){
								if(productListHash.get(i).get("en_gname").equals(MyGlobalVars.supportData.get("ProductType"))){
									
									type.setSelection(0, true);
									type_selection=i;
									final String temp_type=productListHash.get(i).get("en_gname");
									Thread loadModelThread=new Thread(new Runnable(){
										@Override
										public void run() {
											Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><runOnUiThread><run><loadModelThread><run><In>");
											try{
												modelListHash=MyGlobalVars.Api.getProductModel(temp_type);
												model_list = new String[modelListHash.size()];
												((Activity)mContext).runOnUiThread(new Runnable(){
													@Override
													public void run() {
														for (int i = 0 ; i < modelListHash.size() ; i++){
															model_list[i] = modelListHash.get(i).get("gname");
														}
														model.setText(mContext.getResources().getString(R.string.selectTypeFirst));
														model_selection=-1;
														model_adapter=new NewDialogSpinner(mContext,model_selection,model_list);
														for (int i = 0 ; i < modelListHash.size() ; i++){
															// Scans the whole model list and keeps the last
															// match; if nothing matches, the button keeps the
															// select-type text and model_selection stays -1.
															if(modelListHash.get(i).get("en_gname").equals(MyGlobalVars.supportData.get("ModelName"))){
																model.setText(modelListHash.get(i).get("gname"));
																model_selection=i;
																model_adapter.setData(i);
															}
														}
														// Cleared only after the model loop, which reads it
														// until then.
														MyGlobalVars.supportData=null;
														loadingDialog.dismiss();
													}
												});
											}catch(Exception e){
												Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><runOnUiThread><run><loadModelThread><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
												((Activity) mContext).runOnUiThread(new Runnable(){
													@Override
													public void run() {		
														type_selection=0;
														type.setSelection(0,true);
														model.setText(mContext.getResources().getString(R.string.selectTypeFirst));
														model_selection=-1;
														model_list = new String[1];
														model_adapter=new NewDialogSpinner(mContext,model_selection,model_list);
														loadingDialog.dismiss();
													}
												});
												e.printStackTrace();
											}
											Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><runOnUiThread><run><loadModelThread><run><Out>");
										}
									});
									loadModelThread.start();
								}
							}
						}
						Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><runOnUiThread><run><Out>");
					}
				});
			} catch (Exception e) {
				Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
				((Activity) mContext).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((Activity) mContext).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// On lookup failure, falls back to the same reset state as a
								// failed model fetch: first type, one empty model slot, and the
								// dialog closed.
								type_selection=0;
								type.setSelection(0,true);
								model.setText(mContext.getResources().getString(R.string.selectTypeFirst));
								model_selection=-1;
								model_list = new String[1];
								model_adapter=new NewDialogSpinner(mContext,model_selection,model_list);
								loadingDialog.dismiss();
							}
						});
					}
				});
				e.printStackTrace();
			}
		Log.d("myasus","<TechSupport><fetchType_Model><DataThread><Runnable><run><Out>");
			}
		});
			DataThread.start();
			// Shown after the worker has started; one of the callbacks above dismisses it.
			loadingDialog.show();
		Log.d("myasus","<TechSupport><fetchType_Model><Out>");
	}
}
