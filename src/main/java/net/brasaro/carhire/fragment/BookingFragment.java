/*
 * Shows one rental quote on a booking screen: the car name and image, provider, price, vehicle
 * details, dates, extras, the pick-up and drop-off locations with small maps, an optional ad, and
 * a button that opens the booking dialog. newInstance packs the quote, provider and search results
 * into the fragment arguments. onCreateView unpacks them and inflates either a single-location
 * block or a two-tab host, which it uses when the displayed pick-up and drop-off names differ. It
 * then looks up the views and calls fillContent to write the quote data into them. Map fragments
 * report back through the two onMapReady callbacks, and tapping a small map swaps the whole screen
 * for a fullscreen map on the back stack. The selected tab is kept across state saves and across
 * that fullscreen map trip.
 */
package net.brasaro.carhire.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.ads.AdProviderPublisher;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.analytics.AdXUtils;
import net.brasaro.carhire.fragment.maps.BaiduExtendedMapFragment;
import net.brasaro.carhire.fragment.maps.BaiduFullscreenMapFragment;
import net.brasaro.carhire.fragment.maps.GoogleExtendedMapFragment;
import net.brasaro.carhire.fragment.maps.GoogleFullscreenMapFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.model.SearchResultsData;
import net.brasaro.carhire.rest.pojo.SippCodeDto;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.ValueAddDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.BaiduMapsUtil;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.util.LocationUtils;
import net.brasaro.carhire.util.SippCodesUtil;
import net.brasaro.carhire.dialogs.BookingDialog;
import net.brasaro.carhire.widget.CurrencyTextView;
import net.brasaro.carhire.widget.FlowLayout;
import net.brasaro.carhire.widget.TextView;

/**
 * Fragment which handles booking screen of the application
 *
 */
public class BookingFragment extends BaseFragment implements View.OnClickListener, TabHost.OnTabChangeListener, BaiduExtendedMapFragment.MapCallback, GoogleExtendedMapFragment.MapCallback {

    /**
     * Argument and saved-state keys. The first three carry the serialized DTOs from newInstance to
     * onCreateView. The last holds the tab index between onSaveInstanceState and
     * onActivityCreated.
     */
    private static final String BUNDLE_PROVIDER_DTO = "providerDto";
    private static final String BUNDLE_QUOTE_DTO = "quoteDto";
    private static final String BUNDLE_RESULTS_DATA = "resultsData";
    private static final String BUNDLE_BOOKING_SELECTED_TAB = "BUNDLE_BOOKING_SELECTED_TAB";

    private TextView carName;
    private ImageView carImage;
    private ImageLoader imageLoader;
    private ImageView providerImage;
    private CurrencyTextView priceView;
    private TextView providerNameView;
    private TextView dropOffDateView;
    private TextView pickUpDateView;
    private TextView pickUpTimeView;
    private TextView dropOffTimeView;

    /**
     * Formatted pick-up and drop-off times, computed in fillContent from the search form dates in
     * the user locale and then written into the two time views.
     */
    private String pickUpTimeText;
    private String dropOffTimeText;

    private TextView seatsView;
    private TextView baggageView;
    private TextView carTypeView;
    private TextView carClassView;
    private TextView acView;
    private TextView transmissionView;
    private TextView pickUpLocationLabel;
    private TextView dropOffDateLabel;

    /**
     * In the two-location layout the label and counter are found under alternative ids in
     * onCreateView. The DropOffTab variants are null when the layout lacks them, and fillContent
     * checks for that.
     */
    private TextView dayCounterLabel;
    private TextView dayCounterLabelDropOffTab;
    private TextView dayCounter;
    private FlowLayout valueAddContainer;
    private TextView dayCounterDropOffTab;
    private TextView providerPlaceHolder;
    /**
     * Set only when pick-up and drop-off names differ. It stays null in the single-location
     * layout, so every use either checks it or depends on it having been set.
     */
    private TabHost tabHost;

    private ScrollView scrollView;
    /**
     * Holds the drop-off tab's own price, provider name and book button. It is null when the
     * inflated tree has no such container.
     */
    private RelativeLayout dropOffTabContainer;

    /**
     * Filled by bindLocationViews for each location it binds, so that showMapFragment can hide the
     * right map area when neither map provider can be used.
     */
    private Map<AutoSuggestFragment.PickType, RelativeLayout> mapContainers;

    // Ads
    private View adsLayout;
    private View adFallbackLayout;
    private ProgressBar adProgressBar;
    LinearLayout adViewLayout;
    /**
     * Created only when ads are shown and enabled for this screen; otherwise it stays null and the
     * lifecycle methods skip it.
     */
    AdProviderPublisher adPublisher;

    /**
     * Read from the hosting ResultsActivity in onCreateView, so this fragment must be hosted by
     * that activity or the cast fails.
     */
    SearchFormData searchFormData;
    // Locale, to set currency format
    private Locale locale;
    private Currency currency;

    private QuoteDto quote;
    private ProviderDto provider;
    private SippCodeDto sippCode;
    private SearchResultsData resultsData;
    /**
     * Tab index saved by openFullscreenMap and applied again in onResume; null means no tab was
     * saved.
     */
    private Integer selectedTab;

    /**
     * Uses the shared image loader singleton; the container map starts empty and is populated as
     * location views are bound.
     */
    public BookingFragment() {
        imageLoader = ImageLoader.getInstance();
        mapContainers = new HashMap<AutoSuggestFragment.PickType, RelativeLayout>();
    }

    /**
     * Nothing is translated here; the views set their translated text in onCreateView and
     * fillContent.
     */
    @Override
    protected void applyTranslation() {
    }

    // Add quote info to the ui
    public void fillContent() {
        // CAR IMAGE section
        String imageUrl = "http://images.cdn-host.example/images/carhire/sippmaps/" + sippCode.getRelativeImageURL();
        // The car picture is fetched asynchronously into carImage from a path built on the SIPP
        // entry's relative image URL.
        imageLoader.displayImage(imageUrl, carImage);

        // Picks the displayed name. A null vehicle gives the SIPP description alone. A vehicle "X"
        // with description "x" gives "X ", since the comparison ignores case. A vehicle "X" with
        // description "Y" gives "X, Y ". The trailing space separates the name from the suffix
        // appended below.
        String carNameString;
        if (quote.getVehicle() == null) {
            carNameString = sippCode.getDescription() + " ";
        } else if (sippCode.getDescription().equalsIgnoreCase(quote.getVehicle())) {
            carNameString = quote.getVehicle() + " ";
        } else {
            carNameString = quote.getVehicle() + ", " + sippCode.getDescription() + " ";
        }
        // The builder starts empty, so the first span covers exactly the name, from 0 to its
        // length, and the second covers only the translated suffix appended after it.
        final SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(carNameString);
        builder.setSpan(new TextAppearanceSpan(getActivity(), R.style.CarNameTextBookingStyle),
                0, carNameString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(Translations.getInstance().getTranslationForView(R.id.orSimilarSuffix).getText());
        builder.setSpan(new TextAppearanceSpan(getActivity(), R.style.bookingItemOrSimilar),
                carNameString.length(),
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        carName.setText(builder);

        // The placeholder shows the provider name until the logo finishes loading; the listener
        // further down swaps it for the image.
        providerPlaceHolder.setVisibility(View.VISIBLE);
        providerPlaceHolder.setText(provider.getProvider_name());
        final String logo_url = provider.getLogo_url();
        // The two strings differ only in the last flag passed to Formatters. The first is
        // preferred and the second is used when the first is too long for the label.
        final String priceWithOutSymbol =
                Formatters.getFormattedPrice(quote.getPrice(), locale, currency, false, true);
        final String priceWithOutDecimal =
                Formatters.getFormattedPrice(quote.getPrice(), locale, currency, false, false);

        final int singleLocationMaxPricesLabel = 7;
        final int twoLocationMaxPricesLabel = 16;

        // The limit is 7 characters on phones and 16 on tablets. For example, a 9-character first
        // string exceeds 7 on a phone, so the second form is shown; on a tablet the first form
        // fits and is used.
        int maxLabelSize=singleLocationMaxPricesLabel;
        if( CarhireApplication.isTablet(CarhireApplication.context)){
            maxLabelSize=twoLocationMaxPricesLabel;
        }


        if (priceWithOutSymbol.length()<=maxLabelSize) {
            priceView.setText(priceWithOutSymbol);
        }else{
            //this is for prices like IDR31,021,911
            priceView.setText(priceWithOutDecimal);
        }


        providerNameView.setText(provider.getProvider_name());
        // The second SIPP character selects the body-type text, so the SIPP code must have at
        // least two characters or charAt throws.
        String bodyTypeLetter = String.valueOf(quote.getSipp().charAt(1));
        carTypeView.setText(SippCodesUtil.getInstance().getDoorsStringFromSippLetter(bodyTypeLetter));

        acView.setTranslatedText();
        // The AC label keeps its translated text but is shown only when the quote reports AC.
        acView.setVisibility(quote.hasAC() ? View.VISIBLE : View.GONE);

        String transmissionLetter = quote.returnTransmissionType().toString();
        transmissionView.setText(SippCodesUtil.getInstance().getTransmissionFromLetters(transmissionLetter, true));

        pickUpLocationLabel.setTranslatedText();
        dropOffDateLabel.setTranslatedText();

        // Dates and times are formatted with the user locale from the application, not the device
        // default.
        pickUpDateView.setText(Formatters.getLocaleFormattedDate(searchFormData.pickUpDate, getCarhireApplication().getUserLocale()));
        dropOffDateView.setText(Formatters.getLocaleFormattedDate(searchFormData.dropOffDate, getCarhireApplication().getUserLocale()));

        pickUpTimeText = Formatters.getLocaleFormattedTime(searchFormData.pickUpDate, getCarhireApplication().getUserLocale());

        dropOffTimeText = Formatters.getLocaleFormattedTime(searchFormData.dropOffDate, getCarhireApplication().getUserLocale());

        // Formatters.getDaysBetween receives the drop-off date first and the pick-up date second.
        dayCounter.setText(String.valueOf(Formatters.getDaysBetween(searchFormData.dropOffDate, searchFormData.pickUpDate)));

        // Appends the extras into the container looked up in onCreateView, so this method must not
        // run before that lookup.
        addValueAddViews(valueAddContainer);

        pickUpTimeView.setText(pickUpTimeText);
        dropOffTimeView.setText(dropOffTimeText);

        // A baggage count of zero hides the field instead of showing "0".
        if ( quote.getBaggage() == 0) {
            baggageView.setVisibility(View.GONE);
        } else {
            baggageView.setVisibility(View.VISIBLE);
            baggageView.setText(String.valueOf( quote.getBaggage()));
        }

        // The logo loads asynchronously, so these callbacks can run after fillContent returns. On
        // failure the logo is hidden and the placeholder with the provider name stays visible. On
        // success the bitmap is shown and the placeholder is hidden. The start and cancel
        // callbacks do nothing.
        imageLoader.loadImage(logo_url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                providerImage.setVisibility(View.GONE);
                providerPlaceHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final android.graphics.Bitmap loadedImage) {
                providerImage.setImageBitmap(loadedImage);
                providerPlaceHolder.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // Copies the already written day counter label and value into the drop-off tab's copies.
        // That is why these lines come after the dayCounter setText above.
        if (dayCounterLabelDropOffTab != null) {
            dayCounterLabelDropOffTab.setText(dayCounterLabel.getText());
        }

        if (dayCounterDropOffTab != null) {
            dayCounterDropOffTab.setText(dayCounter.getText());
        }

        // The drop-off tab repeats the book button, price and provider name. Its book layout
        // routes to onClick like the main one, and its price always uses the first price form.
        if (dropOffTabContainer != null) {
            final RelativeLayout subContainer = (RelativeLayout) dropOffTabContainer.findViewById(R.id.drop_off_tab_container);
            if (subContainer != null) {
                subContainer.findViewById(R.id.bookLayout).setOnClickListener(this);

                ((TextView) dropOffTabContainer.findViewById(R.id.booking_button)).setTranslatedText();

                final TextView priceView =
                        (TextView) dropOffTabContainer.findViewById(R.id.price);

                priceView.setText(
                        Formatters.getFormattedPrice(quote.getPrice(), locale, currency, false, true));

                ((TextView) dropOffTabContainer.findViewById(R.id.provider_name)).setText(provider.getProvider_name());
            }
        }
    }

    public void updateContent(QuoteDto quote, ProviderDto provider) {

    }

    @Override
    protected String getTranslatedTextForActionBar() {
        // Resolves the id named "actionBarTitle" at runtime and asks Translations for the text
        // bound to it.
        return Translations.getInstance().getTranslationForActionBar(getResources().getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName())).getText(this, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the tab after the fragment is recreated. getInt returns 0, the pick-up tab,
        // when the key is missing, which happens when there was no tab host at save time.
        super.onActivityCreated(savedInstanceState);
        if (tabHost != null && savedInstanceState != null) {
            final int selectedTab = savedInstanceState.getInt(BUNDLE_BOOKING_SELECTED_TAB);
            tabHost.setCurrentTab(selectedTab);
        }
    }

    /**
     * Creates a booking fragment
     *
     * @param quote       - quote DTO with information about the quote
     * @param provider    - provider DTO with information about the provider
     * @param resultsData - SearchResults data which was used to fetch the search
     * @return - fragment instance
     */
    public final static BookingFragment newInstance(final QuoteDto quote,
                                                    final ProviderDto provider,
                                                    final SearchResultsData resultsData) {
        // The DTOs travel as Serializable arguments so they are available again if the system
        // recreates the fragment. A capacity of 3 matches the three entries put.
        final BookingFragment fragment = new BookingFragment();

        final Bundle args = new Bundle(3);
        args.putSerializable(BUNDLE_PROVIDER_DTO, provider);
        args.putSerializable(BUNDLE_QUOTE_DTO, quote);
        args.putSerializable(BUNDLE_RESULTS_DATA, resultsData);
        fragment.setArguments(args);

        return fragment;
    }

    // Setup function that sets up listeners and loads the content if present
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold all three objects. The SIPP entry is looked up from the quote's
        // SIPP code and is used by fillContent for the image and the name.
        provider = (ProviderDto) getArguments().getSerializable(BUNDLE_PROVIDER_DTO);
        quote = (QuoteDto) getArguments().getSerializable(BUNDLE_QUOTE_DTO);
        sippCode = SippCodesUtil.getInstance().getDtoForSipp(quote.getSipp());
        resultsData = (SearchResultsData) getArguments().getSerializable(BUNDLE_RESULTS_DATA);

        // Inflated with attachToRoot false; the fragment manager attaches the returned view.
        final View view = inflater.inflate(R.layout.f_booking_screen, container, false);

        searchFormData = ((ResultsActivity) getActivity()).getSearchFormData();
        locale = getCarhireApplication().getUserLocale();
        currency = getCarhireApplication().getUserCurrency();
        searchFormData = ((ResultsActivity) getActivity()).getSearchFormData();

        final LinearLayout detaliContainer = ((LinearLayout) view.findViewById(R.id.booking_detali_container));
        scrollView = ((ScrollView) view.findViewById(R.id.bookingFragmentScroll));

        // Equal displayed names mean a return to the same place, shown in one block; otherwise two
        // tabs are used. The same test decides whether drop-off views are bound below and which
        // analytics action openFullscreenMap sends.
        if (searchFormData.pickUpPlace.getDisplayedName().equals(searchFormData.dropOffPlace.getDisplayedName())) {
            RelativeLayout mainHolder = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.i_booking_one_location, null);
            detaliContainer.addView(mainHolder);
        } else {
            // The host is inflated without a parent, and setup() must run before tabs are added
            // with content ids from the inflated layout.
            tabHost = (TabHost) getActivity().getLayoutInflater().inflate(R.layout.i_booking_two_locations, null);
            tabHost.setup();

            // The tab change listener is registered only when Baidu maps are used; onTabChanged
            // then loads the map for the newly shown tab.
            if (BaiduMapsUtil.shouldUseBaiduMaps(searchFormData.pickUpPlace)) {
                tabHost.setOnTabChangedListener(this);
            }

            //--------------------PICK-UP tab
            final TabHost.TabSpec pickUpSpec = tabHost.newTabSpec("pickUp");
            pickUpSpec.setContent(R.id.pickUpTab);

            pickUpSpec.setIndicator(Translations.getInstance().getTranslationForView(R.id.pickUpTab).getText());
            tabHost.addTab(pickUpSpec);

            //-------------------DROP-OFF tab
            final TabHost.TabSpec dropOffSpec = tabHost.newTabSpec("dropOff");
            dropOffSpec.setContent(R.id.dropOffTab);
            dropOffSpec.setIndicator(Translations.getInstance().getTranslationForView(R.id.dropOffTab).getText());
            tabHost.addTab(dropOffSpec);

            detaliContainer.addView(tabHost);

            // On tablets both tabs wrap their content, get 20 px padding on every side, and use 18
            // sp title text.
            if (getCarhireApplication().isTablet()) {
                tabHost.getTabWidget().getChildAt(1).setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tabHost.getTabWidget().getChildAt(1).setPadding(20, 20, 20, 20);
                tabHost.getTabWidget().getChildAt(0).setPadding(20, 20, 20, 20);
                tabHost.getTabWidget().getChildAt(0).setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((android.widget.TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setTextSize(18);
                ((android.widget.TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setTextSize(18);
            }
            // Set text color for all the tabs
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                ((android.widget.TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title))
                        .setTextColor(getResources().getColor(R.color.text_booking_tab));
            }
        }

        // The lookups below search the whole inflated tree, which by now contains the
        // single-location block or the tab host added above.
        carImage = (ImageView) view.findViewById(R.id.carImage);
        carName = (TextView) view.findViewById(R.id.carName);

        providerImage = (ImageView) view.findViewById(R.id.providerImage);
        providerPlaceHolder = (TextView) view.findViewById(R.id.providerPlaceHolder);
        priceView = (CurrencyTextView) view.findViewById(R.id.price);
        providerNameView = (TextView) view.findViewById(R.id.provider_name);

        seatsView = (TextView) view.findViewById(R.id.quoteDetailsSeats);
        seatsView.setText(String.valueOf(quote.getSeats()));

        // Zero seats hides the field; any other count is shown as a number.
        if (quote.getSeats() == 0) {
            seatsView.setVisibility(View.GONE);
        } else {
            seatsView.setVisibility(View.VISIBLE);
            seatsView.setText(String.valueOf(quote.getSeats()));
        }

        baggageView = (TextView) view.findViewById(R.id.quoteDetailsBaggage);
        carTypeView = (TextView) view.findViewById(R.id.carType);
        carClassView = (TextView) view.findViewById(R.id.carClass);
        // The first SIPP character selects the car class text.
        String classLetter = String.valueOf(quote.getSipp().charAt(0));
        carClassView.setText(SippCodesUtil.getInstance().getClassFromSippLetter(classLetter));

        acView = (TextView) view.findViewById(R.id.quoteDetailsAC);
        transmissionView = (TextView) view.findViewById(R.id.quoteDetailsTransmission);
        pickUpLocationLabel = (TextView) view.findViewById(R.id.pickUpLocationLabel);
        dropOffDateLabel = (TextView) view.findViewById(R.id.dropOffDateLabel);

        pickUpTimeView = (TextView) view.findViewById(R.id.pickUpTime);
        dropOffTimeView = (TextView) view.findViewById(R.id.dropOffTime);

        // The pick-up location is always bound. This may attach a map fragment and register the
        // map overlay click listener.
        this.bindLocationViews(view, AutoSuggestFragment.PickType.PICK_UP);

        pickUpDateView = (TextView) view.findViewById(R.id.pickUpDateText);
        dropOffDateView = (TextView) view.findViewById(R.id.dropOffDateText);

        // An id spelled "dayCounterLable" is looked up first. When it is missing, the two-location
        // id is used instead, its text comes from the translation keyed by the first id, and the
        // view is made visible.
        dayCounterLabel = (TextView) view.findViewById(R.id.dayCounterLable);
        dayCounterLabelDropOffTab = (TextView) view.findViewById(R.id.dayCounterLabelDropOffTab);

        if (dayCounterLabel == null) {
            dayCounterLabel = (TextView) view.findViewById(R.id.dayCounterLabelTwoLocation);
            dayCounterLabel.setText(Translations.getInstance().getTranslationForView(R.id.dayCounterLable).getText());
            dayCounterLabel.setVisibility(View.VISIBLE);
        } else {
            dayCounterLabel.setTranslatedText();
        }

        dayCounter = (TextView) view.findViewById(R.id.dayCounter);
        // Same fallback for the counter value: the two-location view is used and made visible when
        // the first id is missing.
        if (dayCounter == null) {
            dayCounter = (TextView) view.findViewById(R.id.dayCounterTwoLocation);
            dayCounter.setVisibility(View.VISIBLE);
        }

        dayCounterDropOffTab = (TextView) view.findViewById(R.id.dayCounterDropOffTab);
        // The main book button; onClick opens the booking dialog for it.
        view.findViewById(R.id.bookLayout).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.booking_button)).setTranslatedText();

        // Drop-off views are bound only when the two places differ, matching the tab layout
        // inflated above.
        if (!searchFormData.pickUpPlace.getDisplayedName().equals(searchFormData.dropOffPlace.getDisplayedName())) {
            this.bindLocationViews(view, AutoSuggestFragment.PickType.DROP_OFF);
        }

        dropOffTabContainer = (RelativeLayout) view.findViewById(R.id.drop_off_tab_container);

        // Ad views are looked up here and used only if the ad branch below creates a publisher.
        adsLayout = view.findViewById(R.id.adsLayout);
        adFallbackLayout = view.findViewById(R.id.adFallbackLayoutIAbMRect);
        adFallbackLayout = view.findViewById(R.id.adFallbackLayoutBanners);
        adProgressBar = (ProgressBar) view.findViewById(R.id.adProgressBar);
        adViewLayout = ((LinearLayout) view.findViewById(R.id.adViewLayout));

        valueAddContainer = (FlowLayout) view.findViewById(R.id.value_add_container);

        // Fuel policy
        final LinearLayout fuelPolicy = (LinearLayout) view.findViewById(R.id.fuelPolicy);

        // The section is filled only when the layout has it and the quote carries a fuel policy.
        // It is hidden if the translated policy text comes out empty.
        if (fuelPolicy != null && quote.getValueAdd().getFuelPolicy() != null) {
            final TextView fuelPolicyText = (TextView) view.findViewById(R.id.fuelPolicyBookingText);
            fuelPolicyText.setTranslatedText(quote.getValueAdd().getFuelPolicy().getPolicy(), false);

            ((TextView) view.findViewById(R.id.fuelPolicyLabel)).setTranslatedText();
            fuelPolicy.setVisibility(fuelPolicyText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // fillContent writes into every view looked up above, so it must come after all the
        // lookups.
        fillContent();
        setupActionBar();

        // An ad is created only when the activity shows ads and the booking-screen slot is
        // enabled. If the slot is disabled the ad area is hidden. If the activity hides ads, the
        // area keeps its layout default.
        if (((ResultsActivity) getActivity()).isAdsVisible()) {
            if (getCarhireApplication().isAdForSlotEnabled(AdsConfigurationFactory.AdScreen.BOOKINGSCREEN.toString())) {
                adsLayout.setVisibility(View.VISIBLE);
                adPublisher = new AdProviderPublisher(adProgressBar, adFallbackLayout, getActivity().getApplicationContext(), getCarhireApplication().getUserLocale(), true, false);
                // The width is not known until layout, so creation waits for a global layout pass.
                // The width is converted from px to dp. Below AD_MINIMAL_WIDTH a custom size is
                // built from that width and AD_HEIGHT; otherwise a standard banner is used. The
                // listener then removes itself so the ad is created only once.
                adViewLayout
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public final void onGlobalLayout() {
                                        int width = CarhireApplication.pxToDp(adViewLayout.getWidth());
                                        if (width < Constants.AD_MINIMAL_WIDTH) {
                                            adPublisher.createView(
                                                    new AdSize(
                                                            --width,
                                                            Constants.AD_HEIGHT
                                                    ),
                                                    adPublisher.getAdsParametersMap(searchFormData, AdsConfigurationFactory.AdScreen.BOOKINGSCREEN.toString()),
                                                    adViewLayout
                                            );
                                        } else {
                                            adPublisher.createView(
                                                    AdSize.BANNER,
                                                    adPublisher.getAdsParametersMap(searchFormData, AdsConfigurationFactory.AdScreen.BOOKINGSCREEN.toString()),
                                                    adViewLayout
                                            );
                                        }
                                        adViewLayout
                                                .getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                });

            } else {
                adsLayout.setVisibility(View.GONE);
            }
        }

        // The product event and the screen view are sent on every onCreateView, including when the
        // view is recreated.
        AdXUtils.getInstance().sendAdXProductEvent(getActivity(), quote, searchFormData,
                getCarhireApplication().getUserBillingCountry());

        sendScreenViewData(getResources().getString(R.string.ga_screen_your_quote));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad publisher is paused, resumed and destroyed along with the fragment, whenever it
        // exists.
        if (adPublisher != null) {
            adPublisher.resume();
        }

        // Applies the tab saved by openFullscreenMap when the user comes back from the fullscreen
        // map.
        if (selectedTab != null) {
            tabHost.setCurrentTab(selectedTab);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adPublisher != null) {
            adPublisher.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adPublisher != null) {
            adPublisher.destroy();
        }

        super.onDestroy();
    }


    // Handles clicks on the book button and the map overlays
    @Override
    public void onClick(final View v) {
        // Each map overlay opens the fullscreen map for its location. The book layout opens the
        // dialog and logs a click.
        switch (v.getId()) {
            case R.id.pickUpMapClickableOverlay:
                openFullscreenMap(AutoSuggestFragment.PickType.PICK_UP);
                break;
            case R.id.dropOffMapClickableOverlay:
                openFullscreenMap(AutoSuggestFragment.PickType.DROP_OFF);
                break;
            case R.id.bookLayout:
                // The dialog receives the search form, provider and quote, and is tagged with its
                // class name.
                BookingDialog.newInstance(searchFormData, provider, quote).show(getFragmentManager(),
                        BookingDialog.class.getSimpleName());

                sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_booking),
                        "Click",
                        CarhireApplication.context.getString(R.string.ga_action_booking_Book));
                break;
        }
    }

    /**
     * Initializes a Google or Baidu map fragment
     *
     * @param pickType - type of the location (departure / dropoff)
     */
    private void showMapFragment(final AutoSuggestFragment.PickType pickType) {
        // Uses this fragment's own fragment manager, so the small map lives inside the booking
        // view.
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = null;

        // Use Baidu map where required, else Google map if play services are available
        if (BaiduMapsUtil.shouldUseBaiduMaps(searchFormData.pickUpPlace)) {
            // Whether Baidu is used depends only on the pick-up place, even when the drop-off map
            // is loaded.
            fragment = BaiduExtendedMapFragment.newInstance(pickType);
            ((BaiduExtendedMapFragment) fragment).setMapCallback(this);

            ((BaiduExtendedMapFragment) fragment).setListener(new BaiduExtendedMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Stops the outer ScrollView from intercepting the touch, so dragging on the
                    // map moves the map and not the page.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        } else if (getCarhireApplication().isPlayServicesAvailable()) {
            fragment = GoogleExtendedMapFragment.newInstance(pickType);
            ((GoogleExtendedMapFragment) fragment).setMapCallback(this);

            ((GoogleExtendedMapFragment) fragment).setListener(new GoogleExtendedMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        } else {
            // With no usable map provider, the container stored by bindLocationViews for this type
            // is hidden.
            this.mapContainers.get(pickType).setVisibility(View.GONE);
        }

        if (fragment != null) {
            // Replaces whatever is in the container for this type, tagged with the type name.
            // Calling this again for the same type swaps the old map for a new one.
            transaction.replace(pickType == AutoSuggestFragment.PickType.PICK_UP ? R.id.mapFragmentPickUp : R.id.mapFragmentDropOff,
                    fragment,
                    pickType.toString());
            transaction.commit();
        }
    }

    /**
     * Adds one styled text view per extra the quote includes. Each message comes from the
     * translation for the addValue id, keyed by the extra, and a null message is skipped.
     */
    private void addValueAddViews(final FlowLayout addLayout) {
        final ValueAddDto valueAdd = quote.getValueAdd();
        boolean isEmpty = true;
        final String[] freeEquipment = valueAdd.getFreeEquipments();

        // For example, two free equipment items plus unlimited mileage add three views, provided
        // all three translations are non-null.
        if (freeEquipment != null) {
            for (int i = 0; i < freeEquipment.length; i++) {
                String addMsg = Translations.getInstance().getTranslationForView(R.id.addValue).getText(null, freeEquipment[i]);
                if (addMsg != null) {
                    addLayout.addView(createAddInfoView(addMsg));
                    isEmpty = false;
                }
            }
        }

        // A free additional driver is shown only when each nested object exists and its free count
        // is above zero.
        if (valueAdd.getAdditionalDriversDto() != null
                && valueAdd.getAdditionalDriversDto().getFree() != null
                && valueAdd.getAdditionalDriversDto().getFree().getNum() > 0) {
            final String addMsg = Translations.getInstance().getTranslationForView(R.id.addValue).getText(null, "free");
            if (addMsg != null) {
                addLayout.addView(createAddInfoView(addMsg));
                isEmpty = false;
            }
        }

        if (valueAdd.getMileageDto() != null && valueAdd.getMileageDto().isUnlimited()) {
            final String addMsg = Translations.getInstance().getTranslationForView(R.id.addValue).getText(null, "unlimited");
            if (addMsg != null) {
                addLayout.addView(createAddInfoView(addMsg));
                isEmpty = false;
            }
        }

        if (valueAdd.isFreeCancellation()) {
            final String addMsg = Translations.getInstance().getTranslationForView(R.id.addValue).getText(null, "free_cancellation");
            if (addMsg != null) {
                addLayout.addView(createAddInfoView(addMsg));
                isEmpty = false;
            }
        }

        if (valueAdd.isFreeBreakDownAssistance()) {
            final String addMsg = Translations.getInstance().getTranslationForView(R.id.addValue).getText(null, "free_breakdown_assistance");
            if (addMsg != null) {
                addLayout.addView(createAddInfoView(addMsg));
                isEmpty = false;
            }
        }

        // The container becomes visible when at least one view was added; otherwise its visibility
        // is left as the layout sets it. Views are appended and the container is not cleared here.
        if (!isEmpty) {
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    private TextView createAddInfoView(final String addMsg) {
        // The ContextThemeWrapper applies the quoteAddInfo style to a view created in code.
        TextView addText = new TextView(new ContextThemeWrapper(getActivity(), R.style.quoteAddInfo));
        addText.setText(addMsg);

        return addText;
    }

    /**
     * Fills the name, address and distance views for one location and sets up its small map. The
     * view ids are chosen by the pick type.
     */
    private void bindLocationViews(final View parent, final AutoSuggestFragment.PickType pickType) {
        final TextView locationNameView = (TextView) parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ? R.id.pickupAddressLabel : R.id.dropoffAddressLabel);
        final TextView locationAddressView = (TextView) parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ? R.id.pickupAddressValue : R.id.dropoffAddressValue);
        locationNameView.setTranslatedText();

        // A non-empty geolocation address is shown. An empty one falls back to the place's
        // displayed name. With no geolocation address, the displayed name is used, or both views
        // are hidden when that name is empty.
        if (quote.getGeolocationAddress(pickType) != null) {
            if (!("").equals(quote.getGeolocationAddress(pickType))) {
                locationAddressView.setText(quote.getGeolocationAddress(pickType));
            } else {
                if (pickType == AutoSuggestFragment.PickType.PICK_UP) {
                    locationAddressView.setText(searchFormData.pickUpPlace.getDisplayedName());
                } else {
                    locationAddressView.setText(searchFormData.dropOffPlace.getDisplayedName());
                }
            }
        } else {
            if (pickType == AutoSuggestFragment.PickType.PICK_UP) {
                if (!("").equals(searchFormData.pickUpPlace.getDisplayedName())) {
                    locationAddressView.setText(searchFormData.pickUpPlace.getDisplayedName());
                } else {
                    locationAddressView.setVisibility(View.GONE);
                    locationNameView.setVisibility(View.GONE);
                }
            } else {
                if (!("").equals(searchFormData.dropOffPlace.getDisplayedName())) {
                    locationAddressView.setText(searchFormData.dropOffPlace.getDisplayedName());
                } else {
                    locationAddressView.setVisibility(View.GONE);
                    locationNameView.setVisibility(View.GONE);
                }
            }
        }

        final TextView distanceLabel = (TextView) parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ?
                R.id.pickupDistanceTextLabel : R.id.dropoffDistanceTextLabel);

        final TextView distanceValue = (TextView) parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ?
                R.id.pickupDistanceTextValue : R.id.dropoffDistanceTextValue);

        final RelativeLayout mapContainer = (RelativeLayout) parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ?
                R.id.mapContainerPickup : R.id.mapContainerDropoff);

        // The container is stored before the branch below, so showMapFragment can find it when it
        // needs to hide it.
        this.mapContainers.put(pickType, mapContainer);

        // Without coordinates for this location, or for an airport, the distance line and the map
        // are hidden.
        if (quote.getLatLng(pickType) == null || searchFormData.isAirport(pickType)) {
            distanceLabel.setVisibility(View.GONE);
            distanceValue.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
        } else {

            distanceLabel.setTranslatedText();

            // The distance unit is chosen from the distance value itself.
            final Constants.DistanceUnit unit = CarhireApplication.returnDistanceUnit(quote.getDistance(pickType));

            String locationName = "";

            // Nearby places leave the name empty; other places append their displayed name after
            // the distance text.
            switch (pickType) {
                case PICK_UP:
                    if (!searchFormData.pickUpPlace.getClazz().equals("Nearby")) {
                        locationName = searchFormData.pickUpPlace.getDisplayedName();
                    }
                    break;
                case DROP_OFF:
                    if (!searchFormData.dropOffPlace.getClazz().equals("Nearby")) {
                        locationName = searchFormData.dropOffPlace.getDisplayedName();
                    }
                    break;
            }

            TranslationItem ti = Translations.getInstance().getTranslationForView(R.id.distanceUnit);

            String replacement = "";
            final String placeClass =
                    AutoSuggestFragment.PickType.PICK_UP.equals(pickType) ?
                            searchFormData.pickUpPlace.getClazz() :
                            searchFormData.dropOffPlace.getClazz();

            // Picks the translation key by place class. Any class other than Nearby, TrainStation
            // or City falls through to the AIRPORT text.
            if ("Nearby".equals(placeClass)) {
                replacement = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "NEARBY");
            } else if ("TrainStation".equals(placeClass)) {
                replacement = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "TRAIN");
            } else if ("City".equals(placeClass)) {
                replacement = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "CENTER");
            } else {
                replacement = Translations.getInstance().getTranslationForView(R.id.bookingScreenDistanceFrom).getText(null, "AIRPORT");
            }

            // Removes every "%s" placeholder from the chosen phrase, because the phrase is joined
            // as plain text.
            replacement = replacement.replaceAll("%s", "");

            // For miles or kilometres, the unit template is passed to String.format with the
            // formatted distance as its only argument. Other units use the template text as it is.
            // The result reads unit text, phrase, then name, separated by spaces, so an empty name
            // leaves a trailing space.
            if (unit == Constants.DistanceUnit.MILES || unit == Constants.DistanceUnit.KILOMETERS) {
                distanceValue.setText(String.format(
                        ti.getText(null, unit.toString()),
                        Formatters.getFormattedDistance(quote.getDistance(pickType)))
                        + " " + replacement + " " + locationName);
            } else {
                distanceValue.setText(ti.getText(null, unit.toString()) + " " + replacement + " " + locationName);
            }

            // Loads the small map, then makes its overlay clickable; onClick opens the fullscreen
            // map for this type.
            showMapFragment(pickType);

            parent.findViewById(pickType == AutoSuggestFragment.PickType.PICK_UP ?
                    R.id.pickUpMapClickableOverlay : R.id.dropOffMapClickableOverlay).setOnClickListener(this);
        }
    }

    /**
     * Saves the current tab, logs which map was opened, and replaces the whole activity content
     * with a fullscreen map for this location.
     */
    private void openFullscreenMap(final AutoSuggestFragment.PickType pickType) {
        // Save current tab
        if (tabHost != null) {
            selectedTab = tabHost.getCurrentTab();
        }

        // With a single shared place the return-map action is logged; otherwise the pick-up or
        // drop-off one-way action is logged.
        if (searchFormData.pickUpPlace.getDisplayedName().equals(searchFormData.dropOffPlace.getDisplayedName())) {
            sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_booking),
                    "Map_Fullscreen",
                    CarhireApplication.context.getString(R.string.ga_action_map_return));
        } else {
            switch (pickType) {
                case PICK_UP:
                    sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_booking),
                            "Map_Fullscreen",
                            CarhireApplication.context.getString(R.string.ga_action_map_one_way_pick_up));
                    break;
                case DROP_OFF:
                    sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_booking),
                            "Map_Fullscreen",
                            CarhireApplication.context.getString(R.string.ga_action_map_one_way_dropp_off));
                    break;
            }
        }

        // Uses the activity's fragment manager, since the fullscreen map takes over the activity's
        // fragmentContainer instead of living inside this view.
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Use Baidu map where required, else Google map
        if (BaiduMapsUtil.shouldUseBaiduMaps(searchFormData.pickUpPlace)) {
            transaction.replace(R.id.fragmentContainer,
                    BaiduFullscreenMapFragment.newInstance(quote, provider, searchFormData, pickType, resultsData.getLocationCenterLatLng(pickType)),
                    BaiduExtendedMapFragment.class.getSimpleName());
        } else {
            transaction.replace(R.id.fragmentContainer,
                    GoogleFullscreenMapFragment.newInstance(quote, provider, searchFormData, pickType, resultsData.getLocationCenterLatLng(pickType)),
                    GoogleFullscreenMapFragment.class.getSimpleName());
        }

        // Putting the transaction on the back stack lets Back bring this screen back, and onResume
        // then restores the saved tab.
        transaction.addToBackStack(GoogleFullscreenMapFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onTabChanged(String tabId) {
        final AutoSuggestFragment.PickType pickType = tabId.equals("dropOff")
                ? AutoSuggestFragment.PickType.PICK_UP
                : AutoSuggestFragment.PickType.DROP_OFF;


        // A map is loaded for the chosen type only when the quote has coordinates for it.
        // Reloading replaces any map already in that container.
        if(quote.getLatLng(pickType)!=null) {
            showMapFragment(pickType);
        }
    }


    @Override
    protected void setupTabletLayout() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap, AutoSuggestFragment.PickType pickType) {

        // Disables map gestures on phones
        if (getCarhireApplication() != null && !getCarhireApplication().isTablet()) {
            // On phones all gestures are turned off, so the map acts as a static preview and taps
            // reach the clickable overlay.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }

        // Centres on the quote's location at zoom level 15 and marks it with the app's location
        // icon.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(quote.getLatLng(pickType), 15));

        googleMap.addMarker(
                new com.google.android.gms.maps.model.MarkerOptions()
                        .position(quote.getLatLng(pickType))
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_location))
        );

        // Adds a second marker with the default icon at the device's current location, only when
        // one is known.
        if (LocationUtils.getCurrentLocation() != null) {
            googleMap.addMarker(
                    new com.google.android.gms.maps.model.MarkerOptions()
                            .position(
                                    new LatLng(
                                            LocationUtils.getCurrentLocation().getLatitude(),
                                            LocationUtils.getCurrentLocation().getLongitude()
                                    )
                            )
            );
        }

        // Hide the zoom buttons
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }


    @Override
    public void onMapReady(final BaiduMap baiduMap, final AutoSuggestFragment.PickType pickType, final MapView mapView) {

        // Disables map gestures on phones
        if (getCarhireApplication() != null && !getCarhireApplication().isTablet()) {
            baiduMap.getUiSettings().setAllGesturesEnabled(false);
        }

        // Same preview as the Google callback, but with the Baidu coordinates from the quote and
        // without a current-location marker.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(quote.getLatLngForBaidu(pickType), 15));

        baiduMap.addOverlay(
                new MarkerOptions()
                        .position(
                                quote.getLatLngForBaidu(pickType)
                        )
                        .icon(
                                BitmapDescriptorFactory
                                        .fromResource(
                                                R.drawable.ic_location
                                        )
                        )
        );

        // The Baidu zoom buttons are hidden through the MapView rather than the map's UI settings.
        mapView.showZoomControls(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabHost != null) {
            // Pairs with onActivityCreated: the tab index is stored only when there is a tab host.
            outState.putInt(BUNDLE_BOOKING_SELECTED_TAB, tabHost.getCurrentTab());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On phones the menu from super is kept but its sort and filter items are hidden. onCreate
        // requests a menu only on phones, which matches this check.
        if (!getCarhireApplication().isTablet()) {
            super.onCreateOptionsMenu(menu, inflater);
            menu.findItem(R.id.action_sort).setVisible(false);
            menu.findItem(R.id.action_filters).setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The back-click analytics event is sent after the base class has handled Back.
        super.onBackPressed();

        sendAnalyticsData(getString(R.string.ga_category_booking),
                "Click",
                getString(R.string.ga_action_booking_Back));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getCarhireApplication().isTablet()) {
            // Only phones contribute to the options menu; tablets leave it untouched.
            setHasOptionsMenu(true);
        }
    }
}
