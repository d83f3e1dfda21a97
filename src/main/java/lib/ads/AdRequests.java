/*
 * Returns a fresh ad request builder on each call.
 */
package lib.ads;

import com.google.android.gms.ads.AdRequest;

public final class AdRequests {
    public static AdRequest.Builder newBuilder() {
        return new AdRequest.Builder();
    }
}
