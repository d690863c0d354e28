/*
 * Adds a conditional-request header to translation downloads when a translation file for the
 * locale already exists in the app's files directory. The header carries the stored timestamp, so
 * the server can skip resending an unchanged table.
 */
package net.brasaro.carhire.rest.interceptor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.translations.Translations;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class TranslationInterceptor implements ClientHttpRequestInterceptor {
    private Locale locale;

    public TranslationInterceptor(Locale locale) {
        this.locale = locale;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The file name ends with the locale's toString, for example translationfile_en_GB.
        File localFile = new File(CarhireApplication.context.getFilesDir() + "/translationfile_" + locale.toString());
        // only send the lastModifiedTimestamp if a local translation file exists
        if (localFile.exists()) {
            String lastModifiedTimestamp = "";
            try {
                lastModifiedTimestamp = String.valueOf(Translations.getInstance().getTimestamp(locale));
            } catch (NumberFormatException e) {
                // no stored timestamp, send an empty header
            }

            // An empty string skips formatting. The header is still set below, but with an empty
            // value.
            if (lastModifiedTimestamp.length() > 0) {
                Date lmd = new Date(Long.parseLong(lastModifiedTimestamp));
                // Uses the HTTP date pattern with an English locale, so day and month names are
                // English whatever the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", new Locale("en", "GB"));
                // HTTP dates are given in GMT.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                lastModifiedTimestamp = sdf.format(lmd);
            }
            request.getHeaders().set("if-modified-since", lastModifiedTimestamp);
        }
        // Without a local file no header is added and the request goes out unchanged.
        return execution.execute(request, body);
    }
}
