/*
 * Turns one row of the message list into immutable fields; any absent key reads as "", so no text
 * field is null.
 */
package lib.base.core.data.message.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One message of the message center, as the message server lists it.
 */
public class MessageItem implements Serializable {
    public final String id;
    public final String text;
    public final String date;
    public final String image;
    public final String link;
    public final boolean read;

    public MessageItem(Map<String, String> row) {
        id = value(row, "id");
        text = value(row, "text");
        date = value(row, "date");
        image = value(row, "Image");
        link = value(row, "link");
        // Only the exact string "1" marks the message read; a missing key, "0" or any other value
        // leaves it unread.
        read = "1".equals(row.get("already_read"));
    }

    private static String value(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null ? "" : v;
    }
}
