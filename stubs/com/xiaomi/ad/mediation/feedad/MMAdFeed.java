// Stand-in for the ad SDK: loads native (feed) ads. A load reports one ad made from its request,
// later on the main looper, or its error when a test made loads fail.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.Collections;
import java.util.List;

public class MMAdFeed {
    public interface FeedAdListener {
        void onFeedAdLoadError(MMAdError error);

        void onFeedAdLoaded(List<MMFeedAd> ads);
    }

    private final Context context;
    private final String adId;

    public MMAdFeed(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    // The stand-in has nothing to set up.
    public void onCreate() {
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MiMoNewSdk.failLoads) listener.onFeedAdLoadError(new MMAdError(MiMoNewSdk.ERROR_NO_FILL, "no ad for " + adId));
            else listener.onFeedAdLoaded(Collections.singletonList(new MMFeedAd(context, adId)));
        });
    }
}
