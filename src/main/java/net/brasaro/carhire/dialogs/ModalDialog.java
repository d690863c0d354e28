/*
 * Builds styled AlertDialogs for the app's fixed set of alert situations. The first newInstance
 * picks the button layout and cancel behaviour per ModalDialogType. For most types it fills title,
 * message and buttons from the translation item for the modalDialog view, looked up by the type's
 * text and a ModalDialogTextType key. Two types, and the second newInstance, instead read a string
 * resource whose first and second lines become title and message. setDialogStyle then recolours
 * the buttons, title divider and title of a dialog whose views already exist.
 */
package net.brasaro.carhire.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.carhire.R;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

public class ModalDialog
{

    /**
     * Each constant's text is the translation section key it looks up. It matches the constant
     * name except for CANNOT_PERFORM_SEARCH_NO_INTERNET, whose key is SEARCH_NO_INTERNET.
     */
    public enum ModalDialogType
    {
        EXTRA_CHARGES("EXTRA_CHARGES"),
        DIFFERENT_DROPOFF("DIFFERENT_DROPOFF"),
        NO_PICKUP("NO_PICKUP"),
        RESULTS_EXPIRED("RESULTS_EXPIRED"),
        RESULTS_REFRESH("RESULTS_REFRESH"),
        TEMPORARY_SERVER_PROBLEM("TEMPORARY_SERVER_PROBLEM"),
        LOCATION_SERVICES_OFF("LOCATION_SERVICES_OFF"),
        SERVER_PROBLEM_MESSAGE("SERVER_PROBLEM_MESSAGE"),
        RECENT_DOWNLOAD_NO_INTERNET("RECENT_DOWNLOAD_NO_INTERNET"),
        CANNOT_PERFORM_SEARCH_NO_INTERNET("SEARCH_NO_INTERNET");

        private String text;


        private ModalDialogType(String text)
        {
            this.text = text;
        }

        @Override
        public final String toString()
        {
            return text;
        }
    }

    /**
     * Keys for the individual strings inside one dialog type's translation section.
     */
    public enum ModalDialogTextType
    {
        TITLE("TITLE"),
        MESSAGE("MESSAGE"),
        POSITIVE_BUTTON("POSITIVE_BUTTON"),
        NEGATIVE_BUTTON("NEGATIVE_BUTTON");

        private String text;

        private ModalDialogTextType(String text)
        {
            this.text = text;
        }

        @Override
        public final String toString()
        {
            return text;
        }
    }

    /**
     * Only SERVER_PROBLEM_MESSAGE and RECENT_DOWNLOAD_NO_INTERNET read titleResID and
     * messageResID: titleResID as a one- or two-line text and messageResID as the button label.
     * The negative listener is used only by the two-button types.
     */
    public static AlertDialog newInstance(Context context, ModalDialogType modalDialogType, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, int titleResID, int messageResID)
    {
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = null;
        // All types share one translation lookup, fetched once before the switch.
        TranslationItem translations = Translations.getInstance().getTranslationForView(R.id.modalDialog);

        switch (modalDialogType)
        {
            case EXTRA_CHARGES:
            {
                builder = createSinglePositiveBuilder(context, translations, modalDialogType, positiveButtonListener);
                alertDialog = builder.create();
                break;
            }
            case NO_PICKUP:
            {
                builder = createSinglePositiveBuilder(context, translations, modalDialogType, positiveButtonListener);
                alertDialog = builder.create();
                break;
            }
            case DIFFERENT_DROPOFF:
            {
                builder = createSinglePositiveBuilder(context, translations, modalDialogType, positiveButtonListener);
                alertDialog = builder.create();
                break;
            }
            case RESULTS_EXPIRED:
            {
                builder = createDualButtonBuilder(context, translations, modalDialogType, positiveButtonListener, negativeButtonListener);
                alertDialog = builder.create();
                // The expired and refresh dialogs cannot be dismissed with the back key or an
                // outside touch, so the user has to pick a button.
                alertDialog.setCancelable(false);
                break;
            }
            case CANNOT_PERFORM_SEARCH_NO_INTERNET:
            {
                builder = createSinglePositiveBuilder(context, translations, modalDialogType, positiveButtonListener);
                alertDialog = builder.create();
                break;
            }
            case TEMPORARY_SERVER_PROBLEM:
            {
                builder = createSinglePositiveBuilder(context, translations, modalDialogType, positiveButtonListener);
                alertDialog = builder.create();
                // Only an outside touch is blocked here; the back key still cancels.
                alertDialog.setCanceledOnTouchOutside(false);
                break;
            }
            case RESULTS_REFRESH:
            {
                builder = createDualButtonBuilder(context, translations, modalDialogType, positiveButtonListener, negativeButtonListener);
                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                break;
            }
            case LOCATION_SERVICES_OFF:
            {
                builder = createDualButtonBuilder(context, translations, modalDialogType, positiveButtonListener, negativeButtonListener);
                alertDialog = builder.create();
                break;
            }
            case SERVER_PROBLEM_MESSAGE:
            {
                builder = new AlertDialog.Builder(context);
                // A resource such as "Server error\nPlease retry" splits into the title "Server
                // error" and the message "Please retry". A single line becomes the message under
                // the translated title. Three or more lines match neither branch, leaving the
                // dialog without title, message or button.
                String res = context.getResources().getString(titleResID);
                String[] text = res.split("\\r?\\n");
                if (text.length == 2)
                {
                    builder.setTitle(text[0]);
                    builder.setMessage(text[1]).setPositiveButton(context.getResources().getString(messageResID), positiveButtonListener);
                }
                else if (text.length == 1)
                {
                    String title = translations.getText(modalDialogType.toString(), ModalDialogTextType.TITLE.toString());
                    builder.setTitle(title);
                    builder.setMessage(text[0]).setPositiveButton(context.getResources().getString(messageResID), positiveButtonListener);
                }
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                break;
            }
            case RECENT_DOWNLOAD_NO_INTERNET:
            {
                builder = new AlertDialog.Builder(context);
                String res = context.getResources().getString(titleResID);
                String[] text = res.split("\\r?\\n");
                if (text.length == 2)
                {
                    builder.setTitle(text[0]);
                    builder.setMessage(text[1]).setPositiveButton(context.getResources().getString(messageResID), positiveButtonListener);
                }
                else if (text.length == 1)
                {
                    // Unlike the server case, a one-line text here gets no title at all.
                    builder.setMessage(text[0]).setPositiveButton(context.getResources().getString(messageResID), positiveButtonListener);
                }
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                break;
            }
            // Reached only by a type without its own case, and it yields an empty dialog.
            default:
            {
                builder = new AlertDialog.Builder(context);
                alertDialog = builder.create();
                break;
            }
        }

        return alertDialog;
    }

    /**
     * Uses the same line splitting as above but no translations. For example "Offline\nCheck
     * connection" yields the title Offline and the message Check connection. A single line yields
     * only a message, with the button label read from resButton.
     */
    public static AlertDialog newInstance(Context context, int resString, int resButton, DialogInterface.OnClickListener positiveListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String res = context.getResources().getString(resString);
        String[] text = res.split("\\r?\\n");
        if (text.length == 2)
        {
            builder.setTitle(text[0]);
            builder.setMessage(text[1]).setPositiveButton(context.getResources().getString(resButton), positiveListener).create();
        }
        else if (text.length == 1)
        {
            builder.setMessage(text[0]).setPositiveButton(context.getResources().getString(resButton), positiveListener).create();
        }
        return builder.create();
    }

    /**
     * Needs the dialog's buttons to exist, so it is meant for a dialog that has been created and
     * shown. A missing button, such as the negative one on a single-button dialog, comes back null
     * and is skipped. buttonsAllCaps can only turn caps on, never off.
     */
    public static void setDialogStyle(AlertDialog alertDialog, Context context, boolean buttonsAllCaps)
    {
        Button[] buttons = new Button[]{alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)};
        for (Button button : buttons)
        {
            if (button != null)
            {
                button.setBackgroundResource(R.drawable.transparent_blue_selector);
                button.setTextColor(context.getResources().getColorStateList(R.color.blue_white_selector));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.h_text_mainBig));
                if (buttonsAllCaps)
                {
                    button.setAllCaps(true);
                }
            }
        }

        // The divider is found through a platform id resolved at runtime. Where the theme has no
        // such view, findViewById yields null and the step is skipped. Its height is set to 2
        // pixels, and the cast assumes a LinearLayout parent.
        int titleDividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = alertDialog.findViewById(titleDividerId);
        if (titleDivider != null)
        {
            titleDivider.setBackgroundColor(context.getResources().getColor(R.color.text_blue));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleDivider.getLayoutParams();
            lp.height = 2;
            titleDivider.setLayoutParams(lp);
        }

        // The platform title view is recoloured the same way, and it stays null when the dialog
        // has no title.
        int textViewId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        Object alertTitle = alertDialog.findViewById(textViewId);
        if (alertTitle != null)
        {
            ((TextView) alertTitle).setTextColor(context.getResources().getColor(R.color.text_blue));
        }
    }

    /**
     * Wraps the context in the AlertDialogCustom style, unlike the two-button builder, which uses
     * the caller's context as it is.
     */
    private static AlertDialog.Builder createSinglePositiveBuilder(Context context, TranslationItem translationItem, ModalDialogType modalDialogType, DialogInterface.OnClickListener positiveButtonListener)
    {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.TITLE.toString()))
                .setMessage(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.MESSAGE.toString()))
                .setPositiveButton(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.POSITIVE_BUTTON.toString()), positiveButtonListener);
    }

    /**
     * Adds a negative button to the same three translated strings, all read with the type's key.
     */
    private static AlertDialog.Builder createDualButtonBuilder(Context context, TranslationItem translationItem, ModalDialogType modalDialogType, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener)
    {
        return new AlertDialog.Builder(context)
                .setTitle(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.TITLE.toString()))
                .setMessage(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.MESSAGE.toString()))
                .setPositiveButton(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.POSITIVE_BUTTON.toString()), positiveButtonListener)
                .setNegativeButton(translationItem.getText(modalDialogType.toString(), ModalDialogTextType.NEGATIVE_BUTTON.toString()), negativeButtonListener);
    }
}
