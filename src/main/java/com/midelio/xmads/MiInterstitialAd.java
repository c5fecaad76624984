/*
 * Drives a full-screen interstitial through the Xiaomi mediation SDK and reports each state change
 * to listener. After init() sets activity and adId, each load() call creates a new loader. Its
 * callback keeps the ad in loadedAd with LoadSuccess, or sets LoadFailed. isReady() reports
 * LoadSuccess and restarts loading from idle, closed or failed states, and show() displays the ad
 * with interactionListener attached. Dismissal or a render failure goes through close(), which
 * reports Closed and loads the next ad.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class MiInterstitialAd extends BaseAd {

    private MMAdFullScreenInterstitial fullScreenAd = null;
    /**
     * Kept after close(), so show() depends on isReady() seeing LoadSuccess, not on this field
     * being non-null alone.
     */
    private MMFullScreenInterstitialAd loadedAd = null;
    @Override
    public void close() {
        // Closed is reported, then load() at once reports Loading.
        state = AdState.Closed;
        listener.onAdStateChanged(this);
        load();
    }

    @Override
    public void load() {
        // Starts a new load. Loading is reported before the request, and each call creates a new
        // loader.
        state = AdState.Loading;
        listener.onAdStateChanged(this);

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setInsertActivity(activity);

        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;

        fullScreenAd = new MMAdFullScreenInterstitial(activity, adId);
        fullScreenAd.onCreate();
        Log.d("gmlog", "插屏广告--->>>加载Id = " + adId);
        fullScreenAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                // Stored in the inherited fields before notifying, so listeners can read them when
                // LoadFailed arrives.
                errorMessage = mmAdError.errorMessage;
                errorCode = mmAdError.errorCode;

                state = AdState.LoadFailed;
                listener.onAdStateChanged(MiInterstitialAd.this);
                Log.d("gmlog", "插屏广告 加载失败 = " + mmAdError);
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                if (mmFullScreenInterstitialAd != null) {
                    Log.d("gmlog", "插屏广告 加载成功");
                    loadedAd = mmFullScreenInterstitialAd;
                    state = AdState.LoadSuccess;
                } else {
                    // A null ad sets LoadFailed without touching the error fields or loadedAd.
                    state = AdState.LoadFailed;
                }
                listener.onAdStateChanged(MiInterstitialAd.this);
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
        // Other states, such as Loading or Displaying, fall through to false without loading, so a
        // pending request is not started twice.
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
        // The null check short-circuits before isReady(), which can start a load. On failure,
        // close() reports Closed and reloads.
        if (loadedAd == null || isReady() == false) {
            close();
            return;
        }
        // Set without a listener call; it only keeps isReady() false while the ad opens.
        state = AdState.Launch_Open;
        loadedAd.setInteractionListener(interactionListener);
        loadedAd.showAd(activity);
    }

    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
        @Override
        public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            state = AdState.Clicked;
            listener.onAdStateChanged(MiInterstitialAd.this);
        }

        @Override
        public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            close();
        }

        @Override
        public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {
            // DisplayFailed reaches the listener first, then close() reports Closed and reloads.
            state = AdState.DisplayFailed;
            listener.onAdStateChanged(MiInterstitialAd.this);
            close();
        }

        @Override
        public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            state = AdState.Displaying;
            listener.onAdStateChanged(MiInterstitialAd.this);
        }

        // Video completion and skipping leave state unchanged, so it stays Displaying.
        @Override
        public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        }

        @Override
        public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        }
    };
}
