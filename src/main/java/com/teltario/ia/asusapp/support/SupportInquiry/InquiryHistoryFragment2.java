/*
 * Shows one inquiry's details, with every field taken from the arguments Bundle that
 * InquiryHistoryFragment1 fills before adding this page. onCreateView copies each string into its
 * TextView through findView and trims the date's last three characters. onResume sets the screen
 * title on the shared main action bar or on the host activity, depending on which activity
 * onCreate chose.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import android.app.Activity;

public class InquiryHistoryFragment2 extends Fragment{
	private final String className = InquiryHistoryFragment2.class.getSimpleName();
	
	/**
	 * Set in onCreate to the host's parent if it has one, else the host; onResume compares it with
	 * the host to decide where the title goes.
	 */
	private Activity parentActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// In the old hub the hosting activity is a tab child and its TabGroupActivity parent takes
		// the dialog, toasts and UI-thread posts; on its own screen the host itself does.
		parentActivity = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        //set title
        if (parentActivity != getActivity()) {
            // Tab child case: the title goes to MyGlobalVars.mMain's action bar; otherwise the
            // host activity's own title is set.
            MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.record));
        } else {
            getActivity().setTitle(R.string.record);
        }
        
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.inquiry_history, container, false);
		findView(v);
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onStart() {	
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.In);
        ((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("InquiryHistoryDetail");

		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.Out);
	}	
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		
		TextView name = (TextView) v.findViewById(R.id.name);
		// Arguments must be set before the fragment is added, as InquiryHistoryFragment1 does; a
		// missing key yields null, which TextView shows as empty.
		name.setText(getArguments().getString("sendername"));
		TextView date = (TextView) v.findViewById(R.id.date);
		// indate arrives here as the full timestamp, unlike the list row, which keeps only the
		// date part.
		date.setText(parseTimeExceptSec(getArguments().getString("indate")));

		TextView email = (TextView) v.findViewById(R.id.email);
		email.setText(getArguments().getString("fromaddress"));
		
		TextView id = (TextView) v.findViewById(R.id.id);
		id.setText(getArguments().getString("id"));
		
		TextView subject = (TextView) v.findViewById(R.id.subject);
		subject.setText(getArguments().getString("subject"));
		
		TextView content = (TextView) v.findViewById(R.id.content);
		content.setText(getArguments().getString("content"));

		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	// drops the last three characters (the seconds part)
			private String parseTimeExceptSec(String time) {
				LogTool.FunctionInAndOut(className, "parseTimeExceptSec", InAndOut.In);
				LogTool.FunctionReturn(className, "parseTimeExceptSec");
				// For example "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD hh:mm"; a string shorter
				// than three characters makes substring throw.
				return time.substring(0, time.length()-3);
			}

}
