/*
 * Waits for DownloadManager's completion broadcast for one download, then copies the finished file
 * to a chosen path and shows a toast with the download's title. setDownLoadId and setDownLoadFile
 * must be called before the broadcast arrives: broadcasts for other ids are ignored, and
 * downloadPath is the copy target. The receiver queries the DownloadManager it was built with for
 * that id and acts only when the status is successful.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.selderio.http.FileUtil;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	/**
	 * The download id to watch. It stays 0 until setDownLoadId is called, and 0 also matches a
	 * broadcast that lacks the id extra.
	 */
	public long downloadId;
       private DownloadManager downloadManager;
       private Context mContext;
       public String downloadPath;

      public DownloadCompleteReceiver(Context context, DownloadManager m){
             downloadManager = m;
             mContext = context;
       }

      @Override
      public void onReceive(Context context, Intent inIntent) {
             String action = inIntent.getAction();
             Log.d("selderio", "onReceive");
             Log.d("selderio", "ys.action= " + action);
             if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // Only the download registered through setDownLoadId is handled. A missing
                    // extra gives 0.
                    long downloadId = inIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (downloadId != this.downloadId) {
                           return;
                    }
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // The cursor is closed in the finally block on every path, including the early
                    // return when the copy fails.
                    Cursor c = downloadManager.query(query);
                    try {
                    // moveToFirst is false when the id has no row, and nothing happens then.
                    if (c.moveToFirst()) {
                           int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                           if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                                 String FilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                 Log.d("selderio", "FilePath = " + FilePath);
                                 // A failed copy skips the toast.
                                 if (!FileUtil.copyFiletoSD(mContext, FilePath, downloadPath)) {
                                        return;
                                 }
                                 // The toast shows the download's title followed by a fixed
                                 // suffix.
                                 String ms =  c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE))+"  "+"AOLink";                                 
                                 Toast.makeText(context, ms, Toast.LENGTH_SHORT).show();
                           }
                    }
                    } finally {
                           c.close();
                    }
             }
      }

   public void setDownLoadId(long lDownloadId){
       downloadId = lDownloadId;
   }

    public void setDownLoadFile(String downloadFile){
    	Log.d("selderio", "setDownLoadFile path" + downloadFile);
            downloadPath = downloadFile;
    }
}
