/*
 * Parses an HTML string into styled text, passing legacy mode on Android N and later, where that
 * overload exists.
 */
package app;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlCompat {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String text) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }
}
