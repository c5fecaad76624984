/*
 * Drives one rewarded-video slot through the AdState values and reports each change to listener.
 * load builds an MMAdRewardVideo and keeps the ad it delivers. show plays that ad with an
 * interaction listener that reports clicks, display and reward. A close, whether from the SDK or
 * from a refused show, always starts the next load. init only stores the fields, so nothing loads
 * until load or isReady runs.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends BaseAd {

    private MMAdRewardVideo rewardVideoAd = null;
    private MMRewardVideoAd loadedAd = null;
    @Override
    public void close() {
        state = AdState.Closed;
        listener.onAdStateChanged(this);
        // Like the interstitials, every close is followed by the next load.
        load();
    }

    @Override
    public void load() {
        state = AdState.Loading;
        listener.onAdStateChanged(this);

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;

        // A new MMAdRewardVideo is made on every load, so a reload after a close or a failure
        // never reuses the previous loader.
        rewardVideoAd = new MMAdRewardVideo(activity, adId);
        rewardVideoAd.onCreate();
        Log.d("gmlog", "激励视频--->>>加载Id = " + adId);
        rewardVideoAd.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                // The SDK's code and message are stored before the LoadFailed report, so a
                // listener that reads them sees this failure.
                errorMessage = mmAdError.errorMessage;
                errorCode = mmAdError.errorCode;

                state = AdState.LoadFailed;
                listener.onAdStateChanged(RewardVideoAd.this);
                Log.d("gmlog", "激励视频 加载失败 = " + mmAdError);
            }

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                // A null ad counts as a failed load but leaves the error fields unchanged. Either
                // way the listener is called exactly once.
                if (mmRewardVideoAd != null) {
                    Log.d("gmlog", "激励视频 加载成功");
                    loadedAd = mmRewardVideoAd;
                    state = AdState.LoadSuccess;
                } else {
                    state = AdState.LoadFailed;
                }
                listener.onAdStateChanged(RewardVideoAd.this);
            }
        });
    }

    public void init(Activity _activity, String _adId, AdType _type) {
        activity = _activity;
        adId = _adId;
        type = _type;
        state = AdState.NotStart;
    }

    // Reports whether an ad is ready; otherwise starts a new load when none is pending.
    public boolean isReady() {
        // Any other state, such as Loading or Displaying, gives false without a new load, so a
        // slot that is busy loading or playing is not restarted.
        switch (state) {
            case LoadSuccess: return true;
            case Closed: case LoadFailed: case DisplayFailed:
            case NotStart: {
                load();
            }
        }
        return false;
    }

    public void show() {
        // loadedAd stays null until the first successful load. The isReady check catches a slot
        // that has since left LoadSuccess, and that check may itself start a load. In both cases
        // the request is answered as a close.
        if (loadedAd == null || isReady() == false) {
            close();
            return;
        }
        state = AdState.Launch_Open;
        // The listener is attached before showAd, so the shown, reward and closed events of this
        // play all reach it.
        loadedAd.setInteractionListener(interactionListener);
        loadedAd.showAd(activity);
    }

    private MMRewardVideoAd.RewardVideoAdInteractionListener interactionListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
        @Override
        public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
            state = AdState.Clicked;
            listener.onAdStateChanged(RewardVideoAd.this);
        }

        @Override
        public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
            close();
        }

        @Override
        public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
            state = AdState.Displaying;
            listener.onAdStateChanged(RewardVideoAd.this);
        }

        @Override
        public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
        }

        @Override
        public void onAdReward(MMRewardVideoAd mmRewardVideoAd) {
            // AdManager remembers this state and reports true when the video closes.
            state = AdState.RewardUser;
            listener.onAdStateChanged(RewardVideoAd.this);
        }
    };
}
