// Stand-in for the ad SDK: loads full-screen interstitials. A load reports one ad made from its
// request, later on the main looper, or its error when a test made loads fail.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdFullScreenInterstitial {
    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }

    private final String adId;

    public MMAdFullScreenInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    // The stand-in has nothing to set up.
    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MiMoNewSdk.failLoads) listener.onFullScreenInterstitialAdLoadError(new MMAdError(MiMoNewSdk.ERROR_NO_FILL, "no ad for " + adId));
            else listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(adId));
        });
    }
}
