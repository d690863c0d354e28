package net.brasaro.carhire.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 *  Custom Dialog extension with additional
 *  attributes and functionality.
 */
public class CustomDialog extends Dialog {


	private int viewId;


    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------


	/**
	 * Constructor for Dialog
	 * @param context	context of dialog
	 * @param theme		theme of dialog
	 */
	public CustomDialog(Context context, int theme) {
	    super(context, theme);
	}

	/**
	 * Constructor for Dialog
	 * @param context	context of dialog
	 * @param view		the view that called dialog
	 */
    public CustomDialog(Context context, View view) {
        super(context);
        // Only this constructor records an id. The other constructors leave viewId at 0.
        viewId = view.getId();
    }

	/**
	 * Constructor for Dialog
	 * @param context context in which dialog will be created
	 * @param cancelable flag whether dialog is cancelable
	 * @param cancelListener listener called when dialog is cancelled
	 */
    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
	    super(context, cancelable, cancelListener);
	}


	/**
	 * Returns 0 for dialogs created without a view.
	 */
	public int getIdOfViewThatCalledDialog() {
		return viewId;
	}

}
