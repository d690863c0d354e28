package net.brasaro.carhire.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.brasaro.carhire.R;

/**
 * A container used as a result cell. For indicating selection, the background
 * is switched to a bordered drawable.
 */
public class ResultCellLayout extends RelativeLayout implements Checkable {

    /**
     * The checked state is merged into the drawable state when isChecked is true.
     */
    private static final int[] STATE_CHECKED_SET = { android.R.attr.state_checked };



    //------------------------------------------------------------------------------------------
    //  Fields
    //------------------------------------------------------------------------------------------

    /**
     *  True if current layout is checked.
     */
    private boolean checked;


    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------

    /**
     *  Constructor.
     *
     *  @param context Context.
     */
    public ResultCellLayout(Context context) {
        super(context, null);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     */
    public ResultCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     *  @param defStyle Style define.
     */
    public ResultCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    //------------------------------------------------------------------------------------------
    //  Implementation Helpers
    //------------------------------------------------------------------------------------------

    private void updateBackground(boolean show) {

        if (show) {

            setBackgroundResource(R.drawable.result_cell_border);
        }
        else {

            setBackgroundResource(R.drawable.bg_result_cell);
        }

    }




    //------------------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------------------


    /**
     *  Check if current layout is checked.
     */
    @Override
    public boolean isChecked() {

        return checked;
    }

    /**
     *  Override onCreateDrawableState.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // One extra slot is requested so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);

        if (isChecked()) {

            mergeDrawableStates(drawableState, STATE_CHECKED_SET);
        }

        return drawableState;
    }



    /**
     *  Restore view state after orientation change.
     *
     *  @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {

            final Bundle ss = (Bundle) state;
            // The key must match the one written in onSaveInstanceState. A missing key reads as
            // false.
            checked = ss.getBoolean("BUNDLE_STATE");
            // The background is restored directly because setChecked is not called here.
            updateBackground(checked);
            state = ss.getParcelable("BUNDLE_SUPER_STATE");
        }

        super.onRestoreInstanceState(state);
    }


    /**
     *  Store view state before orientation change.
     *
     *  @see android.view.View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Bundle ss = new Bundle();
        // The checked flag is written beside the base view's own state.
        ss.putParcelable("BUNDLE_SUPER_STATE", super.onSaveInstanceState());
        ss.putBoolean("BUNDLE_STATE", checked);
        return ss;
    }




    //------------------------------------------------------------------------------------------
    //  Overridden Methods
    //------------------------------------------------------------------------------------------

    /**
     *  Update checked state and background for current layout.
     */
	@Override
    public void setChecked(boolean checked) {

        // When the state does not change, the background and the children are not updated.
        if (this.checked != checked) {

            this.checked = checked;
            updateBackground(checked);

            // Make sure checkable children follow our state
            for (int i=0; i<getChildCount(); i++) {

                // Only direct children are visited. Checkable views nested deeper are not updated.
                final View child = getChildAt(i);

                if (child instanceof Checkable) {

                    ((Checkable) child).setChecked(checked);
                }

            }
        }


    }


    /**
     *  Toggle check state for current layout.
     */
    @Override
    public void toggle() {

        setChecked(!checked);
    }

}
