/*
 * Downloads the resource at a URL into a fixed file at the root of external storage, streaming it
 * in 2048-byte chunks. It returns that file's path, or null when the URL is malformed or any read
 * or write fails.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImage {
   private Context mContext;
   
   public DownloadImage(Context context){
       mContext = context;
   }

   public String download(String url, String fSubPath){
    	   
       String path = null;
       BufferedInputStream in = null;
       FileOutputStream fos = null;
       try {
           URL imageurl = new URL(url);
           // Every call writes the same file name, so a new download replaces the previous file.
           path = Environment.getExternalStorageDirectory().getPath()+ "/MyASUS_thumbnail.jpg";
           in = new BufferedInputStream(imageurl.openStream());
           fos = new FileOutputStream(path);

           byte[] data = new byte[2048];
           int byteCount;

           // read returns -1 at end of stream. Only byteCount bytes of each chunk are written,
           // because a read can fill the buffer only partly.
           while ((byteCount = in.read(data)) != -1)
           {
               fos.write(data, 0, byteCount);
           }

           fos.close();
           in.close();
       } catch (MalformedURLException e) {
           e.printStackTrace();
           path = null;
       } catch (IOException e) {
           e.printStackTrace();
           path = null;
       } finally {
           // The finally block closes both streams on every path. Closing an already closed stream
           // has no effect, and close failures are ignored so the returned path stands.
           if (fos != null) {
               try { fos.close(); } catch (IOException ignored) { }
           }
           if (in != null) {
               try { in.close(); } catch (IOException ignored) { }
           }
       }

       return path;
   }
}
