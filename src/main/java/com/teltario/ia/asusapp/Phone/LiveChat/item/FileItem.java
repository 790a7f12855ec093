package com.teltario.ia.asusapp.Phone.LiveChat.item;

import android.content.Context;
import android.util.Log;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

import java.io.File;

/** A file the agent sent (fileType is its name, uri the hub's file id): it is downloaded to the app's folder. */
public class FileItem extends ChatItem {
    public final String sessionId;
    public final String messageId;
    public final String fileName;
    public final File file;

    public FileItem(Context context, String sessionId, String messageId, String fileType, String uri) {
        this.sessionId = sessionId;
        this.messageId = messageId;
        this.fileName = fileType;
        File dir = context.getExternalFilesDir(null);
        this.file = new File(dir != null ? dir : context.getFilesDir(), new File(fileType).getName());
        if (LiveChatManager.getInstance().connection != null) {
            Log.d("myasus", "<FileItem><download> " + file);
            LiveChatManager.getInstance().connection.GetFile(uri, file.getPath());
        }
    }

    @Override
    public String getText() {
        return fileName;
    }
}
