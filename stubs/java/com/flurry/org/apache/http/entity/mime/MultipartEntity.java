/* Stand-in for the multipart entity that the Flurry SDK bundles; httpmime does the work. */
package com.flurry.org.apache.http.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
    public MultipartEntity(HttpMultipartMode mode) {
        super(mode.mode);
    }
}
