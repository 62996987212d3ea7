// Stand-in for Google Play services' GoogleApiClient (not served here). There is no Play services
// to bind to, so connecting and disconnecting do nothing and nothing leaves the app.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
