/*
 * Sends a multipart POST to the app cloud host on a background thread and hands the parsed JSON
 * reply to a handler. doInBackground takes the handlers, path and form pairs from the first
 * request map and stores them in fields. It then builds the multipart body and executes the
 * request through the inherited client and host. onPostExecute wraps the result in
 * AppCloudResponse and passes it to the request manager handler if one was given, otherwise to the
 * plain handler.
 */
package com.flurry.android;

import com.flurry.org.apache.http.entity.mime.HttpMultipartMode;
import com.flurry.org.apache.http.entity.mime.MultipartEntity;
import com.flurry.org.apache.http.entity.mime.content.FileBody;
import com.flurry.org.apache.http.entity.mime.content.StringBody;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends multipart POST requests to the app cloud server in a background task
 */
final class ap extends a {

    /**
     * Constructor
     * @throws Exception if the underlying http objects can't be initialized
     */
    public ap() throws Exception {
        super();
    }

    /**
     * Only params[0] is read, using the keys "del", "del_internal", "url" and "data". Any
     * exception, including a reply that is not JSON, is printed and returns null, which
     * onPostExecute still wraps.
     */
    private JSONObject a(HashMap<String, Object>... params)
    {
        JSONObject json = null;
        try
        {
            this.c = (AppCloudResponseHandler)params[0].get("del");
            this.d = (AppCloudResponseRequestManagerHandler)params[0].get("del_internal");

            // Kept for the request manager handler
            this.e = params[0];

            // The "url" value is appended as given after the host and a slash.
            HttpPost httpPost = new HttpPost("https://" + FlurryAppCloud.I() + "/" + (String)params[0].get("url"));
            a(httpPost, params[0]);

            // Assemble the list of post parameters to send in our post request
            List<NameValuePair> file = (List<NameValuePair>)params[0].get("data");

            MultipartEntity multipartEntity = c(file);

            httpPost.setEntity(multipartEntity);

            HttpResponse httpResponse =
            HttpInstrumentation.execute(this.a, this.b, httpPost, new BasicHttpContext());
            String jsonString = EntityUtils.toString(httpResponse.getEntity());

            // Convert the response into a JSONObject for onPostExecute
            json = JSONObjectInstrumentation.init(jsonString.toString());
        }
        catch (Exception e)
        {
            // Oops. Couldn't process the request.
            e.printStackTrace();
        }
        return json;
    }

    private static MultipartEntity c(List<NameValuePair> file) throws Exception
    {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        for(int i = 0; i < file.size(); ++i)
        {
            // A pair named "file" carries a local path. The part's filename is the text after the
            // last slash, so "/x/y/pic.png" gives "pic.png", and the file is sent as binary.
            if(file.get(i).getName().equals("file"))
            {
                String fullFilePath = file.get(i).getValue();
                String[] filePathParts = fullFilePath.split("/");
                String filename = filePathParts[filePathParts.length-1];
                FileBody fileBody = new FileBody(new File(file.get(i).getValue()),
                filename,
                "application/octet-stream",
                "utf-8");
                multipartEntity.addPart("file", fileBody);
            }
            else
            {
                String partName = file.get(i).getName();
                    // Do not add these to the multipart body
                    if (!"filename".equals(partName) && !"file".equals(partName))
                    multipartEntity.addPart(partName, new StringBody((file.get(i).getValue())));
                }
            }

        return multipartEntity;
    }

    /**
     * Performs the actual post in a background thread.
     */
    @Override
    protected final JSONObject doInBackground(HashMap<String, Object>... params) {
        JSONObject result = a(params);
        return result;
    }

    @Override
    protected final void onPostExecute(final JSONObject result) {
        try {
            AppCloudResponse response = new AppCloudResponse(result);
            // The handler fields were set in doInBackground before the request ran, so they are
            // available here. The request manager handler takes precedence and also receives the
            // request map and the POST method.
            if(this.d != null)
            {
                this.d.handleResponse(response, this.c, gq.METHOD_POST, this.e);
            }
            else
            {
                this.c.handleResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
