/*
 * Holds shared constant values for the app: keys for bundles, intents, shared preferences,
 * filters, ads and analytics, plus timing, size and driver-age limits and one enum of
 * distance-unit labels. The class is abstract and declares only static members, so code reads its
 * fields directly and never creates an instance. String and primitive fields set from constant
 * expressions are inlined at compile time into the code that reads them, so changing one means
 * recompiling every class that uses it.
 */
package net.brasaro.carhire;

/**
 * Class that stores application-wide constants
 */
public abstract class Constants {

    /**
     * Name of the shared preferences file; other code that opens preferences by this name reads
     * from the same file only while the value stays unchanged.
     */
    public static final String SHARED_PREFERENCES_FILE = "carscanner";

    public static final String EXTRA_SORT_ARG = "sort";
    public static final String EXTRA_BUNDLE_FILTER_CATEGORY_HANDLE = "height_handle";
    public static final String EXTRA_FILTERS_ARG = "filters";
    /**
     * A value of 0 sets no minimum distance between location updates, so only the time intervals
     * below set how often updates are allowed.
     */
    public static final float LOCATION_DISTANCE_MIN_UPDATE = 0;
    /**
     * The network interval of 50 is one tenth of the GPS interval of 500, so network updates can
     * arrive ten times as often.
     */
    public static final long LOCATION_NETWORK_INTERWAL_IN_MILLIS = 50;
    public static final long LOCATION_GPS_INTERWAL_IN_MILLIS = 500;
    public static final String INTENT_EXTRAS_ACTIVITY_START = "start_activity";
    public static final String INTENT_EXTRAS_ACTIVITY_RESTART = "restart_activity";
    public static final String INTENT_EXTRAS_SHOULD_FALLBACK = "should_fallback";
    public static final String PARAM_FORM_DATA = "calendarData";
    /**
     * Minute step for the search form time fields; 30 means times move in half-hour steps.
     */
    public static final int SEARCH_FORM_MINUTE_STEP = 30;
    /**
     * Minimum gap in minutes between the two search form dates, again 30 minutes.
     */
    public static final int SEARCH_FORM_DATES_MINUTE_DIFF = 30;
    /**
     * The initial gap between the search form dates is 1440 minutes, which is 24 × 60, one full
     * day.
     */
    public static final int SEARCH_FORM_INIT_DATES_MINUTE_DIFF = 1440;
    /**
     * Padding, height and minimal width for ad slots; units are not given here.
     */
    public static final int AD_SLOT_PADDINGS = 20;
    public static final int AD_HEIGHT = 49;
    public static final int AD_MINIMAL_WIDTH = 319;
    public static final String ADS_LANGUAGE_PARAM_KEY = "lang";
    public static final String ADS_PICK_UP_COUNTRY_PARAM_KEY = "oCrty";
    public static final String ADS_PICK_UP_CITY_PARAM_KEY = "oCity";
    public static final String ADS_PICK_UP_AIRPORT_PARAM_KEY = "oAirp";
    public static final String ADS_DROP_OFF_COUNTRY_PARAM_KEY = "dCrty";
    public static final String ADS_DROP_OFF_CITY_PARAM_KEY = "dCity";
    public static final String ADS_DROP_OFF_AIRPORT_PARAM_KEY = "dAirp";
    public static final String FILTER_OPTIONS_PROVIDERS = "providers";
    public static final String FILTER_OPTIONS_FEATURES = "aircon";
    public static final String FILTER_OPTIONS_DOORS = "doors";
    public static final String FILTER_OPTIONS_CLASSES = "classes";
    public static final String FILTER_OPTIONS_TRANSMISSION = "transmission";
    public static final String FILTER_OPTIONS_TRANSMISSION_SHORT = "transmission_short";
    public static final String FILTER_OPTIONS_FUEL = "fuel";
    public static final String FILTER_OPTIONS_DISTANCES = "distances";
    public static final String FILTER_TRANSMISSION_AUTOMATIC = "Automatic";
    /**
     * The string values here, such as "Automatic" and "Manual", are compared as text, so they must
     * match the stored values exactly.
     */
    public static final String FILTER_TRANSMISION_MANUAL = "Manual";
    public static final String FILTER_HAS_AIRCON_LETTERS = "AEDHMLRUV";
    public static final String FUEL_UNSPECIFIED = "unspecified_fuel";
    public static final String TRANSLATIONS_SIPP_PREFIX = "sipp";
    public static final String TRANSLATIONS_ACTIONBAR_PREFIX = "actionBarTitle";
    public static final String DISTANCE_UNIT_MILES_VALUE = "ml";
    public static final String DISTANCE_UNIT_METERS_VALUE = "m";
    public static final String DISTANCE_UNIT_KILOMETERS_VALUE = "km";
    /**
     * Converts kilometres to miles by multiplication, for example 10 km × 0.6213 = 6.213 miles. As
     * a float it keeps about seven significant digits.
     */
    public static final float KILOMETERS_TO_MILES_MULTIPLIER = 0.6213F;
    public static final String ANALYTICS_GROUP_AUTOCOMPLETE_RECENT = "Recent";
    public static final String ANALYTICS_GROUP_AUTOCOMPLETE_NEARBY = "Nearby";
    public static final String ANALYTICS_GROUP_ONEWAY_NO = "No";
    public static final String ANALYTICS_GROUP_ONEWAY_YES = "Yes";
    public static final String ANALYTICS_PARAM_TIME_CHOSEN = "TimeChosen";
    public static final String ANALYTICS_PARAM_KEY_ACTION = "Action";
    public static final String ANALYTICS_PARAM_KEY_LABEL = "Label";
    public static final String ANALYTICS_PARAM_SINGLE_DATE = "SingleDate";
    public static final String ANALYTICS_CANCEL = "_cancel_YES";
    public static final String ANALYTICS_LABEL_CLICK = "Click";
    public static final String ANALYTICS_PARAM_MAP_FULLSCREEN = "Map_Fullscreen";
    public static final String ANALYTICS_PARAM_AIR_CONDITIONING = "AirConditioning";
    public static final String ANALYTICS_PARAM_TOMORROW = "Tomorrow";
    public static final String ANALYTICS_PARAM_TODAY = "Today";
    public static final String ANALYTICS_PARAM_DIST = "distance";
    public static final String ANALYTICS_PARAM_LOW = "low";
    public static final String ANALYTICS_PARAM_HIGH = "high";
    /**
     * Upper bound of 8 for the reconnect counter named here.
     */
    public static final int MAX_RECONECT_REQUERY_COUNTER = 8;
    public static final String SP_RECENT_PLACES = "recents";
    public static final String KEY_FIRST_LAUNCH = "firstLaunch";
    public static final String SP_RECENTS_UPGRADE_FROM_IATA = "upgradeFromIata";
    public static final String SP_RECENT_NEW_PLACES = "recentsNew";
    public static final String SP_USER_CURRENCY = "user_currency";
    public static final String SP_USER_LOCALE = "user_locale";
    public static final String SP_NEW_LOCATION_HINT_APPEARED = "newLocationHint";
    public static final String SP_RESTARTED_ACTIVITY = "restarted";
    public static final String SP_USER_BILLING_COUNTRY = "billing_country";
    public static final String KEY_USER_PREFS_COPIED = "copied";


    // common
    public static final String BUNDLE_SEARCHFORM_DATA = "searchForm";
    /**
     * Here the key string is the same as the field name.
     */
    public static final String BUNDLE_BOOKING_SELECTED_TAB = "BUNDLE_BOOKING_SELECTED_TAB";
    public static final String BUNDLE_TIME_FIELD_ID = "TIME_FIELD_ID";
    public static final String BUNDLE_PICK_UP_HOUR = "pickUpHour";
    public static final String BUNDLE_DROP_OFF_HOUR = "dropOffHour";
    public static final String BUNDLE_CALENDAR_MONTHS_TO_DISPLAY = "BUNDLE_CALENDAR_MONTHS_TO_DISPLAY";
    public static final String BUNDLE_AUTO_SUGGEST_LAST_QUERY_PARAMETER = "BUNDLE_AUTO_SUGGEST_LAST_QUERY_PARAMETER";

    // day view activity
    public static final String BUNDLE_HOUR_PICKER = "BUNDLE_HOUR_PICKER";
    public static final String BUNDLE_MINUTES_PICKER = "BUNDLE_MINUTES_PICKER";
    public static final String BUNDLE_AM_PM_PICKER = "BUNDLE_AM_PM_PICKER";

    // Const to set padding to match action bar on tablet/ action bat title on phone
    public static final long ACTION_BAR_TITLE_PADING_PHONE = 13;
    public static final long ACTION_BAR_TITLE_PADING_TABLET = 33;

    // Result screen
    public static final String BUNDLE_LAST_QUOTE_DTO = "BUNDLE_LAST_QUOTE_DTO";
    public static final String BUNDLE_RESULTS_DATA = "resultsData";
    public static final String BUNDLE_SORT_OPOTIONS = "sortOptions";
    public static final String BUNDLE_FILTERS = "filters";
    public static final String BUNDLE_SHOULD_RESTART_QUERY = "shouldRestartQuery";
    public static final String BUNDLE_LAST_REQUEST_TIME = "lastRequestTime";
    public static final String BUNDLE_RESULTS_SERVER_ERROR = "BUNDLE_RESULTS_SERVER_ERROR";
    public static final String BUNDLE_PROVIDER_DTO = "providerDto";
    public static final String BUNDLE_QOUTES_RESPONSE = "daoResponse";
    public static final String BUNDLE_SIPPCODE_DTO = "sipCode";
    public static final String BUNDLE_QUOTE_DTO = "quoteDto";
    public static final String BUNDLE_IS_TOO_MANY_FILTERS_FRAGMENT_VISIBLE = "tooManyVisible";
    public static final String BUNDLE_IS_SEARCHING_FRAGMENT_VISIBLE = "searchingFragment";
    public static final String BUNDLE_PROGRESSBAR_PROGRESS = "progressBar_progress";
    /**
     * Quote time interval of 5000; the unit is not stated here.
     */
    public static final int QUOTE_TIME_INTERVAL = 5000;
    public static final String BUNDLE_QUOTE_NO = "BUNDLE_QUOTE_NO";
    /**
     * Step and total duration for the searching progress bar; the long values are 5 and 30000.
     */
    public static final long SEARCHING_PROGRESS_BAR_DX = 5L;
    public static final long SEARCHING_PROGRESS_BAR_DURATION = 30000L;
    public static final String BUNDLE_RESULTS_SORTED = "BUNDLE_RESULTS_SORTED";
    public static final String BUNDLE_LOCATION_CENTER = "quoteDetails";
    public static final String BUNDLE_MAP_PICKUPDROPOFF = "mapPickUpDropOff";
    public static final String BUNDLE_RESTORED_QUOTE_COUNTER = "BUNDLE_RESTORED_QUOTE_COUNTER";
    public static final String BUNDLE_HINT_X = "BUNDLE_HINT_X";
    /**
     * The key values "BUNDLE_HING_Y" and "BUNDLE_HING_HEIGHT" differ from their field names. Only
     * the values are written into bundles, so they must stay exactly as they are for saved hints
     * to be found again.
     */
    public static final String BUNDLE_HINT_Y = "BUNDLE_HING_Y";
    public static final String BUNDLE_HINT_HEIGHT = "BUNDLE_HING_HEIGHT";
    public static final String BUNDLE_DRIVERS_AGE = "BUNDLE_DRIVERS_AGE";
    public static final String SHARED_PREF_HINTS = "hintBundles";
    public static final String STATE_RESPONSE = "respone";

    // QuoteResponse constants
    public static final int NUMBER_OF_PROVIDERS = 800;

    public static final String AD_SLOTS_KEY = "adSlots";
    public static final String AD_CONFIG_KEY = "adConfig";
    public static final String AD_FREE_APP_PURCHASE_KEY = "adFreeInAppPurchase";
    public static final String AFS_SEARCH_STRING_KEY = "afsSearchString";
    public static final String AD_CONFIG_FILENAME = "adconfigFile";
    public static final String BUNDLE_SETTINGS_NO_DATA_CONNECTION = "BUNDLE_SETTINGS_NO_DATA_CONNECTION";
    public static final String BUNDLE_SETTINGS_SCREEN_TYPE = "BUNDLE_SETTINGS_SCREEN_TYPE";
    public static final String BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG = "BUNDLE_SETTINGS_CURRENT_OPTIONS_LIST_DIALOG";
    public static final String BUNDLE_SETTINGS_ABOUT_SCREEN = "BUNDLE_SETTINGS_ABOUT_SCREEN";
    public static final String BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP = "BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP";
    public static final String NO_RESULTS_SEARCHING_SCREEN = "BUNDLE_NO_RESULTS";
    public static final String BUNDLE_CURRENT_MODAL_DIALOG_TYPE = "BUNDLE_CURRENT_MODAL_DIALOG_TYPE";
    /**
     * Driver ages range from 18 to 99. The default of 30 and the extra-charge age of 25 both lie
     * inside that range.
     */
    public static final int MIN_DRIVERS_AGE = 18;
    public static final int SEARCH_FORM_EXTRA_CHARGE_DRIVER_AGE = 25;
    public static final int MAX_DRIVERS_AGE = 99;
    public static final int SEARCH_FORM_DEFAULT_DRIVER_AGE = 30;
    public static final String BUNDLE_CURRENT_DRAWER_VIEW_ID = "CURRENT_VIEW_ID";
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final String ADX_BR_COUNTRY_PARTNER = "14028";
    public static final String ADX_CA_COUNTRY_PARTNER = "14024";
    public static final String ADX_DE_COUNTRY_PARTNER = "14027";
    public static final String ADX_FR_COUNTRY_PARTNER = "14026";
    public static final String ADX_GB_COUNTRY_PARTNER = "14030";
    public static final String ADX_RU_COUNTRY_PARTNER = "14029";
    public static final String ADX_US_COUNTRY_PARTNER = "14031";
    public static final String ADX_SEARCH_PREFIX = "Car Hire near ";
    public static final String ADX_ACTION_SEARCH = "Search";
    /**
     * Computed as 10 × 60 × 1000 = 600000 in int arithmetic and then widened to long. The result
     * fits well within int range.
     */
    public static final long TEN_MINUTES_IN_MILLISECONDS = 10 * 60 * 1000;
    public static final String INTENT_EXTRAS_SHOW_DRAWER = "showDrawer";
    public static final String INTENT_DRAWER_OPENED = "drawerOpened";
    /**
     * 15 × 1000 = 15000 milliseconds.
     */
    public static final long FIFTEEN_SECONDS_IN_MILLIS = 15 * 1000;
    public static final String AUTOSUGGEST_AIRPORT = "Airport";
    public static final String AUTOSUGGEST_CITY = "City";
    public static final String AUTOSUGGEST_STATION = "TrainStation";
    public static final String AUTOSUGGEST_NEARBY = "Nearby";
    /**
     * The milliseconds-per-minute base is declared long, so the products built on it below use
     * long arithmetic.
     */
    public static final long ONE_MINUTE_IN_MILLISECONDS = 60 * 1000;
    /**
     * 60000 × 60 × 12 = 43,200,000 milliseconds.
     */
    public static final long TWELVE_HOUR_IN_MILLISECONDS = ONE_MINUTE_IN_MILLISECONDS * 60 * 12;
    /**
     * 60000 × 60 × 24 = 86,400,000 milliseconds.
     */
    public static final long ONE_DAY_IN_MILLISECONDS = ONE_MINUTE_IN_MILLISECONDS * 60 * 24;
    public static final long ONE_SECOND_IN_MILLISECONDS = 1000;
    /**
     * Cache expiry of 60000 × 15 = 900,000 milliseconds, which is 15 minutes.
     */
    public static final long CACHE_EXPIRATION_TIME_IN_MILLISECONDS = ONE_MINUTE_IN_MILLISECONDS * 15;
    /**
     * With a minimum of 1, a single typed character is enough to meet this length.
     */
    public static final int MINIMAL_AUTOSUGGEST_CHARSEQUENCE_LENGTH = 1;
    public static final String FEEDBACK_MAIL = "feedback@app.example";
    public static final String FEEDBACK_TITLE = "Feedback";
    /**
     * File names and prefixes; the prefixes are combined with other text by code outside this
     * class.
     */
    public static final String ADD_FALLBACK_FILE = "AddFallbackConf.json";
    public static final String DEFAULT_TRANSLATION_FILE_PREFIX = "translationfile_";
    public static final String DEFAULT_TIMESTAMP_FILE_PREFIX = "timestamp_";
    public static final String ADX_ACTION_LAUNCHAPP = "Launch";
    public static final String ADX_ACTION_BOOKBYPHONE = "BookByPhone";
    public static final String ADX_ACTION_BOOKBYWEB = "BookByWeb";

    /**
     * Expiration value of 60, with no unit stated here.
     */
    public static final int EXPIRATIONT_TIME = 60;

    /**
     * 1024 × 1024 = 1,048,576 bytes in one megabyte.
     */
    public static final int ONE_MB = 1024 * 1024;

    /**
     * Distance labels. Each constant's label is the same text as the constant's own name.
     */
    public enum DistanceUnit {
        MILES("MILES"),
        ONE_MILE("ONE_MILE"),
        LESS_THAN_0_1_MILE("LESS_THAN_0_1_MILE"),
        LESS_THAN_0_1_KM("LESS_THAN_0_1_KM"),
        KILOMETERS("KILOMETERS");

        /**
         * Set once by the constructor and never changed in the code shown.
         */
        private String label;

        /**
         * Enum constructors are implicitly private; the explicit modifier changes nothing.
         */
        private DistanceUnit(String label) {
            this.label = label;
        }

        /**
         * Returns the stored label. Because every label equals its constant's name, the result
         * matches name() for each constant. Being final, toString cannot be overridden.
         */
        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Hour value of 10 under the deep link name; what it is used for is not shown in this class.
     */
    public static final int CUSTOM_DEEPLINK_HOUR = 10;
}
