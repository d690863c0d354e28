package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/**
 *  Extended Button with the following additions.
 *  <ul>
 *   <li>Added translations for text attribute</li>
 *  </ul>
 */
public class Button extends android.widget.Button {

    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------


    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    //------------------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------------------

    /**
     *  If the widget was translated, set translated text. In other
     *  cases do nothing.
     */
    public void setTranslatedText() {

        // The lookup is keyed by this view. A null result means no translation applies, and the
        // current text is left as it is.
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        if(translation != null) {

            setText(translation.getText());
        }

    }

    /**
     *  If the widget was translated, set translated text. Otherwise
     *  use text value from passed parameter as widget text.
     *
     *  @param defaultResourceId Resource id for default text.
     */
    public void setTranslatedText(int defaultResourceId) {

        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        if(translation != null) {

            setText(translation.getText());
        }
        else if(defaultResourceId != 0) {

            // A resource id of 0 counts as no default, so the current text is kept.
            setText(defaultResourceId);
        }

    }

    /**
     *  If the widget was translated, set translated text. Otherwise
     *  use passed parameter text value as widget text.
     *
     *  @param defaultText Default text.
     */
    public void setTranslatedText(CharSequence defaultText) {

        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        if(translation != null) {

            setText(translation.getText());
        }
        else if(defaultText != null) {

            // A null default keeps the current text.
            setText(defaultText);
        }

    }

    /**
     *  If the widget was translated, set the translated text looked up
     *  with passed parameter. In other cases do nothing.
     *
     *  @param defaultText Text passed to the translation lookup.
     */
    public void setTranslatedText(String defaultText) {

        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        //  Translated text available.
        if(translation != null) {

            // A String argument selects this overload over the CharSequence one. Here the argument
            // goes into the lookup and is not used as a fallback, so the text is unchanged when
            // there is no translation.
            setText(translation.getText(null, defaultText));
        }

    }

}
