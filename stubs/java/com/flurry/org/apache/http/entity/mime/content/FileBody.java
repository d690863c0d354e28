/* Stand-in for the file part that the Flurry SDK bundles; httpmime does the work. */
package com.flurry.org.apache.http.entity.mime.content;

import java.io.File;

@SuppressWarnings("deprecation")
public class FileBody extends org.apache.http.entity.mime.content.FileBody {
    public FileBody(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }
}
