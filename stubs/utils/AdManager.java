// Stand-in for the ad service (not rebuilt here): no ad is ever ready, nothing is shown.
package utils;

import android.app.Activity;
import android.view.View;

public final class AdManager {
    public static final InterstitialAd interstitialAd = new InterstitialAd();

    public static final class InterstitialAd {
        public boolean isReady() {
            return false;
        }

        public void showAd() {
        }
    }

    public static void loadInterstitial(Activity activity) {
    }

    public static void loadBanner(Activity activity, View container) {
    }
}
