package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ap posts over HTTPS to the app-cloud host (an HTTPS server on this machine, port 443). */
@RunWith(RobolectricTestRunner.class)
public class AppCloudPostTest {
    /**
     * Gives each test a fresh folder for its picture file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpsServer server;
    /**
     * Set on the server's thread and read on the test thread, hence atomic references; each stays
     * null until a request arrives.
     */
    private final AtomicReference<String> requestBody = new AtomicReference<String>();
    private final AtomicReference<String> requestPath = new AtomicReference<String>();
    private final AtomicReference<String> authorization = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        // Done first, so any binding to CarhireSpiceService during the test finds the service.
        net.brasaro.carhire.AppHarness.bindSpiceService();
        // One key store serves twice: it holds the server's key here, and it is the client's trust
        // store below, so the server's certificate verifies.
        File store = new File(getClass().getResource("/certs/appcloud.p12").toURI());
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // These JVM-wide properties make the default trust store that same file.
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Set to the server's address; stopServer clears it again so later tests do not keep it.
        System.setProperty(FlurryAppCloud.HOST_PROPERTY, "127.0.0.1");

        // A backlog of 0 leaves the queue length to the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // The context "/" matches every path, so requestPath records exactly what the client asked
        // for.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before anything is recorded or answered.
            exchange.getRequestBody().transferTo(body);
            requestBody.set(body.toString(StandardCharsets.UTF_8.name()));
            requestPath.set(exchange.getRequestURI().getPath());
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            // The tests read back id 42 and status "ok" from this reply.
            byte[] reply = "{\"status\":\"ok\",\"id\":42}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact length is declared, so the reply is sent with a fixed length and not
            // chunked.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(FlurryAppCloud.HOST_PROPERTY);
    }

    /**
     * Builds the map ap receives: the response handler under "del", the second handler under
     * "del_internal", a relative url, the Authorization value, a session and the form fields.
     */
    private HashMap<String, Object> params(Object handler, Object managerHandler) throws Exception {
        // A real file is needed, because the "file" field carries a path and the first test
        // expects the file's contents and name in the body.
        File picture = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        }
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("title", "Holiday"));
        // The first test expects no part named "filename" in the body; the file part takes its
        // name from the file itself.
        data.add(new BasicNameValuePair("filename", "dropped"));
        data.add(new BasicNameValuePair("file", picture.getAbsolutePath()));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("del", handler);
        params.put("del_internal", managerHandler);
        // Given without a leading slash; the server must still see /v1/upload.
        params.put("url", "v1/upload");
        params.put("auth", "Bearer abc");
        params.put("session", "s1");
        params.put("data", data);
        return params;
    }

    /**
     * Polls for up to 20 seconds, idling the main looper on each pass so work posted to the main
     * thread can run. On timeout it returns quietly and leaves the following assertNotNull to
     * fail.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void postsMultipartAndHandsTheReplyToTheHandler() throws Exception {
        AtomicReference<AppCloudResponse> received = new AtomicReference<AppCloudResponse>();
        // Just stores the response, which gives waitFor something to poll.
        AppCloudResponseHandler handler = received::set;

        new ap().execute(params(handler, null));
        waitFor(received);

        assertNotNull(received.get());
        assertEquals(42, received.get().getJson().getInt("id"));
        assertEquals("/v1/upload", requestPath.get());
        assertEquals("Bearer abc", authorization.get());
        String body = requestBody.get();
        assertTrue(body.contains("name=\"title\"") && body.contains("Holiday"));
        // The file part is named photo.png from the path, and its content PNGDATA is sent inline.
        assertTrue(body.contains("name=\"file\"; filename=\"photo.png\"") && body.contains("PNGDATA"));
        assertTrue(!body.contains("name=\"filename\""));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void requestManagerHandlerGetsTheReplyWithTheOriginalParams() throws Exception {
        AtomicReference<Object[]> received = new AtomicReference<Object[]>();
        // Fails the test if called, so the reply must go only to the manager handler.
        AppCloudResponseHandler handler = response -> { throw new AssertionError("not this one"); };
        AppCloudResponseRequestManagerHandler manager =
                (response, direct, method, original) -> received.set(new Object[] {response, direct, method, original});
        HashMap<String, Object> params = params(handler, manager);

        new ap().execute(params);
        waitFor(received);

        assertNotNull(received.get());
        assertEquals("ok", ((AppCloudResponse) received.get()[0]).getJson().getString("status"));
        // assertSame checks for the same objects: the plain handler, gq.METHOD_POST and the very
        // map passed to execute, not copies.
        assertSame(handler, received.get()[1]);
        assertSame(gq.METHOD_POST, received.get()[2]);
        assertSame(params, received.get()[3]);
    }
}
