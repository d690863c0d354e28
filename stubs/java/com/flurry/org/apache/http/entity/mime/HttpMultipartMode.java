/* Stand-in for the multipart mode that the Flurry SDK bundles; hands on to httpmime's. */
package com.flurry.org.apache.http.entity.mime;

public enum HttpMultipartMode {
    STRICT(org.apache.http.entity.mime.HttpMultipartMode.STRICT),
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}
