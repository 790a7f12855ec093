/*
 * Support contact form shown as a child page of a tab group: the user fills in name, email,
 * country, question type, title and text, ticks an agreement, and may attach one image, video or
 * audio file. onCreate finds the views and starts a background load of the country list. That load
 * posts initWithSet to bind the spinners and prefill login data, then calls setListener to wire
 * the upload and submit controls. Attachment sources are started through the parent activity, and
 * handleActivityResult keeps a file in chooseFile only after checkRange accepts its size.
 * Submitting validates the form with checkNull and sends it from a HandlerThread in check. When
 * the service answers with status "1" and a file is attached, uploadFile sends that file on
 * another thread, together with the message the service returned.
 */
package com.teltario.ia.asusapp.support.CustomerService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportFileManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;
import com.selderio.http.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Child page of a TabGroupActivity. Dialogs and startActivityForResult calls go through the parent
 * from getParent(), so results from the camera, recorder and pickers are delivered to the parent
 * activity, not to this page's own onActivityResult.
 */
public class CustomerServiceActivity extends TabGroupChildActivity {
	private EditText name;
	private EditText email;
	private Spinner country;
	private EditText title;
	private Spinner subjectType;
	private EditText content;
	public EditText upload_edit;
	private Button submit;
	private CheckBox agreement_check;
	private WebView agreement;
	private TabGroupActivity parentActivity;
	private ArrayList<String> themeArray= new ArrayList<String>();
	/**
	 * Filled by setSpinner with the first key of each countryCodeArray entry, appended in list
	 * order.
	 */
	private ArrayList<String> countryArray= new ArrayList<String>();

	private Context mContext;
	private ProgressDialog loadingDialog;
	private HandlerThread thread;
	private Handler thread_h;
	private AlertDialog pictureAlert;
	private View contentView;
	private String message;

	private CheckInternet checkInternet;

	/**
	 * Set only by checkRange once a file passes the size check; handleActivityResult clears it
	 * before handling each result and afterwards copies it into chooseFile.
	 */
	public File uploadFile;
	private Handler UIthread = new Handler();
	/**
	 * Outcome of the latest checkNull run; the submit handler calls check only when this is true.
	 */
	private Boolean checknullStatus = false;

	/**
	 * Request codes for startActivityForResult. handleActivityResult matches chooseImageCamera and
	 * chooseVideoCamera to the fixed capture paths and chooseAudioBack to an extension check.
	 * Every other code except 0 is treated as a picked content URI.
	 */
	private static final int chooseImageCamera = 31;
	private static final int chooseVideoCamera = 32;
	private static final int chooseAudioRecord = 34;
	private static final int chooseFileBack = 3;
	private static final int chooseAudioBack = 35;

	private ImageView uploadImage,upload_icon;
	private TextView uploadImageView;
	private TextView uploadTextView;
	/**
	 * Set to "audio" or "video" by those two dialogs; the image dialog leaves whatever value was
	 * set last.
	 */
	private String uploadType;
	// 作為暫存影像路徑的變數
	private static String videoPath = "";
	/**
	 * Static, so both paths are shared by every instance. onCreate sets the fixed camera targets
	 * under external storage, and the video dialog later replaces videoPath with a timestamped
	 * name.
	 */
	private static String  imagePath = "";
	/**
	 * Rebuilt from the current time each time an audio item is chosen.
	 */
	private String audioPath;
	/**
	 * Set true by checkRange on acceptance and cleared at the start of each handleActivityResult.
	 */
	private boolean uploadReady;
	private ImageView submitImage;
	private TextView submitText;
	private TextView uploadFileName;
	private LoaderImageView smartImage;
	
	
	public SupportFileManager sfm;
	
	private ArrayAdapter<String> adapter_country;
	private Spinner country_but;
	private String[] country_category;
	private ArrayAdapter<String> question_adapter;
	private Spinner question_but;
	private String[] question_type;
	
	private String topics;
	/**
	 * The factors are cast to long before multiplying: 1024*1024*5 = 5,242,880 bytes. A file of
	 * exactly that size passes, because checkRange rejects only lengths strictly greater.
	 */
	private final long fileRange = (long)1024*1024*5;// 5MB
	/**
	 * Attachment that check sends after the form; null means the form is submitted without an
	 * upload.
	 */
	public File chooseFile = null;
	
	/**
	 * Both stay -1 until a spinner reports a selection; checkNull rejects a country of -1, and
	 * question_selection 0 to 2 is mapped to topics on submit.
	 */
	private int country_selection= -1;
	private int question_selection= -1;
	
	
	/**
	 * Built in setListener. The touch handlers read these fields at tap time, so assigning them
	 * after the handlers are registered still works.
	 */
	private DialogInterface.OnClickListener choose, imageChoose, videoChoose, aduioChoose,setLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus","<CustomerServiceActivity><onCreate><In>");		
		super.onCreate(savedInstanceState);
		// Inflated with no parent view and kept in contentView before being set as the page
		// content.
		contentView = getLayoutInflater().inflate(R.layout.customer_service, null);
		setContentView(contentView);
		MyGlobalVars.CustomerService=this;
		MyGlobalVars.checkConnectionIntentPage  = true;
		// The cast requires this page to be hosted inside a TabGroupActivity; any other parent
		// throws ClassCastException here.
		parentActivity = (TabGroupActivity) getParent();		
		parentActivity.getFilesDir().getAbsolutePath();
		// Fixed capture targets; each camera capture overwrites the same image file.
		videoPath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSVideo.mp4";
		imagePath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSImage.jpeg";
		// Loaded before setSpinner starts its thread, because that thread reads question_type.
		question_type = parentActivity.getResources().getStringArray(R.array.question_type);
	
		checkInternet = new CheckInternet(parentActivity);
		
		// findView must run first: it sets mContext and the view fields that initWithSet and
		// setListener use.
		findView();		
		setSpinner();

		Log.d("myasus","<CustomerServiceActivity><onCreate><Out>");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Sets the search and setting entries to 1 and the other entries to 0.
		// invalidateOptionsMenu then asks the main activity to rebuild its options menu for this
		// page.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]  = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share]   = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list]    = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next]    = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0; 	
		
        MyGlobalVars.mMain.invalidateOptionsMenu();		
        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.support_list));
	}
	
	private void setSpinner()
	{
		Log.d("myasus","<CustomerServiceActivity><setSpinner><In>");
		// Runs on a plain thread because the country lookup may call the network API; view updates
		// are posted back with runOnUiThread.
		Thread DataThread = new Thread(new Runnable(){
			public void run() {
				Log.d("myasus","<CustomerServiceActivity><setSpinner><DataThread><Runnable><run><In>");
				try {
					// The API is called only when MyGlobalVars.countryCode is empty. The loops
					// read MyGlobalVars.countryCodeArray, whose entries are maps: initWithSet
					// compares the first value with the login country code, and the first key is
					// the name shown.
					if(MyGlobalVars.countryCode.size()==0){
						MyGlobalVars.Api.getCountryCode();
					}
					for(int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++) {
						countryArray.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
					}
					
					country_category = new String[MyGlobalVars.countryCodeArray.size()];
					ArrayList<String> arr_one = new ArrayList<String>();
					for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
						arr_one.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
					}
					// country_category ends up in the same order as countryCodeArray, so spinner
					// position i is entry i. For example, position 3 is the fourth map's first
					// key.
					country_category= arr_one.toArray(new String[arr_one.size()]);
					// For LOG
					for(int i=0;i<country_category.length;i++){
						Log.d("JSP", country_category[i]);
					}
					for(int i=0;i<question_type.length;i++){
						Log.d("JSP", question_type[i]);
					}

					// 更新 ui 的部分 start //
					runOnUiThread(new Runnable() { 
						public void run() {
							Log.d("myasus","<CustomerServiceActivity><setSpinner><DataThread><Runnable><run><runOnUiThread><run><In>");							
							initWithSet();							
							Log.d("myasus","<CustomerServiceActivity><setSpinner><DataThread><Runnable><run><runOnUiThread><run><Out>");
						}	
					});
					// 更新 ui 的部分 end //
					
					setListener();
				} catch (Exception e) {
					// Any failure, including a failed country fetch, is reported only as the
					// check_connection toast.
					Log.d("myasus","<CustomerServiceActivity><setSpinner><DataThread><Runnable><run><Exception><"+e.toString()+"><"+e.getMessage()+">");		
					runOnUiThread(new Runnable() { 
						public void run() {
					    	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();					    	
						}	
					});
					e.printStackTrace();
				}
				Log.d("myasus","<CustomerServiceActivity><setSpinner><DataThread><Runnable><run><Out>");
			}
		});
		DataThread.start();
		Log.d("myasus","<CustomerServiceActivity><setSpinner><Out>");
	}

	/**
	 * Runs on the UI thread after country_category is filled. It binds both spinners and prefills
	 * name, email and country when a login is present.
	 */
	public void initWithSet(){
		Log.d("myasus","<CustomerServiceActivity><initWithSet><In>");		
		// Country Spinner
		adapter_country = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item,
				country_category);
		adapter_country
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country_but.setAdapter(adapter_country);
		country_but
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Position is stored as the index into country_category, which check later
					// uses to pick the country name.
					public void onItemSelected(AdapterView<?> arg0,View arg1, int position, long arg3) {					
						country_selection = position;
						country_but.setSelection(position, true);												
					}
					public void onNothingSelected(AdapterView<?> arg0) {	}
			
		});
		
		// question Spinner
		question_adapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item,
				question_type);
		question_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question_but.setAdapter(question_adapter);
		question_but.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						question_selection= position;
						question_but.setSelection(position, true);
					}
					public void onNothingSelected(AdapterView<?> arg0) {					
			}
		});

		// Login fields come from MyGlobalVars.loginData under the keys "FirstName", "LoginID" and
		// "Country".
		if(MyGlobalVars.checkLogin){
			name.setText(MyGlobalVars.loginData.get("FirstName"));
			email.setText(MyGlobalVars.loginData.get("LoginID"));
			String CountryCode = MyGlobalVars.loginData.get("Country");
	
			// An empty code sets country_selection to -1 and binds the same adapter to the country
			// spinner again.
			if (CountryCode.equals("")) {
				country_selection = -1;
				country.setAdapter(adapter_country);
			} 
			else {
				// Looks for the entry whose first value equals the login code. If the code is "TW"
				// and entry 5 holds it, country_selection becomes 5 and the spinner shows
				// country_category[5]. When several match, the last one wins; when none match,
				// country_selection is unchanged.
				for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
				{
					if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0]
							.toString().equals(CountryCode)) {
						country_selection = i;
						country.setSelection(i, true);
					}
				}
			}
		}else{
			name.setText("");
			email.setText("");
			// This only moves the spinner; country_selection changes only when the listener
			// reports the selection.
			country.setSelection(0);
		}	
		
		Log.d("myasus","<CustomerServiceActivity><initWithSet><Out>");
	}	
	
	/** The form's fields; country and question type are the two spinners under both their names. */
	private void findView() {
		mContext = this;
		name = (EditText) findViewById(R.id.name_edit);
		email = (EditText) findViewById(R.id.email_edit);
		country = country_but = (Spinner) findViewById(R.id.country_spinner);
		subjectType = question_but = (Spinner) findViewById(R.id.question_button);
		title = (EditText) findViewById(R.id.subject_edit);
		content = (EditText) findViewById(R.id.content_edit);
		upload_edit = (EditText) findViewById(R.id.upload_edit);
		upload_icon = (ImageView) findViewById(R.id.upload_icon);
		uploadImageView = (TextView) findViewById(R.id.uploadButton);
		uploadTextView = (TextView) findViewById(R.id.uploadText);
		uploadFileName = (TextView) findViewById(R.id.upload_name);
		agreement = (WebView) findViewById(R.id.agreement);
		agreement_check = (CheckBox) findViewById(R.id.agreement_check);
		submit = (Button) findViewById(R.id.submit_button);
	}

	
	/**
	 * Called from setSpinner's background thread. It registers the view listeners and builds the
	 * dialog listeners that the upload button uses.
	 */
	private void setListener() {
		Log.d("myasus","<CustomerServiceActivity><setListener><In>");			
		
		// Acts on release only and always returns true, consuming the touch. Logged in: clears
		// uploadFile and opens a SupportFileManager view. Otherwise: shows a login prompt.
		upload_icon.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(MyGlobalVars.checkLogin) {
						uploadFile = null;
						sfm = new SupportFileManager(parentActivity);
						sfm.showView();
					}
					else
					{
						new AlertDialog.Builder(parentActivity)
										.setMessage(R.string.phone_setLogin)
										.setPositiveButton(R.string.check, setLogin)
										.setNegativeButton(R.string.cancel, null).show();	

					}
				}
				return true;
			}
		});
		// The text turns white while pressed and black on release. Release opens the
		// R.array.choose menu when logged in, or clicks the main activity's Login view.
		uploadImageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					uploadImageView.setTextColor(Color.WHITE);
				}
				if (event.getAction() == MotionEvent.ACTION_UP){
					uploadImageView.setTextColor(Color.BLACK);
					if(MyGlobalVars.checkLogin){
						// 顯示對話框
						AlertDialog.Builder Dialog = new AlertDialog.Builder(parentActivity).setItems(R.array.choose, choose);
						AlertDialog ShareAlert = Dialog.create();
						ShareAlert.show();
					}
					else{	
						MyGlobalVars.mMain.Login.performClick();
					}
				}
				return true;
			}
		});
		
		// Item index follows R.array.choose: 0 opens the image menu, 1 the video menu, 2 the audio
		// menu, and any other index does nothing.
		choose = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder imageDialog;
				// 影像 影片 聲音
				Intent list_dialog_intent = new Intent(Intent.ACTION_PICK);
				AlertDialog imageShareAlert;
				switch(which){
					case 0:
						// 影像
						// 從相簿以及相機中取得圖片
						imageDialog = new AlertDialog.Builder(parentActivity).setItems(R.array.chooseforimage, imageChoose);
						imageShareAlert = imageDialog.create();
						imageShareAlert.show();
						break;
					case 1:
						// 取得影片
						// 從相簿以及相機錄影取得影片
						AlertDialog.Builder videoDialog = new AlertDialog.Builder(parentActivity).setItems(R.array.chooseforvideo, videoChoose);
						AlertDialog videoShareAlert = videoDialog.create();
						videoShareAlert.show();
						break;
					case 2:
						// 聲音
						AlertDialog.Builder audioDialog = new AlertDialog.Builder(parentActivity).setItems(R.array.chooseforaudio, aduioChoose);
						AlertDialog audioShareAlert = audioDialog.create();
						audioShareAlert.show();
						break;
					default:break;
				}
			}
		};
		aduioChoose = new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				// The file name is the millisecond time plus "audio.wav"; a time of 123456 gives
				// "123456audio.wav" in the app folder on external storage.
				String systemTime = String.valueOf(System.currentTimeMillis());
				// 作為暫存音訊路徑的變數
				audioPath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/"+systemTime+"audio.wav";
				uploadType = "audio";
				Intent list_dialog_intent;
				switch(which){
					case 0:
						// 錄音
						// 錄製音訊
						File file = new File(audioPath);
						// The folder is the path with the file name removed, which leaves
						// everything up to the last slash. replaceAll treats the name as a regex,
						// in which its dot still matches the literal dot.
						File folderFile = new File(audioPath.replaceAll(file.getName(), ""));
						folderFile.mkdirs();					
						// An older file at this path is deleted before the recorder is told to
						// write there.
						if(file.exists()){
							file.delete();
						}
						Uri output = Uri.fromFile(file);
						// The recording result comes back with chooseAudioRecord.
						// handleActivityResult handles it in the general branch from the returned
						// URI, not from audioPath.
						Intent intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
						parentActivity.startActivityForResult(intent, chooseAudioRecord);
						break;
					case 1:
						// 檔案
						// 透過記憶卡取得音檔
						list_dialog_intent = new Intent(Intent.ACTION_PICK);
						// Uses ACTION_GET_CONTENT filtered to "audio/wav"; the result code
						// chooseAudioBack sends the pick through the extension check.
						Intent choose = new Intent(Intent.ACTION_GET_CONTENT);      
			            choose.setType("audio/wav");  
						parentActivity.startActivityForResult(Intent.createChooser(choose, "選擇檔案"),chooseAudioBack);
						break;
					default:break;
				}
			}
		};
		imageChoose = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent list_dialog_intent;
				switch(which){
					case 0:
						// 相機
						File file = new File(imagePath);
						File folderFile = new File(imagePath.replaceAll(file.getName(), ""));
						folderFile.mkdirs();
						if(file.exists()){
							file.delete();
						}
						Uri output = Uri.fromFile(file);
						Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );	
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
						// 透過相機拍攝影像
						parentActivity.startActivityForResult(cameraIntent, chooseImageCamera);
						break;
					case 1:
						// 相簿
						list_dialog_intent = new Intent(Intent.ACTION_PICK);
						list_dialog_intent.setType("image/*");	// 影像
						parentActivity.startActivityForResult(Intent.createChooser(list_dialog_intent, getResources().getString(R.string.chooseimage_title)),chooseFileBack);
						break;
					default:break;					
				}
			}
		};
		videoChoose = new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				String systemTime = String.valueOf(System.currentTimeMillis());
				// 作為暫存影像路徑的變數
				videoPath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/"+systemTime+"video.mp4";
				uploadType = "video";
				Intent list_dialog_intent;
				switch(which){
					case 0:
					{
						File file = new File(videoPath);
						File folderFile = new File(videoPath.replaceAll(file.getName(), ""));
						folderFile.mkdirs();					
						if(file.exists()){
							file.delete();
						}
						
						Uri output = Uri.fromFile(file);
						Intent cameraIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );	
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);						
						Intent videoIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );	
						// The extra goes on cameraIntent, the intent that is started;
						// EXTRA_VIDEO_QUALITY 1 requests high quality.
						cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						parentActivity.startActivityForResult(cameraIntent, chooseVideoCamera);
						break;}
					case 1:
						// 相簿						
						list_dialog_intent = new Intent(Intent.ACTION_PICK);
						list_dialog_intent.setType("video/*");	// 影片
						parentActivity.startActivityForResult(Intent.createChooser(list_dialog_intent, "選擇影片"),chooseFileBack);
						break;
					default:break;					
				}
			}
		};
		
		// Nothing happens when checkInternetConnection reports no connection.
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (checkInternet.checkInternetConnection()) {								
					// Maps spinner position to the service topic code: 0→"1", 1→"2", 2→"3". For
					// example, question_selection 1 sends "2". Any other value leaves topics as it
					// was, which is null before the first mapped choice.
					switch (question_selection) {
					case 0:
						topics = "1";
						break;
		
					case 1:
						topics = "2";
						break;
		
					case 2:
						topics = "3";
						break;
					}
					
					// checkNull must run first, because it sets checknullStatus and shows the
					// message for the first missing field.
					checkNull();
							
					if(checknullStatus)
						check();
				}
				
			}
		});
		
		Log.d("myasus","<CustomerServiceActivity><setListener><Out>");
	}
	
	/**
	 * Checks the fields in a fixed order (name, email, title, country, topic, content, agreement).
	 * It stops at the first failure, so each submit shows at most one toast.
	 */
	private void checkNull() {
		Log.d("myasus","<CustomerServiceActivity><checkNull><In>");
		
		checknullStatus =true;
		
		if(name.getText().toString() == null || name.getText().toString().equals("")){
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_8), Toast.LENGTH_SHORT).show();
			checknullStatus = false;
		}else 
		if(email.getText().toString() == null || email.getText().toString().equals("")){			
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_9), Toast.LENGTH_SHORT).show();
			checknullStatus = false;
		}else
		if(title.getText().toString() == null || title.getText().toString().equals("")){			
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_10), Toast.LENGTH_SHORT).show();
			checknullStatus = false;
		}else 
		if(country_selection == -1){
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.setting_modify_5), Toast.LENGTH_SHORT).show();
			checknullStatus = false;			
		}else
		if(topics == null || topics == "0"){
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_11), Toast.LENGTH_SHORT).show();
			checknullStatus = false;
		}else
		if(content.getText().toString() == null || content.getText().toString().equals("")){
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_12), Toast.LENGTH_SHORT).show();
			checknullStatus = false;
		}else
		if (agreement_check.isChecked()==false)
		{
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_13), Toast.LENGTH_SHORT).show();
			checknullStatus=false;
		}		
		
		Log.d("myasus","<CustomerServiceActivity><checkNull><Out>");
	}
	
	// 透過URI取得相片的INFO
	private File convertUriToFile(Uri uri){
		Log.d("myasus","<CustomerServiceActivity><convertUriToFile><In>");
		String[] proj = {MediaStore.Images.ImageColumns.DATA};
		Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
		Log.d("selderio","actualimagecursor = "+actualimagecursor.getColumnNames().toString());
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
		Log.d("selderio","actual_image_column_index = "+actual_image_column_index);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		File file = new File(img_path);

		Log.d("myasus","<CustomerServiceActivity><convertUriToFile><Out>");
		Log.d("myasus","<CustomerServiceActivity><convertUriToFile><Return>");
		return file;
	}

	/**
	 * All attachment state is reset first, so a canceled, rejected or unreadable choice leaves no
	 * attachment. A gallery image returning with chooseFileBack goes through the last branch: URI,
	 * real path, then checkRange.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("myasus","<CustomerServiceActivity><handleActivityResult><In>");
		uploadFileName.setText("");
		uploadFile = null;
		uploadReady = false;
		chooseFile = null;			
		// Request code 0 only clears the attachment.
		if(requestCode == 0){

		}
		else if (requestCode == chooseImageCamera && resultCode != Activity.RESULT_CANCELED) {
			chooseFile = new File(imagePath);				
			checkRange(chooseFile,imagePath,uploadType); 

		} else if (requestCode == chooseVideoCamera && data != null) {
			chooseFile = new File(videoPath);				
			checkRange(chooseFile,videoPath,uploadType); 									
		} 
		else {
			if(data != null){
				Uri filePathFromActivity = data.getData();
				// 透過FileUtil取得檔案實際路徑
				String realPath = FileUtil.getRealPathFromUri(parentActivity, filePathFromActivity);
				if(realPath != null){
		        	Uri filePath = Uri.fromFile(new File(realPath)); 
		        	chooseFile = new File(filePath.getPath());
		        	
		        	// Only picked audio files get an extension check. The check uses the text
		        	// after the last dot and ignores case: "voice.wav" and "voice.WAV" pass, and a
		        	// name with no dot is compared whole.
		        	if(requestCode==chooseAudioBack)
					{
						String chooseFileName = chooseFile.getName();
				        String[] separated = chooseFileName.split("\\.");
				        String subString = separated[separated.length-1];
						// Accepted extensions are wav and 3gpp: "memo.3GPP" passes, while
						// "memo.mp3" gets the audioType dialog and no attachment.
						if (subString.equalsIgnoreCase("wav")||subString.equalsIgnoreCase("3gpp"))
						{	
							// 相關檢查及操作
				        	checkRange(chooseFile,realPath,uploadType);
						}
						else
						{
							AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);				
							String message = getResources().getString(R.string.audioType);
							String check = getResources().getString(R.string.check);
							msgBox.setMessage(message).setPositiveButton(check, null).show();								
						}

					}
					else
					{
						checkRange(chooseFile,realPath,uploadType);
					}
		           	
					
		        }
		        else{
					AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);				
					String message = parentActivity.getResources().getString(R.string.fetch_file_failue);
					String check = getResources().getString(R.string.check);
					msgBox.setMessage(message).setPositiveButton(check, null).show();
		        }
			}
		}	
		// Only a file that checkRange accepted is kept for the submission.
		chooseFile = uploadFile;
		Log.d("myasus","<CustomerServiceActivity><handleActivityResult><Out>");
	}
	
	
	/**
	 * Does nothing while offline, so the file is neither accepted nor reported. A file of
	 * 6,000,000 bytes is over fileRange and gets the upload_fileRange dialog. One of 4,000,000
	 * bytes becomes uploadFile, its name is shown, and uploadText is hidden. A path that does not
	 * exist reports length 0 and passes.
	 */
	private void checkRange(File chooseFile,String path,String type){
		Log.d("myasus","<CustomerServiceActivity><checkRange><In>");		
		if(checkInternet.checkInternetConnection()){
			if(chooseFile.length() > fileRange){
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				String message = getResources().getString(R.string.upload_fileRange);
				String check = getResources().getString(R.string.check);
				msgBox.setMessage(message).setPositiveButton(check, null).show();
			}
			else{
				uploadReady = true;
				uploadFile = chooseFile;
				uploadFileName.setText(chooseFile.getName());
				uploadTextView.setVisibility(View.GONE);				
			}
		}
		Log.d("myasus","<CustomerServiceActivity><checkRange><Out>");
	}
	
	
	/**
	 * Sends the attachment on its own thread together with the message saved from the form
	 * response. The loading dialog is shown after the thread starts.
	 */
	private void uploadFile(final File chooseFile) {
		Log.d("myasus","<CustomerServiceActivity><uploadFile><In>");
		Thread uploadThread = new Thread(new Runnable() {
			public void run() {
				Log.d("myasus","<CustomerServiceActivity><uploadFile><uploadThread><Runnable><run><In>");
				try {
					// Uses the stored account and pwd and the service message as the upload's
					// reference.
					final String statusCode = MyGlobalVars.Api.Upload_InForm(chooseFile, MyGlobalVars.account, MyGlobalVars.pwd, message);
					parentActivity.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("myasus","<CustomerServiceActivity><uploadFile><uploadThread><Runnable><run><runOnUiThread><run><In>");							
							AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
							String check = getResources().getString(R.string.check);
							// Only the status string "1" counts as success; any other value shows
							// the upload_error dialog.
							if(statusCode.equals("1")){
								String message = getResources().getString(R.string.upload_ok);
								msgBox.setMessage(message).setPositiveButton(check, null).show();
								uploadFileName.setText(chooseFile.getName());
							}
							else{
								Log.d("selderio", "error");
								String message = getResources().getString(R.string.upload_error);
								msgBox.setMessage(message).setPositiveButton(check, null).show();
							}
							Log.d("myasus","<CustomerServiceActivity><uploadFile><uploadThread><Runnable><run><runOnUiThread><run><Out>");	
						}
					});		
					// Dismissed right after the result dialog is queued, without waiting for it to
					// appear.
					loadingDialog.dismiss();					
				} catch (Exception e) {
					Log.d("myasus","<CustomerServiceActivity><uploadFile><uploadThread><Runnable><run><Exception><"+e.toString()+"><"+e.getMessage()+">");					
					Log.d("JSP", "upload_myserviceapi_api exception");
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				Log.d("myasus","<CustomerServiceActivity><uploadFile><uploadThread><Runnable><run><Out>");
			}
		});
		
		uploadThread.start();
		loadingDialog.show();
		Log.d("myasus","<CustomerServiceActivity><uploadFile><Out>");
	}
		
	/**
	 * Runs the submission on the page's HandlerThread, started by the first submission, whose
	 * looper also runs the dialogs shown here; it creates a new loading dialog each time. That
	 * dialog has to exist before loadingDialog(boolean) or uploadFile touch it.
	 */
	protected void check() {
		Log.d("myasus","<CustomerServiceActivity><check><In>");
		Log.d("selderio","check");
		loadingDialog = new ProgressDialog(parentActivity);					
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(parentActivity.getResources().getString(R.string.loading));			
				
		// Created on the first submission and reused afterwards, so later submissions queue on the
		// same thread.
		if (thread == null) {
			thread = new HandlerThread("UploadReportData");
			thread.start();	
		}
		
		// Showing the dialog is posted to the UI thread before the request is queued.
		runOnUiThread(new LoadDialogControl(true)); // 出現開啟提醒		
		
		// A new Handler is made on each call, but every one uses the same looper, so submissions
		// run one after another.
		thread_h = new Handler(thread.getLooper());
		thread_h.post(new Runnable() {			
			public void run() {
				Log.d("myasus", "<CustomerServiceActivity><check><thread_h><Runnable><run><In>");				
				try {
					// country_selection is at least 0 here, because checkNull rejects -1; the
					// country name is passed twice to creSuggestURL.
					String countryName = country_category[country_selection]; 
					Log.d("JSP", "countryName = "+countryName);
					MyGlobalVars.Api.creSuggestURL(name.getText().toString(), email.getText().toString(), "", countryName,countryName, title.getText().toString(), topics, content.getText().toString(), parentActivity.getResources().getString(R.string.lang));									
			    	// The service reply is read from the first entry of MyGlobalVars.customerData.
			    	// On "1" its Message is kept in the message field for uploadFile.
			    	if(MyGlobalVars.customerData.get(0).get("StatusCode").equals("1")){
			    		message = MyGlobalVars.customerData.get(0).get("Message");
			    		// Exactly one of these two branches runs: upload the attachment, or show
			    		// service_success at once.
			    		if(chooseFile != null){   					    					
			    			loadingDialog.show();
	    					uploadFile(chooseFile);
	    				}
			    		if(chooseFile == null){
			    			AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);				
					    	String define = getResources().getString(R.string.check);
					    	msgBox.setMessage(getResources().getString(R.string.service_success)).setPositiveButton(define, null).show();		    		    			    		
			    		}
	    			}
			    	else{
			    		AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);				
				    	String define = getResources().getString(R.string.check);
				    	msgBox.setMessage(MyGlobalVars.customerData.get(0).get("Message")).setPositiveButton(define, null).show();
			    	}
				} catch (Exception e) {
					Log.d("myasus", "<CustomerServiceActivity><check><thread_h><Runnable><run><Exception><"+e.toString()+"><"+e.getMessage()+">");
					e.printStackTrace();		    	
					AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);				
			    	String define = getResources().getString(R.string.check);
			    	msgBox.setMessage(getResources().getString(R.string.myrepair_7)).setPositiveButton(define, null).show();
				}
				
				// UIthread was created with the activity on the UI thread. With an attachment the
				// dialog stays open here, because uploadFile dismisses it when the upload ends.
				UIthread.post(new Runnable() { 
		    		public void run() {
		    			Log.d("myasus", "<CustomerServiceActivity><check><thread_h><Runnable><run><UIthread><run><In>");		    			
		    			// 沒有檔案要上傳時關閉提醒
		    			if(chooseFile == null)
		    					runOnUiThread(new LoadDialogControl(false));
		    			Log.d("myasus", "<CustomerServiceActivity><check><thread_h><Runnable><run><UIthread><run><Out>");
		    		}	
		    	});
		    	Log.d("myasus", "<CustomerServiceActivity><check><thread_h><Runnable><run><Out>");
			}
		});
		Log.d("myasus","<CustomerServiceActivity><check><Out>");
	}	
	
	/**
	 * Acts only when the state differs, so calling it twice with the same flag has no further
	 * effect.
	 */
	public void loadingDialog(boolean pIsShow) {
		Log.d("myasus","<CustomerServiceActivity><loadingDialog><In>");
		if (pIsShow) {
			Log.d("selderio","pIsShow_True");
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
		}
		Log.d("myasus","<CustomerServiceActivity><loadingDialog><Out>");
	}

	@Override
	public void onBackPressed() {
		Log.d("myasus","<CustomerServiceActivity><onBackPressed><In>");
		Log.d("myasus","<CustomerServiceActivity><onBackPressed><Out>");
	}
	
	/**
	 * Runnable carrying a show or hide flag, so loadingDialog(boolean) can be posted with
	 * runOnUiThread.
	 */
	private class LoadDialogControl implements Runnable {
		boolean mControl;

		LoadDialogControl(boolean pControl) {
			Log.d("myasus","<CustomerServiceActivity><LoadDialogControl><LoadDialogControl><In>");
			mControl = pControl;
			Log.d("myasus","<CustomerServiceActivity><LoadDialogControl><LoadDialogControl><Out>");
		}

		public void run() {
			Log.d("myasus","<CustomerServiceActivity><LoadDialogControl><run><In>");
			loadingDialog(mControl);
			Log.d("myasus","<CustomerServiceActivity><LoadDialogControl><run><Out>");		
		}
	}
	
}
