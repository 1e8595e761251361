// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): highlightLCS marks each place
// where the search text occurs in a title, ignoring case.
package ir.mirrajabi.searchdialog;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

public class StringsHelper {
    public static CharSequence highlightLCS(String text, String search, int color) {
        SpannableString marked = new SpannableString(text);
        int n = search.length();
        for (int i = 0; n > 0 && i + n <= text.length(); i++) {
            if (text.regionMatches(true, i, search, 0, n)) {
                marked.setSpan(new BackgroundColorSpan(color), i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += n - 1;
            }
        }
        return marked;
    }
}
