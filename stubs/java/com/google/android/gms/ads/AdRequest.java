/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (not served here): a
 * request built with test devices and network extras. The stand-in ads load nothing, so the
 * request carries nothing they would read.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /**
     * The error code the stand-in ads report to their listeners: no ad to show.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
