package com.teltario.ia.asusapp.UIComponent;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;

/**
 * Static logging helpers; every line is tagged with MyGlobalVars.appName.
 */
public class LogTool {
	public static void printLog(String TAG,String message){
	}
	
	public static void Message(int type,String title,String message){
		// Message logs only in debug mode and drops any type other than the five Log levels. The
		// entry, return and exception helpers always log.
		if( MyGlobalVars.isDebugMode ){
			switch(type){
				case Log.VERBOSE:
					Log.v(title, message);
					break;
				case Log.DEBUG:
					Log.d(title, message);
					break;
				case Log.INFO:
					Log.i(title, message);
					break;
				case Log.WARN:
					Log.w(title, message);
					break;
				case Log.ERROR:
					Log.e(title, message);
					break;
					
			}
		}
	}
	
	public static void FunctionInAndOut(String ClassName, String FunctionName, InAndOut InOut){
		// For example, ("GroupTab", "onCreate", In) logs "<GroupTab><onCreate()><In>".
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><%s>",ClassName, FunctionName, InOut));
	}
	
	public static void FunctionReturn(String ClassName, String FunctionName, int Number){
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><Return%s>",ClassName, FunctionName, Number));
	}
	
	public static void FunctionReturn(String ClassName, String FunctionName){
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><Return>",ClassName, FunctionName));
	}
	
	public static void FunctionException(String ClassName, String FunctionName, Exception e){
		Log.e(MyGlobalVars.appName, String.format("<%s><%s()><Exception><%s><%s>",ClassName, FunctionName, e.toString(), Log.getStackTraceString(e)));
	}
	
	public static void FunctionException(String ClassName, String FunctionName, Exception e, int Number){
		// Number marks which catch site raised the exception, e.g. 1 gives "<Exception1>".
		Log.e(MyGlobalVars.appName, String.format("<%s><%s()><Exception%s><%s><%s>",ClassName, FunctionName, Number, e.toString(), Log.getStackTraceString(e)));
	}
	
	public static enum InAndOut{
		In, Out;
	}
}
