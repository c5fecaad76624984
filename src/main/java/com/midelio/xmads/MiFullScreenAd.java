/*
 * Wraps a full-screen interstitial from the Xiaomi mediation SDK in the BaseAd state model and
 * reports each change of the shared state field to listener. init() must run first to set activity
 * and adId. load() builds a new loader whose callbacks store the ad in loadedAd and set
 * LoadSuccess or LoadFailed. isReady() answers from state and restarts loading from idle or failed
 * states, and show() attaches interactionListener before displaying. Closing, whether by the user
 * or after a render failure, reports Closed and starts the next load at once.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class MiFullScreenAd extends BaseAd {

    private MMAdFullScreenInterstitial fullScreenAd = null;
    /**
     * Most recent ad delivered by a load. close() does not clear it, so show() also needs the
     * state check in isReady() to avoid reusing an ad that was already shown.
     */
    private MMFullScreenInterstitialAd loadedAd = null;
    @Override
    public void close() {
        // Listeners see Closed and then, straight away, Loading, because load() reports Loading
        // first.
        state = AdState.Closed;
        listener.onAdStateChanged(this);
        load();
    }

    @Override
    public void load() {
        // Starts a fresh load. It reports Loading first, then builds a new loader on every call.
        state = AdState.Loading;
        listener.onAdStateChanged(this);

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        // Image and view sizes both describe a portrait 1080 by 1920 screen.
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setInsertActivity(activity);

        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;

        fullScreenAd = new MMAdFullScreenInterstitial(activity, adId);
        fullScreenAd.onCreate();

        fullScreenAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                Log.d("gmlog", "全屏广告 加载失败mmAdError = " + mmAdError.errorMessage);
                // Code and message are kept in the inherited fields so a listener can read them
                // once LoadFailed is reported.
                errorCode = mmAdError.errorCode;
                errorMessage = mmAdError.errorMessage;
                state = AdState.LoadFailed;
                listener.onAdStateChanged(MiFullScreenAd.this);
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                // A null ad counts as a failure. loadedAd then keeps any earlier ad, and the error
                // fields are left unchanged.
                if (mmFullScreenInterstitialAd != null) {
                    Log.d("gmlog", "全屏广告 加载成功");
                    loadedAd = mmFullScreenInterstitialAd;
                    state = AdState.LoadSuccess;
                } else {
                    Log.d("gmlog", "全屏广告 加载失败" );
                    state = AdState.LoadFailed;
                }
                listener.onAdStateChanged(MiFullScreenAd.this);
            }
        });
    }

    public void init(Activity _activity, String _adId, AdType _type) {
        activity = _activity;
        adId = _adId;
        type = _type;
        // No load starts here; the first isReady() call does that.
        state = AdState.NotStart;
    }

    // Reports whether an ad is ready; otherwise starts a new load when none is pending.
    public boolean isReady() {
        // Any other state, such as Loading or Displaying, matches no case and returns false
        // without a new load, so an active request or display is not doubled.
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
        // When loadedAd is null, isReady() is not evaluated; otherwise it may start a load itself.
        // Either way, a failed check goes through close(), which reports Closed and loads again.
        if (loadedAd == null || isReady() == false) {
            close();
            return;
        }
        // Launch_Open is set without notifying the listener. It keeps isReady() false while the ad
        // opens.
        state = AdState.Launch_Open;
        // The listener is attached before showAd() so the shown, click and close callbacks for
        // this display reach it.
        loadedAd.setInteractionListener(interactionListener);
        loadedAd.showAd(activity);
    }

    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
        @Override
        public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            state = AdState.Clicked;
            listener.onAdStateChanged(MiFullScreenAd.this);
        }

        @Override
        public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            close();
        }

        @Override
        public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {
            // The listener gets DisplayFailed first, then close() reports Closed and reloads.
            state = AdState.DisplayFailed;
            listener.onAdStateChanged(MiFullScreenAd.this);
            close();
        }

        @Override
        public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            state = AdState.Displaying;
            listener.onAdStateChanged(MiFullScreenAd.this);
        }

        @Override
        public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            // Video completion is reported as Displaying again rather than as a separate state.
            state = AdState.Displaying;
            listener.onAdStateChanged(MiFullScreenAd.this);
        }

        @Override
        public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            state = AdState.Skiped;
            listener.onAdStateChanged(MiFullScreenAd.this);
        }
    };
}
