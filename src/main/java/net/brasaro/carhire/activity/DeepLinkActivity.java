/*
 * Turns a deep-link query string into a SearchFormData, then resolves the pick-up and drop-off
 * places with two chained asynchronous lookups before handing everything to SearchActivity.
 * onCreate decodes the query into a map, and buildSearchFormData parses the driver's age and both
 * dates from it. requestBlsPlace then fires the pick-up lookup, and onRequestSuccess fires the
 * drop-off lookup when that returns and opens SearchActivity after the second. Any parameter error
 * opens SearchActivity without data instead.
 */
package net.brasaro.carhire.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.exceptions.DeepLinkParametersException;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.SpiceBLSRequest;
import net.brasaro.carhire.rest.pojo.BLSResponse;

/**
 * <p/>
 * Use cases: carhire?pup=bcn&pud=140401T1500&dop=bcn&dod=140410T1200&da=37
 * Parameter	    Description                                                 Example
 * pup	            Pick-up place                                               BCN
 * pud	            Pick-up date (yyMMdd'T'HHmm or yyMMdd)	                    140401T1500
 * dop                Drop-off place                                          BCN
 * dod                Drop-off date (yyMMdd'T'HHmm or yyMMdd)                 140410T1200
 * da                 Driver's age                                            37
 * <p/>
 */
public class DeepLinkActivity extends BaseActivity implements RequestListener<BLSResponse> {

    /**
     * Parses with a SimpleDateFormat in the default locale and time zone and copies the result
     * into a fresh Calendar. DateFormat.parse reads from the start and may ignore trailing text. A
     * failure throws ParseException and a null value throws NullPointerException;
     * buildSearchFormData catches both.
     */
    private static Calendar parseCalendar(String value, String format) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        calendar.setTime(dateFormat.parse(value));
        return calendar;
    }

    /**
     * Kept after onCreate because onRequestSuccess reads "dop" from it once the pick-up lookup
     * returns.
     */
    private Map<String, String> queryParams;
    private SearchFormData searchFormData;
    private final String logTag = DeepLinkActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Set only when the matching date parsed with the hour pattern, and sent on as the
     * "pickUpHour" and "dropOffHour" extras. False means the hour was filled in with
     * CUSTOM_DEEPLINK_HOUR.
     */
    private boolean pickUpHasHour = false;
    private boolean dropOffHasHour = false;

    /**
     * @param queryParams - query params parsed from deeplink URL.
     * @return searchFormData, ready to be used in SearchFormFragment.
     */
    private SearchFormData buildSearchFormData(Map<String, String> queryParams) throws DeepLinkParametersException {
        SearchFormData result = new SearchFormData();

        //driver's age
        try {
            // Integer.valueOf throws NumberFormatException for a missing, empty or non-numeric
            // "da". Those cases, like an age outside the min–max range, fall back to the default
            // age instead of rejecting the link.
            int driversAge = Integer.valueOf(queryParams.get("da"));
            if (driversAge < Constants.MIN_DRIVERS_AGE || driversAge > Constants.MAX_DRIVERS_AGE) {
                driversAge = Constants.SEARCH_FORM_DEFAULT_DRIVER_AGE;
            }
            result.setDriversAge(driversAge);
        } catch (NumberFormatException e) {
            result.setDriversAge(Constants.SEARCH_FORM_DEFAULT_DRIVER_AGE);
        }

        //pick-up date
        Calendar calendar;
        try {
            // The hour pattern is tried first: "140401T1500" gives 1 April 2014, 15:00. A
            // date-only "140401" fails it and is read by the fallback at CUSTOM_DEEPLINK_HOUR:00.
            // A missing "pud" throws NullPointerException (DEEP_LINK_MALFORMED), and text neither
            // pattern reads gives NO_PICK_UP_DATE.
            calendar = parseCalendar(queryParams.get("pud"), "yyMMdd'T'HHmm");
            pickUpHasHour = true;
        } catch (ParseException e) {
            Log.i(logTag,"Wrong PickUpDate, try to parse without hours", e);
            try {
                calendar = parseCalendar(queryParams.get("pud"), "yyMMdd");
                calendar.set(Calendar.HOUR_OF_DAY, Constants.CUSTOM_DEEPLINK_HOUR);
                calendar.set(Calendar.MINUTE, 0);
            } catch (ParseException e1) {
                Log.i(logTag,"PickUpDate malformed, can't continue", e1);
                throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.NO_PICK_UP_DATE);
            }
        }catch(NullPointerException e){
            Log.i(logTag,"Wrong PickUpDate, try to parse without hours", e);
            throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.DEEP_LINK_MALFORMED);
        }
        roundToHalfHour(calendar);
        result.setPickUpDate(calendar);

        //drop-off date
        try {
            // Same two-step parse for "dod", setting dropOffHasHour or failing with
            // NO_DROP_OFF_DATE or DEEP_LINK_MALFORMED.
            calendar = parseCalendar(queryParams.get("dod"), "yyMMdd'T'HHmm");
            dropOffHasHour = true;
        } catch (ParseException e) {
            Log.i(logTag,"Wrong Drop-off date, try to parse without hours", e);
            try {
                calendar = parseCalendar(queryParams.get("dod"), "yyMMdd");
                calendar.set(Calendar.HOUR_OF_DAY, Constants.CUSTOM_DEEPLINK_HOUR);
                calendar.set(Calendar.MINUTE, 0);
            } catch (ParseException e1) {
                Log.i(logTag,"DropOffDate malformed, can't continue", e1);
                throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.NO_DROP_OFF_DATE);
            }
        }catch(NullPointerException e){
            Log.i(logTag,"Wrong DropOffDate, try to parse without hours", e);
            throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.DEEP_LINK_MALFORMED);
        }
        roundToHalfHour(calendar);
        result.setDropOffDate(calendar);

        result.normalizeDates(getCarhireApplication().getUserLocale(), Calendar.getInstance());
        return result;
    }

    /**
     * Minutes that are a multiple of SEARCH_FORM_MINUTE_STEP, including 0, are kept. Any other
     * positive minute is replaced by exactly SEARCH_FORM_MINUTE_STEP within the same hour.
     */
    private static void roundToHalfHour(Calendar calendar) {
        if (calendar.get(Calendar.MINUTE) % Constants.SEARCH_FORM_MINUTE_STEP != 0) {
            if (calendar.get(Calendar.MINUTE) > 0) {
                calendar.set(Calendar.MINUTE, Constants.SEARCH_FORM_MINUTE_STEP);
            } else {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
    }

    /**
     * CLEAR_TOP brings an existing SearchActivity in the task forward and drops the activities
     * above it. finish() keeps back navigation from returning here.
     */
    private void openSearchActivity() {
        Intent intent = new Intent(DeepLinkActivity.this, SearchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    private void openSearchActivityWithData(SearchFormData data) {
        Intent intent = new Intent(DeepLinkActivity.this, SearchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Bundle bundle = new Bundle();
        // SearchActivity sets shouldFallback when it finds a non-null "calendarData" extra.
        bundle.putSerializable("calendarData", data);
        bundle.putBoolean("pickUpHour", pickUpHasHour);
        bundle.putBoolean("dropOffHour", dropOffHasHour);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);

        Uri deepLinkUri = getIntent().getData();

        try {
            // A repeated key keeps its last value, so "pup=bcn&pup=mad" looks up "mad".
            Map<String, String> query_pairs = new LinkedHashMap<String, String>();
            String query = deepLinkUri.getQuery();
            if (query == null) {
                throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.DEEP_LINK_MALFORMED);
            }
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // The split is at the first '=', so a value may itself contain '='. A piece with
                // no '=', including the empty piece from "&&", rejects the whole link.
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    throw new DeepLinkParametersException(DeepLinkParametersException.ErrorType.DEEP_LINK_MALFORMED);
                }

                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder
                        .decode(pair.substring(idx + 1), "UTF-8"));
            }

            queryParams = query_pairs;

            searchFormData = buildSearchFormData(queryParams);

        } catch (DeepLinkParametersException e) {
            // Any parameter problem skips both place lookups.
            Log.i(logTag,
                  "There is something wrong with deeplink parameters; just start application without extra data.", e);
            openSearchActivity();
            finish();
            return;
        } catch (UnsupportedEncodingException e) {
            Log.i(DeepLinkActivity.class.getSimpleName(), "Unsupported Encoding Exception", e);
        }

        // Starts the chain; the drop-off lookup is issued only from onRequestSuccess.
        requestBlsPlace(queryParams.get("pup"), SpiceBLSRequest.BlsRequestKind.BLS_PICK_UP);
    }

    @Override
    public void onRequestFailure(SpiceException e) {

        // Runs when either lookup fails. If the pick-up place has a non-null class, it is reused
        // as the drop-off place so the parsed dates still reach the search screen.
        if (searchFormData.pickUpPlace.getClazz() != null) {
            searchFormData.dropOffPlace = searchFormData.pickUpPlace;
            openSearchActivityWithData(searchFormData);
        } else {
            openSearchActivity();
        }
    }

    @Override
    public void onRequestSuccess(BLSResponse blsResponse) {
        // The response type is matched against the kind given to requestBlsPlace to tell the two
        // lookups apart. Equal full names leave isDifferentDropOff unchanged.
        if (SpiceBLSRequest.BlsRequestKind.BLS_PICK_UP == blsResponse.getType()) {
            searchFormData.pickUpPlace = blsResponse.transformToPlaceDto();
            requestBlsPlace(queryParams.get("dop"), SpiceBLSRequest.BlsRequestKind.BLS_DROP_OFF);
        } else {
            searchFormData.dropOffPlace = blsResponse.transformToPlaceDto();
            if (!searchFormData.pickUpPlace.getFullName().equals(searchFormData.dropOffPlace.getFullName())) {
                searchFormData.isDifferentDropOff = true;
            }
            openSearchActivityWithData(searchFormData);
        }
    }

    /**
     * The cache key comes from the request, so a lookup repeated within twelve hours can be served
     * from cache.
     */
    private void requestBlsPlace(String iata, SpiceBLSRequest.BlsRequestKind type) {
        // This activity is the listener, so every result or failure lands in onRequestSuccess or
        // onRequestFailure.
        SpiceBLSRequest request = new SpiceBLSRequest(getCarhireApplication().getUserLocale(),getCarhireApplication().getUserBillingCountry(),
                                                      getCarhireApplication().getUserCurrency().getCurrencyCode(), iata,
                                                      type);
        // cached for 12 hours
        getSpiceManager().execute(request, request.createCacheKey(), Constants.TWELVE_HOUR_IN_MILLISECONDS, this);
    }
}
