package net.brasaro.carhire.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Custom DrawerLayout extension with additional
 * attributes and functionality.
 */
public class CustomDrawerLayout extends DrawerLayout {

	//------------------------------------------------------------------------------------------
	//  Constructors
	//------------------------------------------------------------------------------------------


	/**
	 *  Constructor.
	 *
	 *  @param context Context
	 */
	public CustomDrawerLayout(Context context) {
		super(context);
	}


	/**
	 *  Constructor.
	 *
	 *  @param context Context
	 *  @param attrs AttributeSet
	 */
	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	/**
	 *  Constructor.
	 *
	 *  @param context Context
	 *  @param attrs AttributeSet
	 *  @param defStyle Default style for custom drawer layout
	 */
	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}





	//------------------------------------------------------------------------------------------
	//  Overridden Methods
	//------------------------------------------------------------------------------------------


	/**
	 * Always measures with exact specs built from the given width and height sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Whatever mode the parent passes, such as AT_MOST, its size is reused as an exact size.
		// DrawerLayout rejects specs that are not EXACTLY when measured outside edit mode.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// With UNSPECIFIED, whatever size accompanies the spec is taken as exact.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);


	}

}
