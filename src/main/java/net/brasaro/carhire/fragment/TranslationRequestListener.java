/*
 * Handles the result of the translation download started when the user picks a language in the
 * settings screen. On success it applies the new locale, format models and translation map and
 * saves them. It then re-requests every stored recent place and finishes through
 * SettingsFragment.onRecentsLoaded. On failure, a 304 reply (as the application detects it)
 * reloads the stored translations for the locale and restarts the activity; any other failure
 * shows the no-connection dialog.
 */
package net.brasaro.carhire.fragment;

import android.app.Dialog;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.rest.SpiceBLSRequest;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.translations.DefaultValueHashMap;
import net.brasaro.carhire.translations.FormatTranslations;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.translations.TranslationsFactory;
import net.brasaro.carhire.util.SippCodesUtil;
import net.brasaro.carhire.util.TranslationUtils;

import org.xml.sax.SAXException;

final class TranslationRequestListener implements RequestListener<DefaultValueHashMap> {

	private SettingsFragment fragment;
	private Dialog dialog;
	private Locale locale;

	TranslationRequestListener(SettingsFragment fragment, Dialog dialog, Locale locale) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.locale = locale;
	}

	@Override
	public final void onRequestFailure(SpiceException spiceExeption) {
		// The loading dialog is closed first in both failure branches.
		dialog.dismiss();
		//if 304 returned still save current locale and translations
		if (fragment.getCarhireApplication().checkIf304Returned(spiceExeption)) {
			CarhireApplication.setUserLocale(locale);
			// Translations already stored for the locale are loaded and saved again, and the
			// activity is restarted directly, without refreshing the recent places.
			Translations.getInstance().loadTranslations(locale);
			Translations.getInstance().saveTranslations(locale);
			SippCodesUtil.getInstance().updateSippCodesDictionary();
			((BaseActivity)fragment.getActivity()).restartActivity();
		} else {
			fragment.showNoInternetDialog();
		}
	}

	@Override
	public final void onRequestSuccess(DefaultValueHashMap map) {
		CarhireApplication.setUserLocale(locale);
		// Errors reading the format file are only logged, so the locale change continues without
		// new format models.
		try {
			FormatTranslations.getFormatTranslations().loadFormatModelsFromFile(locale);
		} catch (ParserConfigurationException e) {
			Log.d("SAX parser Exception", "Failed to load translation file", e);
		} catch (SAXException e) {
			Log.d("SAX parser Exception", "Failed to load translation file", e);
		} catch (IOException e) {
			Log.d("SAX parser Exception", "Failed to load translation file", e);
		}
		TranslationUtils.getInstance().updateMaps(locale, fragment.getActivity());
		TranslationsFactory factory = new TranslationsFactory();
		factory.loadMap(CarhireApplication.context, map);
		Translations.getInstance().saveTranslations(locale);
		SippCodesUtil.getInstance().updateSippCodesDictionary();
		final List<PlaceDto> places = RecentPlacesHelper.readRecentsFromSp();
		// With no recent places, onRecentsLoaded is called at once with an empty list, which
		// closes the dialog and restarts the activity.
		if (places.isEmpty()) {
			List<PlaceDto> placeDtoList = new LinkedList<PlaceDto>();
			fragment.onRecentsLoaded(dialog, placeDtoList);
		} else {
			// Every id is queued before any request starts, so the pending list empties only after
			// the last reply. For example, three recent places start three requests, and the
			// result ends up holding three places in the order the replies arrive.
			final List<String> pendingIds = new ArrayList<>();
			List<PlaceDto> result = new LinkedList<>();
			for (PlaceDto place : places) {
				pendingIds.add(place.getIndividual());
			}
			for (String placeId : pendingIds) {
				// Each place request uses the application's current locale, billing country and
				// currency code, along with the place id.
				SpiceBLSRequest rq=new SpiceBLSRequest(fragment.getCarhireApplication().getUserLocale(),fragment.getCarhireApplication().getUserBillingCountry(),fragment.getCarhireApplication().getUserCurrency().getCurrencyCode(), placeId);
				fragment.spiceManager.execute(rq,rq.createCacheKey(),SettingsFragment.TWELVE_HOURS_MILLISECONDS, new RecentsRequestListener(fragment, pendingIds, placeId, result, places, dialog));
			}
		}
	}
}
