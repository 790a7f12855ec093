/*
 * Inflates the tech_support_view layout into a caller's container and fills it with one case: an
 * id label, a subject label and the body text. The constructor sets the shared image and video
 * paths under external storage; onCreate then finds the views, writes the texts and keeps the case
 * number that getCaseId returns.
 */
package com.teltario.ia.asusapp.support.TechSupport;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.selderio.http.CheckInternet;

public class TechSupportItemActivity {
	Context          mContext;
	private CheckInternet checkInternet;
	private TextView techsupportId;
	private TextView techsupportSubject;
	private TextView techsupportTextView;
	public TextView uploadFileName;
	private String qryNumber;
	private ImageView uploadButton;
	private TextView uploadText;
	private DialogInterface.OnClickListener choose;
	private DialogInterface.OnClickListener imageChoose;
	private DialogInterface.OnClickListener videoChoose;
	private static final  int chooseFileBack = 4;
	private static final  int chooseImageCamera = 41;
	private static final  int chooseVideoCamera = 42;
	private static final int chooseAudioFile = 45;
	/**
	 * Static, so every instance shares these paths and each construction rewrites them with the
	 * same values.
	 */
	private static String videoPath = "";
	private static String imagePath = "";
	public TechSupportItemActivity(Context context) {
		Log.d("myasus", "<TechSupportItemActivity><TechSupportItemActivity><In>");
		mContext = context;
		checkInternet = new CheckInternet(mContext);
		videoPath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSTechVideo.mp4";
		imagePath = Environment.getExternalStorageDirectory().getPath()+"/myASUS/myASUSTechImage.jpeg";
		Log.d("myasus", "<TechSupportItemActivity><TechSupportItemActivity><Out>");
	}
	
	public void onCreate(ViewGroup topViewGroup, String text, String number, String title) {
		Log.d("myasus", "<TechSupportItemActivity><onCreate><In>");
		// With a non-null root this inflate overload attaches the layout to topViewGroup, so the
		// lookups that follow search topViewGroup itself.
		LayoutInflater.from(mContext).inflate(R.layout.tech_support_view, topViewGroup);
		// Must run before the setText calls below, which use the views it stores.
		findViews(topViewGroup);
		setListener(topViewGroup);
		qryNumber = number;
		// The label is the tech_1 string with the number appended; a null number appends the text
		// null.
		String techsupId = mContext.getResources().getString(R.string.tech_1)+number;
		String techsupSubject = mContext.getResources().getString(R.string.tech_2)+title;
		techsupportId.setText(techsupId);
		techsupportSubject.setText(techsupSubject);
		// The body text goes in unchanged, without a label prefix.
		techsupportTextView.setText(text);
		Log.d("myasus", "<TechSupportItemActivity><onCreate><Out>");
	}
	
	private void findViews(ViewGroup topViewGroup) {
		Log.d("myasus", "<TechSupportItemActivity><findViews><In>");
		techsupportId = (TextView)topViewGroup.findViewById(R.id.tech_right_id);
		techsupportSubject = (TextView)topViewGroup.findViewById(R.id.tech_right_subject);
		techsupportTextView = (TextView)topViewGroup.findViewById(R.id.techsupport_TextView);
		Log.d("myasus", "<TechSupportItemActivity><findViews><Out>");
	}
	
	private void setListener(ViewGroup topViewGroup) {
		Log.d("myasus", "<TechSupportItemActivity><setListener><In>");
		Log.d("myasus", "<TechSupportItemActivity><setListener><Out>");
	}
	
	/**
	 * Gives the number from the last onCreate, or null if onCreate has not run.
	 */
	public String getCaseId() {
		Log.d("myasus", "<TechSupportItemActivity><getCaseId><In>");
		Log.d("myasus", "<TechSupportItemActivity><getCaseId><Out>");
		Log.d("myasus", "<TechSupportItemActivity><getCaseId><Return>");
		return qryNumber;
	}
}
