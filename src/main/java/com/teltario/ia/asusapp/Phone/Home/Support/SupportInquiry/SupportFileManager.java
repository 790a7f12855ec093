/*
 * Shows a dialog-based file browser that starts at external storage, lets the user walk
 * directories, and hands a chosen file back to whichever support inquiry screen opened it. The
 * constructor inflates the browser layout into an AlertDialog, lists the starting directory
 * through getDir and then attaches one click listener. getDir rebuilds the row lists and the
 * adapter on every directory change. A tapped file is checked by filterFile, and the confirmation
 * button writes it into the owning fragment or activity, found through MyGlobalVars, then closes
 * this browser through that owner's reference to it.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.support.CustomerService.CustomerServiceActivity;
import com.teltario.ia.asusapp.support.TechSupport.MasterTechActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportFileManager extends Activity{

	/**
	 * Display labels for the list rows, kept index-aligned with path so a row position picks its
	 * full path.
	 */
	private List<String> item = null;
	/**
	 * Full path for each row of item at the same index; the "../" row holds the parent directory.
	 */
	private List<String> path = null;
	/**
	 * Directory at which no "../" row is added, since there is nothing above it.
	 */
	private String root="/";
	private TextView myPath;
	private Context mContext;
	private ListView myList;
	private AlertDialog alertlogin;
	/**
	 * Inflated browser layout; getDir looks up the path label and the list inside it, so it must
	 * exist before the first listing.
	 */
	private View androidExplorerView;
	/**
	 * Holds the last selection or rejection dialog shown for a tapped file.
	 */
	private AlertDialog result;

	public SupportFileManager(Context context){
		Log.d("myasus", "<SupportFileManager><SupportFileManager><In>");
		mContext=context;
		androidExplorerView = LayoutInflater.from(mContext).inflate(
				R.layout.android_filebrowser, null);
		AlertDialog.Builder loginDialog = new AlertDialog.Builder(
				mContext);
		alertlogin = loginDialog.create();
		alertlogin.setView(androidExplorerView, 0, 0, 0, 0);

		myPath = (TextView)androidExplorerView.findViewById(R.id.path);
		// Listing comes before setListener because getDir is what assigns myList; swapping them
		// would leave myList null.
		getDir(Environment.getExternalStorageDirectory().getPath());
		setListener();
		Log.d("myasus", "<SupportFileManager><SupportFileManager><Out>");
	}

	public void showView(){
		Log.d("myasus", "<SupportFileManager><showView><In>");
		alertlogin.show();
		Log.d("myasus", "<SupportFileManager><showView><Out>");
	}

	public void dismiss(){
		Log.d("myasus", "<SupportFileManager><dismiss><In>");
		alertlogin.dismiss();
		Log.d("myasus", "<SupportFileManager><dismiss><Out>");
	}

	/**
	 * Fresh lists and a new adapter are built on each call, but the same ListView is found again,
	 * so the listener attached once keeps working and reads the new path list. For example,
	 * /sdcard holding DCIM and a.pdf gives rows "../", "DCIM/", "a.pdf" with paths "/",
	 * "/sdcard/DCIM", "/sdcard/a.pdf", in the order listFiles returns them.
	 */
	private void getDir(String dirPath) {
		Log.d("myasus", "<SupportFileManager><getDir><In>");
		myPath.setText("Location: " + dirPath);
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		File f = new File(dirPath);
		File[] files = f.listFiles();

		if (!dirPath.equals(root))
		{
			item.add("../");            
			path.add(f.getParent());
		}

		// listFiles returns null for an unreadable or missing directory, so the null check leaves
		// only the "../" row then.
		for(int i=0; files != null && i < files.length; i++)
		{
			File file = files[i];
			path.add(file.getPath());
			// The trailing slash marks directories in the label only; the stored path has none.
			if (file.isDirectory())
				item.add(file.getName() + "/");
			else
				item.add(file.getName());
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>(mContext, R.layout.android_filebrowser_path, item);

		myList = (ListView)androidExplorerView.findViewById(android.R.id.list);
		// Only the pressed state gets the blue highlight; no other state has a drawable.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(
				new int[] {android.R.attr.state_pressed},
				new ColorDrawable(mContext.getResources().getColor(R.color.blue)));
		myList.setSelector(selector);

		myList.setAdapter(fileList);
		Log.d("myasus", "<SupportFileManager><getDir><Out>");
	}

	private void setListener(){
		Log.d("myasus", "<SupportFileManager><setListener><In>");
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// position indexes path directly, which holds only because getDir fills item and
				// path in the same order.
				File file = new File(path.get(position));
				if (file.isDirectory())
				{
					// An unreadable folder keeps the current listing and shows a message instead
					// of navigating.
					if(file.canRead()){
						getDir(path.get(position));
					}else{
						new AlertDialog.Builder(mContext)
						.setMessage("[" + file.getName() + "] folder can't be read!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}
				else
				{
					@SuppressWarnings("unused")
					HashMap<String , String> newItem = new HashMap<String , String>();
					newItem.put(file.getName(), path.get(position));

					// Only files passing the extension and size check get the dialog whose button
					// delivers the file; others get a rejection notice.
					if( filterFile(file) ){
						result=new AlertDialog.Builder(mContext)
						.setMessage("[" + file.getName() + "] is selected.")
						.setPositiveButton(mContext.getResources().getString(R.string.check), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {

								// Below 1000 the chosen file goes to the fragment in the
								// inquiry_frag slot under tabphoneHome. Otherwise it goes to a
								// page of the pad support tab (tabSupportActivity).
								if(MyGlobalVars.sw < 1000){
									SupportInquiry si = (SupportInquiry) MyGlobalVars.tabphoneHome.getLocalActivityManager()
											.getActivity(SupportInquiry.class.toString());
									FragmentManager fm = si.getFragmentManager();

									// The fragment type is told apart by its toString text; both
									// page types expose uploadFile, uploadEdit and sfm, which are
									// set the same way.
									if(fm.findFragmentById(R.id.inquiry_frag).toString().contains("InquiryPage3TechnicalFragment") == true)
									{
										InquiryPage3TechnicalFragment ff = (InquiryPage3TechnicalFragment)fm.findFragmentById(R.id.inquiry_frag);
										ff.uploadFile = new File(file.getAbsolutePath());
										ff.uploadEdit.setText(file.getName());
										// sfm is the owner's reference to this browser, so
										// dismissing through it closes this dialog once the file
										// is handed over.
										ff.sfm.dismiss();
									}else
									{
										InquiryPage3CustomerFragment ff = (InquiryPage3CustomerFragment)fm.findFragmentById(R.id.inquiry_frag);
										ff.uploadFile = new File(file.getAbsolutePath());
										ff.uploadEdit.setText(file.getName());
										ff.sfm.dismiss();
									}
								}else{
									Activity act = MyGlobalVars.tabSupportActivity.getLocalActivityManager().getCurrentActivity();
									Log.d("JSP", "CUREENT ACT = "+act.toString());
									// The current tab activity is matched by its toString text:
									// the support or customer service pages receive the file
									// through the activity registered as customerService, any
									// other page through the techSupport activity's _TechSupport
									// object.
									if(act.toString().contains("asusapp.support.SupportActivity") || act.toString().contains("asusapp.support.CustomerService.CustomerServiceActivity")){
										CustomerServiceActivity CSA = (CustomerServiceActivity) MyGlobalVars.tabSupportActivity.getLocalActivityManager().getActivity("customerService");
										CSA.chooseFile =  new File(file.getAbsolutePath());
										CSA.upload_edit.setText(file.getName());
										CSA.sfm.dismiss();
									}else{
										MasterTechActivity MTA = (MasterTechActivity) MyGlobalVars.tabSupportActivity.getLocalActivityManager().getActivity("techSupport");
										MTA.mDataObject._TechSupport.chooseFile = new File(file.getAbsolutePath());
										MTA.mDataObject._TechSupport.upload_edit.setText(file.getName());
										MTA.mDataObject._TechSupport.sfm.dismiss();
										Log.d("JSP", "oi");
									}
								}
							}
						}).show();

					}else{
						result=new AlertDialog.Builder(mContext)
								.setMessage(mContext.getResources().getString(R.string.invalid_upload_file))
								.setPositiveButton(mContext.getResources().getString(R.string.check), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {

										// Rejection hands over no file; on the narrow layout the
										// browser is closed through the owning fragment, while the
										// other branch only logs which page is current.
										if(MyGlobalVars.sw < 1000){
											SupportInquiry si = (SupportInquiry) MyGlobalVars.tabphoneHome.getLocalActivityManager()
													.getActivity(SupportInquiry.class.toString());
											FragmentManager fm = si.getFragmentManager();

											if(fm.findFragmentById(R.id.inquiry_frag).toString().contains("InquiryPage3TechnicalFragment") == true)
											{
												InquiryPage3TechnicalFragment ff = (InquiryPage3TechnicalFragment)fm.findFragmentById(R.id.inquiry_frag);
												ff.sfm.dismiss();
											}else
											{
												InquiryPage3CustomerFragment ff = (InquiryPage3CustomerFragment)fm.findFragmentById(R.id.inquiry_frag);
												ff.sfm.dismiss();
											}
										}else{
											Activity act = MyGlobalVars.tabSupportActivity.getLocalActivityManager().getCurrentActivity();
											Log.d("JSP", "CUREENT ACT = "+act.toString());
											if(act.toString().contains("asusapp.support.SupportActivity") || act.toString().contains("asusapp.support.CustomerService.CustomerServiceActivity")){
												Log.d("JSP", "cs");
											}else{
												Log.d("JSP", "oi");
											}
										}
									}
								}).show();
					}
				}
			}
		});
		Log.d("myasus", "<SupportFileManager><setListener><Out>");
	}

	// Accepts only the allowed extensions up to 1 MB
	private boolean filterFile(File file)
	{
		boolean valid=false;
		Log.d("myasus", "<SupportFileManager><setListener><In>");
		// The extension is the text after the last dot, compared case-sensitively: "scan.v2.pdf"
		// gives "pdf" and passes, "photo.JPG" gives "JPG" and fails, and a name without a dot is
		// taken whole.
		String[] fileNametmp = (file.getName()).split("\\.");
		String FileExtension=fileNametmp[fileNametmp.length-1];

		if( FileExtension.equals("jpg") || FileExtension.equals("jpeg") || FileExtension.equals("gif") || FileExtension.equals("doc") || FileExtension.equals("docx") || FileExtension.equals("pdf") ){
			// 1048576 bytes is 1024 × 1024; a file of exactly that size passes, one byte more
			// fails.
			if( file.length() > 1048576 ){
				Log.d("myasus", "<SupportFileManager><setListener><Return><False2>");
			}else{
				Log.d("myasus", "<SupportFileManager><setListener><Return>");
				valid=true;
			}
		}else{
			Log.d("myasus", "<SupportFileManager><setListener><Return><False1>");
		}

		return valid;
	}
}
