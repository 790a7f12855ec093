package common.base.app.data.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One field of a market-event join form: its kind (text, date, address, image_url, checkbox),
 * name, title, value, description (HTML) and the disabled, hidden and required flags.
 */
public class FormField implements Serializable {
    public String inputType;
    public String name;
    public String title;
    public String value;
    public String description;
    public boolean disabled;
    public boolean hidden;
    public boolean required;

    public FormField(JSONObject record) {
        inputType = record.optString("input_type");
        name = record.optString("name");
        title = record.optString("title");
        value = record.optString("value");
        description = record.optString("description");
        disabled = record.optString("disabled").equals("1");
        hidden = record.optString("hidden").equals("1");
        required = record.optString("required").equals("1");
    }
}
