/*
 * Registers a product by serial number: the user types or scans the number, and submitting sends
 * it to the server on a background thread, then shows the result and moves on. onAttach takes the
 * host activity's parent as a TabGroupActivity, which provides the loading dialog, toasts, child
 * activities and back navigation for every later step. The scanner is started through that parent
 * with request code 32, so scan results reach the parent, and handleActivityResult is the public
 * entry for passing them in. After a successful registration, RegisterSucceed opens a market-event
 * form when the host intent asks for one, and otherwise goes back and shows the product list.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventDetailFrag;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventRegisterFormActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProductRegist extends Fragment {
	
	/**
	 * Server reply to the latest submit, read by the keys "StatusCode" and "Message"; a new map is
	 * made on each submit, written on the worker thread and read on the UI thread.
	 */
	private HashMap<String, String> RegCre;
	private Activity activity;
	private EditText serialNumber;
	private LoadingProgressDialog loadingDialog;
	private TabGroupActivity parentActivity=null;
	/**
	 * Set true when a scan is launched or cancelled and false when a scan returns a value; written
	 * to the saved state under "scanON".
	 */
	public boolean scanON = false;
	/**
	 * Read from the host intent's "ActivityId" extra and null when that extra is absent; together
	 * with the intent action it decides whether a successful registration leads into the
	 * market-event form.
	 */
	private String ActivityId = null;
	private final String className = ProductRegist.class.getSimpleName();	// For Debug
	
	@Override
	public void onAttach(Activity activity)
	{
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		// The host activity must be nested in a TabGroupActivity, because getParent() is cast
		// directly and any other parent throws ClassCastException here; the dialog is built on
		// that parent.
		parentActivity = (TabGroupActivity) activity.getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		this.activity = activity;
		
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		View v = inflater.inflate(R.layout.myproduct_reg, container, false);

		ActivityId = this.activity.getIntent().getStringExtra("ActivityId");
		findView(v);
		
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.Out);	
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onPause(){
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		// Hide Keyboard
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(serialNumber.getWindowToken(), 0);
		
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.In);
		savedInstanceState.putBoolean("scanON",scanON);
		super.onSaveInstanceState(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.Out);
	}

    private void setEditTextItalic(EditText editText , String text){
        LogTool.FunctionInAndOut(className, "setEditTextItalic", LogTool.InAndOut.In);
        // The hint text is wrapped in italic tags and rendered through Html.fromHtml, so it shows
        // in italics.
        editText.setHint(Html.fromHtml("<i>" + text + "</i>"));
        LogTool.FunctionInAndOut(className, "setEditTextItalic", LogTool.InAndOut.Out);
    }
    
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		View cameraImg = v.findViewById(R.id.cameraImg);
		ImageButton faqImage = (ImageButton) v.findViewById(R.id.faqImg);
		serialNumber = (EditText) v.findViewById(R.id.serial_number);

        // Only the portrait layout gets the italic hint; any other layout keeps the hint defined
        // in its XML.
        if (MyGlobalVars.ifPortrait){
            setEditTextItalic(serialNumber, parentActivity.getResources().getString(R.string.myproduct_reg_2));
        }
		
		faqImage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
	        	// Opens the registration FAQ URL in LiveChatWeb as a child of the tab group, with
	        	// the product-registration title string as the intent action.
	        	Intent webIntent = new Intent(parentActivity,LiveChatWeb.class);
	        	webIntent.putExtra("url", MyGlobalVars.Api.getRegsiterFAQURL());
	        	webIntent.setAction(parentActivity.getResources().getString(R.string.pc_product_reg));
	        	parentActivity.startChildActivity(LiveChatWeb.class.toString(), webIntent);			        
			}
		});
		
		
		cameraImg.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Below Android 6.0 the camera permission is granted at install, so the scanner
				// starts at once; from 6.0 on, a missing CAMERA permission only triggers a request
				// (code 110) through the main activity, and the user must tap again once it is
				// granted.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
	
					try
					{
						// Starts the scanner by its custom action in QR mode; if no app handles
						// that action, the ActivityNotFoundException is logged and scanON stays as
						// it was.
						Intent intent = new Intent("com.google.zxing.client.android.SCAN.MyASUSJSP");
						intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
						parentActivity.startActivityForResult(intent, 32);
						scanON=true;
					}
					catch (ActivityNotFoundException anfe)
					{
						anfe.printStackTrace();
	                    LogTool.FunctionException(className, "findView", anfe, 0);
					}
				}else if (ContextCompat.checkSelfPermission(MyGlobalVars.mMain, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					CheckRuntimePermissionUtils.checkCameraPermission(MyGlobalVars.mMain, 110);
				} else	{
					try
					{
						Intent intent = new Intent("com.google.zxing.client.android.SCAN.MyASUSJSP");
						intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
						parentActivity.startActivityForResult(intent, 32);
						scanON=true;
					}
					catch (ActivityNotFoundException anfe)
					{
						anfe.printStackTrace();
	                    LogTool.FunctionException(className, "findView", anfe, 0);
					}
				}
			}

		
		});
		
		Button submit = (Button) v.findViewById(R.id.sendtext);
		submit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				// An empty field stops here with a toast, so only non-empty text reaches the
				// network.
				if(checknull())
				{
					((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/QuickRegister/Sent");

					// The dialog is shown before the worker starts, and every path through the
					// worker dismisses it.
					RegCre = new HashMap<String, String>();
					loadingDialog.show();
					
					new Thread(new Runnable() 
					{
						public void run() 
						{
							try
							{
								final String SN = serialNumber.getText().toString();
								// This is a blocking server call, which is why it runs off the UI
								// thread.
								RegCre = MyGlobalVars.Api.NewRegProductURL(SN);
										
								// On status "1", the registered-product list is refreshed on
								// another thread, and this thread does not wait for it; if
								// "StatusCode" is missing, get returns null, equals throws, and
								// the catch below reports failure.
								if(RegCre.get("StatusCode").equals("1"))
								{
									new Thread(new Runnable() 
									{
										public void run() 
										{
											try 
											{
												MyGlobalVars.Api.GetRegistedProduct();
											} 
											catch (Exception e) 
											{
												e.printStackTrace();
												LogTool.FunctionException(className, "findView", e, 1);
											}
										}
									}).start();
								}
								loadingDialog.dismiss();
								
								// If the fragment was detached while the request ran, no UI work
								// is done and the result is dropped.
								if (isAdded())
									parentActivity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											// For example, "3" shows myproduct_reg_9; "1" clears
											// the field, shows success with the server's Message,
											// and calls RegisterSucceed; any other value, such as
											// "0", is tracked as failed and shows
											// myproduct_reg_10.
											if(RegCre.get("StatusCode").equals("3"))
											{
												Toast.makeText(parentActivity, R.string.myproduct_reg_9,Toast.LENGTH_SHORT).show();
											}
											else if(RegCre.get("StatusCode").equals("1"))
											{
												serialNumber.setText("");
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myproduct_reg_11)+":"+RegCre.get("Message"), Toast.LENGTH_SHORT).show();
												((MyGlobalVars)parentActivity.getApplicationContext()).sendEventTracker("MainPage/QuickRegister/Sent/succeed");
												// SN was captured before the request, so it still
												// holds the submitted number after the field is
												// cleared.
												RegisterSucceed(SN); 
											}
											else 
											{
												((MyGlobalVars)parentActivity.getApplicationContext()).sendEventTracker("MainPage/QuickRegister/Sent/failed");
												Toast.makeText(parentActivity, R.string.myproduct_reg_10,Toast.LENGTH_SHORT).show();
											}
										}
									});
							}
							catch (Exception e) 
							{
								// Any exception from the request ends in the generic failure
								// toast, and no failure event is tracked on this path.
								e.printStackTrace();
								LogTool.FunctionException(className, "findView", e, 2);
								loadingDialog.dismiss();

								if (isAdded())
									parentActivity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											Toast.makeText(parentActivity, R.string.myproduct_reg_10,Toast.LENGTH_SHORT).show();
										}
									});
							}
						}
					}).start();
				}
			}
		});
		

		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);	
	}
	
	private void RegisterSucceed(String SN)
	{
		LogTool.FunctionInAndOut(className, "RegisterSucceed", LogTool.InAndOut.In);

		// The host intent must carry an action, because a null action makes the equals call throw.
		String act = activity.getIntent().getAction();
		
		if (act.equals(MarketEventDetailFrag.class.getSimpleName()) && ActivityId != null)
			goToMarketEventRegister(SN);
		else
		{
			// Going back first closes this screen, and then the product list is swapped into the
			// home frame.
			parentActivity.onBackPressed();
			goToMyProduct();
		}
		
		LogTool.FunctionInAndOut(className, "RegisterSucceed", LogTool.InAndOut.Out);
	}
	
	private void goToMarketEventRegister(final String SN)
	{
		LogTool.FunctionInAndOut(className, "goToMarketEventRegister", LogTool.InAndOut.In);
		
		// The form request runs on a worker; show() is called after start() on the calling thread,
		// and each path in the worker dismisses the dialog.
		new Thread(new Runnable()
		{
		    public void run()
		    {
		    	try
				{
					final JSONObject jobj = MyGlobalVars.Api.RegProduct_GetRegisterForm(ActivityId, SN);
					
					loadingDialog.dismiss();
					// Status 0 means "data" is the form: go back, then open
					// MarketEventRegisterFormActivity with that array as a JSON string and the
					// activity id. Any other status means "data" is a message string, shown as a
					// toast before every child of the tab group is closed.
					if(jobj.getInt("status")==0)
					{
						if (isAdded())
							parentActivity.runOnUiThread(new Runnable()
				    		{
				    			public void run() 
				    			{
				    				try 
				    				{
				    					parentActivity.onBackPressed();
				    					// 參加活動需填資料表單
										Intent intent = new Intent(parentActivity, MarketEventRegisterFormActivity.class);
										
										intent.putExtra("form", jobj.getJSONArray("data").toString());
										intent.putExtra("activityID", ActivityId);
										
										parentActivity.startChildActivity(MarketEventRegisterFormActivity.class.toString(), intent);
									}
									catch (JSONException e) 
									{
										e.printStackTrace();
										LogTool.FunctionException(className, "goToMarketEventRegister", e);
									}
				    			}
				    		});
					}
					else
					{
						final String data = jobj.getString("data");
						if (isAdded())
						{
				    		parentActivity.runOnUiThread(new Runnable()
				    		{
				    			public void run() 
				    			{
				    				Toast.makeText(parentActivity, data, Toast.LENGTH_SHORT).show();
				    				parentActivity.finishAllChild();
				    			}
				    		});
						}
					}
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					LogTool.FunctionException(className, "goToMarketEventRegister", e);
					loadingDialog.dismiss();

					if (isAdded())
						parentActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Network and JSON errors both end in the check-connection toast.
								Toast.makeText(parentActivity, R.string.check_connection,Toast.LENGTH_SHORT).show();
							}
						});
				}
		    }
		}).start();
		loadingDialog.show();
		
		LogTool.FunctionInAndOut(className, "goToMarketEventRegister", LogTool.InAndOut.Out);
	}

	private void goToMyProduct() 
	{
		LogTool.FunctionInAndOut(className, "goToMarketEventRegister", LogTool.InAndOut.In);
		
		// The tab group's current activity is expected to be the home screen whose frame_container
		// holds the drawer content.
		Activity currentActivity = parentActivity.getLocalActivityManager().getCurrentActivity() ;
		
		// The phone home activity gets the MyProduct fragment, and the tablet branch uses the
		// other HomeMainActivity class with MyProductSupportFragment; both highlight the same
		// drawer item.
		if (MyGlobalVars.ifPortrait){
			HomeMainActivity hma=(HomeMainActivity)(currentActivity) ;
			if ( (hma!=null) && (currentActivity.toString().contains(HomeMainActivity.class.getSimpleName())) ){
				//déclaration et instanciation de notre fragment
				Fragment MyProduct = new MyProduct() ;
	 
				//Afin de palier à certaines erreurs, on vérifiera au préalable que notre objet
				// HomeMainActivity ne soit pas null.
				//Puis on remplace le contenu de notre FrameLayout par notre fragment grâce à
				// la méthode replace().
				hma.getFragmentManager().beginTransaction().replace(R.id.frame_container, MyProduct).commit();
				hma.setOneDrawerItemHighLight(3, 1);	  
			}
		}else {//Tablet block		
	    	com.teltario.ia.asusapp.home.HomeMainActivity hma = (com.teltario.ia.asusapp.home.HomeMainActivity)(currentActivity) ;
	    	if ( (hma!=null) && (currentActivity.toString().contains(com.teltario.ia.asusapp.home.HomeMainActivity.class.getSimpleName())) ){
				//déclaration et instanciation de notre fragment
				Fragment MyProduct = new MyProductSupportFragment() ;
				hma.getFragmentManager().beginTransaction().replace(R.id.frame_container, MyProduct).commit();
				hma.setOneDrawerItemHighLight(3, 1);	  

	    	}
		}

		LogTool.FunctionInAndOut(className, "goToMarketEventRegister", LogTool.InAndOut.Out);
	}
	
    /**
     * Maps each element's "name" to "1" and then adds fixed "ActivityId" and "cusid" entries, the
     * second taken from the login data's "Cus_id". For example,
     * [{"name":"email"},{"name":"phone"}] gives email=1 and phone=1 plus those two keys; duplicate
     * names collapse to one key, and an element without "name" throws JSONException.
     */
    private HashMap<String, String> JSONArrayToHashMap(JSONArray jar)
    throws JSONException
    {
        LogTool.FunctionInAndOut(className, "JSONArrayToHashMap", LogTool.InAndOut.Out);

        HashMap<String, String> tmp = new HashMap<String, String>();

        for(int i=0;i<jar.length();i++)
            tmp.put(jar.getJSONObject(i).getString("name"), "1");
        
        tmp.put("ActivityId", "389");
        tmp.put("cusid", MyGlobalVars.loginData.get("Cus_id"));
            
        LogTool.FunctionReturn(className, "JSONArrayToHashMap");
        return tmp;
    }
    
	/**
	 * Returns true only for non-empty text, and whitespace-only input counts as non-empty.
	 */
	private boolean checknull()
	{
		boolean tmp=false;
		
		LogTool.FunctionInAndOut(className, "checknull", LogTool.InAndOut.Out);

		if(serialNumber.getText().toString().equals(""))
		{
			Toast.makeText(parentActivity, R.string.myproduct_reg_2_1, Toast.LENGTH_SHORT).show();
            LogTool.FunctionReturn(className, "checknull", 0);
		}
		else
		{
			tmp=true;
            LogTool.FunctionReturn(className, "checknull", 1);
		}
		
		return tmp;
	}
	
	/**
	 * requestCode is not checked, so any result passed in is treated as a scan. RESULT_OK replaces
	 * the field's text with SCAN_RESULT, cancel sets scanON, and other codes change nothing.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogTool.FunctionInAndOut(className, "handleActivityResult", LogTool.InAndOut.In);

		if (resultCode == Activity.RESULT_OK)
		{
			String contents = data.getStringExtra("SCAN_RESULT");
			String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
			serialNumber.setText(contents);
			scanON=false;
		}
		else if(resultCode == Activity.RESULT_CANCELED)
			scanON=true;

        LogTool.FunctionInAndOut(className, "handleActivityResult", LogTool.InAndOut.Out);
	}
}
