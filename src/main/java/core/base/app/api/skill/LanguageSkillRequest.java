package core.base.app.api.skill;

import java.util.Locale;

/** The skills that chat in one language: {Skills: [ChannelSkillItem]}. */
public class LanguageSkillRequest extends AllSkillsRequest {
    public LanguageSkillRequest(Locale language) {
        super(language);
    }
}
