/*
 * Shows at most the first four characters of its text followed by "...", while getText still
 * returns the full text that was set. setText stores the untruncated sequence in fullText. The
 * watcher clears fullText on any change to the shown text, and getText then falls back to what is
 * shown.
 */
package net.brasaro.carhire.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 *  Extended TextView, limited to first 4 letters.
 *
 */
public class LimitedTextView extends TextView {


    //------------------------------------------------------------------------------------------
    //  Fields
    //------------------------------------------------------------------------------------------


    //  Full text.
    private CharSequence fullText;


    //  Text watcher for current view.
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

            // This also fires inside setText's super call, before fullText is reassigned there. So
            // fullText only stays null after text changes that bypass setText.
            LimitedTextView.this.fullText = null;

        }

        @Override
        public final void afterTextChanged(Editable s) {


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
    public LimitedTextView(Context context) {
        this(context, null, 0);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     */
    public LimitedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     *  @param defStyle Style define.
     */
    public LimitedTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);


        // The watcher is added only after the parent constructor, so text set during that
        // constructor is not watched.
        addTextChangedListener(textWatcher);


    }

    @Override
    public CharSequence getText() {

        return fullText == null ? super.getText() : fullText;
    }


	@Override
    public void setText(CharSequence charSequence, BufferType bufferType) {


        // Text longer than four characters is cut: "Munich" is shown as "Muni...". Text of four or
        // fewer characters, and null, is shown as given. The concatenation produces a plain
        // String.
        if(charSequence != null && charSequence.length()>4) {


            super.setText(charSequence.subSequence(0,4) + "...", bufferType);
        }
        else {

            super.setText(charSequence, bufferType);
        }


        // This must follow the super call, because the watcher nulls fullText during it.
        this.fullText = charSequence;


    }


}
