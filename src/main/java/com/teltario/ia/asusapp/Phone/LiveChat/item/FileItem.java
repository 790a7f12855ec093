/*
 * A file the agent sent. Building one picks a local path and, when a chat connection exists, asks
 * the connection to download the file there.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;
import android.util.Log;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

import java.io.File;

/** A file the agent sent (fileId is the hub's id for it): it is downloaded to the app's folder. */
public class FileItem extends ChatItem {
    public final String sessionId;
    public final String senderId;
    public final String fileName;
    public final File file;

    public FileItem(Context context, String sessionId, String senderId, String fileName, String fileId) {
        this.sessionId = sessionId;
        this.senderId = senderId;
        this.fileName = fileName;
        File dir = context.getExternalFilesDir(null);
        // Uses the app's external files folder, or the internal one when that is unavailable. Only
        // the last segment of fileName is kept, so "docs/a.pdf" is saved as a.pdf.
        this.file = new File(dir != null ? dir : context.getFilesDir(), new File(fileName).getName());
        // Without a connection no download is requested, and file is only the intended path.
        if (LiveChatManager.getInstance().connection != null) {
            Log.d("myasus", "<FileItem><download> " + file);
            LiveChatManager.getInstance().connection.GetFile(fileId, file.getPath());
        }
    }

    @Override
    public String getText() {
        return fileName;
    }
}
