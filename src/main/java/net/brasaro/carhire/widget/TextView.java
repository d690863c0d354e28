/*
 * A platform TextView with helpers that set its text from the shared translation item for its view
 * id. The text can be the item's own text, a sub-key's text, or a format template filled with
 * arguments. When the id has no item, every helper leaves the text as it is.
 */
package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/**
 *  Extended TextView with the following additions.
 *  <ul>
 *   <li>Added translations for text attribute</li>
 *  </ul>
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     *  If the widget was translated, set translated text. In other
     *  cases do nothing.
     */
    public void setTranslatedText() {
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);
        if (translation != null) {
            setText(translation.getText());
        }
    }

    /**
     *  If the widget was translated, set the text under the key. A key without text leaves the
     *  current text when keepTextWhenMissing is set, and empties it otherwise.
     */
    public void setTranslatedText(String key, boolean keepTextWhenMissing) {
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);
        if (translation != null) {
            // A null section reads the sub-key on its own, and a null key reads the item's own
            // text.
            String text = translation.getText(null, key);
            if (text != null || !keepTextWhenMissing) {
                setText(text == null ? "" : text);
            }
        }
    }

    /**
     *  If the widget was translated, set its text with each placeholder filled with the argument.
     */
    public void setTranslatedTextWithFormat(String argument) {
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);
        if (translation != null && translation.getText() != null) {
            // String.format uses the default locale; e.g. the template "%s days" with "3" gives "3
            // days". An item without its own text leaves the text unchanged.
            setText(String.format(translation.getText(), argument));
        }
    }

    /**
     *  If the widget was translated, set the text under the tag filled with the arguments.
     */
    public void setTranslatedTextWithTagAndFormat(String tag, String... arguments) {
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);
        String template = translation == null ? null : translation.getText(null, tag);
        if (template != null) {
            // The cast passes the strings as separate format arguments, so "%1$s to %2$s" with "A"
            // and "B" gives "A to B"; a missing template leaves the text unchanged.
            setText(String.format(template, (Object[]) arguments));
        }
    }
}
