package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An answer page of the guided help, read from its reply: the text, the survey and the way to an agent. */
public class IcrAnswer {

    /** A survey button: its text and the value sent when it is picked. */
    public static class Option {
        public String text = "";
        public String value = "";
    }

    public final String nodeId;
    public final String answer;
    public final String greeting;
    public final String survey;
    public final Option resolvedOption = new Option();
    public final Option unresolvedOption = new Option();
    public final boolean liveChatEnabled;
    public final boolean surveyEnabled;
    public final boolean feedbackEnabled;
    public boolean surveyDone;
    /** The node's service group: its last part after "-" names the chat skill. */
    public final String questionPath;

    public IcrAnswer(JSONObject reply) throws JSONException {
        JSONObject ivrInfo = reply.getJSONObject("ivrInfo");
        JSONObject nodeInfo = ivrInfo.getJSONObject("nodeInfo");
        nodeId = nodeInfo.getString("treeId");
        answer = ivrInfo.getJSONObject("answer").getString("description");
        greeting = ivrInfo.optString("greetingWords");
        JSONObject config = ivrInfo.optJSONObject("surveyConfig");
        survey = config == null ? "" : config.optString("surveryPreWords");
        feedbackEnabled = config != null && config.optBoolean("surveyFeedback");
        JSONArray options = ivrInfo.optJSONArray("surveyForOption");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            Option option = "resolved".equals(o.optString("type")) ? resolvedOption : unresolvedOption;
            option.text = o.optString("description");
            option.value = o.optString("value");
        }
        surveyEnabled = !survey.isEmpty() && !resolvedOption.value.isEmpty() && !unresolvedOption.value.isEmpty();
        surveyDone = !surveyEnabled;
        liveChatEnabled = "Y".equals(nodeInfo.optString("enabledAgent"));
        questionPath = nodeInfo.optString("serviceGroup");
    }
}
