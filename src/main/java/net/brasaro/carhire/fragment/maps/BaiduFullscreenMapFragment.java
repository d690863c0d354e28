/*
 * Shows one quote's pick-up or drop-off location in a dialog: a Baidu map with a marker, the
 * address, the distance from the searched place, the provider, the price and a booking button.
 * onCreateView reads the quote, provider, search form and pick type from the arguments and fills
 * the text views. It then swaps a fresh BaiduExtendedMapFragment into the map container, with this
 * dialog as its MapCallback. When that child reports its map, onMapReady centres it on the quote's
 * coordinates and adds a marker, while touches on the map keep the surrounding ScrollView from
 * taking the gesture.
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
import android.widget.ScrollView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.flurry.org.apache.avro.reflect.Nullable;
import com.google.android.gms.maps.model.LatLng;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.fragment.BaseDialogFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.widget.TextView;

public class BaiduFullscreenMapFragment extends BaseDialogFragment
    implements View.OnClickListener, BaiduExtendedMapFragment.MapCallback {

    private QuoteDto quote;
    private ProviderDto provider;
    private SearchFormData searchForm;
    private AutoSuggestFragment.PickType pickType;
    /**
     * Looked up in onCreateView and null-checked by the map's touch listener before use, since the
     * layout may lack the scroll view.
     */
    ScrollView scrollView;

    public static BaiduFullscreenMapFragment newInstance(
            QuoteDto quoteDto,
            ProviderDto providerDto,
            SearchFormData searchFormData,
            AutoSuggestFragment.PickType value,
            LatLng latLng) {

        // Each value goes under a fixed key that onCreateView reads back, so the key strings in
        // both places must stay identical.
        Bundle args = new Bundle(5);
        args.putSerializable("quoteDto", quoteDto);
        args.putSerializable("providerDto", providerDto);
        args.putSerializable("searchForm", searchFormData);
        args.putSerializable("mapPickUpDropOff", value);
        args.putParcelable("quoteDetails", latLng);
        BaiduFullscreenMapFragment fragment = new BaiduFullscreenMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void applyTranslation() {
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        // The translation item is found through the resource id named actionBarTitle in the app
        // package, and the text inside it is chosen by the pick type's name, so pickType must
        // already be read by onCreateView.
        return ((Translations.getInstance())
            .getTranslationForActionBar(
                getResources()
                .getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName())))
            .getText(this, pickType.toString());
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.bookLayout:
                // The quote's deeplink is appended to a fixed base address and opened with
                // ACTION_VIEW, which hands it to whatever app handles web addresses.
                Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.travelsearch.example" + quote.getDeeplink()));

                // Extra request headers are passed as a Bundle under the extra key that the stock
                // Android browser reads.
                Bundle headers = new Bundle();
                headers.putString("deep_link_header", "HTTP_X_FORWARDED_FOR");
                intent.putExtra("com.android.browser.headers", headers);
                startActivity(intent);

                // The booking event is recorded after startActivity returns, so it is sent whether
                // or not a browser actually opened the page.
                sendAnalyticsData(
                    CarhireApplication.context.getString(R.string.ga_category_booking),
                    "Click",
                    CarhireApplication.context.getString(R.string.ga_action_booking_Book));
                break;

            case R.id.expandMapImage:
                // The collapse icon closes this screen through the activity's normal back handling
                // instead of dismissing the dialog directly.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu below would never be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On phones the sort and filter actions are hidden; on tablets they stay as the menu
        // provides them.
        if (!getCarhireApplication().isTablet()) {
            menu.findItem(R.id.action_sort).setVisible(false);
            menu.findItem(R.id.action_filters).setVisible(false);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,

            @Nullable
            ViewGroup container,

            @Nullable
            Bundle savedInstanceState) {

        // The arguments are read here rather than in onCreate, and every later step of this method
        // and of onMapReady relies on these fields being set.
        quote = (QuoteDto) getArguments().getSerializable("quoteDto");
        provider = (ProviderDto) getArguments().getSerializable("providerDto");
        searchForm = (SearchFormData) getArguments().getSerializable("searchForm");
        pickType = (AutoSuggestFragment.PickType) getArguments().getSerializable("mapPickUpDropOff");

        View view = inflater.inflate(R.layout.f_fullscreen_map, container, false);

        view.findViewById(R.id.expandMapImage).setOnClickListener(this);

        TextView addressLabel = ((TextView) view.findViewById(R.id.addressLabel));
        scrollView = ((ScrollView) view.findViewById(R.id.fullscreenMapScroll));

        // The details block is filled only when the inflated layout contains addressLabel; the
        // map, booking row, provider and price below are set up either way. The address falls back
        // to the searched pick-up or drop-off place name when the quote's geolocation address is
        // null or empty.
        if (addressLabel != null) {
            addressLabel.setTranslatedText();
            ((TextView) view.findViewById(R.id.distanceLabel)).setTranslatedText();

            ((TextView) view.findViewById(R.id.addressValue)).setText(
                quote.getGeolocationAddress(pickType) != null
                && !quote.getGeolocationAddress(pickType).isEmpty()
                    ? quote.getGeolocationAddress(pickType)
                    : pickType == AutoSuggestFragment.PickType.PICK_UP
                        ? searchForm.pickUpPlace.getDisplayedName()
                        : searchForm.dropOffPlace.getDisplayedName());

            TextView distanceValue = ((TextView) view.findViewById(R.id.distanceValue));
            // The class comes from whichever searched place matches the pick type, and any pick
            // type other than PICK_UP uses the drop-off place.
            String clazz = AutoSuggestFragment.PickType.PICK_UP.equals(pickType)
                            ? searchForm.pickUpPlace.getClazz()
                            : searchForm.dropOffPlace.getClazz();

            // The class picks the phrase key: Nearby gives NEARBY, TrainStation gives TRAIN and
            // City gives CENTER. Any other class, null included, falls through to AIRPORT.
            String initialValue =
                "Nearby".equals(clazz)
                    ? ((Translations.getInstance())
                        .getTranslationForView(R.id.bookingScreenDistanceFrom))
                        .getText(null, "NEARBY")
                    : "TrainStation".equals(clazz)
                        ? ((Translations.getInstance())
                            .getTranslationForView(R.id.bookingScreenDistanceFrom))
                            .getText(null, "TRAIN")
                        : "City".equals(clazz)
                            ? ((Translations.getInstance())
                                .getTranslationForView(R.id.bookingScreenDistanceFrom))
                                .getText(null, "CENTER")
                            : ((Translations.getInstance())
                                .getTranslationForView(R.id.bookingScreenDistanceFrom))
                                .getText(null, "AIRPORT");

            // Every %s placeholder is removed rather than filled, because the place name is
            // appended separately below. In a regex %s has no special meaning, so it matches
            // literally.
            String distanceFrom = initialValue.replaceAll("%s", "");

            // The unit is derived from the quote's distance for this pick type; only MILES and
            // KILOMETERS are treated below as carrying a number.
            Constants.DistanceUnit returnedUnit = CarhireApplication.returnDistanceUnit(quote.getDistance(pickType));
            // This stays empty when the place class is Nearby, so the label then ends with the
            // distance phrase.
            String placeName = "";

            switch (pickType) {
                case PICK_UP:
                    if (!"Nearby".equals(searchForm.pickUpPlace.getClazz())) {
                        placeName = searchForm.pickUpPlace.getDisplayedName();
                    }
                    break;

                case DROP_OFF:
                    if (!"Nearby".equals(searchForm.dropOffPlace.getClazz())) {
                        placeName = searchForm.dropOffPlace.getDisplayedName();
                    }
                    break;
            }

            TranslationItem distanceTranslation = (Translations.getInstance()).getTranslationForView(R.id.distanceUnit);
            // For miles or kilometres the unit translation is a format pattern filled with the
            // formatted distance. For a distance d the label reads format(pattern, d), a space,
            // the phrase, a space, then the place name.
            if ((returnedUnit == Constants.DistanceUnit.MILES) || (returnedUnit == Constants.DistanceUnit.KILOMETERS)) {
                distanceValue.setText(
                    String.format(
                            distanceTranslation.getText(null, returnedUnit.toString()),
                            Formatters.getFormattedDistance(quote.getDistance(pickType)))
                        + " "
                        + distanceFrom
                        + " "
                        + placeName);

            } else {
                // For any other unit the translation text is shown as is, with no number, followed
                // by the same phrase and place name.
                distanceValue.setText(
                    distanceTranslation.getText(null, returnedUnit.toString())
                        + " "
                        + distanceFrom
                        + " "
                        + placeName);
            }
        }

        // An existing map fragment under this pick type's tag is removed in the same transaction
        // that adds the new one, so the container never holds two maps for one pick type.
        FragmentManager fragmentManager = getFragmentManager();
        BaiduExtendedMapFragment mapFragment =
                (BaiduExtendedMapFragment) fragmentManager.findFragmentByTag(pickType.toString());

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mapFragment != null) {
            fragmentTransaction.remove(mapFragment);
        }

        // A new instance is always created, even when an old one was found, so that the callback
        // and touch listener point at this dialog.
        mapFragment = BaiduExtendedMapFragment.newInstance(pickType);
        mapFragment.setMapCallback(this);
        // On each down and up touch on the map, the ScrollView is told not to intercept, so a drag
        // on the map pans it instead of scrolling the page.
        mapFragment.setListener(new BaiduExtendedMapFragment.OnTouchListener() {
            @Override
            public final void onTouch() {
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            }
        });

        fragmentTransaction.add(R.id.mapFragment, mapFragment, pickType.toString());
        // Fragment transactions commit asynchronously, so the child's lifecycle, and with it
        // onMapReady, runs after this method returns, when quote is already set.
        fragmentTransaction.commit();

        view.findViewById(R.id.bookLayout).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.booking_button)).setTranslatedText();

        ((TextView) view.findViewById(R.id.provider_name)).setText(this.provider.getProvider_name());
        TextView price = ((TextView) view.findViewById(R.id.price));

        // The two price strings differ only in the last flag passed to getFormattedPrice; which
        // one is shown depends on length below.
        String text =
            Formatters.getFormattedPrice(
                quote.getPrice(),
                getCarhireApplication().getUserLocale(),
                getCarhireApplication().getUserCurrency(),
                false,
                true);

        String textAlt =
            Formatters.getFormattedPrice(
                quote.getPrice(),
                getCarhireApplication().getUserLocale(),
                getCarhireApplication().getUserCurrency(),
                false,
                false);

        // The first form is kept if it fits within 16 characters on tablets or 7 on phones;
        // otherwise textAlt is shown. For example, a 9-character first form on a phone fails 9 <=
        // 7, so textAlt is used.
        price.setText(
            text.length()
                <= (CarhireApplication.isTablet(CarhireApplication.context) ? 16 : 7)

                ? text
                : textAlt);

        setupActionBar();

        return view;
    }

    @Override
    public void onMapReady(BaiduMap baiduMap, AutoSuggestFragment.PickType pickType, MapView mapView) {
        // The camera animates to zoom level 15 on the quote's coordinates for this pick type, and
        // the marker uses the same coordinates, so it ends up at the centre.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(quote.getLatLngForBaidu(pickType), 15f));
        baiduMap.addOverlay(new MarkerOptions()
            .position(quote.getLatLngForBaidu(pickType))
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location)));
        // The built-in zoom buttons are hidden on the map view that the child fragment passes
        // along.
        mapView.showZoomControls(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
