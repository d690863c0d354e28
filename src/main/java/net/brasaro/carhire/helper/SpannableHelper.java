/*
 * Builds styled text by applying the given character styles to every match of a regular expression
 * in a string.
 */
package net.brasaro.carhire.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableHelper {

    /**
     * Example: "Hi #a and #b" with "#\\w+" splits into "Hi ", "#a and " and "#b", so each piece
     * holds at most one match at its start; the matches are styled and the pieces concatenated
     * back in order.
     */
    public static CharSequence setSpannablesByReqexp(String mainString, String reqexp, CharacterStyle... spans) {
        String mainStringPrepared = mainString;
        // The lookahead split keeps each match at the start of its piece instead of dropping it as
        // a delimiter.
        String[] names = mainStringPrepared.split("(?=" + reqexp + ")");

        List<Spannable> spannables = new ArrayList<Spannable>();
        Pattern pattern;
        Matcher matcher;
        for (String name : names) {
            String keyword;
            pattern = Pattern.compile("(" + reqexp + ")");
            matcher = pattern.matcher(name);
            Spannable spannable = new SpannableString(name);

            while (matcher.find()) {
                keyword = matcher.group(1);
                for (CharacterStyle span : spans) {
                    // CharacterStyle.wrap gives a fresh span each time, because one style object
                    // can mark only a single range in a Spannable.
                    spannable.setSpan(CharacterStyle.wrap(span), name.indexOf(keyword), name.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            spannables.add(spannable);
        }

        // TextUtils.concat keeps the spans of each piece in the joined result.
        return TextUtils.concat(spannables.toArray(new Spannable[spannables.size()]));
    }
}
