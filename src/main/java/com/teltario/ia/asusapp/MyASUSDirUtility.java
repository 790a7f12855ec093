/*
 * Manages one folder at the root of external storage that caches JPEG images keyed by language and
 * display size. Each file name encodes its key as prefix$lang$width$height$udt.jpg. overrideFile
 * writes that layout, if_Image_Exsist finds a file by its first three fields, and
 * CheckFileIsUpdate compares the last field. Width and height come from MyGlobalVars.sw through
 * returnWidth and returnHeight, so lookups and writes agree only while that value stays the same.
 * The constructor creates the folder and a .nomedia marker so the media scanner leaves the images
 * out.
 */
package com.teltario.ia.asusapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyASUSDirUtility {

	private static final String className = MyASUSDirUtility.class.getSimpleName();
	/**
	 * First field of every cached file name; if_Image_Exsist ignores files that do not start with
	 * it.
	 */
	private String FilePrefix = "MyASUSBanner";
	// Constructor
	public MyASUSDirUtility(Context context){
		// Folder setup runs on every construction. An IOException from creating .nomedia is
		// printed and otherwise ignored.
		LogTool.FunctionInAndOut(className, "MyASUSDirUtility", InAndOut.In);

		try {
			mkdir(context);
		} catch (IOException e) {
			e.printStackTrace();

		}
		LogTool.FunctionInAndOut(className, "MyASUSDirUtility", InAndOut.Out);
	}

	/**
	 * Returns the absolute path of the first file whose language, width and height fields all
	 * match, or null when nothing matches or the folder cannot be listed.
	 */
	public String if_Image_Exsist(String lang){
		LogTool.FunctionInAndOut(className, "if_Image_Exsist", InAndOut.In);

		String path = returnMyASUSFolderPath();

		File f = new File(path);
		File[] file = f.listFiles();
		// the folder may be missing or unreadable
		if(file == null){
			LogTool.FunctionReturn(className, "if_Image_Exsist");
			return null;
		}
		for(int i = 0; i < file.length; i++){			
			if(file[i].getName().startsWith(FilePrefix)){
				// Example: MyASUSBanner$en$1080$770$123.jpg splits into MyASUSBanner, en, 1080,
				// 770 and 123.jpg, so indexes 1 to 3 are language, width and height. Files with
				// the prefix are expected to follow the layout overrideFile writes.
				String[] name_split = file[i].getName().split("\\$");
				if(name_split[1].equals(lang)
						&& name_split[2].equals(returnWidth())
						&& name_split[3].equals(returnHeight())){
					LogTool.FunctionReturn(className, "if_Image_Exsist");

					return file[i].getAbsolutePath();
				}
			}
		}
		LogTool.FunctionReturn(className, "if_Image_Exsist");

		return null;
	}

	/**
	 * Returns true only when filePath names a file whose udt field equals newDate; a null path
	 * returns false.
	 */
	public boolean CheckFileIsUpdate(String filePath, String newDate){

		boolean result;
		LogTool.FunctionInAndOut(className, "CheckFileIsUpdate", InAndOut.In);
		if(filePath == null){
			result = false;
			LogTool.FunctionReturn(className, "CheckFileIsUpdate", 0);
		}
		else{
			String[] file_name_split = new File(filePath).getName().split("\\$");
			// Takes the fifth field and keeps what precedes its first dot, so 123.jpg yields 123
			// before the comparison.
			String file_name = file_name_split[4].split("\\.")[0];
			if(file_name.equals(newDate)){
				result = true;
				LogTool.FunctionReturn(className, "CheckFileIsUpdate", 1);
			}
			else{
				result = false;
				LogTool.FunctionReturn(className, "CheckFileIsUpdate", 2);
			}
		}


		return result;
	}


	/**
	 * Deletes the previous file first, if one is given, then writes bitmap as a JPEG at quality
	 * 100. The new name is built from langTWO, the current width and height, and udt.
	 */
	public void overrideFile(String deprecated_file_path
			,Bitmap bitmap
			, String langTWO
			, String udt){

		LogTool.FunctionInAndOut(className, "overrideFile", InAndOut.In);

		if(deprecated_file_path != null){
			File deprecated_file = new File(deprecated_file_path);
			deprecated_file.delete();
		}
		// The folder path already ends in a slash, so the prefix is appended directly.
		String newFilePath = returnMyASUSFolderPath() + FilePrefix
				+ "$" + langTWO
				+ "$" + returnWidth()
				+ "$" + returnHeight()
				+ "$" + udt
				+ ".jpg";	

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newFilePath);
			// A missing folder or a compress failure surfaces as an exception here and is only
			// logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "overrideFile", e);

		} finally {
			try{
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "overrideFile", e);
			}
		}

		LogTool.FunctionInAndOut(className, "overrideFile", InAndOut.Out);

	}

	/**
	 * Decodes into ARGB_8888. BitmapFactory.decodeFile returns null when the file is missing or
	 * cannot be decoded.
	 */
	public Bitmap ReadBitmapFromFile(String url){

		LogTool.FunctionInAndOut(className, "ReadBitmapFromFile", InAndOut.In);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		LogTool.FunctionInAndOut(className, "ReadBitmapFromFile", InAndOut.Out);

		return BitmapFactory.decodeFile(url, options);
	}


	/**
	 * Maps MyGlobalVars.sw to the width field: 320 or 360 give 1080, 800 gives 1224, and any other
	 * value gives 1200. returnHeight uses the same cases, so sw 360 yields the pair 1080 by 770.
	 */
	public static String returnWidth(){
		LogTool.FunctionInAndOut(className, "returnWidth", InAndOut.In);

		String mSW;
		switch(MyGlobalVars.sw){

		case 320:
		case 360:
			mSW = "1080";
			LogTool.FunctionReturn(className, "returnWidth", 0);

			break;
		case 800:
			mSW = "1224";
			LogTool.FunctionReturn(className, "returnWidth", 2);

			break;
		default:
			mSW = "1200";
			LogTool.FunctionReturn(className, "returnWidth", 1);

			break;
		}


		return mSW;
	}
	/**
	 * Height counterpart of returnWidth, giving 770, 716 or 856 for the same three cases.
	 */
	public static String returnHeight(){

		String mSH;
		switch(MyGlobalVars.sw){
		case 320:
		case 360:
			mSH = "770";
			LogTool.FunctionReturn(className, "returnHeight", 0);

			break;
		case 800:
			mSH = "716";
			LogTool.FunctionReturn(className, "returnHeight", 2);

			break;
		default:
			mSH = "856";
			LogTool.FunctionReturn(className, "returnHeight", 1);

			break;
		}

		return mSH;
	}

	//here,we define a folder to save everything
	private void mkdir(Context context) throws IOException{
		LogTool.FunctionInAndOut(className, "mkdir", InAndOut.In);

		// mkdir creates only the last level of the path, so this relies on the external storage
		// root already existing.
		File MyASUSFolder = new File(returnMyASUSFolderPath());
		if(!MyASUSFolder.exists()){
			if(MyASUSFolder.mkdir()){
				LogTool.printLog("myasus", "MK DIR SUCCESS");

			}else{
				LogTool.printLog("myasus", "mk dir fail");

			}
		}else{
			LogTool.printLog("myasus", "MYASUS EXSIST");

		}

		// A .nomedia file makes the media scanner skip this folder, and scanning it right away
		// lets the scanner see the marker. If the folder could not be made, createNewFile throws
		// and the constructor catches the exception.
		File nomedia = new File(returnMyASUSFolderPath() + ".nomedia");
		if(!nomedia.exists()){
			nomedia.createNewFile();
			MediaScannerConnection.scanFile(context, new String[]{nomedia.getPath()}, new String[]{"*/*"}, null);
		}

		LogTool.FunctionInAndOut(className, "mkdir", InAndOut.Out);

	}


	/**
	 * Rebuilds the path from the external storage root on each call. The trailing slash lets
	 * callers append file names directly.
	 */
	public static String returnMyASUSFolderPath(){

		LogTool.FunctionInAndOut(className, "returnMyASUSFolderPath", InAndOut.In);

		LogTool.FunctionReturn(className, "returnMyASUSFolderPath");

		return Environment.getExternalStorageDirectory().getPath() + "/MyASUS/";
	}




}
