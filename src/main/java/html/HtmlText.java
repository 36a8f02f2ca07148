package html;

import android.text.Html;
import android.text.Spanned;

/**
 * The app's name for Android's HTML text conversion.
 */
public final class HtmlText {

    private HtmlText() {
    }

    public static Spanned fromHtml(String source) {
        // This overload exists only from API level 24.
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }
}
