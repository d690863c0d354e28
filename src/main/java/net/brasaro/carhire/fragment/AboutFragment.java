/*
 * Builds the about dialog: it fills translated texts, shows the app name with the installed
 * package's version name, and opens an email chooser when the feedback button is pressed. On
 * tablets the window title is removed before inflation; on other devices the action bar is set up
 * with a header background instead. The fragment is the button's click listener, and onClick
 * routes by view id.
 */
package net.brasaro.carhire.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;

public class AboutFragment extends BaseDialogFragment implements View.OnClickListener {

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this runs
        // before anything is inflated.
        if (getCarhireApplication().isTablet())
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated without a parent, so the root view gets no layout params from the
        // container.
        View rootView = inflater.inflate(R.layout.f_about, null, false);

        assert rootView != null;

        Button mailBtn = (Button) rootView.findViewById(R.id.mail_feedback);
        mailBtn.setTranslatedText();
        mailBtn.setOnClickListener(this);

        TextView bestPriceHelp = (TextView) rootView.findViewById(R.id.bestPriceHelp);
        bestPriceHelp.setTranslatedText();

        TextView versionText = (TextView) rootView.findViewById(R.id.versionText);

        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            // The label is the app name, " v", then the package's versionName, read with no extra
            // flags.
            versionText.setText(getActivity().getResources().getString(R.string.app_name) + " v" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, versionText keeps whatever its layout defines and the
            // dialog still opens.
            Log.e(getClass().getSimpleName(), "Cannot find package name", e);
        }

        TextView aboutMessage = (TextView) rootView.findViewById(R.id.about_message);
        // The provider count is passed as the format argument of the translated about message.
        aboutMessage.setTranslatedTextWithFormat(String.valueOf(Constants.NUMBER_OF_PROVIDERS));

        if (!getCarhireApplication().isTablet())
            setupActionBar();

        applyTranslation();

        return rootView;
    }

    @Override
    protected String getTranslatedTextForActionBar() {

        // Resolves the "actionBarTitle" id by name in the application's package, then uses it to
        // look up the title translation.
        int actionBarTitleResId = getResources().getIdentifier("actionBarTitle", "id",
                CarhireApplication.context.getPackageName());

        TranslationItem titleItem = Translations.getInstance().getTranslationForActionBar(actionBarTitleResId);

        return titleItem.getText(this, null);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_header));
    }

    @Override
    protected void setupTabletLayout() {

    }

    @Override
    protected void applyTranslation() {
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.mail_feedback:

                TranslationItem emailFeedbackTranslation = Translations.getInstance()
                        .getTranslationForView(R.id.emailFeedbackTitle);

                // ACTION_SENDTO with a mailto URI lets only apps that handle mailto appear in the
                // chooser.
                Intent emailFeedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",
                        "android@feedback.example",
                        null));

                // Falls back to the subject "Feedback" when no translation exists for the feedback
                // title view.
                emailFeedbackIntent.putExtra(Intent.EXTRA_SUBJECT, emailFeedbackTranslation != null ? emailFeedbackTranslation.getText() : "Feedback");

                startActivity(Intent.createChooser(emailFeedbackIntent, null));

                break;
        }
    }

}
