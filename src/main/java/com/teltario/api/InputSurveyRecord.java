/*
 * Sends a survey vote for the logged-in user as a GET request and keeps the server's JSON reply.
 * The constructor builds the query map from the vote id, the action number and the customer id
 * held in the shared login data. Start runs Run, which reads the endpoint from string resources,
 * joins the whole response body into text and parses it into jobj. getSurveyRecord hands back that
 * object, which stays null until a Run has parsed a body.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class InputSurveyRecord extends ApiBase {
	private HashMap<String, String> prams;
	private JSONObject jobj;
	private final String className = InputSurveyRecord.class.getSimpleName();

	public InputSurveyRecord(int _action, String voteId) {
		LogTool.FunctionInAndOut(className, "InputSurveyRecord",
				LogTool.InAndOut.In);
		HashMap<String, String> hashmap = new HashMap<String, String>();

		hashmap.put("voteId", voteId);
		// The action number is sent as its decimal text, so 3 becomes "3".
		hashmap.put("action", _action + "");
		// The customer id is read from the login data that LoginApi.Start fills, so it is null
		// here unless a login has already succeeded.
		hashmap.put("userId", MyGlobalVars.loginData.get("Cus_id"));
		prams = hashmap;
		LogTool.FunctionInAndOut(className, "InputSurveyRecord",
				LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			String apiUrl = mContext
					.getResources()
					.getString(R.string.zenny_inputsurveyrecord);
			HttpResponse mResponse;

			mResponse = SelderioHttpGet.getResponse(apiUrl, prams);

			int status = mResponse.getStatusLine().getStatusCode();

			InputStream inputStream = mResponse.getEntity().getContent();

			String data = "";
			String line = null;

			try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));

			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back because readLine strips it; JSON ignores such
				// breaks between tokens, so parsing is unaffected.
				data += line;
				data += "\n";
			}
			} finally {
				inputStream.close();
			}
			// The body is parsed before the status is checked, so a non-200 reply with a JSON body
			// still sets jobj while Run returns false; a body that is not JSON throws and ends in
			// the catch with false.
			jobj = new JSONObject(data);

			if (status == 200) {
				LogTool.Message(Log.DEBUG, className, "jobj" + jobj.toString());
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			} else {
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		}
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		// Start adds no work of its own past Run; the inner try only wraps the return logging.
		if (Run()) {
			try {
				LogTool.FunctionReturn(className, "Start", 0);
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			return false;
		}
	}

	public JSONObject getSurveyRecord() {
		LogTool.FunctionInAndOut(className, "getSurveyRecord",
				LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getSurveyRecord");
		return jobj;
	}

}
