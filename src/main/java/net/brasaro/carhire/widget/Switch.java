/*
 * A platform switch that can replace its text with the shared translation for its view id.
 */
package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/** A switch whose text can come from the translations. */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  If the widget was translated, set translated text. In other
     *  cases do nothing.
     */
    public void setTranslatedText() {
        // The look-up uses the view's id, so a switch with no translation keeps its current text.
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);
        if (translation != null) {
            setText(translation.getText());
        }
    }
}
