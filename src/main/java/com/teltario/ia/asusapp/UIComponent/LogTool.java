/*
 * Static log helpers over android.util.Log. The Function* methods always write under the
 * MyGlobalVars.appName tag in an angle-bracket format that names the class and method. Message
 * writes under the caller's own tag, and only while MyGlobalVars.isDebugMode is set. The many
 * short aliases below forward to these few writers, so each alias yields the same line format as
 * the method it calls.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;

public class LogTool {
	public static void printLog(String TAG,String message){
	}
	
	/**
	 * Only the five levels from VERBOSE to ERROR are mapped; any other int, such as Log.ASSERT,
	 * logs nothing.
	 */
	public static void Message(int type,String title,String message){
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
	
	/**
	 * Example: ("LaunchBrowser", "loadFromURL", In) logs "<LaunchBrowser><loadFromURL()><In>" at
	 * debug level; the enum prints its constant name.
	 */
	public static void FunctionInAndOut(String ClassName, String FunctionName, InAndOut InOut){
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><%s>",ClassName, FunctionName, InOut));
	}
	
	/**
	 * Example: Number 1 gives "<LiveChatHistory><getHistory()><Return1>", letting one method mark
	 * several exit paths.
	 */
	public static void FunctionReturn(String ClassName, String FunctionName, int Number){
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><Return%s>",ClassName, FunctionName, Number));
	}
	
	public static void FunctionReturn(String ClassName, String FunctionName){
		Log.d(MyGlobalVars.appName, String.format("<%s><%s()><Return>",ClassName, FunctionName));
	}
	
	/**
	 * Writes at error level whatever the debug flag is, with e.toString() and then the full stack
	 * trace in the same line.
	 */
	public static void FunctionException(String ClassName, String FunctionName, Exception e){
		Log.e(MyGlobalVars.appName, String.format("<%s><%s()><Exception><%s><%s>",ClassName, FunctionName, e.toString(), Log.getStackTraceString(e)));
	}
	
	/**
	 * The number follows the word Exception, e.g. 0 gives "<Exception0>", to tell apart catch
	 * blocks in the same method.
	 */
	public static void FunctionException(String ClassName, String FunctionName, Exception e, int Number){
		Log.e(MyGlobalVars.appName, String.format("<%s><%s()><Exception%s><%s><%s>",ClassName, FunctionName, Number, e.toString(), Log.getStackTraceString(e)));
	}
	
	// The other names the screens call the same traces by: (class, method, In|Out) marks entry or
	// exit, (class, method[, n]) a return, (class, method, e[, n]) an exception, (level, tag, text)
	// a level message, (tag, text) and (class, method, text) a line of text.
	public static void trace(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	/**
	 * The log overloads differ only by the third parameter's type (InAndOut, int, Throwable or
	 * String), so passing a bare null there will not compile as ambiguous without a cast.
	 */
	public static void log(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void logPhase(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void logMethod(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void traceMethod(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void logTrace(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void logFlow(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }
	public static void logStep(String c, String f, InAndOut io){ FunctionInAndOut(c, f, io); }

	/**
	 * All of these produce the numbered "<ReturnN>" form.
	 */
	public static void log(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void traceReturn(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void traceResult(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void traceExit(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void logValue(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void logCode(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void logResult(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void logStep(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void checkpoint(String c, String f, int n){ FunctionReturn(c, f, n); }
	public static void branch(String c, String f, int n){ FunctionReturn(c, f, n); }

	/**
	 * All of these produce the bare "<Return>" form with no number.
	 */
	public static void traceReturn(String c, String f){ FunctionReturn(c, f); }
	public static void traceExit(String c, String f){ FunctionReturn(c, f); }
	public static void traceEnd(String c, String f){ FunctionReturn(c, f); }
	public static void traceOut(String c, String f){ FunctionReturn(c, f); }
	public static void exit(String c, String f){ FunctionReturn(c, f); }
	public static void end(String c, String f){ FunctionReturn(c, f); }
	public static void mark(String c, String f){ FunctionReturn(c, f); }
	public static void logExit(String c, String f){ FunctionReturn(c, f); }
	public static void logEnd(String c, String f){ FunctionReturn(c, f); }
	public static void logMethodExit(String c, String f){ FunctionReturn(c, f); }

	/**
	 * Takes Throwable, wider than FunctionException's Exception, so Errors can be logged too. An
	 * empty n gives "<Exception>", the same as the three-argument FunctionException.
	 */
	public static void error(String c, String f, Throwable e){ exception(c, f, e, ""); }
	public static void error(String c, String f, Throwable e, int n){ exception(c, f, e, "" + n); }
	public static void log(String c, String f, Throwable e){ exception(c, f, e, ""); }
	public static void log(String c, String f, Throwable e, int n){ exception(c, f, e, "" + n); }
	public static void logError(String c, String f, Throwable e){ exception(c, f, e, ""); }
	public static void logError(String c, String f, Throwable e, int n){ exception(c, f, e, "" + n); }
	public static void logException(String c, String f, Throwable e){ exception(c, f, e, ""); }
	public static void logException(String c, String f, Throwable e, int n){ exception(c, f, e, "" + n); }
	public static void traceError(String c, String f, Throwable e, int n){ exception(c, f, e, "" + n); }

	/**
	 * %s formats e with its toString, matching the text of FunctionException; the number travels
	 * as a String so the empty form needs no separate pattern.
	 */
	private static void exception(String c, String f, Throwable e, String n){
		Log.e(MyGlobalVars.appName, String.format("<%s><%s()><Exception%s><%s><%s>", c, f, n, e, Log.getStackTraceString(e)));
	}

	/**
	 * These go through Message, so they obey the debug flag and the level mapping.
	 */
	public static void log(int level, String tag, String text){ Message(level, tag, text); }
	public static void logLevel(int level, String tag, String text){ Message(level, tag, text); }

	/**
	 * The tag goes inside the text, not into the log tag. Example: ("Chat", "sent") logs "<Chat>
	 * sent" at debug level under appName, whatever the debug flag is.
	 */
	public static void log(String tag, String text){ Log.d(MyGlobalVars.appName, String.format("<%s> %s", tag, text)); }
	/**
	 * All five of these write at debug level, including info and logInfo.
	 */
	public static void debug(String tag, String text){ log(tag, text); }
	public static void logDebug(String tag, String text){ log(tag, text); }
	public static void logMessage(String tag, String text){ log(tag, text); }
	public static void logInfo(String tag, String text){ log(tag, text); }
	public static void info(String tag, String text){ log(tag, text); }

	/**
	 * Writes at info level as "<c><f()> text"; debug(c, f, text) below also lands at info level.
	 */
	public static void log(String c, String f, String text){ Log.i(MyGlobalVars.appName, String.format("<%s><%s()> %s", c, f, text)); }
	public static void info(String c, String f, String text){ log(c, f, text); }
	public static void i(String c, String f, String text){ log(c, f, text); }
	public static void debug(String c, String f, String text){ log(c, f, text); }
	public static void logInfo(String c, String f, String text){ log(c, f, text); }
	public static void logMethodMessage(String c, String f, String text){ log(c, f, text); }

	/**
	 * Marks whether a FunctionInAndOut line records entry to or exit from a method.
	 */
	public static enum InAndOut{
		In, Out;
	}
}
