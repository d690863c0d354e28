/* Stand-in for Google Play services' PublisherAdRequest: the network extras it carries. */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    private final List<NetworkExtras> networkExtras;

    private PublisherAdRequest(List<NetworkExtras> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * Gives all extras as one list, where Play services looks extras up by their class.
     */
    public List<NetworkExtras> getNetworkExtras() {
        return networkExtras;
    }

    public static final class Builder {
        private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(networkExtras);
        }
    }
}
