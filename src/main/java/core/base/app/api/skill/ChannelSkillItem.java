package core.base.app.api.skill;

import com.google.gson.JsonObject;

/**
 * A live-chat skill (a queue of agents) of the chat service: its id, the tenant key the chat
 * client logs in with, the company that serves it, the text shown when an agent joins, and
 * whether agents are on duty now.
 */
public class ChannelSkillItem {
    public String skillId;
    public String name;
    public String description;
    public String clientKey;
    public String company;
    public String statusMessage;
    private final boolean active;

    public ChannelSkillItem(JsonObject json) {
        skillId = text(json, "SkillId");
        name = text(json, "Name");
        description = text(json, "Description");
        clientKey = text(json, "ClientKey");
        company = text(json, "Company");
        statusMessage = text(json, "StatusMessage");
        active = json.has("Active") && !json.get("Active").isJsonNull() && json.get("Active").getAsInt() == 1;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    public boolean isAvailable() {
        return active;
    }

    public static JsonObject toJson(ChannelSkillItem item) {
        JsonObject json = new JsonObject();
        json.addProperty("SkillId", item.skillId);
        json.addProperty("Name", item.name);
        json.addProperty("Description", item.description);
        json.addProperty("ClientKey", item.clientKey);
        json.addProperty("Company", item.company);
        json.addProperty("StatusMessage", item.statusMessage);
        json.addProperty("Active", item.active ? 1 : 0);
        return json;
    }

    public static ChannelSkillItem fromJson(JsonObject json) {
        return new ChannelSkillItem(json);
    }
}
