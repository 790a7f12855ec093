/*
 * Hosts a stack of child activities inside one tab: each child is started through the group's
 * LocalActivityManager under a string id, and the id is pushed onto mIdList, whose last entry is
 * the child whose window is the current content view. Back is swallowed on key down and handled on
 * key up through onBackPressed, which finishes the top child; the framework then calls
 * finishFromChild, which pops it and re-shows the one below. With one child left, back switches
 * the main tab host to tab 0, or offers to quit from tab 0. finishAllChild and finishChooseChild
 * trim the stack in bulk.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

public class TabGroupActivity extends ActivityGroup {
	final private String className = TabGroupActivity.class.getSimpleName();
	/**
	 * Child ids in start order: index 0 is the root of this tab, and the last entry is the visible
	 * child. Most methods read the last entry first, so they expect the list to be non-empty.
	 */
	protected ArrayList<String> mIdList;
	/**
	 * Last exit prompt built by onBackPressed, kept so onStop can dismiss it.
	 */
	private AlertDialog ExitDialog; 
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.In);
    	super.onCreate(savedInstanceState);
        // Only creates the list if none exists yet; it stays empty until startChildActivity adds
        // the first id.
        if (mIdList == null) mIdList = new ArrayList<String>();
        LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.Out);
    }
    
    /**
     * Called when a child calls finish(), including the finish() issued by onBackPressed. Destroys
     * the top child and drops its id, then restarts the id now on top with its own intent and
     * shows its window; it relies on at least one id remaining below the finished one. If the
     * manager no longer holds that activity, only logging happens and the content view is left
     * unchanged.
     */
    @Override
    public void finishFromChild(Activity child) {
    	LogTool.FunctionInAndOut(className, "finishFromChild",LogTool.InAndOut.In);
        String launch_act = mIdList.get(mIdList.size()-1);
        LogTool.Message(Log.DEBUG, "finishFromChild","launch_act: " +  launch_act);
    	LocalActivityManager manager = getLocalActivityManager();
        int index = mIdList.size()-1;
        manager.destroyActivity(mIdList.get(index), true);
        mIdList.remove(index);
        index--;

		String lastId = mIdList.get(index);
		Activity lastActivity = manager.getActivity(lastId);
		if(lastActivity != null){
	        Intent lastIntent = lastActivity.getIntent();
	        Window newWindow = manager.startActivity(lastId, lastIntent);
	        setContentView(newWindow.getDecorView());
	        LogTool.Message(Log.DEBUG, "myasus", "index="+index);
	        if(mIdList!=null)	
	        	LogTool.Message(Log.DEBUG, "myasus", "aft destroy mIdList="+ mIdList.toString());
		}else{
        	LogTool.Message(Log.DEBUG, "myasus", "index="+index);
        	if(mIdList!=null)	
        		LogTool.Message(Log.DEBUG, "myasus", "mIdList="+mIdList.toString());
            else
            	LogTool.Message(Log.DEBUG, "myasus", "mIdList==null");
		}
        LogTool.FunctionInAndOut(className, "finishFromChild",LogTool.InAndOut.Out);
	}

    /**
     * Pushes a child only when Id differs from the current top id, so repeating the visible
     * child's id does nothing. The id is recorded only if the manager returned a window, keeping
     * mIdList in step with what is shown. Example: with [Home, List], a call with List is ignored,
     * and a call with Detail gives [Home, List, Detail].
     */
    public void startChildActivity(String Id, Intent intent) {
    	LogTool.FunctionInAndOut(className, "startChildActivity> "+ Id,LogTool.InAndOut.In);
        if (mIdList.size()<=0 || !( mIdList.get(mIdList.size()-1).equals(Id)) ) {
            Window window = getLocalActivityManager().startActivity(Id, intent);
            if (window != null) {
            	mIdList.add(Id);
                setContentView(window.getDecorView());
            }
            LogTool.FunctionInAndOut(className, "startChildActivity> "+ Id,LogTool.InAndOut.Out);
        }
    }
    
    /**
     * Unlike startChildActivity, always pushes Id, even when it equals the top id, and adds
     * FLAG_ACTIVITY_CLEAR_TOP to the caller's intent before starting it.
     */
    public void startChildActivity2(String Id, Intent intent) {
    	LogTool.FunctionInAndOut(className, "<TabGroupActivity><startChildActivity2",LogTool.InAndOut.In);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = getLocalActivityManager().startActivity(Id, intent);
        mIdList.add(Id);
        setContentView(window.getDecorView());
        LogTool.FunctionInAndOut(className, "<TabGroupActivity><startChildActivity2",LogTool.InAndOut.Out);
    }

   /**
    * Back and D-pad up are consumed on key down so nothing reacts until key up; every other key
    * goes to the default handling. The log line reads the top id, so the list must not be empty
    * here.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   LogTool.FunctionInAndOut(className, "onKeyDown",LogTool.InAndOut.In);
   	LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity>"+mIdList.get(mIdList.size()-1)+
   			"<onKeyDown>"+Integer.toString(keyCode)+"<In>");
		if( keyCode == KeyEvent.KEYCODE_BACK){
		   LogTool.printLog("myasus", "<TabGroupActivity><onKeyDown><Return><if (keyCode == KeyEvent.KEYCODE_BACK)>");	   
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity><onKeyDown><Return><if (keyCode == KeyEvent.KEYCODE_DPAD_UP)>");
			return true;
		}else{
			LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity>"+mIdList.get(mIdList.size()-1)+
				"<onKeyDown>"+Integer.toString(keyCode)+"<Return>");	     
			return super.onKeyDown(keyCode, event);
		} 		
	}
		
   /**
    * Back is acted on here, on release, by calling onBackPressed; D-pad up is swallowed as in
    * onKeyDown.
    */
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
   	LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity>"+mIdList.get(mIdList.size()-1)+
   			"<onKeyUp>"+Integer.toString(keyCode)+"<In>");
		if( keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		   LogTool.printLog("myasus", "<TabGroupActivity><onKeyUp><Return><if (keyCode == KeyEvent.KEYCODE_BACK)>");	   
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity><onKeyDown><Return><if (keyCode == KeyEvent.KEYCODE_DPAD_UP)>");
			return true;
		}else{
			LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity>"+mIdList.get(mIdList.size()-1)+
			"<onKeyUp>"+Integer.toString(keyCode)+"<Return>");	     
			return super.onKeyUp(keyCode, event);
		}		
	}   

   
    /**
     * Chooses one of three outcomes. With more than one child, it finishes the top child, which
     * leads to finishFromChild popping it. With one child on a tab other than tab 0, it switches
     * the main tab host to tab 0. With one child on tab 0, it shows a confirm dialog whose
     * positive button finishes the main activity.
     */
    @Override
    public void onBackPressed() {
    	LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.In);
       
    	String launch_act = mIdList.get(mIdList.size()-1);
    	LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed>");
    	int length = mIdList.size();
    	LocalActivityManager Manager;
    	Activity current;
    	// Value 0 is treated as the phone layout; the other branch runs the same steps but checks
    	// MyGlobalVars.mMain for null first.
    	if(MyGlobalVars.new_configuration == 0){ //phone
			LogTool.printLog("myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed><if phone>");
	    	if (length > 1) { //More than one activities in this tab group then finish it.
				LogTool.printLog("myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed><if length>1>");
		        Manager = getLocalActivityManager();
		        current = Manager.getActivity(mIdList.get(length-1));
		        if(current != null) current.finish();  
	        // Current tab group only  has one activity, switch to first tab group.
	    	} else { 
	    		LogTool.printLog("myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed><if length<1>");
	    		if(MyGlobalVars.mMain.MainTabHost.getCurrentTab()!=0){
	    			LogTool.printLog("myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed><current tab !=0>");
	    			MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
	    		}else{
			    	LogTool.printLog("myasus", "<TabGroupActivity>"+launch_act+"<onBackPressed><current tab ==0>");
					ExitDialog= new AlertDialog.Builder(MyGlobalVars.mMain)
					.setTitle(R.string.app_name)
					.setMessage(R.string.quit_myasus)
					.setNegativeButton(R.string.cancel,null)
					.setPositiveButton(R.string.check,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyGlobalVars.mMain.finish();
						}
					})
					.create();
					ExitDialog.show();  		    		    			
	    		}
	    	}
    	} else {
			if(MyGlobalVars.mMain != null){ //MainActivity is not null
		    	if (length > 1) { //More than one activities in this tab group then finish it.
			        Manager = getLocalActivityManager();
			        current = Manager.getActivity(mIdList.get(length-1));
			        if(current != null) current.finish();   
		        // Current tab group only  has one activity, switch to first tab group.
		    	} else {    		    		
		    		if(MyGlobalVars.mMain.MainTabHost.getCurrentTab()!=0){
		    			MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
		    		}else{
						ExitDialog= new AlertDialog.Builder(MyGlobalVars.mMain)
						.setTitle(R.string.app_name)
						.setMessage(R.string.quit_myasus)
						.setNegativeButton(R.string.cancel,null)
						.setPositiveButton(R.string.check,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MyGlobalVars.mMain.finish();
							}
						})
						.create();
						ExitDialog.show();  		    		    			
		    		}
		    	}
			}else{
		    	// Without the main activity only the pop is possible; a single remaining child is
		    	// left as is.
		    	if (length > 1) { //More than one activities in this tab group then finish it.
			        Manager = getLocalActivityManager();
			        current = Manager.getActivity(mIdList.get(length-1));
			        if(current != null) current.finish();   
			    }
			}
		}
        LogTool.Message(Log.DEBUG, "myasus", "<TabGroupActivity> "+launch_act+" <onBackPressed>");
    	LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.Out);
    }

    /**
     * Reduces the stack to its root. The index goes down and back up on each pass, so it always
     * removes position 1, restarting the root after each removal. Example: [A, B, C] destroys B,
     * giving [A, C], restarts A, then destroys C, giving [A]. With a single id nothing is removed.
     */
    public void finishAllChild() {
    	LogTool.FunctionInAndOut(className, "finishAllChild",LogTool.InAndOut.In);
    	
    	String launch_act = mIdList.get(mIdList.size()-1);
    	LogTool.Message(Log.DEBUG, "myasus", "finishAllChild>"+launch_act+"<In>");
    	
    	if (mIdList.size() > 1) {
	  		String rootId = mIdList.get(0);
	        LocalActivityManager manager = getLocalActivityManager();
	        int index = 1;
	        // Remove every child above the root, restarting the root after each removal
	        while (1 < mIdList.size()) {
	            manager.destroyActivity(mIdList.get(index), true);
	            mIdList.remove(index);
	            index--;
	            String lastId = mIdList.get(index);
	            Activity lastActivity = manager.getActivity(lastId);
	            if(lastActivity != null){
	            	Intent lastIntent = lastActivity.getIntent();
	            	Window newWindow = manager.startActivity(lastId, lastIntent);
	            	setContentView(newWindow.getDecorView());
	            }
	            index++;
	        }
    	}    	
    	LogTool.Message(Log.DEBUG, "myasus", "finishAllChild>"+launch_act+"<Out>");
    	LogTool.FunctionInAndOut(className, "finishAllChild",LogTool.InAndOut.Out);
	}
   
    /**
     * Trims the stack from position item upward. For item 0, every child is destroyed, always
     * taking position 0, and the list ends empty with the content view untouched. For item greater
     * than 0 it works like finishAllChild with item as the cut: [A, B, C, D] with item 2 destroys
     * C, restarts B, destroys D and restarts B again, leaving [A, B] with B shown. An item at or
     * beyond the size changes nothing.
     */
    public void finishChooseChild(int item) {
    	LogTool.FunctionInAndOut(className, "finishChooseChild",LogTool.InAndOut.In);
    	
    	String launch_act = mIdList.get(mIdList.size()-1);
        LogTool.Message(Log.DEBUG, "myasus", "finishChooseChild>"+launch_act+"<In>");
        
        if (item == 0){
        	LogTool.Message(Log.DEBUG, "myasus", "finishChooseChild>"+mIdList.get(mIdList.size()-1)+"<if item ==0>");
        	LocalActivityManager manager = getLocalActivityManager();
	        for (int i = item, len=mIdList.size(); i < len; i++) {
	            manager.destroyActivity(mIdList.get(item), true);
	            mIdList.remove(item);
	        }
		}else{
			LogTool.Message(Log.DEBUG, "myasus", "finishChooseChild>"+mIdList.get(mIdList.size()-1)+"<if item >0>");
			if (mIdList.size() > item) {
				String location = mIdList.get(item);
		        LocalActivityManager manager = getLocalActivityManager();
		        int index = item;
		        // Remove children from item on, restarting the one below after each removal
		        while (item < mIdList.size()) {
		            manager.destroyActivity(mIdList.get(index), true);
		            mIdList.remove(index);
		            index--;
		            String lastId = mIdList.get(index);
					Activity lastActivity = manager.getActivity(lastId);
					if(lastActivity != null){
			        	Intent lastIntent = lastActivity.getIntent();
			        	Window newWindow = manager.startActivity(lastId, lastIntent);
			        	setContentView(newWindow.getDecorView());
					}
		            index++;
		        }
		    }
		}    	
    	LogTool.Message(Log.DEBUG, "myasus", "finishChooseChild>"+launch_act+"<Out>");
    	LogTool.FunctionInAndOut(className, "finishChooseChild",LogTool.InAndOut.Out);
    }
	
    public void DebugAllChild(){
    	LogTool.FunctionInAndOut(className, "DebugAllChild",LogTool.InAndOut.In);
  		String rootId;
        for (int i = 0, len=mIdList.size(); i < len; i++) {
        	rootId = mIdList.get(i);
        }
        LogTool.FunctionInAndOut(className, "DebugAllChild",LogTool.InAndOut.Out);
    }
    
    /**
     * Number of children currently on this tab's stack.
     */
    public int midlist_size(){
    	LogTool.FunctionInAndOut(className, "midlist_size",LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "midlist_size");
    	return mIdList.size();
    }
    
    /**
     * Closes the exit prompt if it is still open when this group stops, before the framework's own
     * stop handling.
     */
    @Override
    public void onStop(){
    	LogTool.FunctionInAndOut(className, "onStop",LogTool.InAndOut.In);

    	if(ExitDialog != null){
    		if(ExitDialog.isShowing())
    			ExitDialog.dismiss();
    	}
    	
    	LogTool.FunctionInAndOut(className, "onStop",LogTool.InAndOut.Out);
    	super.onStop();
    }

}
