/*
 * Fragment screen for changing the account password. onCreateView calls findView, which builds the
 * old, new and confirm fields and wires the submit button to changePWD. changePWD validates the
 * input against the cached MyGlobalVars.loginData. It then rebuilds the full profile as JSON with
 * the new password and sends it through MyGlobalVars.Api on a worker thread. On success it saves
 * the password locally and swaps in ModifyProfileFragment. The lifecycle hooks toggle the shared
 * MainActivity drawer indicator and action bar, and onResume and onPause depend on findView having
 * already set parentActivity and ori.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWD extends Fragment {
	private final String className = ChangePWD.class.getSimpleName();
	/**
	 * Parent of the hosting activity, cast to TabGroupActivity and assigned in findView; it
	 * supplies toasts, resources and runOnUiThread for the worker thread.
	 */
	private TabGroupActivity parentActivity;
	private EditText ori,newPWD,confirmPWD;
	/**
	 * Shown on the UI thread before the request starts and dismissed from the worker thread on
	 * both the success and the failure path.
	 */
	private LoadingProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.In); 
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.Out); 
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView",LogTool.InAndOut.In);
		// Inflates with the activity's inflater rather than the passed one; attachToRoot is false
		// because the framework adds the view to container itself.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.setting_2, container, false);
		findView(v);
		LogTool.FunctionInAndOut(className, "onCreateView",LogTool.InAndOut.Out);
        return v;
    }
	
	@Override
    public void onAttach (Activity activity){
    	LogTool.FunctionInAndOut(className, "onAttach",LogTool.InAndOut.In);
    	super.onAttach(activity);
        LogTool.FunctionInAndOut(className, "onAttach",LogTool.InAndOut.Out);
    }
    
    @Override
    public void onResume(){
		super.onResume();
    	LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.In);
    	// Hides the drawer indicator while this screen is visible; onStop turns it back on.
    	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	MyGlobalVars.mMain.hideAllBtnOnActionBar();
    	// Flags the setting menu entry for display, then invalidateOptionsMenu forces the action
    	// bar menu to be rebuilt with that flag.
    	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_change_psw));
		LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.Out);
    }
	
	@Override
	public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>",LogTool.InAndOut.In);
        ((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("ChangePWD");
        LogTool.FunctionInAndOut(className, "<onStart>",LogTool.InAndOut.Out);
	}
    
    @Override
    public void onStop(){
    	super.onStop();
    	LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.In);
    	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
    	LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.Out);
    }
	
	@Override
	public void onPause(){
    	LogTool.FunctionInAndOut(className, "onPause",LogTool.InAndOut.In);
		// Closes the soft keyboard using the old-password field's window token, so the view must
		// already be created by the time onPause runs.
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ori.getWindowToken(),0);
		LogTool.FunctionInAndOut(className, "onPause",LogTool.InAndOut.Out);
		super.onPause();
	}
	
	private void setEditTextItalic(EditText obj, String text) {
		LogTool.FunctionInAndOut(className, "setEditTextItalic",LogTool.InAndOut.In); 
        // Wraps the hint in italic tags so Html.fromHtml renders it italic; the text is inserted
        // into the markup as is.
        obj.setHint(Html.fromHtml("<i>" + text + "</i>"));
        LogTool.FunctionInAndOut(className, "setEditTextItalic",LogTool.InAndOut.Out); 
    }
	
	/**
	 * Runs on the worker thread only after updateCustomerinfo returned without throwing, keeping
	 * the global password, loginData and the persisted login in step with the server.
	 */
	private void saveData(){
		LogTool.FunctionInAndOut(className, "saveData",LogTool.InAndOut.In);
		MyGlobalVars.pwd= this.newPWD.getText().toString();
		MyGlobalVars.loginData.put("Password", this.newPWD.getText().toString());
		MyGlobalVars.mMain.saveLoginData();
		LogTool.FunctionInAndOut(className, "saveData",LogTool.InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.In);
		// The hosting activity is expected to be nested inside a TabGroupActivity; the cast throws
		// otherwise.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		
		Button submit = (Button)v.findViewById(R.id.submit);
		ori = (EditText)v.findViewById(R.id.edittext1);
		setEditTextItalic(ori,getActivity().getResources().getString(R.string.setting_oldpassword));
		newPWD = (EditText)v.findViewById(R.id.edittext2);
		setEditTextItalic(newPWD,getActivity().getResources().getString(R.string.setting_newpassword));
		confirmPWD = (EditText)v.findViewById(R.id.edittext3);
		setEditTextItalic(confirmPWD,getActivity().getResources().getString(R.string.setting_checkpassword));
		
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		///// Register button's listener
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/ProfileUpdate/ChangePWD/Confirm");
				changePWD();
			}
		});
		
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.Out);
	}
	
	private void changePWD(){
		LogTool.FunctionInAndOut(className, "changePWD",LogTool.InAndOut.In);
		String oldpassEdit = ori.getText().toString();
		String newpassEdit = newPWD.getText().toString();
		String checkpassEdit = confirmPWD.getText().toString();
		
		// The old password is checked first, so an empty old field against a stored password
		// reports setting_olderror rather than setting_null; a missing stored password also fails
		// here.
		if(!oldpassEdit.equals(MyGlobalVars.loginData.get("Password"))){
			Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.setting_olderror), Toast.LENGTH_SHORT).show();
		}
		else if(oldpassEdit.equals("") || newpassEdit.equals("") || checkpassEdit.equals("")){
			Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.setting_null), Toast.LENGTH_SHORT).show();
		}
		else if(newpassEdit.length()>=8 && newpassEdit.length()<=25){
			if(!newpassEdit.equals(checkpassEdit)){
				Toast.makeText(parentActivity,R.string.setting_error, Toast.LENGTH_SHORT).show();
			}else{
				///// Sending modify customer information by rest api
				final JSONObject modifyData = new JSONObject();
				try {
					modifyData.put("first_name", MyGlobalVars.loginData.get("FirstName"));
					modifyData.put("last_name", MyGlobalVars.loginData.get("LastName"));
					modifyData.put("nick_name", MyGlobalVars.loginData.get("NickName"));
					
					// Takes the date part before "T" and reformats it, e.g. "1990-05-17T00:00:00"
					// becomes "1990-05-17" and then "1990/05/17".
					String[] array = MyGlobalVars.loginData.get("Birthdate").split("T");
					array = array[0].split("-");
					modifyData.put("birthdate", array[0]+"/"+array[1]+"/"+array[2]);
					
					modifyData.put("Country", MyGlobalVars.loginData.get("Country"));
					modifyData.put("education", MyGlobalVars.loginData.get("Education"));
					modifyData.put("professional", MyGlobalVars.loginData.get("Professional"));
					modifyData.put("sso_flag", MyGlobalVars.loginData.get("sso_flag"));
					modifyData.put("addr1", MyGlobalVars.loginData.get("Addr1"));
					modifyData.put("zipcode", MyGlobalVars.loginData.get("Zipcode"));
					modifyData.put("home_voice", MyGlobalVars.loginData.get("Phone"));
					modifyData.put("title", MyGlobalVars.loginData.get("Title"));
					modifyData.put("passwd", newpassEdit);
					modifyData.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
					
				} catch (JSONException e2) {
					e2.printStackTrace();
					LogTool.FunctionException(className, "changePWD",e2,0);
				}
				
				loadingDialog.show();
	            Thread thread = new Thread(){
					public void run(){
						try{
							// Blocking network call kept off the UI thread; any exception it
							// throws skips saveData and goes to the failure handler.
							MyGlobalVars.Api.updateCustomerinfo(modifyData);
								saveData();
								loadingDialog.dismiss();
								// The fragment may have been detached while the request ran, so UI
								// work is posted only if it is still added.
								if (isAdded()) {
					    			parentActivity.runOnUiThread(new Runnable(){
						    			@Override
										public void run() {
											try {
												// Checked again because the fragment can detach
												// between posting the runnable and its execution.
												if (isAdded()) {
													Toast.makeText(parentActivity,R.string.setting_success,Toast.LENGTH_SHORT).show();
													Fragment ModifyProfileFragment = new ModifyProfileFragment();
													FragmentManager fragmentManager = getActivity().getFragmentManager();
											        // Replaces this screen in frame_container. If this
											        // throws, the fail toast is shown even though the
											        // password was already saved.
											        fragmentManager.beginTransaction().replace(R.id.frame_container, ModifyProfileFragment).commit();
										        }
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.setting_fail),Toast.LENGTH_SHORT).show();
											}
										}
					    			});
				    			}
						}catch(Exception e){
							e.printStackTrace();
							LogTool.FunctionException(className, "changePWD",e,1);
							// Failure path: the dialog is dismissed and the local password is left
							// unchanged.
							loadingDialog.dismiss();
							if (isAdded()) {
				    			parentActivity.runOnUiThread(new Runnable(){
					    			@Override
									public void run() {
										Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.setting_fail),Toast.LENGTH_SHORT).show();
									}
				    			});
			    			}
						}
					}
						
				};
					
				thread.start();
			}
		}else{
			// Reached when every field is filled and the old password matches but the new
			// password's length is outside 8 to 25.
			Toast.makeText(parentActivity,R.string.setting_error1,Toast.LENGTH_SHORT).show();
		}
		
		LogTool.FunctionInAndOut(className, "changePWD",LogTool.InAndOut.Out);
	}
}
