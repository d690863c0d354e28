/*
 * Reports app launches, searches, product views and bookings to the AdXConnect tracking library.
 * Callers reach one shared instance through getInstance, and the holder class creates it on first
 * use. Simple events go through getAdXConnectEventInstance with an event name. Extended events
 * always run in the same order: start, set parameters, then send. Each extended event is tagged
 * with a partner ID that getPartnerIdForCountry picks from the user's country code.
 */
package net.brasaro.carhire.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.AdX.tag.AdXConnect;

import net.brasaro.carhire.Constants;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.util.Formatters;

public class AdXUtils
{
    private AdXUtils()
    {
    }

    /**
     * The instance is built when InstanceHolder is first loaded, so creation is lazy, and class
     * initialisation keeps it to one object across threads.
     */
    public static AdXUtils getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Sends DeepLinkLaunch with the ADXID query value when the intent carries a URI that has one,
     * and Launch when the intent has no URI at all; a URI without ADXID sends nothing.
     */
    public void initAdXDeeplinkLaunch(Intent intent, Context context)
    {
        Uri deeplinkData = intent.getData();
        if (deeplinkData != null)
        {
            String adxID = deeplinkData.getQueryParameter("ADXID");
            if (adxID != null)
            {
                AdXConnect.getAdXConnectEventInstance(context, "DeepLinkLaunch", adxID, "");
            }
        }
        else
        {
            AdXConnect.getAdXConnectEventInstance(context, "Launch", "", "");
        }
    }

    public void sendAdXBookingByPhoneEvent(Context context)
    {
        AdXConnect.getAdXConnectEventInstance(context, "BookByPhone", "", "");
    }

    public void sendAdXBookingByWebEvent(Context context)
    {
        AdXConnect.getAdXConnectEventInstance(context, "BookByWeb", "", "");
    }

    public void sendAdXConfirmEvent(Context context, QuoteDto quoteDto, String
        countryCode, SearchFormData searchFormData)
    {
        // Starts a fresh extended event and tags it with the partner ID, then adds the formatted
        // IATA codes with the quote's price as a product entry before sending.
        AdXConnect.startNewExtendedEvent(context);
        AdXConnect.setEventParameterOfName("a", getPartnerIdForCountry(countryCode));
        AdXConnect.addProductToList(Formatters.getAdXFormattedIATACodes(searchFormData),
            quoteDto.getPrice(),
            1);
        AdXConnect.sendExtendedEvent(5);

    }

    public void sendAdXHomePageEvent(Context context, String countryCode)
    {
        AdXConnect.startNewExtendedEvent(context);
        AdXConnect.setEventParameterOfName("a", getPartnerIdForCountry(countryCode));
        AdXConnect.sendExtendedEvent(0);
    }

    public void sendAdXProductEvent(Context context, QuoteDto quoteDto, SearchFormData searchFormData, String countryCode)
    {
        AdXConnect.startNewExtendedEvent(context);
        AdXConnect.setEventParameterOfName("a", getPartnerIdForCountry(countryCode));
        AdXConnect.setEventParameter(2, Formatters.getAdXFormattedIATACodes(searchFormData));
        AdXConnect.sendExtendedEvent(2);
    }

    /**
     * Sends three events in order: a named Search event, an extended event carrying the pick-up
     * and drop-off dates in parameters 7 and 8, and a second extended event listing the formatted
     * IATA codes.
     */
    public void sendAdXSearchEvent(Context context, String countryCode, SearchFormData searchFormData)
    {
        AdXConnect.getAdXConnectEventInstance(context, "Search", "", "");

        AdXConnect.startNewExtendedEvent(context);
        AdXConnect.setEventParameterOfName("a", getPartnerIdForCountry(countryCode));
        AdXConnect.setEventParameter(7, Formatters.getAdXFormattedDate(searchFormData.pickUpDate));
        AdXConnect.setEventParameter(8, Formatters.getAdXFormattedDate(searchFormData.dropOffDate));
        AdXConnect.sendExtendedEvent(1);


        // A new start is needed here because the dates event has already been sent, and its
        // parameters are not carried over.
        AdXConnect.startNewExtendedEvent(context);
        AdXConnect.setEventParameterOfName("a", getPartnerIdForCountry(countryCode));
        AdXConnect.addProductToList(Formatters.getAdXFormattedIATACodes(searchFormData));
        AdXConnect.sendExtendedEvent(3);
    }

    /**
     * Maps a two-letter code to its partner constant, and any other code keeps the default. This
     * includes null, because equals is called on the literal. For example "FR" gives
     * ADX_FR_COUNTRY_PARTNER, while "IT" gives "PartnerID".
     */
    private static String getPartnerIdForCountry(String countryCode)
    {
        String partnerID = "PartnerID"; //Default ID

        if("DE".equals(countryCode))
        {
            partnerID = Constants.ADX_DE_COUNTRY_PARTNER;
        }
        else if("FR".equals(countryCode))
        {
            partnerID = Constants.ADX_FR_COUNTRY_PARTNER;
        }
        else if("BR".equals(countryCode))
        {
            partnerID = Constants.ADX_BR_COUNTRY_PARTNER;
        }
        else if("CA".equals(countryCode))
        {
            partnerID = Constants.ADX_CA_COUNTRY_PARTNER;
        }
        else if("RU".equals(countryCode))
        {
            partnerID = Constants.ADX_RU_COUNTRY_PARTNER;
        }
        else if("GB".equals(countryCode))
        {
            partnerID = Constants.ADX_GB_COUNTRY_PARTNER;
        }
        else if("US".equals(countryCode))
        {

            partnerID = Constants.ADX_US_COUNTRY_PARTNER;
        }

        return partnerID;
    }

    /**
     * Holds the single instance; the JVM loads this class only when getInstance first reads its
     * field.
     */
    static final class InstanceHolder
    {
        private static final AdXUtils instance = new AdXUtils();
    }
}
