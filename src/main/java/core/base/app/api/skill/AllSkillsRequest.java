/*
 * Requests the chat service's channel skills from the config's ChatServiceUrl, optionally narrowed
 * by a lang value.
 */
package core.base.app.api.skill;

import com.teltario.api.request.ApiRequest;

import java.util.Locale;

import core.base.app.settings.AppSettings;

/** Every skill of the region's chat service: {Skills: [ChannelSkillItem]}. */
public class AllSkillsRequest extends ApiRequest {
    public AllSkillsRequest() {
        this(null);
    }

    /**
     * A null language sends lang as "", which is what the no-argument form does.
     */
    protected AllSkillsRequest(Locale language) {
        super(AppSettings.getChatServiceUrl(AppSettings.getLocale()) + "/info/channelskills",
                "lang", language == null ? "" : AppSettings.getLanguageCode(language));
    }
}
