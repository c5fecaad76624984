// Stand-in for the ad SDK: one reward video, shown in a plain dialog on the activity. Its play
// control plays it to the end, which completes the video and grants the reward.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.internal.AdDialog;

public class MMRewardVideoAd {
    public interface RewardVideoAdInteractionListener {
        void onAdClicked(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdShown(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad);
    }

    private final String adId;
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd(String adId) {
        this.adId = adId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        AdDialog.show(activity, "激励视频 " + adId, () -> listener.onAdShown(this),
                () -> listener.onAdClicked(this), () -> {
                    listener.onAdVideoComplete(this);
                    listener.onAdReward(this);
                }, () -> listener.onAdClosed(this));
    }
}
