/*
 * Hosts the support tab and routes activity results to its child screens. onCreate registers the
 * group in MyGlobalVars.tabSupportActivity. It opens SupportActivity with "from"="main" only when
 * the launching intent's own "from" extra is "main"; any other value leaves the group with no
 * first child. onActivityResult picks the customer-service or tech-support child by request code
 * and passes the result to its handleActivityResult before the base handling.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.support.CustomerService.CustomerServiceActivity;
import com.teltario.ia.asusapp.support.Knowledge.KnowledgeActivity;
import com.teltario.ia.asusapp.support.SupportActivity;
import com.teltario.ia.asusapp.support.TechSupport.MasterTechActivity;
import com.teltario.ia.asusapp.support.TechnologySupport.TechnologySupportActivity;

public class TabSupportActivity extends TabGroupActivity {
	public static final int REQUEST_CODE=49374;
	/**
	 * Shared static references; this class declares them null and never assigns them.
	 */
	public static SupportActivity support=null;
	public static KnowledgeActivity faq=null;
	public static TechnologySupportActivity TechnologySupport=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.printLog("myasus" , "<TabSupportActivity><onCreate><In>");
		
		MyGlobalVars.tabSupportActivity = this;

		// The launching intent must carry a "from" string: with no extras getExtras() returns
		// null, and without the key getString returns null, and either one makes this equals call
		// throw NullPointerException.
		if (get_from().equals("main")) {
			Intent intent = new Intent();
			intent.setClass(this, SupportActivity.class);
			intent.putExtra("from", "main");
			startChildActivity(SupportActivity.class.toString(), intent);
		}

		LogTool.printLog("myasus" , "<TabSupportActivity><onCreate><Out>");
	}

	private String get_from() {
		LogTool.printLog("myasus" , "<TabSupportActivity><get_from><In>");
		String str = this.getIntent().getExtras().getString("from");
		LogTool.printLog("myasus" , "<TabSupportActivity><get_from><Out>");
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LogTool.printLog("myasus" , "<TabSupportActivity><onActivityResult><In>");
		
		// Codes 3, 31, 32 and 35 go to the child under id "customerService", and 4, 45, 41 and 42
		// go to the one under "techSupport"; for example, code 41 reaches
		// MasterTechActivity.handleActivityResult and then the base handling.
		if(requestCode==1 || requestCode==2)
		{
			// nothing to forward, only the default handling below
		}
		else if ((requestCode == 3)) {
			// getActivity finds the child by id, so the id must match the one used when it was
			// started; with no such child it returns null and the call below throws.
			Activity curACty = getLocalActivityManager().getActivity("customerService");
			((CustomerServiceActivity)curACty).handleActivityResult(requestCode, resultCode, data);
		}
		else if ((requestCode == 31)) {
			Activity curACty = getLocalActivityManager().getActivity("customerService");
			((CustomerServiceActivity)curACty).handleActivityResult(requestCode, resultCode, data);
		}
		else if((requestCode == 32)){
			Activity curACty = getLocalActivityManager().getActivity("customerService");
			((CustomerServiceActivity)curACty).handleActivityResult(requestCode, resultCode, data);
				
		}
		else if((requestCode == 35)){
			Activity curACty = getLocalActivityManager().getActivity("customerService");
			((CustomerServiceActivity)curACty).handleActivityResult(requestCode, resultCode, data);
			
		}
		else if ((requestCode == 4) || (requestCode == 45)) {
			Activity curACty = getLocalActivityManager().getActivity("techSupport");
			((MasterTechActivity)curACty).handleActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode==41){
			Activity curACty = getLocalActivityManager().getActivity("techSupport");
			((MasterTechActivity)curACty).handleActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode==42){
			Activity curACty = getLocalActivityManager().getActivity("techSupport");
			((MasterTechActivity)curACty).handleActivityResult(requestCode, resultCode, data);
		}
		else {
			// unknown request codes are ignored entirely
			return;
		}
		
		// Codes 1 and 2 reach here with nothing forwarded; any unlisted code returned earlier, so
		// neither this base call nor the closing log runs for it.
		super.onActivityResult(requestCode, resultCode, data);
		LogTool.printLog("myasus" , "<TabSupportActivity><onActivityResult><Out>");
	}

}
