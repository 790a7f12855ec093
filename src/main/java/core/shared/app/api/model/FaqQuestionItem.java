package core.shared.app.api.model;

import java.io.Serializable;

/** One FAQ question: its title and the url of its article. */
public class FaqQuestionItem implements Serializable {
    public String title;
    public String url;

    public FaqQuestionItem(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
