/*
 * Stamps every outgoing request with a User-Agent built from a fixed app label, the installed
 * version code and the Android release string.
 */
package net.brasaro.carhire.rest.interceptor;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import net.brasaro.carhire.CarhireApplication;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class VersionInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Looked up afresh on every request. If the package cannot be found, it logs and falls back to
     * 0, so the header is still sent.
     */
    private static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = CarhireApplication.context.getPackageManager().getPackageInfo(CarhireApplication.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("PackageManager", "Package name not found", e);
        }
        return versionCode;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // %1$s takes the version code and %2$s takes Build.VERSION.RELEASE. Version code 42 on
        // release 13, for example, ends the header with "/ 42 - 13".
        request.getHeaders().setUserAgent(String.format("Carfinder_Car_hire_App Android / %1$s - %2$s", getVersionCode(), Build.VERSION.RELEASE));
        return execution.execute(request, body);
    }

}
