/*
 * Shows the saved product viewing history in a list dialog. The constructor builds the dialog and
 * binds a MyTrackListAdapter to listData once. loadHistory later refills that same list on a
 * worker thread from a fresh ViewHistory. It then refreshes the adapter on the UI thread and shows
 * the dialog, or shows a toast if nothing was loaded. Callers attach row clicks with
 * setListViewListener and read the shown rows through getHistoryList, and closing the dialog by
 * any route clears the adapter's image cache.
 */
package com.teltario.ia.asusapp.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker.MyTrackListAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsHistoryDialog
{
	public AlertDialog padHistoryDialog;
	private MyTrackListAdapter TrackAdapter;
	private ListView historylv;	
	private TabGroupActivity parentActivity;
	
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private ViewHistory _VH;
	
	private final String className = ProductsHistoryDialog.class.getSimpleName();
	
	public ProductsHistoryDialog (TabGroupActivity act)
	{
		LogTool.FunctionInAndOut(className,"ProductsHistoryDialog", LogTool.InAndOut.In);
		
		parentActivity = act;
		AlertDialog.Builder historyDialogBuilder = new AlertDialog.Builder(parentActivity);
    	
    	View historyDialogLayout = LayoutInflater.from(parentActivity).inflate(R.layout.product_history_layout, null);
    	
        historyDialogBuilder.setView(historyDialogLayout);
        
        historyDialogBuilder.setTitle(parentActivity.getResources().getString(R.string.list_story));
        
        // A null listener still lets the Cancel button close the dialog, and that close triggers
        // the dismiss listener below.
        historyDialogBuilder.setNegativeButton(parentActivity.getResources().getString(R.string.cancel), null);
        
        padHistoryDialog = historyDialogBuilder.create();
        
        // This runs for the Cancel button, the back key and dismiss() alike, so the image cache is
        // freed however the dialog closes.
        padHistoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(TrackAdapter!=null)
				{
					TrackAdapter.clearImageCache();
				}				
			}
		});
        
        historylv = (ListView)historyDialogLayout.findViewById(R.id.product_history_lv);
        
        // This replaces the initializer's list before the adapter is created, so the adapter holds
        // this instance and every later change must happen in place.
        listData = new ArrayList<HashMap<String, String>>();
	    TrackAdapter = new MyTrackListAdapter (parentActivity,listData);
					
		historylv.setAdapter(TrackAdapter);
		LogTool.FunctionInAndOut(className,"ProductsHistoryDialog", LogTool.InAndOut.Out);
	}
	
	public void setListViewListener(AdapterView.OnItemClickListener listener)
	{
		LogTool.FunctionInAndOut(className,"setListViewListener", LogTool.InAndOut.In);
		historylv.setOnItemClickListener(listener);
		LogTool.FunctionInAndOut(className,"setListViewListener", LogTool.InAndOut.Out);
	}
	
	public void loadHistory() 
	{
		LogTool.FunctionInAndOut(className,"loadHistory", LogTool.InAndOut.In);
		Thread dataThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try
				{
					// The list is cleared in place rather than reassigned because the adapter
					// keeps this exact instance.
					listData.clear(); 	
				   	
				    // 從_VH中取得歷史紀錄存到listData
				    _VH = new ViewHistory(parentActivity);
				    
				    for(int i = 0; i<_VH.getJSONArray().length();i++)
				    {				    	
				    	HashMap<String, String> _params = new HashMap<String, String>();
				    	// getString throws JSONException when an entry lacks any of the three
				    	// keys, which aborts the whole load and ends in the failure toast below.
				    	_params.put("model", _VH.getJSONArray().getJSONObject(i).getString("model"));
				    	_params.put("ProductHashedId", _VH.getJSONArray().getJSONObject(i).getString("ProductHashedId"));
				    	_params.put("image", _VH.getJSONArray().getJSONObject(i).getString("image"));
					    listData.add(_params);
				    }
				   	
					// The adapter refresh and the dialog display run on the UI thread, after the
					// worker has finished filling the list.
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							TrackAdapter.notifyDataSetChanged();
				        	
				    	    // An empty history, such as a saved "[]", gives a count of zero, so
				    	    // the user sees a toast instead of an empty dialog.
				    	    if(TrackAdapter.getCount() != 0)
				    	    {
				    		    padHistoryDialog.show();     	
				    	    }
				    	    else
				    	    {
				    	    	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.product_no_his), Toast.LENGTH_SHORT).show();
				    	    }                    
						}
					});
				} 
				catch (Exception e)
				{
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.fetch_file_failue), Toast.LENGTH_SHORT).show();
						}
					});
					
					e.printStackTrace();
					LogTool.FunctionException(className,"loadHistory", e);
				}
			}
		});
        dataThread.start();
        LogTool.FunctionInAndOut(className,"loadHistory", LogTool.InAndOut.Out);
	}
	
	public void dismiss()
	{
		LogTool.FunctionInAndOut(className,"dismiss", LogTool.InAndOut.In);
		padHistoryDialog.dismiss();	
        
		if(TrackAdapter!=null)
		{
			TrackAdapter.clearImageCache();
		}
		LogTool.FunctionInAndOut(className,"dismiss", LogTool.InAndOut.Out);
	}
	
	public boolean isShowing()
	{
		LogTool.FunctionInAndOut(className,"isShowing", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"isShowing");
		return padHistoryDialog.isShowing();
	}
	
	public ArrayList<HashMap<String, String>> getHistoryList()
	{
		LogTool.FunctionInAndOut(className,"getHistoryList", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className,"getHistoryList");
		// This returns the live list the adapter shows, so a position given to the row click
		// listener indexes the matching model, ProductHashedId and image.
		return listData;
	}
}
