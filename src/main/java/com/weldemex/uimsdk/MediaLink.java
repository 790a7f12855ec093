/*
 * Moves media files between the device and an HTTP server in the background, scoped to one call
 * ID. SendFile(String) starts a MediaUpload task that posts the file as multipart form data and
 * returns the server's file ID from a response header. GetFile starts a MediaDownload task that
 * streams the response body into a local file. Both tasks build their URLs from the shared
 * mRequestURL and mCallID and report through the overridable OnProgressUpdate and
 * OnTransferCompleted hooks. AsyncTask delivers these on the UI thread.
 */
package com.weldemex.uimsdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class MediaLink {
    private static final String TAG = "uimsdk-MediaLink";
	/**
	 * Base URL that the constructor always ends with "/", so the tasks can append "media/upload"
	 * or "media/download" directly. For example, "base" becomes "base/".
	 */
	private String mRequestURL = "";
    private String mCallID = "";
    /**
     * Reported as the completion key for uploads. For both uploads and downloads, a null value
     * suppresses every callback.
     */
    private String mFileID = "";

    public MediaLink(String requestUrl,String callID,String fileID){
        mRequestURL = requestUrl;
        mCallID = callID;
        if (!mRequestURL.endsWith("/")){
            mRequestURL += "/";
        }
        mFileID = fileID;
        String.format("MediaLink RequestUrl:%1$s CallID:%2$s FileID:%3$s",mRequestURL,mCallID,fileID);
    }
    /**
     * Uploads the file at filePath. On success it calls OnTransferCompleted with this link's
     * mFileID and the server-assigned ID, and percentage progress goes to OnProgressUpdate along
     * the way.
     */
    public void SendFile(String filePath){
        new MediaUpload(){
            @Override
            protected void onPostExecute(String result) {
                // The task returns null when the upload threw or the reply had no ID, so only
                // successful uploads reach the completion hook.
                if(mFileID != null && result!=null) {
                    OnTransferCompleted(mFileID,result);
                }
            }
            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the 0–100 percentage published from doInBackground.
                if(mFileID !=null && values[0]!=null) {
                    OnProgressUpdate(mFileID,values[0]);
                }
            }
        }.execute(filePath);
    }
    public void SendFile(FileInputStream fileInputStream,String fileName){

    }
    public void SendFile(byte[] fileData,String fileExt){

    }
	/**
	 * Downloads fileId from the server into the local path fileName. Completion reports fileId
	 * with an empty new ID, and only when the task returns its success string.
	 */
	public void GetFile(final String fileId,final String fileName) {
		new MediaDownload(){
			@Override
			protected void onPostExecute(String result) {
                // This literal must match the one MediaDownload.doInBackground returns, or
                // completion never fires.
                if(mFileID != null && "下載成功".equals(result)) {
                    OnTransferCompleted(fileId,"");
                }
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				if(mFileID !=null && values[0]!=null) {
					OnProgressUpdate(fileId,values[0]);
				}
			}
		}.execute(fileId,fileName);
	}
    /**
     * Default no-op hook; override to receive progress percentages keyed by file ID.
     */
    protected void OnProgressUpdate(String fileId,int percentage){
    }
    /**
     * Default no-op hook. For uploads, newFileID is the server ID; for downloads, it is "".
     */
    protected void OnTransferCompleted(String fileId,String newFileID){
    }
    /**
     * Tolerates null and only logs close errors, so the finally blocks can close each resource in
     * turn without one failure skipping the rest.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Takes (fileId, fileName) and returns a success or failure status string, not the data.
	 */
	private class MediaDownload extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			String fileId=params[0];
			String fileName=params[1];
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
                // callId and fileId go into the query as given; only fileName is URL-encoded as
                // UTF-8.
                String urlStr = String.format("%1$smedia/download?callId=%2$s&fileId=%3$s&fileName=%4$s",
                        mRequestURL,mCallID,fileId,URLEncoder.encode(fileName,"utf-8"));
				URL url = new URL(urlStr);
                // fileName is also the local destination path. It is opened before connecting, so
                // the file is created or truncated even if the request then fails.
                File file = new File(fileName);
                output = new FileOutputStream(file);
				connection = (HttpURLConnection) url.openConnection();
				input = connection.getInputStream();
				// This is -1 when the server sends no length. In that case the download proceeds
				// but no progress is published.
				int fileSize  = connection.getContentLength();
				byte data[] = new byte[8192];
				int total = 0;
				int count;
				while ((count = input.read(data)) > 0) {
					output.write(data, 0, count);
					total += count;
					if (fileSize > 0) {
						// For example, 4096 of 16384 bytes gives (4096/16384)*100 = 25.
						publishProgress((int) ((total / (float) fileSize) * 100));
					}
				}
				output.close();
				input.close();
                connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				return "下載失敗";
			} finally {
				closeQuietly(output);
				closeQuietly(input);
				if (connection != null) {
					connection.disconnect();
				}
			}
			return "下載成功";
		}
		@Override
		protected void onPostExecute(String result) {

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

    /**
     * Posts one file as a single-part multipart request. It returns the server's file ID, or null
     * on any failure.
     */
    private class MediaUpload extends AsyncTask<String, Integer, String> {
        private static final String PREFIX = "--";
        private static final String LINE_END = "\r\n";
        private static final String CONTENT_TYPE = "multipart/form-data";
        /**
         * The same boundary goes into the Content-Type header and into each delimiter line of the
         * body; all of them must match.
         */
        private static final String BOUNDARY = "*******";

        @Override
        protected String doInBackground(String... params) {
            String filePath=params[0];
            // Takes the text after the last "/": "/a/b.jpg" gives "b.jpg". A path with no "/"
            // gives lastIndexOf -1 + 1 = 0, which keeps the whole string.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            File file = new File(filePath);
            HttpURLConnection httpUrlConnection = null;
            DataOutputStream os = null;
            FileInputStream is = null;
            try {
                String fileId = null;
                String urlStr = String.format("%1$smedia/upload?callId=%2$s&fileName=%3$s",
                mRequestURL,mCallID,URLEncoder.encode(fileName,"utf-8"));
                URL url = new URL(urlStr);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                // Chunked mode with length 0 uses the default chunk size. It streams the body
                // without knowing its total length in advance.
                httpUrlConnection.setChunkedStreamingMode(0);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
                httpUrlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
                os = new DataOutputStream(httpUrlConnection.getOutputStream());
                // Body layout: opening delimiter, part headers, a blank line, raw file bytes,
                // CRLF, then the closing delimiter with trailing "--".
                os.writeBytes(PREFIX + BOUNDARY + LINE_END);
                os.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + LINE_END);
                os.writeBytes("Content-Type: " + "application/octet-stream" + LINE_END);
                os.writeBytes(LINE_END);
                os.flush();
                is = new FileInputStream(new File(filePath));
                long sendBytes = 0;
                // available() serves as the total for the percentage.
                long totalFileSize = is.available();
                int len = 0;
                byte[] bytes = new byte[1024];
                while ((len = is.read(bytes)) != -1) {
                    os.write(bytes, 0, len);
                    sendBytes += len;
                    // For example, 512 of 2048 bytes sent gives 25.
                    int percent = (int) ((float) sendBytes / totalFileSize * 100.0F);
                    publishProgress(percent);
                    os.flush();
                }
                os.writeBytes(LINE_END);
                os.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
                is.close();
                os.flush();
                // The file ID comes only from the "U-FileId" header of a 200 reply; any other
                // status leaves it null.
                int responseCode = httpUrlConnection.getResponseCode();
                if (responseCode == 200) {
                    fileId = httpUrlConnection.getHeaderField("U-FileId");
                }
                // For an error status, HttpURLConnection throws here, which lands in the catch and
                // yields null.
                InputStream responseStream = httpUrlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"));
                String line = br.readLine();
                os.close();
                httpUrlConnection.disconnect();
                String Msg="Server FileID:"+fileId;
                return fileId;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(is);
                closeQuietly(os);
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
            return null;
        }
    }
}
