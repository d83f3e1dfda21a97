// Stand-in for the store's billing service: it owns nothing, so every product answers unpaid. It
// reports to the activity once its onCreate is done.
package lib.market.play;

import android.os.Handler;
import android.os.Looper;

public class Billing {
    public Billing(Runnable onPurchasesUpdated) {
        new Handler(Looper.getMainLooper()).post(onPurchasesUpdated);
    }

    public boolean isPurchased(String product) {
        return false;
    }
}
