/*
 * Shows the language, country and currency settings, or an about screen, depending on the screen
 * type in the arguments, and lets the user change each setting through a list chooser dialog. A
 * country or currency choice is stored at once. A language choice starts a translation download,
 * and its listener and the recent-place listeners it starts finish in onRecentsLoaded, which saves
 * the recent places and restarts the activity. An open chooser and the no-connection dialog are
 * recorded in saved state and reopened in onActivityCreated. The spice manager is taken from the
 * host activity in onViewCreated.
 */
package net.brasaro.carhire.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.octo.android.robospice.SpiceManager;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.adapter.SettingsOptionsListAdapter;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.listener.OnDialogFragmentDismiss;
import net.brasaro.carhire.rest.SpiceTranslationRequest;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.translations.model.AdapterNameDisplayInterface;
import net.brasaro.carhire.translations.model.CountryElement;
import net.brasaro.carhire.translations.model.CurrencyElement;
import net.brasaro.carhire.translations.model.LanguageElement;
import net.brasaro.carhire.util.TranslationUtils;
import net.brasaro.carhire.widget.CustomDialog;
import net.brasaro.carhire.widget.TextView;

public class SettingsFragment extends BaseDialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static enum SettingsScreenType {
		SETTINGS,
		ABOUT
	}
	
	/**
	 * Argument key for the screen type; newInstance writes it and onCreateView reads it.
	 */
	public static final String BUNDLE_SETTINGS_SCREEN_TYPE = "BUNDLE_SETTINGS_SCREEN_TYPE";
	/**
	 * Package-private so the translation listener can run its recent-place requests through the
	 * same manager; it is null until onViewCreated.
	 */
	SpiceManager spiceManager;

	/**
	 * Cache expiry for translation and place requests: 12 × 60 × 60 × 1000 = 43,200,000
	 * milliseconds.
	 */
	static final long TWELVE_HOURS_MILLISECONDS = 12l * 60l * 60l * 1000l;
	
	private RelativeLayout languageContainer, currencyContainer, countryContainer;
	
	private TextView languageLabel, currencyLabel, countryLabel;
	private TextView languageValue, currencyValue, countryValue;
	private TextView versionText;
	
	private CustomDialog chooserDialog;
	enum ChooserType {LANGUAGE_CHOOSER, COUNTRY_CHOOSER, CURRENCY_CHOOSER};
	/**
	 * Records which list the open chooser shows, so onSaveInstanceState can store it and
	 * onActivityCreated can reopen the same chooser.
	 */
	private ChooserType chooserType;
	
	private final static String BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG = "BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG";
	
	private SettingsScreenType screenType;
	private String actionBarTitle;
	
	/**
	 * True from the moment the no-connection dialog is shown until its OK button is pressed.
	 */
	private boolean noDataConnectionShown = false;
	private final static String BUNDLE_SETTINGS_NO_DATA_CONNECTION = "BUNDLE_SETTINGS_NO_DATA_CONNECTION";
	
	public String getActionBarTitle() {
		return actionBarTitle;
	}

	public void setActionBarTitle(String actionBarTitle) {
		this.actionBarTitle = actionBarTitle;
	}
	
	@Override
	public void setOnDialogFragmentDismiss(OnDialogFragmentDismiss dialogDismiss) {
		this.onDialogFragmentDismiss = dialogDismiss;
	}

	@Override
	protected String getTranslatedTextForActionBar() {
		// The action bar text depends on screenType, which onCreateView sets from the arguments,
		// so it needs the view to have been created first.
		return Translations.getInstance().getTranslationForActionBar(getResources().getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName())).getText(this, screenType.toString());
	}

	public static SettingsFragment newInstance(SettingsScreenType type) {
		// The screen type is passed only through the arguments bundle, which the framework keeps
		// across fragment recreation.
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_SETTINGS_SCREEN_TYPE, type);
		SettingsFragment frag = new SettingsFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected void applyTranslation() {
		languageLabel.setTranslatedText();
		countryLabel.setTranslatedText();
		currencyLabel.setTranslatedText();
	}

	// setting dialogs
	private CustomDialog createChooserDialog(Collection<? extends AdapterNameDisplayInterface> collectionToUse, TextView senderView) {
		// The dialog keeps the sender view so onItemClick can tell which setting was picked, and
		// the adapter gets the sender's current text so it can find and scroll to the current
		// item.
		CustomDialog dialog = new CustomDialog(getActivity(), senderView);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.d_chooser);
		
		ListView listOptions = (ListView) dialog.findViewById(R.id.dialogChooserListView);
		SettingsOptionsListAdapter adapter = new SettingsOptionsListAdapter(collectionToUse, getActivity(), senderView.getText(), listOptions);

		listOptions.setAdapter(adapter);
		adapter.scrollToCurrentItem();
		listOptions.setOnItemClickListener(SettingsFragment.this);
		return dialog;		
	}

	private void showLanguageChooser() {
		// A new chooser is built only when none is showing, which stops repeated clicks from
		// stacking dialogs. chooserType is set on each open so a later save can restore it.
		if (chooserDialog == null || !chooserDialog.isShowing()) {
			chooserDialog = createChooserDialog(TranslationUtils.getInstance().getLanguages().values(), languageValue);
			chooserDialog.show();
			chooserType = ChooserType.LANGUAGE_CHOOSER;
		}
	}

	private void showCountryChooser() {
		if (chooserDialog == null || !chooserDialog.isShowing()) {
			chooserDialog = createChooserDialog(TranslationUtils.getInstance().getCountries().values(), countryValue);
			chooserDialog.show();
			chooserType = ChooserType.COUNTRY_CHOOSER;
		}
	}

	private void showCurrencyChooser() {
		if (chooserDialog == null || !chooserDialog.isShowing()) {
			chooserDialog = createChooserDialog(TranslationUtils.getInstance().getCurrencies().values(), currencyValue);
			chooserDialog.show();
			chooserType = ChooserType.CURRENCY_CHOOSER;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{ //check to see if a dialog was open and open up again;
			// This key is present only if a chooser was showing when the state was saved.
			if (savedInstanceState.containsKey(BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG))
			{
				switch ((ChooserType)savedInstanceState.getSerializable(BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG)) {
				case LANGUAGE_CHOOSER:
					showLanguageChooser();
					break;
				case COUNTRY_CHOOSER:
					showCountryChooser();
					break;
				case CURRENCY_CHOOSER:
					showCurrencyChooser();
					break;
				default:
					break;
				}
			}
			// The presence of this key alone is enough, because onSaveInstanceState stores it only
			// while the dialog is shown.
			if (savedInstanceState.containsKey(BUNDLE_SETTINGS_NO_DATA_CONNECTION))
			{
				showNoInternetDialog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		//don't show dialog if already open
		switch (v.getId()) {
		case R.id.chooseLanguage:
			showLanguageChooser();
			break;
		case R.id.chooseCountry:
			showCountryChooser();
			break;
		case R.id.chooseCurrency:
			showCurrencyChooser();
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Hides the settings action while this screen is open; the item may be missing from the
		// menu, hence the null check.
		MenuItem preferencesMenuItem = menu.findItem(R.id.action_settings);
		if(preferencesMenuItem != null) {
			preferencesMenuItem.setVisible(false);
		}
	}

	private void attachListeners(View v) {
		v.setOnClickListener(this);
		// The fragment also acts as a touch listener through its base class.
		v.setOnTouchListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.f_settings, null, false);

		assert rootView != null;
		languageContainer = (RelativeLayout) rootView.findViewById(R.id.chooseLanguage);
		currencyContainer = (RelativeLayout) rootView.findViewById(R.id.chooseCurrency);
		countryContainer = (RelativeLayout) rootView.findViewById(R.id.chooseCountry);

		currencyLabel = (TextView) rootView.findViewById(R.id.currencyLabel);
		countryLabel = (TextView) rootView.findViewById(R.id.countryLabel);
		languageLabel = (TextView) rootView.findViewById(R.id.languageLabel);

		currencyValue = (TextView) rootView.findViewById(R.id.currencyValue);
		countryValue = (TextView) rootView.findViewById(R.id.countryValue);
		languageValue = (TextView) rootView.findViewById(R.id.languageValue);

		versionText = (TextView) rootView.findViewById(R.id.versionText);

		attachListeners(languageContainer);
		attachListeners(currencyContainer);
		attachListeners(countryContainer);

		// Needs the label views found above, so it must stay after the findViewById calls.
		applyTranslation();

		// set the language, country and currency to reflect current values

		LanguageElement elementOfTheCurrentLocale = TranslationUtils.getInstance().findLanguageElementByLocale(getCarhireApplication().getUserLocale());
		CountryElement elementOfTheCurrentCountry = TranslationUtils.getInstance().findCountryElementByCode(getCarhireApplication().getUserBillingCountry());
		CurrencyElement elementOfTheCurrentCurrency = TranslationUtils.getInstance().findCurrencyElementByCode(getCarhireApplication().getUserCurrency().getCurrencyCode());

		languageValue.setText(elementOfTheCurrentLocale.getNameShown());
		countryValue.setText(elementOfTheCurrentCountry.getDisplayName());
		currencyValue.setText(elementOfTheCurrentCurrency.getNameDisplayed());

		try {

			// If the package lookup fails, the version text stays as the layout set it and the
			// error is logged.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionText.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(getClass().getSimpleName(), "Package name not found", nnfe);
		}
		if (getCarhireApplication().isTablet())
		{
			setupTabletLayout();
		}

		// Only the SETTINGS type makes the settings container visible; ABOUT leaves it at the
		// visibility the layout gives it.
		if (getArguments() != null && getArguments().containsKey(BUNDLE_SETTINGS_SCREEN_TYPE)) {
			screenType = (SettingsScreenType) getArguments().getSerializable(BUNDLE_SETTINGS_SCREEN_TYPE);
			switch (screenType) {
			case SETTINGS:
				rootView.findViewById(R.id.settingsContainer).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		// Needed so onCreateOptionsMenu is called to hide the settings action.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The sender id is read before dismissing, and it decides which map the clicked position
		// refers to.
		int settingViewClicked = chooserDialog.getIdOfViewThatCalledDialog();

		chooserDialog.dismiss();
		String nameSelected;
		switch (settingViewClicked) {
		case R.id.languageValue:
			SortedMap<String, LanguageElement> langMap = TranslationUtils.getInstance().getLanguages();
			// The position indexes the map's keys in sorted order, so the chooser must list the
			// values in the same order; for example, position 2 picks the third key.
			String[] languagesNameArray = langMap.keySet().toArray(new String[langMap.size()]);
			nameSelected = languagesNameArray[position];
			final Locale localeSelected = langMap.get(nameSelected).getLocale();
			if (getActivity() == null) {
				chooserDialog.dismiss();
				return;
			}
			// A language change needs the network. A loading dialog that cannot be cancelled
			// blocks input while the request runs. The listener closes it on failure, or it is
			// closed through onRecentsLoaded.
			if (((BaseActivity) getActivity()).isNetworkAvailable()) {
				final Dialog loadingDialog = new Dialog(getActivity());
				loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loadingDialog.setContentView(R.layout.d_loading_dialog);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				SpiceTranslationRequest translationRequest = new SpiceTranslationRequest(localeSelected);

				spiceManager.execute(translationRequest, translationRequest.createCacheKey(), TWELVE_HOURS_MILLISECONDS, new TranslationRequestListener(SettingsFragment.this, loadingDialog, localeSelected));
			} else {
				showNoInternetDialog();
			}
			break;
		case R.id.currencyValue:
			SortedMap<String, CurrencyElement> currencyMap = TranslationUtils.getInstance().getCurrencies();
			String[] currencyNameArray = currencyMap.keySet().toArray(new String[currencyMap.size()]);
			nameSelected = currencyNameArray[position];
			// Currency and country changes are stored application-wide and shown immediately, with
			// no request and no restart.
			CarhireApplication.setUserCurrency(currencyMap.get(nameSelected).getCurrency());
			currencyValue.setText(currencyMap.get(nameSelected).getNameDisplayed());
			break;
		case R.id.countryValue:
			SortedMap<String, CountryElement> countryMap = TranslationUtils.getInstance().getCountries();
			String[] countryNameArray = countryMap.keySet().toArray(new String[countryMap.size()]);
			nameSelected = countryNameArray[position];
			CarhireApplication.setUserBillingCountry(countryMap.get(nameSelected).getCountryCode());
			countryValue.setText(countryMap.get(nameSelected).getDisplayName());
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// On phones the host must be SearchActivity; its drawer toggle is turned off while this
		// screen is shown.
		if (!getCarhireApplication().isTablet()){
			((SearchActivity) getActivity()).enableDisableDrawerToggle(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle onSaveInstance)
	{
		super.onSaveInstanceState(onSaveInstance);
		// The chooser type is stored only while a chooser is actually showing.
		if (chooserDialog != null && chooserDialog.isShowing())
		{
			onSaveInstance.putSerializable(BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG, chooserType);
		}
		if (noDataConnectionShown)
		{
			onSaveInstance.putBoolean(BUNDLE_SETTINGS_NO_DATA_CONNECTION, noDataConnectionShown);
		}
	}

	@Override
	public void onDestroy()
	{
		// A showing chooser is opened again from the saved state after recreation.
		if (chooserDialog != null)
		{
			chooserDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		spiceManager = ((BaseActivity)getActivity()).getSpiceManager();
		// Phones get an action bar, while tablets show this fragment as a sized dialog window (see
		// setupTabletLayout).
		if (!getCarhireApplication().isTablet()){
			setupActionBar();
		}
	}

	/**
	 * Last step of a language change, called once with every refreshed recent place or with an
	 * empty list. It closes the loading dialog, stores the places, and restarts the host activity
	 * only if the fragment is still attached.
	 */
	void onRecentsLoaded(Dialog loadingDialog, List<PlaceDto> result) {
		loadingDialog.dismiss();
		RecentPlacesHelper.saveRecents(result);
		BaseActivity activity = (BaseActivity)SettingsFragment.this.getActivity() ;
		if (activity!=null) {
			activity.restartActivity();
		}
	}
	final void showNoInternetDialog()
	{
		// The flag is set before showing and cleared by the OK handler, so a save in between
		// brings the dialog back.
		noDataConnectionShown = true;
		AlertDialog dialog = ModalDialog.newInstance(getActivity(), ModalDialog.ModalDialogType.RECENT_DOWNLOAD_NO_INTERNET, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				noDataConnectionShown = false;
			}
		}, null, R.string.ktxtCH_dialog_recent_download_no_internet, R.string.ktxtCH_OK);
		//Set dialog style
		dialog.show();
		// The style is applied after show().
		ModalDialog.setDialogStyle(dialog, getActivity(), true);
	}

	@Override
	protected void setupTabletLayout(){
		// Sizes the dialog window to 500 by 700 pixels, removes its title and makes its background
		// transparent.
		getDialog().getWindow().setLayout(500, 700);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
