// Stand-in for the ad SDK: loads banners. A load reports one banner made from its request, later
// on the main looper, or its error when a test made loads fail.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }

    private final String adId;

    public MMAdBanner(Context context, String adId) {
        this.adId = adId;
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MiMoNewSdk.failLoads) listener.onBannerAdLoadError(new MMAdError(MiMoNewSdk.ERROR_NO_FILL, "no ad for " + adId));
            else listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(adId, config)));
        });
    }
}
