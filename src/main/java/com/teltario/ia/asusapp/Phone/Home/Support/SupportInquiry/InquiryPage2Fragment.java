/*
 * Collects the serial number, product type and model for the second step of a support inquiry,
 * then passes them, with the contact data it received, to InquiryPage3TechnicalFragment. Product
 * types load on a background thread when the view is created. Picking a type in the type spinner
 * fetches that type's models. The same pair can be filled from a registered product picked in a
 * list dialog, or from a serial-number lookup. Network calls run on plain threads and post results
 * back through parentActivity.runOnUiThread, mostly guarded by isAdded. The flag modelSetMode and
 * the fields productListHash, modelListHash, type_selection and model_selection are shared by the
 * spinner listeners and these programmatic paths, which keeps selections from fetching the model
 * list twice.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.HashMap;

public class InquiryPage2Fragment extends Fragment{
	
	/**
	 * Backs the list in the registered-product dialog. It is created in findView, and its image
	 * cache is cleared whenever that dialog is dismissed and in onDestroy.
	 */
	private myproductAdapter adapter;
	
	private RelativeLayout rl, pre_rl;
	private LinearLayout ll;
	private Button next, selectfromproduct, check_sn;
	private Button P_next, P_pre;
	/**
	 * Built once in findView and reused each time the select-from-product button opens the dialog.
	 */
	private AlertDialog.Builder productDialogBuilder;
	private AlertDialog productDialog;
	/**
	 * The parent of this fragment's activity, cast to TabGroupActivity. It serves as the Context
	 * for dialogs, toasts and adapters and as the thread target for every runOnUiThread call here.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * Both are assigned at the end of findView. setProduct's failure alert passes checkConnect, so
	 * findView must run first.
	 */
	private DialogInterface.OnClickListener setLogin, checkConnect;
	private LoadingProgressDialog loadingDialog;
	
	private ListView lv;
	
	/**
	 * The same list object is handed to myproductAdapter, so clearing and refilling it, then
	 * calling notifyDataSetChanged, redraws the dialog. Row positions from list clicks index into
	 * it.
	 */
	public ArrayList<HashMap<String, String>> myProducts = new ArrayList<HashMap<String, String>>();
	/**
	 * Product type rows, each with a display "gname" and a key "en_gname". Index i here equals
	 * spinner position i and type_list[i], and the type listener and checkNull rely on that.
	 */
	private ArrayList<HashMap<String, String>> productListHash = new ArrayList<HashMap<String, String>>();
	/**
	 * Model rows for the current type, in the same format. Each model fetch replaces the list, and
	 * model_selection indexes into it.
	 */
	private ArrayList<HashMap<String, String>> modelListHash = new ArrayList<HashMap<String, String>>();
	
	private EditText sn;
	private Spinner type_spin, model_spin;
	private Button record;
	
	/**
	 * Copied from the fragment arguments in findView. name and phone are replaced from the login
	 * data when Next is pressed while logged in.
	 */
	private int category;
	private String country, name, email, phone, serial_no;
	int countryCode;
	
	private String tmpModel = null;
	/**
	 * Position in myProducts of the tapped dialog row, or -1 when none. setView reads it and then
	 * resets it to -1.
	 */
	private int product_select = -1;
	private boolean autoSetModel = false;
	/**
	 * -1 lets the next type-spinner callback fetch models. setView sets 1 and fetchType_Model sets
	 * 0. The listener resets it to -1 after skipping one callback.
	 */
	private int modelSetMode = -1;
	
	private ArrayAdapter<String> type_adapter, model_adapter;
	/**
	 * Each array is allocated on a background thread and filled on the UI thread before an
	 * ArrayAdapter is built over it. model_list starts as a single blank entry.
	 */
	private String[] type_list, model_list;
	
	/**
	 * -1 means nothing chosen. checkNull refuses to continue while either one is -1.
	 */
	private int type_selection = -1;
	private int model_selection = -1;
	/**
	 * The "en_gname" values sent to the next page. typeName is also set by the type listener
	 * before its model fetch.
	 */
	private String typeName, modelName;
	
	private Animation up_in, down_out;
	
	@Override
	public void onPause(){
		// Closes the soft keyboard tied to the serial field, so it does not stay up after the
		// fragment is paused.
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sn.getWindowToken(), 0);
		super.onPause();
	}
	
	/**
	 * Writes nothing to outState.
	 */
	@Override
	public void onSaveInstanceState (Bundle outState){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<InquiryPage2Fragment><onCreate><In>");
		
		Log.d("myasus", "<InquiryPage2Fragment><onCreate><Return>");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		// Inflates through the tab group's activity, the same one findView later uses as
		// parentActivity.
		View v = LayoutInflater.from(getActivity().getParent()).inflate(R.layout.inquiry_page2, container, false);
		Log.d("myasus", "<InquiryPage2Fragment><onCreateView><In>");
		// findView must come before setProduct, because setProduct uses loadingDialog, the
		// spinners and checkConnect, which findView creates.
		findView(v);
		setProduct();
		
		Log.d("myasus", "<InquiryPage2Fragment><onCreateView><Return>");
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("myasus", "<InquiryPage2Fragment><onResume><In>");
		// Flags the action-bar items for this page: search and settings get 1 and the others 0.
		// invalidateOptionsMenu makes the main activity rebuild its menu from these flags.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
    	MyGlobalVars.mMain.invalidateOptionsMenu();
		(MyGlobalVars.mMain.actionBar).setTitle(getActivity().getParent().getResources().getString(R.string.support_techSupport));
		Log.d("myasus", "<InquiryPage2Fragment><onResume><Out>");
	}
	
	/**
	 * Loads the product types off the UI thread. Both the success path and the failure path
	 * dismiss the loading dialog on the UI thread.
	 */
	private void setProduct(){
		Log.d("myasus", "<InquiryPage2Fragment><setProduct><In>");
		Thread DataThread = new Thread(new Runnable(){
			public void run() { 
				try{
					// Blocking API call. Its result replaces productListHash before any spinner
					// sees it.
					productListHash = MyGlobalVars.Api.getProductType();
					
					// The model spinner holds one blank entry until a type is chosen.
					model_list = new String[1];
					model_list[0] = "";
					
					type_list = new String[productListHash.size()];
					// The loop on the UI thread overwrites this slot with the first row's "gname".
					type_list[0] = "";
					
					// Views are touched only if the fragment is still attached when the call
					// returns.
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							public void run(){
								// Keeps spinner positions aligned with productListHash indexes.
								// For example, position 3 shows
								// productListHash.get(3).get("gname").
								for(int i = 0; i < productListHash.size(); i++){
				        			type_list[i] = productListHash.get(i).get("gname");
				        		}
								type_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, type_list);
				        		type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        		type_spin.setAdapter(type_adapter);
				        		
				        		model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
				        		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        		model_spin.setAdapter(model_adapter);
				        		// Closes the dialog shown at the end of setProduct.
				        		loadingDialog.dismiss();
							}
						});
					}
			        
				} catch (Exception e) {
					
					// Reports the exception to Google Analytics as non-fatal (the false flag),
					// together with the name of the current thread.
					EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
		    	    easyTracker.send(MapBuilder
		    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
		    	                                                          // to be used in reporting the exception.
		    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
		    	                e),  // The exception.
		    	          false)
		    	      .build());
					
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							public void run(){
								loadingDialog.dismiss();
								// Its button runs checkConnect, which pops the SupportInquiry back
								// stack and leaves this page.
								new AlertDialog.Builder(parentActivity). 
								setMessage(R.string.check_connection).
								setPositiveButton(R.string.check, checkConnect).
								show();
							}
						});
					}
					e.printStackTrace();
				}
			}
		});
		// setProduct runs on the UI thread and the dismissal is posted to that thread, so show()
		// below always runs before the posted dismiss.
		DataThread.start();
		loadingDialog.show();
		Log.d("myasus", "<InquiryPage2Fragment><setProduct><Out>");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("myasus", "<InquiryPage2Fragment><onDestroy><In>");
		// adapter is null only if findView never ran.
		if(adapter != null){
			adapter.imageLoader.clearCache();
		}
		Log.d("myasus", "<InquiryPage2Fragment><onDestroy><Out>");
	}
	
	/**
	 * Records the tapped row and applies it through setView. Dismissing the dialog then triggers
	 * its dismiss listener, which clears the image cache.
	 */
	private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			product_select = position;
			setView();
			productDialog.dismiss();
		}
	};
	
	/**
	 * Copies the chosen registered product into the form. It looks up the type row whose
	 * "en_gname" equals the product's "type" and selects it. It then fetches that type's models
	 * and preselects the row whose "en_gname" equals the product's "model".
	 */
	private void setView(){
		Log.d("myasus", "<InquiryPage2Fragment><setView><In>");
		
		// product_select must be a valid index into myProducts, as set by lv_listener.
		String newSN = myProducts.get(product_select).get("serial_no");
		final String newType = myProducts.get(product_select).get("type");
		final String newModel = myProducts.get(product_select).get("model");
		tmpModel = new String(newModel);
		sn.setText(newSN);
		
		for(int i = 0; i < productListHash.size(); i++){
			if(productListHash.get(i).get("en_gname").equals(newType)){
				// For example, with the spinner at 0 and a match at row 3, this gives 1, so the
				// callback from setSelection(3) skips its own fetch. With the spinner already at
				// 3, no callback follows, so the flag stays -1.
				modelSetMode = (type_spin.getSelectedItemPosition() != i) ? 1 : -1;
				autoSetModel = true;
				type_selection = i;
				type_spin.setSelection(i);
				String s = productListHash.get(i).get("en_gname");
				Thread DataThread = new Thread(new Runnable(){
					public void run() { 
						try{
							// The product's "type" value, which equals this row's "en_gname", is
							// the key getProductModel takes.
							modelListHash = MyGlobalVars.Api.getProductModel(newType);
							model_list = new String[modelListHash.size()];
			        		model_list[0] = "";
							
			        		if(isAdded()){
			        			parentActivity.runOnUiThread(new Runnable(){
			        				public void run(){
			        					for(int i = 0; i < modelListHash.size(); i++){
			    		        			model_list[i] = modelListHash.get(i).get("gname");
			    		        		}
			    		        		// Reset before the match loop. If no model matches, the
			    		        		// value stays -1 and checkNull blocks Next.
			    		        		model_selection = -1;
			    		        		model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
			    		        		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    		        		model_spin.setAdapter(model_adapter);
			    		        		// The loop does not break, so if several rows share the
			    		        		// "en_gname", the last one is selected.
			    		        		for(int i = 0; i < modelListHash.size(); i++){
			    		        			if(modelListHash.get(i).get("en_gname").equals(newModel)){
			    		        				model_selection = i;
			    		        				model_spin.setSelection(i);
			    		        			}
			    		        		}
			    		        		loadingDialog.dismiss();
			        				}
			        			});
			        		}
					        
						} catch (Exception e) {
							
							EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
				    	    easyTracker.send(MapBuilder
				    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
				    	                                                          // to be used in reporting the exception.
				    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
				    	                e),  // The exception.
				    	          false)
				    	      .build());
				    	    
				    	    if(isAdded()){
				    	    	parentActivity.runOnUiThread(new Runnable(){
				    	    		public void run(){
				    	    			// On failure, the selections and the model list are
				    	    			// cleared. The type spinner itself stays at the matched
				    	    			// row.
				    	    			type_selection = -1;
				    	        		model_selection = -1;
				    	        		
				    	        		model_list = new String[1];
				    	        		model_list[0] = "";
				    	        		model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
				    	        		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    	        		model_spin.setAdapter(model_adapter);
				    	        		loadingDialog.dismiss();
				    	    		}
				    	    	});
				    	    }
				    	    
							e.printStackTrace();
						}
					}
				});
				DataThread.start();
				loadingDialog.show();
			}
		}
		// Cleared after use, so P_next asks for a new row until one is tapped again.
		product_select = -1;
		Log.d("myasus", "<InquiryPage2Fragment><setView><Out>");
	}
	
	@SuppressWarnings("deprecation")
	private void findView(View v){
		Log.d("myasus", "<InquiryPage2Fragment><findView><In>");
		// The fragment's activity is hosted inside a TabGroupActivity, and that parent acts as the
		// Context for everything created below.
		parentActivity = (TabGroupActivity)this.getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		next = (Button)v.findViewById(R.id.next);
		P_pre = (Button)v.findViewById(R.id.P_pre);
		P_next = (Button)v.findViewById(R.id.P_next);
		ll = (LinearLayout) v.findViewById(R.id.muproduct_list);
		selectfromproduct = (Button) v.findViewById(R.id.selectfromproduct);
		up_in = AnimationUtils.loadAnimation(parentActivity, R.anim.push_productlist_up_in);
		up_in.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation){
				rl.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation){
				
			}

			public void onAnimationStart(Animation animation){
				
			}
		});
		down_out = AnimationUtils.loadAnimation(parentActivity, R.anim.push_down_out);
		sn = (EditText)v.findViewById(R.id.snedit);
		// Html.fromHtml renders the hint text in italics.
		sn.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.myrepair_4) + "</i>"));
		type_spin = (Spinner)v.findViewById(R.id.type_spinner);
		model_spin = (Spinner)v.findViewById(R.id.model_spinner);
		record = (Button)v.findViewById(R.id.record);
		// dpi * dp / 160 converts dp to pixels: 160 dp on 320-wide screens, 180 dp on 360,
		// otherwise 300 dp. For example, with dpi 240 on a 360-wide screen, 240 * 180 / 160 = 270
		// px.
		if(MyGlobalVars.sw == 320){
			record.setMaxWidth((int)(MyGlobalVars.dpi * 160d / 160d));
		} else if(MyGlobalVars.sw == 360){
			record.setMaxWidth((int)(MyGlobalVars.dpi * 180d / 160d));
		} else {
			record.setMaxWidth((int)(MyGlobalVars.dpi * 300d / 160d));
		}
		
		// When logged in, opens the inquiry history unless a history page is already in the
		// container. From InquiryHistoryFragment2 it pops back one step. Without a login it shows
		// the login prompt.
		record.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				final FragmentManager fm = getActivity().getFragmentManager();
				if(MyGlobalVars.checkLogin){
					Fragment currentFragment = fm.findFragmentById(R.id.inquiry_frag);
					// Relies on Fragment.toString including the class's simple name.
					if(currentFragment.toString().contains("InquiryHistoryFragment1") || currentFragment.toString().contains("InquiryHistoryFragment2")){
						if(currentFragment.toString().contains("InquiryHistoryFragment2")){
							fm.popBackStack();
						}
					} else {
						if(isAdded()){
							String title = getActivity().getParent().getResources().getString(R.string.record);
							Bundle args = new Bundle();
							args.putString("title", title);
							final Fragment history_page1 = new InquiryHistoryFragment1();
							history_page1.setArguments(args);
							final FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.replace(R.id.inquiry_frag, history_page1, "history_page1");
							// Added to the back stack, so Back returns to this form.
							ft.addToBackStack(null);
							ft.commit();
						} else {
							Log.d("myasus", "InquiryPage2Fragment not added");
						}
					}
				} else {
					RequestLogin_alert msgBox = new RequestLogin_alert(parentActivity);
					msgBox.show();
				}
			}
		});
		
		type_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				type_selection = position;
				// modelSetMode is -1 only for selections the user makes. setView sets 1 and
				// fetchType_Model sets 0 just before a setSelection that moves it, so the callback that
				// call produces skips the model fetch here. The caller then loads the model list
				// itself and preselects its own model.
				if(type_selection != -1 && modelSetMode == -1){
					// The type's "en_gname" is the key getProductModel takes.
					typeName = productListHash.get(type_selection).get("en_gname");
					Thread DataThread = new Thread(new Runnable(){
						public void run() { 
						try{
							modelListHash = MyGlobalVars.Api.getProductModel(typeName);
							model_list = new String[modelListHash.size()];
							model_list[0] = "";
							
							if(isAdded()){
				        		parentActivity.runOnUiThread(new Runnable(){
				        			public void run(){
				        				for(int i = 0; i < modelListHash.size(); i++){
							        		model_list[i] = modelListHash.get(i).get("gname");
							        	}
							        	// Any model chosen for the previous type no longer
							        	// applies.
							        	model_selection = -1;
							        	model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
							        	model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							        	model_spin.setAdapter(model_adapter);
							        	loadingDialog.dismiss();
				        			}
				        		});
							}
					        
						} catch (Exception e) {
							
							EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
				    	    easyTracker.send(MapBuilder
				    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
				    	                                                          // to be used in reporting the exception.
				    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
				    	                e),  // The exception.
				    	          false)
				    	      .build());
				    	    
				    	    if(isAdded()){
				    	    	parentActivity.runOnUiThread(new Runnable(){
				    	    		public void run(){
				    	    			// The type spinner also goes back to position 0 here,
				    	    			// unlike the failure path in setView.
				    	    			type_selection = -1;
				    	        		type_spin.setSelection(0);
				    	        		model_selection = -1;
				    	        		
				    	        		model_list = new String[1];
				    	        		model_list[0] = "";
				    	        		model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
				    	        		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    	        		model_spin.setAdapter(model_adapter);
				    	        		loadingDialog.dismiss();
				    	    		}
				    	    	});
				    	    }
				    	    
							e.printStackTrace();
						}
						}
					});
					DataThread.start();
					loadingDialog.show();
				} else {
					// Consumes the one-shot skip, so the next user selection fetches models again.
					modelSetMode = -1;
				}
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		
		model_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// A model position is recorded only once a type is set; before that,
				// model_selection stays -1.
				if(type_selection != -1){
					model_selection = position;
				}
			}
			public void onNothingSelected(AdapterView<?> parent){
				
			}
		});
		// The arguments must be present. The phone number arrives under the key "mobile".
		category = getArguments().getInt("category");
		country = getArguments().getString("country");
		name = getArguments().getString("name");
		email = getArguments().getString("email");
		phone = getArguments().getString("mobile");
		country = getArguments().getString("country");
		countryCode = getArguments().getInt("countrycode");
		check_sn = (Button)v.findViewById(R.id.ok);
		// checkNull validates the form and fills serial_no, typeName and modelName. Those values,
		// plus the contact fields, become page 3's arguments.
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				if(checkNull()){
					if(isAdded()){
						Bundle args = new Bundle();
						args.putString("sn", serial_no);
						final FragmentTransaction ft = getFragmentManager().beginTransaction();
						// Enter, exit, pop-enter and pop-exit animations, in that order.
						ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, R.anim.fragment_slide_in_back, R.anim.fragment_slide_out_back);
						if(MyGlobalVars.checkLogin){
							// When logged in, the name is built from the stored last name and
							// first name joined by a space, and the phone from the stored "Phone"
							// value.
							name = new String(MyGlobalVars.loginData.get("LastName") + " " + MyGlobalVars.loginData.get("FirstName"));
							phone = new String(MyGlobalVars.loginData.get("Phone"));
						}
						args.putString("name", name);
						args.putString("email", email);
						args.putString("phone", phone);
						// "type" and "model" carry "en_gname" values, not the display names.
						args.putString("type", typeName);
						args.putString("model", modelName);
						args.putString("country", country);
						args.putInt("countrycode", countryCode);
						Fragment page3 = new InquiryPage3TechnicalFragment();
						page3.setArguments(args);
						ft.replace(R.id.inquiry_frag, page3);
						ft.addToBackStack(null);
						ft.commit();
					} else {
						Log.d("myasus", "InquriyPage2Fragment");
					}
				}
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		productDialogBuilder = new AlertDialog.Builder(parentActivity);
		// Inflated without a parent because the dialog owns this view. The list inside it is
		// myproduct_lv.
		View productDialogLayout = inflater.inflate(R.layout.myproduct_support, null);
		productDialogBuilder.setView(productDialogLayout);
		productDialogBuilder.setTitle(parentActivity.getResources().getString(R.string.support_myProduct));
		// The cancel button adds no action beyond the dialog's own dismissal.
		productDialogBuilder. setNegativeButton(parentActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
	
			}
			
		});
		productDialog = productDialogBuilder.create();
		
		// Runs on every dismissal, whether from cancel or from a row tap.
		productDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){
				if(adapter != null){
					adapter.imageLoader.clearCache();
				}
			}
		});
		adapter = new myproductAdapter(parentActivity, myProducts);
		lv = (ListView) productDialogLayout.findViewById(R.id.myproduct_lv);
		lv.setOnItemClickListener(lv_listener);
		lv.setAdapter(adapter);
		// When logged in, it fills myProducts from MyGlobalVars.myProductsHashMap and shows the
		// dialog. If that map is empty, it calls the API on a thread first and then checks the map
		// again. Without a login it offers setLogin, which expands the login panel.
		selectfromproduct.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				if(MyGlobalVars.checkLogin){
					myProducts.clear();
					if(MyGlobalVars.myProductsHashMap.size() > 0){
						myProducts.addAll(MyGlobalVars.myProductsHashMap);
						// Already on the UI thread here, so Activity.runOnUiThread runs the
						// refresh at once.
						parentActivity.runOnUiThread(new Runnable(){
		   					public void run(){
		   						adapter.notifyDataSetChanged();
		   					}
		   				});
						productDialog.show();
					} else {
						Thread thread = new Thread(){
							public void run(){
								try{
								// The alternative-image map is loaded only while it is empty.
								// getView uses it to build the backup image address.
								if(MyGlobalVars.ProdcutAlternativeImage.size() == 0){
									MyGlobalVars.Api.setProductAlterImage();
								}
								
								MyGlobalVars.Api.GetRegistedProduct();
								
								if(isAdded()){
									parentActivity.runOnUiThread(new Runnable(){
										public void run(){
											loadingDialog.dismiss();
											if(MyGlobalVars.myProductsHashMap.size() > 0){
												// myProducts was cleared before the thread started,
												// so this addAll does not duplicate rows.
												myProducts.addAll(MyGlobalVars.myProductsHashMap);
												parentActivity.runOnUiThread(new Runnable(){
													public void run(){
														adapter.notifyDataSetChanged();
													}
												});
												productDialog.show();
											} else {
												// No registered products even after the fetch, so a
												// toast is shown instead of the dialog.
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.no_register_product), Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
								} catch (Exception e) {
									
									EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
						    	    easyTracker.send(MapBuilder
						    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
						    	                                                          // to be used in reporting the exception.
						    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
						    	                e),  // The exception.
						    	          false)
						    	      .build());
						    	    
						    	    if(isAdded()){
						    	    	parentActivity.runOnUiThread(new Runnable(){
						    	    		public void run(){
						    	    			Log.d("myasus", "<MyProduct><onCreate><Exception><Exception><" + e.toString() + ">");
						    					loadingDialog.dismiss();
						    					Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
						    	    		}
						    			});
						    	    }
									e.printStackTrace();
								}
							}
						};
						thread.start();
						loadingDialog.show();
					}
				} else {
					new AlertDialog.Builder(parentActivity). 
					setMessage(R.string.phone_setLogin).
					setPositiveButton(R.string.check, setLogin).
					setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null).
					show();
				}
			}
		});
		
		P_pre.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				// Plays the slide-down on rl and hides it.
				rl.startAnimation(down_out);
				down_out.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation animation){
						
					}
					public void onAnimationRepeat(Animation animation){
						
					}

					public void onAnimationStart(Animation animation){
						
					}
				});
				rl.setVisibility(View.GONE);
			}
		});
		
		P_next.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				// Requires a row to have been tapped. setView runs only after the slide-down
				// animation ends, once ll has been emptied.
				if(product_select != -1){
					rl.startAnimation(down_out);
					down_out.setAnimationListener(new Animation.AnimationListener(){
						public void onAnimationEnd(Animation animation){
							for(int i = 0; i < ll.getChildCount(); i++){
							}
							ll.removeAllViews();
							setView();
						}
						public void onAnimationRepeat(Animation animation){
							
						}
						public void onAnimationStart(Animation animation){
							
						}
					});
					rl.setVisibility(View.GONE);
				} else {
					Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.select_one_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		check_sn.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View v){
				// Looks up the type and model for the typed serial number.
				fetchType_Model();
			}
		});
		
		setLogin = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Opens the login panel on the main activity.
				MyGlobalVars.mMain.expandLog();
			}
		};
		
		checkConnect = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Finds the running SupportInquiry activity in the tab host by its class-string
				// key and pops its fragment back stack. It does nothing if that activity is not
				// running.
				SupportInquiry si = (SupportInquiry)MyGlobalVars.tabphoneHome.getLocalActivityManager().getActivity(SupportInquiry.class.toString());
				if(si != null){
					final FragmentManager fm = si.getFragmentManager();
					fm.popBackStack();
				}
			}
		};
		
		Log.d("myasus", "<InquiryPage2Fragment><findView><Out>");
	}
	
	/**
	 * Checks, in order, the serial text, the type and the model, and stops at the first missing
	 * one with a toast. On success it captures the values Next sends. For example, with
	 * type_selection 2 and model_selection 5, typeName is row 2's "en_gname" and modelName is
	 * modelListHash row 5's "en_gname".
	 */
	private boolean checkNull(){
		Log.d("myasus", "<InquiryPage2Fragment><checkNull><In>");
		if((sn.getText().toString()).equals(""))
		    {
		    	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myproduct_reg_2_1), Toast.LENGTH_SHORT).show();
		    	Log.d("myasus", "<InquiryPage2Fragment><checkNull><Return False><if (sn.getText().toString().equals(empty)>");
		    	return false;
		    }
		    else if(type_selection == -1)
		    {
		    	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.inputProductType), Toast.LENGTH_SHORT).show();
		    	Log.d("myasus", "<InquiryPage2Fragment><checkNull><Return False><if (type_selection == -1)>");
		    	return false;
		    }
		    else if(model_selection == -1)
		    {
		    	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.inputProductModel), Toast.LENGTH_SHORT).show();
		    	Log.d("myasus", "<InquiryPage2Fragment><checkNull><Return False><if (model_selection == -1)>");
		    	return false;
		    }
		    else
		    {
		    	serial_no = sn.getText().toString();
		    	typeName = productListHash.get(type_selection).get("en_gname");
		    	// modelListHash must be the list fetched for the selected type, which every fetch
		    	// path keeps true by resetting model_selection.
		    	modelName = modelListHash.get(model_selection).get("en_gname");
		    	Log.d("myasus", "<InquiryPage2Fragment><checkNull><Return>");
		    	return true;
		    }
		
	}
	
	/**
	 * Hides the keyboard and looks up the serial number on a thread. The answer is read from
	 * MyGlobalVars.supportData on the UI thread. StatusCode "0" is treated as an invalid serial.
	 * Otherwise the matching type and model are selected, as in setView.
	 */
	private void fetchType_Model(){
		Log.d("myasus", "<InquiryPage2Fragment><fetchType_Model><In>");
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sn.getWindowToken(), 0);
		Thread DataThread = new Thread(new Runnable(){
			public void run(){ 
				try{
					// Nothing is returned. The answer is left in MyGlobalVars.supportData.
					MyGlobalVars.Api.qryMemPdtypeModelBySN(sn.getText().toString());
					
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							public void run(){
								if(MyGlobalVars.supportData.get("StatusCode").equals("0")){
			        				//bad sn code
			        				loadingDialog.dismiss();
			        				sn.clearComposingText();
			        				// Clearing both selections makes checkNull stop at the type
			        				// check until a type is chosen again.
			        				type_selection = -1;
			        				model_selection = -1;
			        				new AlertDialog.Builder(parentActivity). 
			        				setMessage(R.string.invalidSN).
			        				setPositiveButton(R.string.check, null).
			        				show();
			        			} else {
			        				// The returned ProductType is matched by "en_gname". Only a
			        				// matching entry starts the model fetch, and that fetch
			        				// dismisses the loading dialog shown by fetchType_Model.
			        				// Without a match the dialog is dismissed after the loop.
			        				boolean typeMatched = false;
			        				for(int i = 0; i < productListHash.size(); i++){
			        					if(productListHash.get(i).get("en_gname").equals(MyGlobalVars.supportData.get("ProductType"))){
			        						typeMatched = true;
			        						// 0 when the selection will move, so the listener
			        						// skips the fetch that this method performs itself.
			        						// For example, moving from 0 to 4 gives 0, while
			        						// staying at 4 gives -1.
			        						modelSetMode = (type_spin.getSelectedItemPosition() != i) ? 0 : -1;
			        						type_selection = i;
			        						final String temp_type;
			        						// A final copy, so the inner thread can read it.
			        						temp_type = productListHash.get(i).get("en_gname");
			        						type_spin.setSelection(i);
			        						Thread loadModelThread = new Thread(new Runnable(){
			            						public void run(){
			            							try{
			            								modelListHash = MyGlobalVars.Api.getProductModel(temp_type);
			            								model_list = new String[modelListHash.size()];
			            								model_list[0] = "";
			            								
			            								parentActivity.runOnUiThread(new Runnable(){
			            									public void run(){
			            										for(int i = 0; i < modelListHash.size(); i++){
					    					        				model_list[i] = modelListHash.get(i).get("gname");
					    					        			}
					    					        			model_selection = -1;
					    					        			model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
					    					        			model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					    					        			model_spin.setAdapter(model_adapter);
					    					        			for(int i = 0; i < modelListHash.size(); i++){
					    					        				// The returned "ModelName" is compared with each
					    					        				// row's "en_gname".
					    					        				if(modelListHash.get(i).get("en_gname").equals(MyGlobalVars.supportData.get("ModelName"))){
					    					        					model_selection = i;
					    					        					model_spin.setSelection(i);
					    					        				}
					    					        			}
					    					        			// supportData is cleared only after the model match
					    					        			// loop has read it. The next lookup fills it again.
					    					        			MyGlobalVars.supportData = null;
				                        						loadingDialog.dismiss();
			            									}
			            								});
			            							} catch (Exception e) {
			            								
			            								EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
			            					    	    easyTracker.send(MapBuilder
			            					    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
			            					    	                                                          // to be used in reporting the exception.
			            					    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
			            					    	                e),  // The exception.
			            					    	          false)
			            					    	      .build());
			            								
			            								Log.d("myasus", "<InquiryPage2Fragment><fetchType_Model><Exception1><Exception><" + e.toString() + ">");
			            								parentActivity.runOnUiThread(new Runnable(){
			            			            			public void run(){
			            			            				// The model fetch failed, so the type spinner
			            			            				// returns to position 0 and the model list to one
			            			            				// blank entry.
			            			            				type_selection = -1;
			            			    	        			type_spin.setSelection(0);
			            			    	        			model_selection = -1;
			            			    	        			
			            			    	        			model_list = new String[1];
			            			    	        			model_list[0] = "";
			            			    	        			model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
			            			    	        			model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			            			    	        			model_spin.setAdapter(model_adapter);
			                        							loadingDialog.dismiss();
			            			            			}
			            			            		});
			            								
			            								e.printStackTrace();
			            							}
			            						}
			            					});
			        						loadModelThread.start();
			        					}
			        				}
			        				if(!typeMatched){
			        					loadingDialog.dismiss();
			        				}
			        			}
							}
						});
					}
			        
				} catch (Exception e) {
					
					EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
		    	    easyTracker.send(MapBuilder
		    	      .createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
		    	                                                          // to be used in reporting the exception.
		    	          .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
		    	                e),  // The exception.
		    	          false)
		    	      .build());
					
					Log.d("myasus", "<InquiryPage2Fragment><fetchType_Model><Exception2><Exception><" + e.toString() + ">");
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							public void run(){
								// The outer runnable is already on the UI thread, so this inner
								// call runs at once.
								parentActivity.runOnUiThread(new Runnable(){
									public void run(){
										type_selection = -1;
						        		model_selection = -1;
						        		
						        		model_list = new String[1];
						        		model_list[0] = "";
						        		model_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, model_list);
						        		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						        		model_spin.setAdapter(model_adapter);
						        		loadingDialog.dismiss();
									}
								});
							}
						});
					}
					e.printStackTrace();
				}
			}
		});
		DataThread.start();
		// Shown after the thread starts. Every outcome dismisses it on the UI thread.
		loadingDialog.show();
		Log.d("myasus", "<InquiryPage2Fragment><fetchType_Model><Out>");
	}
	
	/**
	 * List adapter for the registered-product dialog. It reuses row views through ViewHolder and
	 * loads each product picture through ImageLoader with a backup address.
	 */
	public class myproductAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<HashMap<String, String>> myProducts;
		public ImageLoader imageLoader;
		
		public myproductAdapter(Context mContext, ArrayList<HashMap<String, String>> myProducts){
			this.mContext = mContext;
			this.myProducts = myProducts;
			imageLoader = new ImageLoader(mContext);
		}
		
		public int getCount(){
			return myProducts.size();
		}
		
		/**
		 * Returns the position itself, not the product map. Callers index myProducts directly.
		 */
		public Object getItem(int position){
			return position;
		}
		
		public long getItemId(int position){
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			// Inflates a row and looks up its views only when no recycled view is offered. The
			// holder stored in the tag saves repeated lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.myproductitem, null);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.model = (TextView) convertView.findViewById(R.id.type_model);
				holder.buy = (TextView) convertView.findViewById(R.id.buy_date);
				holder.sn = (TextView) convertView.findViewById(R.id.sn);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The primary image address comes from "ProductHashedId". The backup address comes
			// from the alternative-image map, keyed by the product's "type".
			String imgurl = "http://www.vendor.example/websites/global/products/" + myProducts.get(position).get("ProductHashedId").toString() + "/P_500.jpg";
			String backurl = "http://www.vendor.example/support/images/products/" + MyGlobalVars.ProdcutAlternativeImage.get(myProducts.get(position).get("type")) + "/304.jpg";
			ImageView line = (ImageView)convertView.findViewById(R.id.bot_line);
			// The last row hides its bottom divider line, and every other row shows it.
			if(position == myProducts.size() - 1){
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			
			// Passes both addresses and the row's progress bar to ImageLoader.
			imageLoader.DisplayImageWithBackupURL(imgurl, holder.img, backurl, holder.pb);
			holder.model.setText(myProducts.get(position).get("model").toString());
			holder.type.setText(myProducts.get(position).get("type").toString());
			// The purchase date is shortened by parseTime.
			holder.buy.setText(parentActivity.getResources().getString(R.string.myproductList_2) + parseTime(myProducts.get(position).get("purchase_date").toString()));
			holder.sn.setText(parentActivity.getResources().getString(R.string.myproductList_3) + myProducts.get(position).get("serial_no").toString());
			
			RelativeLayout text_layout = (RelativeLayout) convertView.findViewById(R.id.text_layout);
			// 13 dp of vertical padding converted to pixels. For example, dpi 320 gives 26 px.
			text_layout.setPadding(0, (int)(MyGlobalVars.dpi * 13d / 160d), 0, (int)(MyGlobalVars.dpi * 13d / 160d));
			
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			return convertView;
		}
		
		/**
		 * Returns the text before the first "T". For example, "XTY" gives "X", and a value without
		 * "T" comes back unchanged.
		 */
		private String parseTime(String ori){
			Log.d("myasus", "<MyProduct><parseTime><In>");
			String tmp[] = ori.split("T");
			Log.d("myasus", "<MyProduct><parseTime><Out>");
			return tmp[0];
		}
		
		/**
		 * Caches a row's child views so getView looks them up only once per inflated row.
		 */
		class ViewHolder{
			ImageView img;
			TextView type, model, buy, sn;
			ProgressBar pb;
		}
	}
}
