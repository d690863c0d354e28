package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/**
 *  Extended EditText with the following features:
 *  <ul>
 *   <li>Translation for hint attribute</li>
 *   <li>Translation for text attribute</li>
 *  </ul>
 *
 */
public class EditText extends android.widget.EditText {


    //------------------------------------------------------------------------------------------
    //  Consts
    //------------------------------------------------------------------------------------------

    /**
     *  EditText Text Types enum definition.
     */
    public enum TextType {

        /**
         * The string values are the keys passed to the translation lookup for the hint and the
         * text.
         */
        HINT( "HINT"),
        TEXT("TEXT");


        private String value;



        // Private Methods.

        /**
         *  Constructor.
         *
         *  @param value
         */
        private TextType(String value) {

            this.value = value;
        }


        /**
         *  toString override for TextType.
         *
         *  @see java.lang.Enum#toString()
         */
        public final String toString() {

            // The lookup keys come from this value, not from the constant name, so renaming a
            // constant does not change its key.
            return this.value;
        }

    };



    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------

    /**
     *  Constructor.
     *
     *  @param context Context.
     */
    public EditText(Context context) {
        super(context);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     */
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     *  @param defStyle Style define.
     */
    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    //------------------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------------------

    /**
     *  If the widget was translated, set translated hint and text. In other
     *  cases do nothing.
     */
    public void setTranslatedText() {

        // The lookup is keyed by this view. A null result leaves both the hint and the text
        // untouched.
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        if(translation != null) {

           // The hint and the text come from the same translation item and are selected by their
           // TextType keys.
           setHint(translation.getText(null, TextType.HINT.toString()));
           setText(translation.getText(null, TextType.TEXT.toString()));

        }

    }

    /**
     *  If the widget was translated, set translated hint and text. Otherwise
     *  use default hint and text.
     *
     *  @param defaultResourceIdForHint Default resource id value for hint.
     *  @param defaultResourceIdForText Default resource id value for text.
     */
    public void setTranslatedText(int defaultResourceIdForHint, int defaultResourceIdForText) {


        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        if(translation != null) {

            setHint(translation.getText(null, TextType.HINT.toString()));
            setText(translation.getText(null, TextType.TEXT.toString()));


        }
        else {

            if(defaultResourceIdForHint != 0) {

                setHint(defaultResourceIdForHint);
            }
            if(defaultResourceIdForText != 0) {

                setText(defaultResourceIdForText);
            }
        }


    }

    /**
     *  If the widget was translated, set translated hint and text. Otherwise
     *  use default hint and text.
     *
     *  @param defaultHint Default hint.
     *  @param defaultText Default text.
     */
    public void setTranslatedText(CharSequence defaultHint, CharSequence defaultText) {


        // When there is no translation, the defaults are applied from the else branch below.
        TranslationItem translation = Translations.getInstance().getTranslationForView(this);

        //  Translated text available.
        if(translation != null) {

            setHint(translation.getText(null, TextType.HINT.toString()));
            setText(translation.getText(null, TextType.TEXT.toString()));
        }
        //  In case no translation available set the default hint and the default text.
        else {

            if(defaultHint != null) {

                setHint(defaultHint);
            }
            if(defaultText != null) {

                setText(defaultText);
            }

        }


    }

}
