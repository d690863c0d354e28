/*
 * Polls the quote server for one car hire search until every provider has finished or a retry
 * limit is passed. requestQuotes or restartRequest builds the first request from the search form
 * and resets the counter. Each request runs on the activity's SpiceManager with this helper as its
 * listener, so results return to onRequestSuccess or onRequestFailure. A response with providers
 * still busy leads to a narrower follow-up, posted on a Handler after a fixed interval, and the
 * counter, stored request and listener carry state between these steps.
 */
package net.brasaro.carhire.util;

import android.os.Handler;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.brasaro.carhire.Constants;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.listener.QuotesRequestListener;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.model.SearchResultsData;
import net.brasaro.carhire.rest.SpiceQuotesRequest;
import net.brasaro.carhire.rest.pojo.QuoteRequestDto;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;

/**
 * Helper class responsible for handling and sending of quotes requests to the server.
 */
public class QuotesRequestHelper implements RequestListener<QuotesResponseDto> {
	private QuoteRequestDto quoteRequestDto;
	private BaseActivity activity;
	/**
	 * Polls made so far in the current search; 0 marks the first response, and values above
	 * Constants.MAX_RECONECT_REQUERY_COUNTER end polling.
	 */
	private int counter;
	private SearchFormData searchFormData;
	private Calendar requestDate;
	private Handler handler;
	private QuotesRequestListener listener;
	private SearchResultsData searchResults;

	public QuotesRequestHelper(SearchFormData searchFormData, BaseActivity activity) {
		this.activity = activity;
		this.searchFormData = searchFormData;
		// Bound to the constructing thread's looper; follow-up polls are posted here and
		// restartRequest clears its queue.
		this.handler = new Handler();
	}

	private static String formatDate(Calendar calendar) {
		// Minute precision with a literal T and no seconds or zone, formatted in the default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		return dateFormat.format(calendar.getTime());
	}

	private QuoteRequestDto buildRequest(boolean sipMap, List<String> providers) {
		// Refreshed on every build and copied into each result before the next follow-up request
		// is built.
		requestDate = Calendar.getInstance();

		// A "Nearby" place is sent as the "latitude,longitude" string from LocationUtils, which is
		// null when no location is known, and turns radius on; other places send their individual
		// value. The locale's underscore becomes a hyphen, so en_GB is sent as en-GB, and a null
		// provider list is sent as the text "null".
		QuoteRequestDto quoteRequest = new QuoteRequestDto.QuotesRequestBuilder()
			.age(searchFormData.driversAge)
			.ccy(activity.getCarhireApplication().getUserCurrency().getCurrencyCode())
			.channel("android")
			.drop_off_dt(formatDate(searchFormData.dropOffDate))
			.pick_up_dt(formatDate(searchFormData.pickUpDate))
			.lang(activity.getCarhireApplication().getUserLocale().toString().replaceAll("_",
				"-"))
			.pickupiata(
				(searchFormData.pickUpPlace.getClazz().equals("Nearby")? LocationUtils
						.returnLongLatForQuery():searchFormData.pickUpPlace.getIndividual()))
			.dropoffiata(
				searchFormData.dropOffPlace.getClazz().equals("Nearby") ? LocationUtils
					.returnLongLatForQuery() :
					searchFormData.dropOffPlace.getIndividual())
			.radius(searchFormData.pickUpPlace.getClazz().equals("Nearby") ||
			searchFormData.dropOffPlace.getClazz().equals("Nearby"))
				.providers_list(providers != null ? providers.toString() : "null")
			.sip_map(sipMap)
			.ucy(activity.getCarhireApplication().getUserBillingCountry()).build();

		return quoteRequest;
	}

	private void scheduleRequest(int delay, final QuoteRequestDto quoteRequest) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				activity.getSpiceManager().execute(
					new SpiceQuotesRequest(quoteRequest),
					QuotesRequestHelper.this);
			}
		}, delay);
	}

	private static boolean allProvidersDone(QuotesResponseDto response) {
		boolean providersDone = true;
		for (Map.Entry<String, ProviderDto> entry : response.getProviders()
			.entrySet()) {
			if (entry.getValue().isIn_progress()) {
				providersDone = false;
				break;
			}
		}
		return providersDone;
	}

	private static List<String> getInProgressProviders(QuotesResponseDto response) {
		List<String> providersWorking = new ArrayList<String>();
		for (Map.Entry<String, ProviderDto> entry : response.getProviders()
			.entrySet()) {
			if (entry.getValue().isIn_progress()) {
				providersWorking.add(entry.getKey());
			}
		}
		return providersWorking;
	}

	public void continueRequests() {
		if (quoteRequestDto != null) {
			// Resends the stored request at once, keeping the counter and listener; does nothing
			// before any request has been built.
			scheduleRequest(0, quoteRequestDto);
		}
	}

	public void continueRequests(QuoteRequestDto quoteRequestDto, int counter,
			QuotesRequestListener quotesRequestListener) {
		// Stored even when the limit check fails and nothing is sent.
		this.counter = counter;
		if (counter <= Constants.MAX_RECONECT_REQUERY_COUNTER && quoteRequestDto != null) {
			this.quoteRequestDto = quoteRequestDto;
			listener = quotesRequestListener;
			scheduleRequest(0, quoteRequestDto);
		}
	}

	public int getCounter() {
		return counter;
	}

	public QuoteRequestDto getQuoteRequestDto() {
		return quoteRequestDto;
	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		// A NoNetworkException reports a connection problem; every other failure an internal
		// server problem. A listener must already be set.
		if (exception instanceof NoNetworkException) {
			listener.onServerError(QuotesRequestListener.OTHER_CONNECTION_PROBLEM);
		} else {
			listener.onServerError(QuotesRequestListener.INTERNAL_SERVER_PROBLEM);
		}
	}

	@Override
	public void onRequestSuccess(QuotesResponseDto response) {
		// sort the quotes received from the server
		Arrays.sort(response.getQuotes(), new Comparators.QuoteAscendingComparator());
		// Paired with the request just answered, because quoteRequestDto is only replaced by the
		// follow-up built further down.
		searchResults = new SearchResultsData();
		searchResults.setQuoteRequestDto(getQuoteRequestDto());
		searchResults.setQuotesResponseDto(response);
		searchResults.setRequestDate(requestDate);
		Log.i("Response: ", "Response nr" + counter + "");
		// Only a search's first response fires onFirstRequestSuccess; it can still be followed by
		// onResponse or onAllProvidersResponse below.
		if (counter == 0) {
            listener.onFirstRequestSuccess(searchResults);
		}

		boolean areAllProvidersDone = allProvidersDone(response);
		if (areAllProvidersDone) { // all providers finished, stop polling
            listener.onAllProvidersResponse(searchResults);
			counter = 9;
		} else {
			List<String> providersWorking = getInProgressProviders(response);
			// Past the limit the partial results are delivered as final; with a limit of 3,
			// responses at counter 0 to 3 each schedule another poll and the response at counter 4
			// calls onLastRequestSuccess.
			if (counter > 0 && counter > Constants.MAX_RECONECT_REQUERY_COUNTER) {
                listener.onLastRequestSuccess(searchResults);
				counter = 9;
			} else {
                listener.onResponse(searchResults);
				counter++;
				// The follow-up asks only for providers still in progress and turns sip_map off,
				// so if provider A has finished and B has not, the next request carries
				// providers_list "[B]".
				quoteRequestDto = buildRequest(false, providersWorking);
				scheduleRequest(Constants.QUOTE_TIME_INTERVAL, quoteRequestDto);
			}
		}
	}

	public void requestQuotes(QuotesRequestListener quotesRequestListener, boolean sentRequest) {
		listener = quotesRequestListener;
		counter = 0;

		// form request
		quoteRequestDto = buildRequest(true, null);
		// When sentRequest is false the request is only built and stored, ready for a later
		// continueRequests() call.
		if (sentRequest) {
			scheduleRequest(0, quoteRequestDto);
		}
	}

	public void restartRequest(QuotesRequestListener listener) {
		// A follow-up poll of the previous search that is still waiting is dropped.
		handler.removeCallbacksAndMessages(null);
		this.listener = listener;
		counter = 0;
		SpiceManager spiceManager = activity.getSpiceManager();
		// form request
		quoteRequestDto = buildRequest(true, null);
		spiceManager.execute(new SpiceQuotesRequest(quoteRequestDto),
			this);
	}
}
