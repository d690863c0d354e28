/*
 * Keeps the state of one quotes search: the request, the response as received, a working copy for
 * display, and filter and sort options built from the response. setQuotesResponseDto must run
 * first, since the init methods, filterAndSortQuotes and the counters read the original.
 * filterAndSortQuotes rebuilds the working copy without ad quotes and filtered quotes;
 * addAdQuotesToList then interleaves ad placeholders and records their count, which the displayed
 * count subtracts.
 */
package net.brasaro.carhire.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.filters.FilterFactory;
import net.brasaro.carhire.filters.FilterOption;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.rest.pojo.QuoteRequestDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;

/**
 * The Model that will contain the search results state.
 */
public class SearchResultsData implements Serializable {

    /**
     * Fixed serialization id; a stream written with another id fails to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 2252825475l;

    private QuoteRequestDto quoteRequestDto;
    /**
     * Response as received, kept so the displayed working copy in quotesResponseDto can be rebuilt
     * from it.
     */
    private QuotesResponseDto originalQuotesResponseDto;
    private QuotesResponseDto quotesResponseDto;
    private List<FilterOption> filterModel;
    private List<SortOption> currentSortOptions;
    private Calendar requestDate;
    /**
     * Placeholders added by the last addAdQuotesToList; getDisplayedQuotesNumber subtracts it.
     */
    private int adQuotesNumber = 0;

    public SearchResultsData() {
        // Empty constructor
    }

    /**
     * @return the quoteRequestDto
     */
    public QuoteRequestDto getQuoteRequestDto() {
        return quoteRequestDto;
    }

    /**
     * @param quoteRequestDto the quoteRequestDto to set
     */
    public void setQuoteRequestDto(QuoteRequestDto quoteRequestDto) {
        this.quoteRequestDto = quoteRequestDto;
    }

    /**
     * @return the quotesResponseDto
     */
    public QuotesResponseDto getQuotesResponseDto() {
        return quotesResponseDto;
    }

    /**
     * Returns the same working copy as getQuotesResponseDto.
     */
    public QuotesResponseDto getSortQuotesResponseDto() {
        return quotesResponseDto;
    }

    /**
     * @param orignalQuotesResponseDto the quotesResponseDto to set
     */
    public void setQuotesResponseDto(QuotesResponseDto orignalQuotesResponseDto) {
        // The argument must be non-null, since copy() is called on it to make the working copy.
        this.originalQuotesResponseDto = orignalQuotesResponseDto;
        this.quotesResponseDto = originalQuotesResponseDto.copy();
    }

    /**
     * Recreate quotesResponseDto from originalQuotesResponseDto, leaving out ad quotes and filtered quotes
     */
    public void filterAndSortQuotes() {

        //copy the original quotes response dto
        quotesResponseDto = originalQuotesResponseDto.copy();

        // copy all but ad quotes
        List<QuoteDto> listToFilter = new ArrayList<>();


        // Iterates the original, keeping its order, so quotes filtered out earlier can return once
        // filters change, and placeholders in the working copy are not carried over.
        for (QuoteDto quoteDto : originalQuotesResponseDto.getQuotes()) {
            if(!quoteDto.isAdQuote()) {
                if (!quoteDto.isQuoteFiltered(filterModel, originalQuotesResponseDto.getProviders())) {
                    listToFilter.add(quoteDto);
                }
            }
        }


        // Only the quotes array of the working copy is replaced; no reordering happens here.
        quotesResponseDto.setQuotes(listToFilter.toArray(new QuoteDto[listToFilter.size()]));
    }


    /**
     * Gets the position of the current sort option.
     *
     * @return Position of the current choice for sort options.
     */
    public int findPositionOfCurrentSortOption() {

        // Index of the first checked option, or 0 when none is checked or the list is empty;
        // initSortOptions must have run.
        int position = 0;
        for (int i = 0; i < currentSortOptions.size(); i++) {
            if (currentSortOptions.get(i).isChecked()) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Calculates whether some filters are applied.
     * Returns true if any filter option differs from its default state.
     */
    public boolean areFiltersApplied() {
        // FEATURES and DISTANCE options count when checked; for CLASSES, TRANSMISSION and PROVIDER
        // a checked SWITCH or an unchecked CHECKBOX counts. Other types never make it true.
        for (FilterOption filter : filterModel) {
            switch (filter.getOptionType()) {
                case FEATURES:
                case DISTANCE:
                    if (filter.isChecked()) return true;
                    break;
                case CLASSES:
                case TRANSMISSION:
                case PROVIDER:
                    if (filter.isChecked() && filter.getButtonType() == FilterOption.FilterOptionButtonType.SWITCH)
                        return true;
                    if (!filter.isChecked() && filter.getButtonType() == FilterOption.FilterOptionButtonType.CHECKBOX)
                        return true;
                    break;
            }
        }
        return false;
    }

    /**
     * Calculates whether a sort option other than ascending is checked.
     */
    public boolean areQuotesSorted() {
        // Any checked option other than ASCENDING counts; a checked ASCENDING alone, or an empty
        // list, yields false.
        for (SortOption sortOption : currentSortOptions) {
            if (sortOption.getType() != SortOption.SortType.ASCENDING && sortOption.isChecked())
                return true;
        }

        return false;
    }

    /**
     * Calculates whether the displayed quotes differ in number from all quotes
     */
    public boolean areQuotesFiltered() {
        // Displayed count excludes placeholders, e.g. 40 original quotes and 35 displayed gives
        // true.
        return getDisplayedQuotesNumber() != getAllQuotesNumber();
    }

    public int getAllQuotesNumber() {
        return originalQuotesResponseDto.getQuotes().length;
    }

    /**
     * @return the filterModel
     */
    public List<FilterOption> getFilterModel() {
        return this.filterModel;
    }

    public List<SortOption> getCurrentSortOptions() {
        return currentSortOptions;
    }

    /**
     * @param requestDate the date of the request
     */
    public void setRequestDate(Calendar requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * @return the date of request
     */
    public Calendar getRequestDate() {
        return this.requestDate;
    }

    /**
     * Calling this before setQuotesResponseDto throws IllegalStateException.
     */
    public void initFilters(boolean askForProviders) {
        if (originalQuotesResponseDto == null) {
            throw new IllegalStateException("Required quotesResponseDto in order to init filters and sort");
        }
        filterModel = new FilterFactory().prepareFiltersModel(originalQuotesResponseDto, askForProviders);
    }


    public void initSortOptions(boolean askForProviders) {
        currentSortOptions = new FilterFactory().createSortOptions(askForProviders);
    }


    /**
     * Filters and sort options are built before filterAndSortQuotes because it passes filterModel
     * to each quote's filter check.
     */
    public void initSortAndFilters(boolean askForProviders) {
        if (originalQuotesResponseDto == null) {
            throw new IllegalStateException("Required quotesResponseDto in order to init filters and sort");
        }
        initFilters(askForProviders);
        initSortOptions(askForProviders);

        filterAndSortQuotes();
    }

    public int getDisplayedQuotesNumber() {
        // Working copy length minus placeholders, e.g. 12 entries with 2 ads gives 10.
        return quotesResponseDto.getQuotes().length - adQuotesNumber;
    }

    /**
     * Counts non-ad entries directly instead of relying on adQuotesNumber.
     */
    public int getDisplayedQuotesNumberForFilterScreen() {
        final List<QuoteDto> filteredList = new ArrayList<>();
        for (QuoteDto quoteDto : quotesResponseDto.getQuotes()) {
            if(!quoteDto.isAdQuote()) {
                filteredList.add(quoteDto);
            }
        }
        return filteredList.size();
    }

    public void resetFilters() {
        // Each pass over the option types changes only items of that type, so each item is reset
        // once: PROVIDER switches off and other PROVIDER options on, DISTANCE and FEATURES off,
        // TRANSMISSION and CLASSES on. Types without a case stay as they are.
        for (FilterOption.FilterOptionType optionType : FilterOption.FilterOptionType.values()) {
            for (final FilterOption item : filterModel) {
                switch (optionType) {
                    case PROVIDER:
                        if (item.getOptionType() == optionType && item.getButtonType() == FilterOption.FilterOptionButtonType.SWITCH)
                            item.setChecked(false);
                        else if (item.getOptionType() == optionType)
                            item.setChecked(true);
                        break;
                    case DISTANCE:
                    case FEATURES:
                        if (item.getOptionType() == optionType)
                            item.setChecked(false);
                        break;
                    case TRANSMISSION:
                    case CLASSES:
                        if (item.getOptionType() == optionType)
                            item.setChecked(true);
                        break;
                }
            }
        }
    }

    public LatLng getLocationCenterLatLng(final AutoSuggestFragment.PickType type) {
        String addressLine = "";
        if (type == AutoSuggestFragment.PickType.PICK_UP)
            addressLine = "pu";
        else
            addressLine = "do";

        LatLng centerLatLan = null;

        // Any missing level, a null geo or the literal "None;None" yields null.
        if (originalQuotesResponseDto != null
                && originalQuotesResponseDto.getQueryDetails() != null
                && originalQuotesResponseDto.getQueryDetails().get("loc") != null
                && originalQuotesResponseDto.getQueryDetails().get("loc").get(addressLine) != null
                && !"None;None".equals(originalQuotesResponseDto.getQueryDetails().get("loc").get(addressLine).getGeo())
                && originalQuotesResponseDto.getQueryDetails().get("loc").get(addressLine).getGeo() != null) {

            // Geo is "lat;lng", e.g. "51.47;-0.45" gives LatLng(51.47, -0.45); a value without ';'
            // or with non-numeric parts throws.
            String latLan[] = originalQuotesResponseDto.getQueryDetails().get("loc").get(addressLine).getGeo().split(";");
            centerLatLan = new LatLng(Double.valueOf(latLan[0]), Double.valueOf(latLan[1]));
        }
        return centerLatLan;
    }

    public void addAdQuotesToList() {
        // The interval must be nonzero, since the modulo below divides by it.
        int adQuotesDisplayInterval = CarhireApplication.context.getResources().getInteger(R.integer.adDisplayInterval);
        QuoteDto[] currentQuotes = quotesResponseDto.getQuotes();
        List<QuoteDto> quotes = new ArrayList<>();
        int adQuotes = 0;
        for (int iquote = 0; iquote < currentQuotes.length; iquote++) {
            // A placeholder precedes index 0 and each multiple of the interval: 5 quotes with
            // interval 3 give ad, q0, q1, q2, ad, q3, q4, so 7 entries and 2 ads. An empty list
            // gets no ads.
            if (iquote % adQuotesDisplayInterval == 0) {
                quotes.add(new QuoteDto(true));
                adQuotes++;
            }
            quotes.add(currentQuotes[iquote]);
        }
        quotesResponseDto.setQuotes(quotes.toArray(new QuoteDto[quotes.size()]));
        // Records the count that getDisplayedQuotesNumber subtracts.
        adQuotesNumber = adQuotes;
    }
}
