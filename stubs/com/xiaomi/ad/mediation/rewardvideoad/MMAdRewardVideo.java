// Stand-in for the ad SDK: loads reward videos. A load reports one video made from its request,
// later on the main looper, or its error when a test made loads fail.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }

    private final String adId;

    public MMAdRewardVideo(Context context, String adId) {
        this.adId = adId;
    }

    // The stand-in has nothing to set up.
    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MiMoNewSdk.failLoads) listener.onRewardVideoAdLoadError(new MMAdError(MiMoNewSdk.ERROR_NO_FILL, "no ad for " + adId));
            else listener.onRewardVideoAdLoaded(new MMRewardVideoAd(adId));
        });
    }
}
