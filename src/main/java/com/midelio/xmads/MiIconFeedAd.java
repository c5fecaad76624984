/*
 * Loads one feed ad from the Xiaomi mediation SDK, keeps the first result in feedData, and posts
 * either that ad or an empty-result error to LiveData. State changes reach listener only from the
 * load callbacks. close() runs on the UI thread, where it detaches adContainer when it is set,
 * drops feedData and requests a fresh ad.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.List;

public class MiIconFeedAd extends BaseAd {
    private MMAdFeed feedAd;

    /**
     * postValue lets the SDK callbacks publish from any thread; observers receive the latest value
     * on the main thread.
     */
    private MutableLiveData<MMFeedAd> feedLiveData = new MutableLiveData<>();
    private MutableLiveData<MMAdError> errorLiveData = new MutableLiveData<>();
    private ViewGroup adContainer;
    private MMFeedAd feedData;

    @Override
    public void close() {
        // The whole body, including the reload, runs on the UI thread because it changes the view
        // tree.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adContainer != null) ((ViewGroup)adContainer.getParent()).removeView(adContainer);
                feedData = null;
                load();
            }
        });
    }

    @Override
    public void load() {
        // No Loading state is reported here, so state keeps its previous value until a callback
        // arrives.
        feedAd = new MMAdFeed(activity, adId);
        feedAd.onCreate();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 1000;
        adConfig.imageHeight = 500;
        adConfig.adCount = 1;

        Log.d("gmlog", "icon 广告加载 ID = " + adId);

        feedAd.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                Log.d("gmlog", "请求icon广告失败 Error = " + mmAdError.errorMessage);
                // Only the state changes here; errorCode and errorMessage are not filled in.
                state = AdState.LoadFailed;
                listener.onAdStateChanged(MiIconFeedAd.this);
            }

            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                if (list == null || list.size() == 0) {
                    // An empty result is reported as error code -100.
                    errorLiveData.postValue(new MMAdError(-100));
                    state = AdState.LoadFailed;
                    listener.onAdStateChanged(MiIconFeedAd.this);
                } else {
                    Log.d("gmlog", "请求icon广告成功");
                    state = AdState.LoadSuccess;
                    listener.onAdStateChanged(MiIconFeedAd.this);
                    // Only the first ad is used, which matches the adCount of 1.
                    feedLiveData.postValue(list.get(0));
                    feedData = list.get(0);
                }
            }
        });
    }

    /**
     * Only records settings; nothing loads until load() is called.
     */
    public void init(Activity _activity, String _adId, AdType _type) {
        activity = _activity;
        adId = _adId;
        type = _type;
        state = AdState.NotStart;
    }
}
