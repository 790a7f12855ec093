package core.shared.app.api.model;

import java.io.Serializable;

/** One FAQ category: its id (the topic level), the search key of its questions and its title. */
public class FaqCategoryItem implements Serializable {
    public String id;
    public String key;
    public String title;

    public FaqCategoryItem(String id, String key, String title) {
        this.id = id;
        this.key = key;
        this.title = title;
    }
}
