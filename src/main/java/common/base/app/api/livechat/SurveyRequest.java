package common.base.app.api.livechat;

import com.teltario.api.request.ApiRequest;

import java.util.Locale;
import java.util.Map;

import core.base.app.settings.AppSettings;

/**
 * The customer's rating of a finished chat: the score alone, the score with the terms option and a
 * suggestion, or the answers of a questionnaire with the terms option.
 */
public class SurveyRequest extends ApiRequest {
    public SurveyRequest(Locale locale, String chatId, int survey) {
        super(AppSettings.getChatServiceUrl(locale) + "/info/survey", "chatId", chatId, "value", String.valueOf(survey));
    }

    public SurveyRequest(Locale locale, String chatId, int survey, int termsOption, String suggest) {
        this(locale, chatId, survey);
        params.put("option", String.valueOf(termsOption));
        params.put("comment", suggest == null ? "" : suggest);
    }

    public SurveyRequest(Locale locale, String chatId, Map<String, ?> answers, int termsOption) {
        super(AppSettings.getChatServiceUrl(locale) + "/info/survey", "chatId", chatId, "option", String.valueOf(termsOption));
        for (Map.Entry<String, ?> answer : answers.entrySet()) {
            params.put(answer.getKey(), String.valueOf(answer.getValue()));
        }
    }
}
