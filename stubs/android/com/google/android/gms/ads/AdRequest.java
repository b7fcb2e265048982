// Stand-in for the ad SDK's ad request, with just the members SplashScreen calls. It is not the ad
// service and carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        /**
         * Builds the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
