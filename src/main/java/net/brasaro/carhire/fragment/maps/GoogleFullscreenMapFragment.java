/*
 * Shows one rental quote's pick-up or drop-off location on a full-screen Google map, with the
 * address, the distance line, the provider name, the price and a booking button. `newInstance`
 * packs the quote, provider, search form and pick type into the arguments, and `onCreateView`
 * reads them back, fills the labels and adds a fresh `GoogleExtendedMapFragment` under a tag named
 * after the pick type. That map fragment calls back `onMapReady`, which centres the camera and
 * drops markers. `onClick` either closes the screen through the activity's back handling or opens
 * the quote's deeplink in a browser and logs an analytics event.
 */
package net.brasaro.carhire.fragment.maps;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.org.apache.avro.reflect.Nullable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.fragment.AutoSuggestFragment.PickType;
import net.brasaro.carhire.fragment.BaseDialogFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.util.LocationUtils;
import net.brasaro.carhire.widget.TextView;

public class GoogleFullscreenMapFragment extends BaseDialogFragment implements GoogleExtendedMapFragment.MapCallback, View.OnClickListener {
    /**
     * Set in `onCreateView` and read by the map's touch listener, which may run later; it is
     * null-checked there because the layout may lack the scroll view.
     */
    ScrollView scrollView;
    private QuoteDto quoteDto;
    private ProviderDto providerDto;
    private SearchFormData searchFormData;
    private PickType pickType;

    /**
     * All five values go into the argument bundle. `onCreateView` casts four of them back by the
     * same keys, so they must be present and of these types.
     */
    public static GoogleFullscreenMapFragment newInstance(QuoteDto quoteDto, ProviderDto providerDto, SearchFormData searchFormData, PickType pickType,
                                                          LatLng quoteDetails) {
        GoogleFullscreenMapFragment googleFullscreenMapFragment = new GoogleFullscreenMapFragment();

        Bundle bundle = new Bundle(5);
        bundle.putSerializable("quoteDto", quoteDto);
        bundle.putSerializable("providerDto", providerDto);
        bundle.putSerializable("searchForm", searchFormData);
        bundle.putSerializable("mapPickUpDropOff", pickType);
        bundle.putParcelable("quoteDetails", quoteDetails);
        googleFullscreenMapFragment.setArguments(bundle);

        return googleFullscreenMapFragment;
    }

    @Override
    protected void applyTranslation() {

    }

    /**
     * Looks up the resource id named "actionBarTitle" at run time and asks the translations for
     * that item's text, keyed by the pick type's name, so the title differs for pick-up and
     * drop-off.
     */
    @Override
    protected String getTranslatedTextForActionBar() {
        int stringResId = getResources().getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName());
        return Translations.getInstance().getTranslationForActionBar(stringResId).getText(this, pickType.toString());
    }

    /** Click listener */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expandMapImage:
                // The shrink button leaves the full-screen map the same way the system back key
                // would.
                getActivity().onBackPressed();
                break;

            case R.id.bookLayout:
                // The quote's deeplink is appended to a fixed base URL. A bundle of extra request
                // headers is attached under the browser's header extra, which only browsers that
                // read that key will use.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.carsearch.example" + quoteDto.getDeeplink()));
                Bundle headers = new Bundle();
                headers.putString("deep_link_header", "HTTP_X_FORWARDED_FOR");
                intent.putExtra("com.android.browser.headers", headers);
                startActivity(intent);
                // Analytics is sent after the browser intent starts, using the booking category
                // and action strings from resources.
                sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_booking), "Click", CarhireApplication
                        .context.getString(R.string.ga_action_booking_Book));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke `onCreateOptionsMenu` for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the sort and filter actions are hidden on this screen; on tablets they stay as
        // the hosting menu left them.
        if (!getCarhireApplication().isTablet()) {
            menu.findItem(R.id.action_sort).setVisible(false);
            menu.findItem(R.id.action_filters).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here rather than in `onCreate`, so every field used below is set
        // before any view or map callback needs it.
        quoteDto = (QuoteDto) getArguments().getSerializable("quoteDto");
        providerDto = (ProviderDto) getArguments().getSerializable("providerDto");
        searchFormData = (SearchFormData) getArguments().getSerializable("searchForm");
        pickType = (PickType) getArguments().getSerializable("mapPickUpDropOff");

        View parentView = inflater.inflate(R.layout.f_fullscreen_map, container, false);

        ImageView shrinkButton = (ImageView) parentView.findViewById(R.id.expandMapImage);
        shrinkButton.setOnClickListener(this);

        // the layout may not contain the address label
        TextView mapLabelOnPhone = (TextView) parentView.findViewById(R.id.addressLabel);
        // May be null when the layout has no scroll view; the touch listener below checks for
        // that.
        scrollView = (ScrollView) parentView.findViewById(R.id.fullscreenMapScroll);

        // The address and distance block exists only in some layouts. When the address label is
        // absent, everything down to the map setup is skipped.
        if (mapLabelOnPhone != null) {
            mapLabelOnPhone.setTranslatedText();
            ((TextView) parentView.findViewById(R.id.distanceLabel)).setTranslatedText();

            // set the text to the address of the quote if available, or the search terms if not
            String mapLabel = quoteDto.getGeolocationAddress(pickType) != null && !quoteDto.getGeolocationAddress(pickType).isEmpty() ? quoteDto
                    .getGeolocationAddress(pickType) : (pickType == PickType.PICK_UP ? searchFormData.pickUpPlace.getDisplayedName() : searchFormData
                    .dropOffPlace.getDisplayedName());
            ((TextView) parentView.findViewById(R.id.addressValue)).setText(mapLabel);

            TextView distance = (TextView) parentView.findViewById(R.id.distanceValue);

            // The place class picks which "distance from" wording is used. For example,
            // "TrainStation" selects the "TRAIN" variant, and any class not listed, including
            // null, falls through to "AIRPORT".
            String pickDropPlaceClass = PickType.PICK_UP.equals(pickType) ? searchFormData.pickUpPlace.getClazz() : searchFormData.dropOffPlace.getClazz();
            String distanceFrom;
            if ("Nearby".equals(pickDropPlaceClass)) {
                distanceFrom = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "NEARBY");
            } else if ("TrainStation".equals(pickDropPlaceClass)) {
                distanceFrom = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "TRAIN");
            } else if ("City".equals(pickDropPlaceClass)) {
                distanceFrom = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "CENTER");
            } else {
                distanceFrom = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "AIRPORT");
            }
            // The translated text carries a "%s" placeholder that is not filled here, so it is
            // stripped out.
            distanceFrom = distanceFrom.replaceAll("%s", "");

            // The unit is chosen from the quote's distance for this pick type. Only miles and
            // kilometres get a numeric value formatted in below.
            Constants.DistanceUnit distanceUnit = CarhireApplication.returnDistanceUnit(quoteDto.getDistance(pickType));

            String distanceString = "";

            // Nearby places get no name after the distance; a place without a class gets its name,
            // as above. Any other pick type leaves the string empty.
            switch (pickType) {
                case PICK_UP:
                    distanceString = !"Nearby".equals(searchFormData.pickUpPlace.getClazz()) ? searchFormData.pickUpPlace.getDisplayedName() : "";
                    break;
                case DROP_OFF:
                    distanceString = !"Nearby".equals(searchFormData.dropOffPlace.getClazz()) ? searchFormData.dropOffPlace.getDisplayedName() : "";
                    break;
            }

            TranslationItem distanceTranslation = Translations.getInstance().getTranslationForView(R.id.distanceUnit);
            // For miles or kilometres the unit translation is a format string that takes the
            // formatted distance. The result is then followed by the "from" wording and the place
            // name, each joined by a space.
            if (distanceUnit == Constants.DistanceUnit.MILES || distanceUnit == Constants.DistanceUnit.KILOMETERS) {
                distance.setText(String.format(distanceTranslation.getText(null, distanceUnit.toString()), Formatters.getFormattedDistance(quoteDto.getDistance(
                        pickType))) + " " + distanceFrom + " " + distanceString);
            } else {
                // For any other unit, the unit translation text is shown with no number in it.
                distance.setText(distanceTranslation.getText(null, distanceUnit.toString()) + " " + distanceFrom + " " + distanceString);
            }
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft;
        // The map fragment is looked up in the activity's fragment manager by the pick-type tag.
        // An old one left from an earlier view is removed in the same transaction before the new
        // instance is added under that tag.
        GoogleExtendedMapFragment fragment = (GoogleExtendedMapFragment) fm.findFragmentByTag(pickType.toString());
        ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = GoogleExtendedMapFragment.newInstance(pickType);

        fragment.setMapCallback(this);

        // While the map is touched, the scroll view is told not to intercept the events, so map
        // drags pan the map instead of scrolling the page.
        fragment.setListener(new GoogleExtendedMapFragment.OnTouchListener() {
            @Override
            public final void onTouch() {
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            }
        });

        // The map fragment is added into the layout's map container. Its `onMapReady` callback
        // then comes back to this fragment through `setMapCallback`.
        ft.add(R.id.mapFragment, fragment, pickType.toString());
        ft.commit();

        //adding click listener to the booking layout
        LinearLayout bookLayout = (LinearLayout) parentView.findViewById(R.id.bookLayout);
        bookLayout.setOnClickListener(this);
        TextView bookButton = (TextView) parentView.findViewById(R.id.booking_button);
        bookButton.setTranslatedText();

        TextView providerName = (TextView) parentView.findViewById(R.id.provider_name);
        providerName.setText(providerDto.getProvider_name());

        TextView price = (TextView) parentView.findViewById(R.id.price);

        // The price is formatted twice, with the last flag true and then false.
        String localePrice = Formatters.getFormattedPrice(quoteDto.getPrice(), getCarhireApplication().getUserLocale(), getCarhireApplication
                        ().getUserCurrency(),
                false, true);
        String localePriceNoRounding = Formatters.getFormattedPrice(quoteDto.getPrice(), getCarhireApplication().getUserLocale(), getCarhireApplication
                        ().getUserCurrency
                        (), false,
                false);

        // The length limit is 16 characters on tablets and 7 on phones.
        int maxLength = CarhireApplication.isTablet(CarhireApplication.context) ? 16 : 7;
        // If the first formatting is longer than the limit, the second is shown. For example, a
        // 9-character first result on a phone exceeds 7, so the second string is used.
        localePrice = localePrice.length() <= maxLength ? localePrice : localePriceNoRounding;

        price.setText(localePrice);

        // Called after the pick type is read, because the action bar title depends on it.
        setupActionBar();

        return parentView;
    }

    @Override
    public void onMapReady(GoogleMap map, PickType mapType) {
        // Zoom buttons are turned off; gestures on the map are left as they are.
        UiSettings mapUiSettings = map.getUiSettings();
        mapUiSettings.setZoomControlsEnabled(false);
        // move camera
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(quoteDto.getLatLng(mapType), 15.0F));
        // The quote's location for the map's own pick type gets a custom location icon, at the
        // same point the camera animates to at zoom 15.
        map.addMarker(new MarkerOptions().position(quoteDto.getLatLng(mapType)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location)));
        // A second marker with the default icon shows the device's current location, only when one
        // is known.
        if (LocationUtils.getCurrentLocation() != null) {
            map.addMarker(new MarkerOptions().position(new LatLng(LocationUtils.getCurrentLocation().getLatitude(), LocationUtils.getCurrentLocation()
                    .getLongitude())));
        }
    }

    /**
     * LifeCycle
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
