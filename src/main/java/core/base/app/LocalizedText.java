package core.base.app;

import android.content.Context;
import android.text.Html;

/**
 * Server and resource texts written in HTML, turned into styled text for a TextView (links stay
 * as URL spans that open when the view has a LinkMovementMethod).
 */
public final class LocalizedText {

    private LocalizedText() {
    }

    /** The styled text of the HTML; it is a SpannableStringBuilder. */
    public static CharSequence fromHtml(String html) {
        return formatWithTags(html, null);
    }

    public static CharSequence formatWithTags(String html, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }

    public static CharSequence format(String html) { return fromHtml(html); }
    public static CharSequence toDisplayText(String html) { return fromHtml(html); }
    public static CharSequence localize(String html) { return fromHtml(html); }

    public static CharSequence buildLinkText(Context context, String html) { return fromHtml(html); }
    public static CharSequence toLinkText(Context context, String html) { return fromHtml(html); }
    public static CharSequence createLinkText(Context context, String html) { return fromHtml(html); }
}
