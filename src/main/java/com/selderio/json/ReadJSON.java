/*
 * Loads JSON text either from the app's bundled assets or from files under the app's internal
 * files directory, and parses it into a JSONObject or JSONArray. The asset readers decode in two
 * ways: two of them size a byte buffer from available() and decode it as GBK, and the others read
 * line by line as UTF-8 and join the lines. Every reader catches I/O and parse errors, prints them
 * and returns null, except parseFileToJArray, which returns an empty array.
 */
package com.selderio.json;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJSON {
	private String fileContent;

	/**
	 * Closes a stream that may be null and is used in finally blocks; an IOException from close is
	 * printed and not rethrown, so it never replaces the method's result.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * this is for reading assets json and return a JSONObject
	 */
	public JSONObject readAssetsJSON(Context mContext,String _path){
		JSONObject JObject = null;
		AssetManager assetManager = mContext.getResources().getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(_path);
			// The buffer is sized by available() and filled with a single read, then decoded as
			// GBK, so asset files read here must be GBK-encoded.
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			String re = EncodingUtils.getString(buffer, "gbk");
			JObject = new JSONObject(re);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}
        return JObject;
	}
	
	
	public JSONObject readAssetsUTF8JSON(Context mContext,String _path){
		JSONObject JObject = null;
		AssetManager assetManager = mContext.getResources().getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open(_path);
			InputStreamReader read = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String str = "";
			String fileString = "";
			// readLine strips line terminators and the lines are joined with nothing between them;
			// the JSON structure survives because line breaks are only whitespace between JSON
			// tokens.
			while ((str = reader.readLine()) != null) {
				fileString += str;
			}
			read.close();
			JObject = new JSONObject(fileString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return JObject;
	}
	
	public JSONArray readAssetsUTF8JSONArray(Context mContext,String _path){
		JSONArray JArray = null;
		AssetManager assetManager = mContext.getResources().getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open(_path);
			InputStreamReader read = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String str = "";
			String fileString = "";
			while ((str = reader.readLine()) != null) {
				fileString += str;
			}
			read.close();
			JArray = new JSONArray(fileString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return JArray;
	}
	
	
	/************************************************************
	 * parse a assets file to jsonarray !
	 ************************************************************/
	public JSONArray parseFileToJArray(Context context,String name){
		// Starts as an empty array, so a missing or malformed asset yields an empty result rather
		// than null.
		JSONArray jArray = new JSONArray();
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(name);
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			String re = EncodingUtils.getString(buffer, "gbk");
			jArray = new JSONArray(re);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}
		return jArray;
	}
	
	/**
	 * this is for reading file json to jsonobject
	 */
	public JSONObject readDataJSON(Context mContext,String _path){
		JSONObject JObject = null;
		// _path is relative to the app's internal files directory, so "cfg.json" becomes
		// <filesDir>/cfg.json.
		String path = mContext.getFilesDir()+"/"+_path;
		FileInputStream mInputStream = null;
		try{
            mInputStream = new FileInputStream(path);
            byte []inputByte = new byte[mInputStream.available()];  // 依照可讀取的長度，設定新的byte array 來儲存檔案內容
            // 利用while迴圈，將檔案內容讀取到新的inputByte陣列
            int offset = 0;
            int count;
            // Keeps reading into the rest of the buffer until it is full or the stream ends,
            // because one read may return fewer bytes than requested.
            while (offset < inputByte.length && (count = mInputStream.read(inputByte, offset, inputByte.length - offset)) != -1) {
                offset += count;
            }
            // Decodes with the platform default charset, unlike the asset readers, which name GBK
            // or UTF-8 explicitly.
            String re = new String(inputByte);
    		JObject = new JSONObject(re);
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException ioce){
            ioce.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(mInputStream);
		}
        return JObject;
	}
	
	public JSONArray readArrayJSON(Context mContext,String _path){
		JSONArray JArray = null;
		// Does the same UTF-8 line-joining read as readAssetsUTF8JSONArray, but from the internal
		// files directory; a missing file prints the error and returns null.
		String path = mContext.getFilesDir()+"/"+_path;
		String fileString = "";
		try{
            FileInputStream mInputStream = new FileInputStream(path);
            InputStreamReader read = new InputStreamReader(mInputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String str = "";
			while ((str = reader.readLine()) != null) {
				fileString += str;
			}
			read.close();
			JArray = new JSONArray(fileString);
            
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException ioce){
            ioce.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return JArray;
	}
	
	public JSONObject readObjectJSON(Context mContext,String _path){
		JSONObject JObject = null;
		// Object counterpart of readArrayJSON, with the same path rule and a null result on any
		// failure.
		String path = mContext.getFilesDir()+"/"+_path;
		String fileString = "";
		try{
            FileInputStream mInputStream = new FileInputStream(path);
            InputStreamReader read = new InputStreamReader(mInputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String str = "";
			while ((str = reader.readLine()) != null) {
				fileString += str;
			}
			read.close();
			JObject = new JSONObject(fileString);
            
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException ioce){
            ioce.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return JObject;
	}
}
