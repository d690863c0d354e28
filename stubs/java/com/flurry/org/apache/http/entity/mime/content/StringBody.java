/* Stand-in for the text part that the Flurry SDK bundles; httpmime does the work. */
package com.flurry.org.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {
    public StringBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
