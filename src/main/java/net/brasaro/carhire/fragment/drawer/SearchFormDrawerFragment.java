/*
 * Fills the navigation drawer of SearchActivity with four text entries and handles taps on them.
 * Settings asks the activity to show its settings. About shows AboutFragment as a dialog on
 * tablets, or swaps it into the main container with a back stack entry on phones. Terms of service
 * and Privacy policy open a web page in another app with the user's language in the query. Each
 * tap then toggles the drawer through the activity.
 */
package net.brasaro.carhire.fragment.drawer;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.fragment.AboutFragment;
import net.brasaro.carhire.fragment.BaseFragment;
import net.brasaro.carhire.widget.TextView;

/**
 * Fragment that displays drawer view. Contains, About, Settings, Terms and Privacy text buttons.
 */
public class SearchFormDrawerFragment extends BaseFragment implements View.OnClickListener {

    private TextView aboutText;
    private TextView privacyPolicyText;
    private TextView termsOfServiceText;
    private TextView settingsText;
    /**
     * Host activity cached in onCreateView, whose settings and drawer methods the click handlers
     * call.
     */
    private SearchActivity searchActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast means this fragment works only inside SearchActivity.
        searchActivity = (SearchActivity) getActivity();

        View fragment = inflater.inflate(R.layout.f_search_form_drawer, container, false);

        this.settingsText = (TextView) fragment.findViewById(R.id.settingsText);
        this.settingsText.setOnClickListener(this);

        this.aboutText = (TextView) fragment.findViewById(R.id.aboutSkyscannerText);
        this.aboutText.setOnClickListener(this);

        this.privacyPolicyText = (TextView) fragment.findViewById(R.id.privacyPolicyText);
        this.privacyPolicyText.setOnClickListener(this);

        this.termsOfServiceText = (TextView) fragment.findViewById(R.id.termsOfServiceText);
        this.termsOfServiceText.setOnClickListener(this);

        applyTranslation();

        return fragment;
    }

    @Override
    protected void applyTranslation() {
        this.settingsText.setTranslatedText();
        this.aboutText.setTranslatedText();
        this.privacyPolicyText.setTranslatedText();
        this.termsOfServiceText.setTranslatedText();
    }

    @Override
    protected void setupTabletLayout() {

    }

    @Override
    protected String getTranslatedTextForActionBar() {
        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.settingsText:
                this.searchActivity.showSettings();
                this.searchActivity.openCloseNavigationDrawer();
                break;

            case R.id.aboutSkyscannerText:
                // On tablets the dialog is shown, and pending transactions run at once, so
                // AboutFragment is added before the drawer is toggled.
                if (getCarhireApplication().isTablet()) {
                    AboutFragment fgmt = new AboutFragment();
                    fgmt.show(getFragmentManager(), AboutFragment.class.getSimpleName());
                    getFragmentManager().executePendingTransactions();
                } else {
                    AboutFragment fgmt = new AboutFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragmentContainer, fgmt, AboutFragment.class.getSimpleName());
                    // The back stack entry lets Back return from AboutFragment to the earlier
                    // content of fragmentContainer.
                    ft.addToBackStack(SearchActivity.class.getSimpleName());
                    ft.commit();
                }
                this.searchActivity.openCloseNavigationDrawer();
                break;

            case R.id.privacyPolicyText:
            case R.id.termsOfServiceText:
                int id = v.getId();
                Intent intent;
                String lang;

                // Locale.equals compares language and country, so only zh_TW maps to "ZW", while
                // other Chinese locales send "zh" from getLanguage.
                if (getCarhireApplication().getUserLocale().equals(Locale.TRADITIONAL_CHINESE)) {
                    lang = "ZW";
                } else {
                    lang = getCarhireApplication().getUserLocale().getLanguage();
                }

                // The legacy language code "in" is sent as "ID".
                if ("in".equalsIgnoreCase(lang)) {
                    lang = "ID";
                }

                // One intent serves both entries: the clicked id picks the terms or the privacy
                // page, and lang is appended as its lang query value, so a German user gets
                // lang=de.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id == R.id.termsOfServiceText
                        ? "http://www.company.example/termsofservice.aspx?lang=" + lang
                        : "http://www.company.example/privacypolicy.aspx?lang=" + lang));

                // Opens the page in whichever app handles ACTION_VIEW for that address, then
                // closes the drawer.
                startActivity(intent);
                this.searchActivity.openCloseNavigationDrawer();
                break;

        }
    }

}
