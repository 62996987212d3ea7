// Stand-in for Google Play services' Api token (not served here): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
