// Stand-in for the Google Mobile Ads SDK (not served on Maven Central); ad services are not rebuilt.
package com.google.android.gms.ads;

/** An ad request; it carries nothing here. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
