/*
 * Downloads a configuration text file through a plain URL stream, without the RestTemplate or its
 * interceptors, and returns the whole body as one string for RoboSpice to cache.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class SpiceAdConfigurationRequest extends SpringAndroidSpiceRequest<String> {

	public SpiceAdConfigurationRequest() {
		super(String.class);
	}

	/**
	 * Fixed key, so every instance shares one cache entry.
	 */
	public String createCacheKey() {
		return "adConfig";
	}
	
	@Override
	public String loadDataFromNetwork() throws Exception {
		URL url = new URL("http://mobile.ds.carapp.example/dataservices/app/config/android/car-hire/config.js");
	    StringBuffer buff = new StringBuffer();
		try (BufferedReader in = new BufferedReader(
	            new InputStreamReader(url.openStream()))) {
			String line;
			// readLine strips line terminators, so the lines are joined with no separator between
			// them.
			while ((line = in.readLine()) != null) {
				buff.append(line);
			}
		}
		
		return buff.toString();		
	}
}
