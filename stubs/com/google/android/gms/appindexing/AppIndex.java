// Stand-in for Google Play services app indexing's AppIndex (not served here). Play services is
// absent, so starting and ending a view is recorded nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndex AppIndexApi = new AppIndex();

    private AppIndex() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
