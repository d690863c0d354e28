package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.brasaro.carhire.R;

/**
 * Combined labeled spinner consisting of:
 * <ul>
 *  <li>Spinner label text view</li>
 *  <li>Spinner text view</li>
 * </ul>
 */
public class LabeledSpinner extends LinearLayout {



    //------------------------------------------------------------------------------------------
    //  Fields
    //------------------------------------------------------------------------------------------

    /**
     *  Text view for spinner label.
     */
    private TextView labelView;
    
    /**
     *  Text view for spinner itself.
     */
    private TextView spinnerView;
    



    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------

    /**
     * Standard Constructor.
     *
     * @param context Context
     */
    public LabeledSpinner(Context context) {

        super(context);

        // The constructors do not chain to one another, so each must inflate the children itself.
        inflateViews(context);
    }

    /**
     * Standard Constructor.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public LabeledSpinner(Context context, AttributeSet attrs) {

        super(context, attrs);

        inflateViews(context);
    }

	/**
	 * Standard Constructor.
	 *
	 * @param context Context
     * @param attrs AttributeSet
     * @param defStyle Default style id
	 */
    public LabeledSpinner(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

        inflateViews(context);

    }



    //------------------------------------------------------------------------------------------
    //  Inflaters
    //------------------------------------------------------------------------------------------

    /**
     * Inflate labeled spinner elements.
     *
     * @param context Context
     */
    private void inflateViews(Context context) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below can find them.
        layoutInflater.inflate(R.layout.i_labeled_spinner, this, true);


        // findViewById returns null for an id that is not in the inflated layout, and the
        // accessors then return null. A view of another class under these ids fails the cast.
        labelView = (TextView) findViewById(R.id.spinnerLabel);
        spinnerView = (TextView) findViewById(R.id.actionBarSpinner);
    }



    //------------------------------------------------------------------------------------------
    //  Accessors
    //------------------------------------------------------------------------------------------


    /**
     * Get spinner label text view.
     *
     * @return TextView for spinner label.
     */
    public TextView getLabel() {

        return labelView;
    }

    /**
     * Get spinner text view.
     *
     * @return TextView for spinner.
     */
    public TextView getSpinner() {

        return spinnerView;
    }

}
