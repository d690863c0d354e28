/* Stand-in for Google Play services' SearchAdRequest: keeps the query, channel and styling. */
package com.google.android.gms.ads.search;

import android.os.Bundle;

public final class SearchAdRequest {
    private final Bundle values;

    private SearchAdRequest(Bundle values) {
        this.values = values;
    }

    public String getQuery() {
        return values.getString("query");
    }

    public Bundle getValues() {
        return values;
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setHeaderTextSize(int size) {
            values.putInt("headerTextSize", size);
            return this;
        }

        public Builder setBorderThickness(int thickness) {
            values.putInt("borderThickness", thickness);
            return this;
        }

        public Builder setBorderType(int type) {
            values.putInt("borderType", type);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            values.putInt("backgroundColor", color);
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            values.putInt("headerTextColor", color);
            return this;
        }

        public Builder setDescriptionTextColor(int color) {
            values.putInt("descriptionTextColor", color);
            return this;
        }

        public Builder setAnchorTextColor(int color) {
            values.putInt("anchorTextColor", color);
            return this;
        }

        public Builder setBorderColor(int color) {
            values.putInt("borderColor", color);
            return this;
        }

        public Builder setCustomChannels(String channels) {
            values.putString("channels", channels);
            return this;
        }

        public Builder setQuery(String query) {
            values.putString("query", query);
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest(new Bundle(values));
        }
    }
}
