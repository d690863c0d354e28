/*
 * Builds the search results list from a QuotesResponseDto, one row per quote. Quotes marked as ads
 * all map to a single shared ad layout that the hosting ResultsActivity fills the first time it is
 * needed, while every other quote gets a recycled result row whose holder widgets are bound from
 * the quote, its SIPP code data and the provider looked up by website id. Car and provider-logo
 * images load asynchronously through Universal Image Loader, and the logo callbacks check the
 * holder's stored URL so a late result does not land on a reused row. Prices and distances use the
 * adapter's locale and currency and the search form's dates and pick-up place.
 */
package net.brasaro.carhire.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Currency;
import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.SippCodeDto;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.util.SippCodesUtil;
import net.brasaro.carhire.widget.TextView;

/**
 * Adapter for the results lists
 */
public class ResultAdapter extends BaseAdapter {

    /**
     * Shared Universal Image Loader instance used for both the car picture and the provider logo.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private QuotesResponseDto quotesResponse;
    private LayoutInflater inflater;
    private Locale locale;
    private Currency currency;
    private SearchFormData searchFormData;
    private Activity activity;
    /**
     * Inflated once in the constructor and returned for every ad position, so all ad rows share
     * this one view.
     */
    private RelativeLayout adLayout;
    /**
     * When true, the mobile-site badge stays hidden on every row whatever the provider reports.
     */
    private boolean hideMobileSiteText;
    /**
     * The basic adapter for search results
     */
    public ResultAdapter(final QuotesResponseDto quotesResponse, Activity activity, SearchFormData searchFormData, Locale locale, Currency currency, boolean hideMobileSiteText) {
        this.quotesResponse = quotesResponse;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchFormData = searchFormData;
        this.locale = locale;
        this.currency = currency;
        // Inflated without a parent because it is handed straight out of getView instead of going
        // through row recycling.
        adLayout = (RelativeLayout) inflater.inflate(R.layout.i_ad_layout, null);
        this.hideMobileSiteText = hideMobileSiteText;
    }

    @Override
    public int getCount() {
        return quotesResponse.getQuotes().length;
    }

    @Override
    public Object getItem(int position) {
        return quotesResponse.getQuotes()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Ad quotes are type 0 and regular quotes type 1, matching the 2 from getViewTypeCount, so a
     * result row is never passed as convertView for an ad position or the reverse.
     */
    @Override
    public int getItemViewType(int position) {
        QuoteDto quote = quotesResponse.getQuotes()[position];
        return quote.isAdQuote() ? 0 : 1;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {

        final QuoteDto carQuote = quotesResponse.getQuotes()[position];

        if (getItemViewType(position) == 0) {

            // The activity fills the shared layout only while it has no children, so the ads view
            // is built once and then reused; the cast needs the adapter to be created with a
            // ResultsActivity.
            if (adLayout.getChildCount() == 0) {
                ((ResultsActivity)activity).inflateAdsView(adLayout);
            }
            return adLayout;

        } else {

            final ResultViewHolder viewHolder;

            // Only new rows inflate the layout and look up widgets; recycled rows reuse the holder
            // stored under the viewHolder tag key.
            if (item == null) {

                viewHolder = new ResultViewHolder();

                item = inflater.inflate(R.layout.i_result_row, parent, false);
                viewHolder.carName = (TextView) item.findViewById(R.id.carName);
                viewHolder.providerImage = (ImageView) item.findViewById(R.id.providerImage);
                viewHolder.price = (TextView) item.findViewById(R.id.price);
                viewHolder.providerName = (TextView) item.findViewById(R.id.provider_name);
                viewHolder.carImage = (ImageView) item.findViewById(R.id.carImage);
                viewHolder.perDay = (TextView) item.findViewById(R.id.per_day);

                viewHolder.seats = (TextView) item.findViewById(R.id.quoteDetailsSeats);
                viewHolder.carType = (TextView) item.findViewById(R.id.carType);
                viewHolder.carClass = (TextView) item.findViewById(R.id.carClass);
                viewHolder.airConditioning = (TextView) item.findViewById(R.id.quoteDetailsAC);
                viewHolder.transmission = (TextView) item.findViewById(R.id.quoteDetailsTransmission);
                viewHolder.providerPlaceHolder = (TextView) item.findViewById(R.id.providerPlaceHolder);
                viewHolder.distanceText = (TextView) item.findViewById(R.id.distanceText);
                viewHolder.fuelPolicyText = (TextView) item.findViewById(R.id.fuelPolicyText);
                viewHolder.mobileSiteText = (TextView) item.findViewById(R.id.mobileSiteText);
                item.setTag(R.attr.viewHolder, viewHolder);

            } else {
                viewHolder = (ResultViewHolder) item.getTag(R.attr.viewHolder);
            }

            // Info related to the SIPP code
            SippCodeDto dtoForSipp = SippCodesUtil.getInstance().getDtoForSipp(carQuote.getSipp());

            // Providers are keyed by the quote's website id, and the entry found gives the logo
            // URL, provider name and mobile flag.
            ProviderDto providerDto = quotesResponse.getProviders().get(carQuote.getWebsite_id());

            String logo_url;

            String imageName = dtoForSipp.getRelativeImageURL();

            // Car pictures come from a fixed image folder with the SIPP image name appended.
            String imageUrl = "http://images.cdn.example/images/carhire/sippmaps/" + imageName;

            imageLoader.displayImage(imageUrl, viewHolder.carImage);

            logo_url = providerDto.getLogo_url();
            viewHolder.providerPlaceHolder.setText(providerDto.getProvider_name());
            // Stored before loading starts so the listener can tell whether the row still belongs
            // to this logo. Example: a row bound to quote A is recycled for quote B before A's
            // logo arrives; logoUrl now holds B's URL, so A's callbacks return early.
            viewHolder.logoUrl = logo_url;

            // The logo is loaded without a target view, so the listener itself switches between
            // the logo and the provider-name placeholder, unless the row has since been reused for
            // a quote with another logo.
            imageLoader.loadImage(logo_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (!imageUri.equals(viewHolder.logoUrl)) {
                        return;
                    }
                    // On failure the provider name in the placeholder text takes the logo's place.
                    viewHolder.providerImage.setVisibility(View.GONE);
                    viewHolder.providerPlaceHolder.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    if (!imageUri.equals(viewHolder.logoUrl)) {
                        return;
                    }
                    // With no bitmap only the image is hidden, and the placeholder keeps whatever
                    // visibility it had.
                    if (bmp != null) {
                        viewHolder.providerImage.setVisibility(View.VISIBLE);
                        viewHolder.providerPlaceHolder.setVisibility(View.GONE);
                        viewHolder.providerImage.setImageBitmap(bmp);
                    } else {
                        viewHolder.providerImage.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // Car name
            String vehicle;
            // Example: vehicle "Fiat 500" with description "Mini" gives "Fiat 500, Mini "; if both
            // read "Mini", ignoring case, it gives "Mini "; a null vehicle gives just "Mini ". The
            // trailing space separates the name from the translated suffix.
            if (carQuote.getVehicle() == null) {
                vehicle = dtoForSipp.getDescription() + " ";
            } else {
                if (dtoForSipp.getDescription().equalsIgnoreCase(carQuote.getVehicle())) {
                    vehicle = carQuote.getVehicle() + " ";
                } else {
                    vehicle = carQuote.getVehicle() + ", " + dtoForSipp.getDescription() + " ";
                }
            }

            SpannableStringBuilder spannable = new SpannableStringBuilder("");
            spannable.append(vehicle);
            // This span covers only the vehicle text; the second, set after the suffix is
            // appended, runs from the end of the vehicle text to the end, so each part gets its
            // own style.
            spannable.setSpan(new TextAppearanceSpan(activity, R.style.CarNameTextStyle), 0, vehicle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TranslationItem t = Translations.getInstance().getTranslationForView(R.id.orSimilarSuffix);

            spannable.append(t.getText());
            spannable.setSpan(new TextAppearanceSpan(activity, R.style.resultItemOrSimilar), vehicle.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.carName.setText(spannable);

            // Price
            String totalPrice = Formatters.getFormattedPrice(carQuote.getPrice(), locale, currency, true, true);
            String perDayPrice = Formatters.getFormattedPrice(carQuote.getPrice(), locale, currency, true, false);

            // The total is shown when its formatted length fits within the
            // maxPriceDigitsWithCurrency resource; otherwise the same price formatted with the
            // last flag false is shown. For example, with a limit of 8, a 9-character total falls
            // back to the other format.
            if (totalPrice.length() <= CarhireApplication.context.getResources().getInteger(R.integer.maxPriceDigitsWithCurrency)) {
                viewHolder.price.setText(totalPrice);
            } else {
                viewHolder.price.setText(perDayPrice);
            }


            // Price per day
            String pricePerDayFormated = Formatters.getFormattedPrice((float) (carQuote.getPrice() / Formatters.getDaysBetween(searchFormData.dropOffDate, searchFormData.pickUpDate)), locale, currency, false, true) + "/";
            // The text divides the quote price by the day count Formatters gives for the search
            // form's drop-off and pick-up dates and adds a slash, so 300 over 3 days becomes 100
            // formatted followed by "/"; it goes into the providerName view, with perDay showing
            // the translated label after it.
            viewHolder.providerName.setText(pricePerDayFormated);
            viewHolder.perDay.setTranslatedText();

            // Seats
            if (carQuote.getSeats() == 0) {
                // A seat count of zero hides the field instead of showing 0; the other branch sets
                // it visible again because rows are recycled.
                viewHolder.seats.setVisibility(View.GONE);
            } else {
                viewHolder.seats.setVisibility(View.VISIBLE);
                viewHolder.seats.setText(String.valueOf(carQuote.getSeats()));
            }
            // Car type
            viewHolder.carType.setText(SippCodesUtil.getInstance().getDoorsStringFromSippLetter(String.valueOf(carQuote.getSipp().charAt(1))));

            // Car class
            viewHolder.carClass.setText(SippCodesUtil.getInstance().getClassFromSippLetter(String.valueOf(carQuote.getSipp().charAt(0))));

            // AC
            viewHolder.airConditioning.setTranslatedText();
            // Visibility is set on every bind, since a recycled row may come from a quote with a
            // different air conditioning flag.
            viewHolder.airConditioning.setVisibility(carQuote.hasAC() ? View.VISIBLE : View.GONE);

            // Transmission
            viewHolder.transmission.setText(SippCodesUtil.getInstance().getTransmissionFromLetters(carQuote.returnTransmissionType().toString(), true));

            // Distance is shown only for a non-negative pick-up distance when the pick-up place is
            // not an airport; otherwise the view is hidden.
            if (carQuote.getDistance(AutoSuggestFragment.PickType.PICK_UP) >= 0 && !searchFormData.isAirport(AutoSuggestFragment.PickType.PICK_UP)) {
                viewHolder.distanceText.setVisibility(View.VISIBLE);
                Drawable pickupPlaceIcon;
                // Compared case-sensitively, with the literal as receiver so a null class simply
                // picks the center icon.
                if("Nearby".equals(searchFormData.pickUpPlace.getClazz())){
                    pickupPlaceIcon = activity.getResources().getDrawable(R.drawable.results_icon_nearby);
                } else {
                    pickupPlaceIcon = activity.getResources().getDrawable(R.drawable.results_icon_center);
                }
                viewHolder.distanceText.setCompoundDrawablesWithIntrinsicBounds(pickupPlaceIcon, null, null, null);
                Constants.DistanceUnit unit = CarhireApplication.returnDistanceUnit(carQuote.getDistance(AutoSuggestFragment.PickType.PICK_UP));
                TranslationItem distanceUnitTranslationItem = Translations.getInstance().getTranslationForView(R.id.distanceUnit);
                // For miles or kilometres the translation is a format string filled with the
                // formatted distance; for any other unit its text is shown unchanged.
                if (unit == Constants.DistanceUnit.MILES || unit == Constants.DistanceUnit.KILOMETERS) {
                    viewHolder.distanceText.setText(String.format(distanceUnitTranslationItem.getText(null, unit.toString()), Formatters.getFormattedDistance(carQuote.getDistance(AutoSuggestFragment.PickType.PICK_UP))));
                } else {
                    viewHolder.distanceText.setText(distanceUnitTranslationItem.getText(null, unit.toString()));
                }
            } else {
                viewHolder.distanceText.setVisibility(View.GONE);
            }

            viewHolder.fuelPolicyText.setTranslatedText();
            // The fuel badge appears only when the quote's fuel policy reports isFair.
            viewHolder.fuelPolicyText.setVisibility(carQuote.getValueAdd().getFuelPolicy().isFair() ? View.VISIBLE : View.GONE);

            viewHolder.mobileSiteText.setTranslatedText();

            // The badge needs both the provider's mobile flag and hideMobileSiteText set to false.
            if (!hideMobileSiteText && providerDto.isOptimised_for_mobile()) {
                viewHolder.mobileSiteText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mobileSiteText.setVisibility(View.GONE);
            }
        }
        return item;
    }

    // ViewHolder for the result rows
    final class ResultViewHolder {
        TextView carName;
        TextView price;
        TextView providerName;
        TextView seats;
        TextView carType;
        TextView carClass;
        TextView airConditioning;
        TextView transmission;
        TextView perDay;
        TextView providerPlaceHolder;
        TextView distanceText;
        TextView fuelPolicyText;
        TextView mobileSiteText;
        ImageView carImage;
        ImageView providerImage;
        /**
         * URL of the logo this row most recently asked for; both load callbacks compare against it
         * before touching the views.
         */
        String logoUrl;
    }

    /**
     * The results for the search
     */
    public void setQuotesResponseDto(final QuotesResponseDto quotesResponseDto) {
        // Replaces the response that getCount, getItem and getView read; the method does not call
        // notifyDataSetChanged itself.
        this.quotesResponse = quotesResponseDto;
    }
}
