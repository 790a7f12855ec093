/*
 * Shows the signed-in user's tech-support questions as a master list with a detail pane, inside a
 * tab group whose parent activity hosts the dialogs and toasts. onCreate reads the intent extras,
 * builds the MasterTechData helper, finds the views and calls MyGlobalVars.Api.qryTechservByNURL
 * on a background thread. The list is then built from MyGlobalVars.techData on the UI thread, and
 * the detail pane is reset with position -1. Tapping a row other than the adapter's selected one
 * queries that question by id on another thread and shows its content, setting state to 1. Files
 * returned by camera, recorder or picker activities are checked against a 1 MiB limit before they
 * are handed to the form.
 */
package com.teltario.ia.asusapp.support.TechSupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsExpandableAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Search.SearchExpandableAdapter;
import com.teltario.ia.asusapp.UIComponent.MyListAdapter;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;
import com.selderio.http.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MasterTechActivity extends TabGroupChildActivity {

    //-----------------------
    private LinearLayout mDetailView;
    private ListView mMasterView;

    //-----------------------
    private int mTag;
    private int mItemLayoutID;
    private Context mContext;
    private String mFrom;
    private ProgressDialog loadingDialog;

    private TabGroupActivity parentActivity;
	/**
	 * The limit is 1,048,576 bytes. The check uses a strict greater-than, so a file of exactly
	 * this size is accepted.
	 */
	private final long fileRange = 1024*1024;
    /**
     * Set to 0 when tech_form resets the pane and to 1 after a question's content is shown.
     */
    public int state = 0;
    
    // 上傳相機拍照所回傳的檔名
    private static String videoPath = "";
    /**
     * Static fields, filled in onCreate with fixed files in a myASUS folder on external storage.
     * For camera results, handleActivityResult reads these paths and not anything in the returned
     * Intent.
     */
    private static String imagePath = "";
    
	// 選取圖片, 相機拍照, 攝影機錄影, 錄影機所回傳的資料
    private static final int chooseImageCamera = 41;
    private static final int chooseVideoCamera = 42;
    private static final int chooseAudioFile = 45;
    private CheckInternet checkInternet;
    
    private static final int chooseFileBack = 4;
    //-----------------------
    public MasterTechData mDataObject;

    //-----------------------
    private int mSelectedBgColorResid;
    private MyListAdapter adapter;
    private ProductsExpandableAdapter expandableAdapter;
    private SearchExpandableAdapter searchAdapter;
    private ExpandableListView contorllerMasterView;
    private String searchKey;
    private ArrayList<HashMap<String, String>> controllerArray = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> controllerItemArray = new ArrayList<ArrayList<HashMap<String,String>>>();
    private ArrayList<HashMap<String, String>> listData= new ArrayList<HashMap<String, String>>();
    private Object hashMap;
    
    private int defaultClickItem =0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("myasus","<MasterTechActivity><onCreate><In>");
        
        super.onCreate(savedInstanceState);
        
        // Stores this instance in a shared global field, replacing any instance stored there
        // earlier.
        MyGlobalVars.MyMasterTechActivity = this;
        
        setUseContentView();
        // getParent is cast to TabGroupActivity, so this activity must be hosted by one. findViews
        // builds CheckInternet and the ProgressDialog with this parent, so it has to be set first.
        parentActivity = (TabGroupActivity) getParent();
        mContext = this;

        videoPath = Environment.getExternalStorageDirectory().getPath() + "/myASUS/" + "myASUSTechVideo.mp4";
        imagePath = Environment.getExternalStorageDirectory().getPath() + "/myASUS/" + "myASUSTechImage.jpeg";
        
        getBundleData();
        // getBundleData must run first, because mTag and mItemLayoutID come from the intent
        // extras.
        mDataObject = new MasterTechData(mTag, mItemLayoutID);
        findViews();
        // The dialog only exists after findViews. Both the success path and the failure path below
        // dismiss it.
        loadingDialog.show();
        
        // The API call runs off the UI thread. Every change to views is posted back with
        // runOnUiThread.
        Thread DataThread = new Thread(new Runnable(){
        	@Override
            public void run() {
        		Log.d("myasus","<MasterTechActivity><onCreate><DataThread><run><In>");
                
            	try{
                   // getFromApi rethrows, so on failure setAdapter and initWithSet are skipped,
                   // the toast appears and the listener is still set.
                   getFromApi();
                   
                   runOnUiThread(new Runnable(){
                    	public void run(){
                    		setAdapter();
                            setListener();
                            initWithSet();
                            loadingDialog.dismiss();
                        }
                    });
                   
                }
                catch(Exception e)
                {
                   runOnUiThread(new Runnable(){
                      public void run(){
                          Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                          setListener();
                          loadingDialog.dismiss();
                      }
                   });
                }
            	
            	Log.d("myasus","<MasterTechActivity><onCreate><DataThread><run><Out>");
            }	
        });
        DataThread.start();
        
        Log.d("myasus","<MasterTechActivity><onCreate><Out>");
    }
    
    // onResume
    public void onResume() {
        super.onResume();

        // The main activity's menu flags get search and setting set to 1 and the other five set to
        // 0. invalidateOptionsMenu then makes the menu be rebuilt from them.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search]    = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share]     = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list]      = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]   = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_next]      = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser]   = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh]   = 0;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        
        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.support_techSupport));
    }
    
    /**
     * Reloads the list the same way onCreate does, but it does not set the listener again or reset
     * the detail pane. A failure shows the toast and prints the stack trace.
     */
    public void sendQs(){
    	Log.d("myasus","<MasterTechActivity><sendQs><In>");
        
    	loadingDialog.show();
        
        Thread DataThread = new Thread(new Runnable(){
        	@Override
            public void run() {
            	try{
            		getFromApi(); 
                   
                   runOnUiThread(new Runnable(){
                    	public void run(){
                    		setAdapter();
                    		loadingDialog.dismiss();
                        }});
                }
                catch(Exception e)
                {
                   runOnUiThread(new Runnable(){
                      public void run(){
                          Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                          loadingDialog.dismiss();
                      }
                   });
                   e.printStackTrace();
                }
            }	
        });
        DataThread.start();
             	
    	Log.d("myasus","<MasterTechActivity><sendQs><Out>");
    }
    
    public void LogoutClear() {
        Log.d("myasus","<MasterTechActivity><LogoutClear><In>");
        // The null check covers calls made before findViews has run.
        if (getMasterView() != null) {
            // Removing the list from itself empties it. The new adapter then wraps the now-empty
            // list, and the pane is reset with position -1.
            listData.removeAll(listData);
            adapter = new MyListAdapter(mContext, listData, R.layout.tech_question_adapter, mSelectedBgColorResid);
            mMasterView.setAdapter(adapter);
            
            mDetailView.removeAllViews();
            mDataObject.setDetailView(parentActivity, mDetailView, -1);
            
        }
        Log.d("myasus","<MasterTechActivity><LogoutClear><Out>");
    }
    
    private void setUseContentView() {
        Log.d("myasus","<MasterTechActivity><setUseContentView><In>");

        // getExtras is dereferenced without a check, so the intent must carry extras.
        mFrom = this.getIntent().getExtras().getString("from");

        setContentView(R.layout.master_detail_meanview);

        Log.d("myasus","<MasterTechActivity><setUseContentView><Out>");
    }
    
    private void initWithSet() {
    	Log.d("myasus","<MasterTechActivity><initWithSet><In>");
    	setBtnToView();
    	// Old views are removed before setDetailView adds new ones, so repeated resets do not
    	// stack.
    	mDetailView.removeAllViews();
        mDataObject.setDetailView(parentActivity, mDetailView, -1);
    	Log.d("myasus","<MasterTechActivity><initWithSet><Out>");
    }
    
    private void setBtnToView() {
    	Log.d("myasus","<MasterTechActivity><setBtnToView><In>");
    	Log.d("myasus","<MasterTechActivity><setBtnToView><Out>");
    }
    
    private void findViews() {
        Log.d("myasus","<MasterTechActivity><findViews><In>");
        checkInternet = new CheckInternet(parentActivity);
        // The list is looked up inside the R.id.masterview container, not across the whole layout.
        mMasterView = (ListView) findViewById(R.id.masterview).findViewById(R.id.listWithGradient);
        loadingDialog = new ProgressDialog(parentActivity);
        // Only touches outside the dialog are blocked from closing it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
        mDetailView = (LinearLayout) findViewById(R.id.detailView);
        Log.d("myasus","<MasterTechActivity><findViews><Out>");
    }
    
    private void getBundleData() {
        Log.d("myasus","<MasterTechActivity><getBundleData><In>");
        
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for any of these keys that is missing.
        mTag = bundle.getInt("Tag");
        mItemLayoutID = bundle.getInt("ItemLayoutID");
        mSelectedBgColorResid = bundle.getInt("SelectedBgColor");
        
        Log.d("myasus","<MasterTechActivity><getBundleData><Out>");
    }
    
    private void getFromApi() throws Exception {
        Log.d("myasus","<MasterTechActivity><getFromApi><In>");
        
        try {
            // The call sends a fixed "6" and the LoginID from the login data. Its exception is
            // logged and rethrown, so each caller decides how to recover.
            MyGlobalVars.Api.qryTechservByNURL("6", MyGlobalVars.loginData.get("LoginID"));
        } catch (Exception e) {
        	Log.d("myasus","<MasterTechActivity><getFromApi><Exception><" + e.toString() + "><" + e.getMessage() + ">");
        	e.printStackTrace();
        	throw e;
        }

        Log.d("myasus","<MasterTechActivity><getFromApi><Out>");

    }
    
    private void setAdapter() {
        Log.d("myasus","<MasterTechActivity><setAdapter><In>");
        // A new list is built on every call, so an adapter made earlier keeps its own old list.
        listData = new ArrayList<HashMap<String,String>>();
        setTechArrayLeftList();
        adapter = new MyListAdapter(mContext, listData, R.layout.tech_question_adapter, mSelectedBgColorResid);
        mMasterView.setAdapter(adapter);
        Log.d("myasus","<MasterTechActivity><setAdapter><Out>");
    }
    
    public void tech_form()
    {
    	// Resets the detail pane to the form for position -1 and records state 0.
    	mDetailView.removeAllViews();
        mDataObject.setDetailView(parentActivity, mDetailView, -1);
        state = 0;
    }
    
    /**
     * Turns each techData entry into one row: summary from indate, title from the tech_1 text plus
     * id, content from the tech_2 text plus subject. Rows keep the order of techData, so row
     * position equals techData index. With id "17", the title is the tech_1 text followed by 17. A
     * missing id appends the text null.
     */
    private void setTechArrayLeftList() {
        Log.d("myasus","<MasterTechActivity><setTechArrayLeftList><In>");
        for(int j = 0; j < MyGlobalVars.techData.size(); j++) {
	        HashMap<String, String> data = new HashMap<String, String>();
	        
	        String id = mContext.getResources().getString(R.string.tech_1) + MyGlobalVars.techData.get(j).get("id");
	        String subject = mContext.getResources().getString(R.string.tech_2) + MyGlobalVars.techData.get(j).get("subject");
	        
	        data.put("summary", MyGlobalVars.techData.get(j).get("indate"));
	        data.put("title", id);
	        data.put("content", subject);
	        listData.add(data);
        }

		Log.d("myasus","<MasterTechActivity><setTechArrayLeftList><Out>");
	}
    
    private void setListener() {
        Log.d("myasus","<MasterTechActivity><setListener><In>");
        
        getMasterView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        		
        		Log.d("kestrel", "setOnItemClickListener_setting00000 = "+ position);
            	Log.d("kestrel", "setOnItemClickListener_setting11111 = "+ adapter.getSelectedPosition());
            	
            	// A tap on the row that the adapter reports as selected does nothing.
            	if(adapter.getSelectedPosition() != position) {
            		loadingDialog.show();
            		
            		Thread DataThread = new Thread(new Runnable(){
                    	@Override
                        public void run() {
                    		// The query runs on this background thread. setTechItemRightView
                    		// swallows its own exceptions, so the UI step below runs even when the
                    		// query fails, with whatever techRightTextData already holds.
                    		setTechItemRightView(MyGlobalVars.techData.get(position).get("id"));
                    		
                    		runOnUiThread(new Runnable(){
                            	public void run(){
                            		
                            		mDetailView.removeAllViews();
                            		// Only the first entry's Content is shown, and an empty result
                            		// gives an empty string. position indexes techData directly,
                            		// which matches the row order built in setTechArrayLeftList.
                            		mDataObject.setTextView(MyGlobalVars.techRightTextData.isEmpty() ? "" : MyGlobalVars.techRightTextData.get(0).get("Content"), MyGlobalVars.techData.get(position).get("id"), MyGlobalVars.techData.get(position).get("subject"));
                                    mDataObject.setDetailView(parentActivity, mDetailView, position);
                            		state = 1;
                            		loadingDialog.dismiss();
                            		
                                }
                            });
                        }	
                    });
            		DataThread.start();
            	}
        		
            	Log.d("kestrel", "setOnItemClickListener_setting = "+ position);
            	
        	}	
        });
        
        Log.d("myasus","<MasterTechActivity><setListener><Out>");
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("myasus","<MasterTechActivity><handleActivityResult><In>");
    	// The shown upload name is cleared before any checks run, so an early return leaves it
    	// empty.
    	mDataObject._TechSupport.uploadFileName.setText("");
    	Log.d("kestrel", "_TechSupport");
        
    	Log.d("Dorian", "requestCode="+requestCode+", resultCode="+resultCode);
    		// A request code of 0 skips every branch.
    		if(requestCode != 0)
    		{
    			// receive the image that was captured by other activities.
    			if(requestCode == chooseImageCamera && resultCode != Activity.RESULT_CANCELED) {
    	    	    File chooseFile = new File(imagePath);                    
    	    	    Log.d("Dorian", "imagePath = "+ imagePath);
    	    	    checkRange(chooseFile);
    	    	} 
    			else if(requestCode == chooseVideoCamera && data != null) {   	
    	    	    File chooseFile = new File(videoPath);
    	    	    Log.d("Dorian", "videoPath = "+ videoPath);
    	    	    checkRange(chooseFile);
    	    	} 
    			else if(data != null) { // Select from file
    	    		
    				Uri filePathFromActivity = data.getData();
    				// The path from FileUtil is wrapped as a file Uri so that getPath() gives the
    				// same plain file path for File.
    				String realPath = FileUtil.getRealPathFromUri(parentActivity, filePathFromActivity);
    				if(realPath == null) {
    					// When no real path can be resolved, the method returns silently, without
    					// a dialog.
    					return;
    				}
    				filePathFromActivity = Uri.fromFile(new File(realPath));
    				Log.d("Dorian", "filePathFromActivity = "+filePathFromActivity);
    	    	    File chooseFile = new File(filePathFromActivity.getPath());
    	    	    Log.d("Dorian", "chooseFile.getName() = "+chooseFile.getName());
    	    	    if(requestCode == chooseAudioFile) {
    	    	    	// The extension is the text after the last dot. "clip.WAV" gives "WAV",
    	    	    	// which passes the case-insensitive check below. A name without a dot gives
    	    	    	// the whole name.
    	    	    	String array1[] = chooseFile.getName().split("\\.");
    	    	    	String fileExtension = array1[array1.length - 1];
    	    	    	Log.d("kestrel", "fileExtension = "+ fileExtension);
    	    	    	
    	    	    	// Only a wav extension passes. Any other extension gets the audioType
    	    	    	// dialog and is not passed on.
    	    	    	if(fileExtension.equalsIgnoreCase("wav")) {
    	    	    		checkRange(chooseFile);
    	    	    	}
    	    	    	else {
    	    	    		AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
							String message = getResources().getString(R.string.audioType);
							String check = getResources().getString(R.string.check);
							msgBox.setMessage(message)
								.setPositiveButton(check, null)
								.show(); 
    	    	    	}
    	    	    }
    	    	    else {
    	    	        checkRange(chooseFile);
    	    	    }
    	    	} // Select from file
    		}
        
        Log.d("myasus", "<MasterTechActivity><handleActivityResult><Out>");
        
    }
    
    private void checkRange(File chooseFile)
    {
        Log.d("myasus", "<MasterTechActivity><checkRange><In>");
        
    	// Without a connection nothing happens and no message is shown. With one, an oversized
    	// file gets a dialog and a file within the limit goes to the form, which uploads it with
    	// the case it sends.
    	if(checkInternet.checkInternetConnection()) {
	    	// 檢察檔案大小
	        if(chooseFile.length() > fileRange) 
	        {          	
                Log.d("Dorian", "chooseFile.length() = "+ chooseFile.length());
	            	
                AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				String message = getResources().getString(R.string.upload_fileRange);
				String check = getResources().getString(R.string.check);
				msgBox.setMessage(message)
					.setPositiveButton(check, null)
					.show();                    
	        }
	        else
	        {
    	    	Log.d("Dorian", "checkRangeOK, uploadFile..");
    	    	mDataObject._TechSupport.setchooseFile(chooseFile);
	        }
    	}
        
        Log.d("myasus", "<MasterTechActivity><checkRange><Out>");
    }

    /**
     * Sends the file through Upload_InForm with the stored account, password and a fixed "123" on
     * a worker thread, then builds the result dialog on the parent's UI thread.
     */
    private void uploadFile(final File chooseFile) {
        Log.d("myasus", "<MasterTechActivity><uploadFile><In>");
        
        Thread uploadThread = new Thread(new Runnable() {		
        public void run() {  
             
             try {
                 
            	 final String statusCode = MyGlobalVars.Api.
            			 Upload_InForm(chooseFile, MyGlobalVars.account, MyGlobalVars.pwd, "123");
             	 
            	 parentActivity.runOnUiThread(new Runnable(){
            		public void run(){
            			 AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
            			 String message;
            			 String check = getResources().getString(R.string.check);
            			 // Only the status text "0" counts as success. Only on success is the file
            			 // name written into the form's upload field.
            			 if(statusCode.equals("0"))
            			 {
	                         message = getResources().getString(R.string.upload_ok);
	                         msgBox.setMessage(message)
	                         	.setPositiveButton(check, null)
	                         	.show();
	                         mDataObject._TechSupport.uploadFileName.setText(chooseFile.getName());
	                         Log.d("Dorian", "message="+message+", uploadFileName="+chooseFile.getName());
            			 }
            			 else
            			 {
            				 message = getResources().getString(R.string.upload_error);
                             msgBox.setMessage(message)
                             	.setPositiveButton(check, null)
                             	.show();
                             Log.d("Dorian", "message="+message+", uploadFileName="+chooseFile.getName());
            			 }                                          
                	}});
            	
            	loadingDialog.dismiss();
            	
             } catch (Exception ex) {
            	 loadingDialog.dismiss();
            	 ex.printStackTrace();
            	 Log.d("Dorian", "uploadFile:Exception");
             }
           }
        });
	        uploadThread.start();
	        
      	loadingDialog.show();
      	
        Log.d("myasus", "<MasterTechActivity><uploadFile><Out>");
    }
    
    /**
     * connectionAPI is called with this context before the query by id. Exceptions are logged and
     * not rethrown, so the caller cannot tell that the query failed.
     */
    private void setTechItemRightView(String techRightNo) {
    	Log.d("myasus","<MasterTechActivity><setTechItemRightView><In>");

    	MyGlobalVars.connectionAPI(mContext);
    	
    	try {
            MyGlobalVars.Api.qryTechservByID(techRightNo, MyGlobalVars.loginData.get("LoginID"));
    	} catch (Exception e) {
        	Log.d("myasus","<MasterTechActivity><setTechItemRightView><Exception><" + e.toString() + "><" + e.getMessage() + ">");
        	e.printStackTrace();
    	}
    	
    	Log.d("myasus","<MasterTechActivity><setTechItemRightView><Out>");
    }
    
    /**
     * Runs the fetch, the list rebuild and the detail reset in order on the calling thread, unlike
     * the threaded onCreate and sendQs. An exception from getFromApi skips both later steps and is
     * only printed.
     */
    public void refresh()
    {
    	Log.d("myasus","<MasterTechActivity><refresh><In>");
    	try{
    		getFromApi();
    		setAdapter();
    		initWithSet();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    	Log.d("myasus","<MasterTechActivity><refresh><Out>");
    }
    
    @Override
    public void onBackPressed() {
        // Back presses are consumed here, so the default handling never finishes this activity.
        return;
    }
    
        
    public ListView getMasterView() {
        Log.d("myasus", "<MasterTechActivity><getMasterView><In>");

        Log.d("myasus", "<MasterTechActivity><getMasterView><Out>");

        Log.d("myasus", "<MasterTechActivity><getMasterView><Return>");

        return mMasterView;
    }

    /**
     * Replacing the list view does not carry over the adapter or the click listener set on the old
     * one.
     */
    public void setMasterView(ListView mMasterView) {
        Log.d("myasus", "<MasterTechActivity><setMasterView><In>");

        this.mMasterView = mMasterView;

        Log.d("myasus", "<MasterTechActivity><setMasterView><Out>");

    }

    public ExpandableListView getControllerMasterView() {
        Log.d("myasus", "<MasterTechActivity><getControllerMasterView><In>");

        Log.d("myasus", "<MasterTechActivity><getControllerMasterView><Out>");

        Log.d("myasus", "<MasterTechActivity><getControllerMasterView><Return>");

        // Returns null until setControllerMasterView has been called, because nothing else assigns
        // this field.
        return contorllerMasterView;
    }

    public void setControllerMasterView(ExpandableListView productsMasterView) {
        Log.d("myasus", "<MasterTechActivity><setControllerMasterView><In>");

        contorllerMasterView = productsMasterView;

        Log.d("myasus", "<MasterTechActivity><setControllerMasterView><Out>");
    }

    public LinearLayout getDetailView() {
        Log.d("myasus", "<MasterTechActivity><getDetailView><In>");

        Log.d("myasus", "<MasterTechActivity><getDetailView><Out>");

        Log.d("myasus", "<MasterTechActivity><getDetailView><Return>");

        return mDetailView;
    }

    /**
     * Later resets by tech_form, initWithSet and LogoutClear clear and fill whatever container is
     * set here.
     */
    public void setDetailView(LinearLayout mDetailView) {
        Log.d("myasus", "<MasterTechActivity><setDetailView><In>");

        this.mDetailView = mDetailView;

        Log.d("myasus", "<MasterTechActivity><setDetailView><Out>");
    }

    public int getTag() {
        Log.d("myasus", "<MasterTechActivity><getTag><In>");

        Log.d("myasus", "<MasterTechActivity><getTag><Out>");

        Log.d("myasus", "<MasterTechActivity><getTag><Return>");

        return mTag;
    }

    /**
     * mDataObject was built in onCreate with the tag as it was then, so a later change here does
     * not reach it.
     */
    public void setTag(int mTag) {
        Log.d("myasus", "<MasterTechActivity><setTag><In>");

        this.mTag = mTag;

        Log.d("myasus", "<MasterTechActivity><setTag><Out>");
    }

    public int getItemLayoutID() {
        Log.d("myasus", "<MasterTechActivity><getItemLayoutID><In>");

        Log.d("myasus", "<MasterTechActivity><getItemLayoutID><Out>");

        Log.d("myasus", "<MasterTechActivity><getItemLayoutID><Return>");

        return mItemLayoutID;
    }

    /**
     * As with setTag, this does not rebuild mDataObject, which was built with the earlier layout
     * id.
     */
    public void setItemLayoutID(int mItemLayoutID) {
        Log.d("myasus", "<MasterTechActivity><setItemLayoutID><In>");

        this.mItemLayoutID = mItemLayoutID;

        Log.d("myasus", "<MasterTechActivity><setItemLayoutID><Out>");
    }
    
}
