/*
 * Downloads the translation table for one locale and rewrites its placeholder tokens as
 * String.format specifiers. The VersionInterceptor sets the User-Agent, and the
 * TranslationInterceptor may add an if-modified-since header based on the local translation file.
 * Results are cached per locale.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.brasaro.carhire.rest.interceptor.TranslationInterceptor;
import net.brasaro.carhire.rest.interceptor.VersionInterceptor;
import net.brasaro.carhire.translations.DefaultValueHashMap;

import org.springframework.http.client.ClientHttpRequestInterceptor;

public class SpiceTranslationRequest extends SpringAndroidSpiceRequest<DefaultValueHashMap> {

    private Locale locale;

    public SpiceTranslationRequest(Locale locale) {
        super(DefaultValueHashMap.class);
        this.locale = locale;
    }

    /**
     * Rewrites every value in place and returns the same map, and a null map comes back as null.
     * The keys are copied to an array first so values can be written back while looping.
     */
    private static DefaultValueHashMap replacePlaceholders(DefaultValueHashMap result) {
        if (result != null) {
            for (String key : result.keySet().toArray(new String[0])) {
                String s = result.get(key);
                // Percent signs are removed before any %s is inserted, so the new specifiers
                // survive and a stray % cannot upset formatting. Example: "Save {price} in
                // {number} days" becomes "Save %s in %s days".
                s = s.replace("%", "");
                // replace {company} with the company name
                String company = "{company}";
                if (s.contains(company)) {
                    s = s.replace(company, "Carfinder");
                }

                // we have to replace {number}, {number1} and so on with %s
                String regex = "\\{number[0-9]{0,1}\\}";
                s = s.replaceAll(regex, "%s");

                // we have to replace {name} with %s
                String name = "{name}";
                if (s.contains(name)) {
                    s = s.replace(name, "%s");
                }

                // we have to remove {tag}
                String tag = "{tag}";
                if (s.contains(tag)) {
                    s = s.replace(tag, "");
                }

                // we have to replace {price} with %s
                String price = "{price}";
                if (s.contains(price)) {
                    s = s.replace(price, "%s");
                }

                // Writing to an existing key adds no keys, so the snapshot array stays in step
                // with the map.
                result.put(key, s);
            }
        }
        return result;
    }

    public String createCacheKey() {
        return getClass().getSimpleName() + "." + locale.toString();
    }

    @Override
    public DefaultValueHashMap loadDataFromNetwork() throws Exception {
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(new VersionInterceptor());
        interceptors.add(new TranslationInterceptor(locale));
        getRestTemplate().setInterceptors(interceptors);

        // The path uses the underscore form of the locale, with in_ID sent as id_ID.
        String uri = "http://mobile.ds.carapp.example/dataservices/car-hire/translations/v1.0/" + (locale.equals(new Locale("in", "ID")) ? "id_ID" : locale.toString()) + "/android/";

        DefaultValueHashMap result = getRestTemplate().getForObject(uri, DefaultValueHashMap.class);
        result = replacePlaceholders(result);
        return result;
    }

}
