/*
 * Base background task for HTTPS calls to the app cloud host. It holds the client, the target host
 * and the response handlers, which subclasses fill from the request map in doInBackground and read
 * in onPostExecute. The constructor builds the host and the client, so each instance is ready to
 * execute.
 */
package com.flurry.android;

import android.os.AsyncTask;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

abstract class a extends AsyncTask<HashMap<String, Object>, Void, JSONObject>
implements TraceFieldInterface {
    public Trace _nr_trace;

    protected HttpClient a = null;
    protected HttpHost b = null;
    /**
     * When d is set, the subclass routes the response through it together with e, the original
     * request map. Otherwise c receives the response directly.
     */
    protected AppCloudResponseHandler c;
    protected AppCloudResponseRequestManagerHandler d = null;
    protected HashMap<String, Object> e = null;

    protected a() throws Exception {
        try
        {
            this.b = new HttpHost(
                FlurryAppCloud.I(),
                443,
                "https"
            );

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only https on port 443 is registered. SingleClientConnManager gives the client one
            // connection at a time.
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            BasicHttpParams params = new BasicHttpParams();
            SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
            this.a = new DefaultHttpClient(mgr, params);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Sets the http authentication and authorization headers for app user auth.
     * @param httpMessage The http request
     * @param params A map of request params that should contain authorization and authentication.
     */
    protected static void a(AbstractHttpMessage httpMessage, HashMap<String, Object> params) {
        // Values are cast to String, so a non-String "auth" or "session" entry throws
        // ClassCastException.
        httpMessage.setHeader("Authorization", (String)params.get("auth"));
        httpMessage.setHeader("APPCLOUD-USER-SESSION", (String)params.get("session"));
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
