// Plain stand-in for the ad SDK (an ad service, not rebuilt): no ad ever loads and nothing goes to a network.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
