/*
 * Loads a single feed ad from the Xiaomi mediation SDK and shows it as a banner added on top of
 * the activity content. load() requests one ad through the shared feedListener, which keeps the
 * first result in feedData and sets LoadSuccess or LoadFailed. isReady() restarts loading from
 * idle, closed or failed states. show() inflates the banner layout on the UI thread, fills the
 * title and image from feedData, and registers the container with the SDK. The close button
 * records the dismissal time in SharedPreferences and calls close(), which removes the banner and
 * requests the next ad.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class MiNativeBannerAd extends BaseAd {

    /**
     * Root of the inflated banner. show() assigns it, and the UI runnable in close() clears it
     * along with the child view references.
     */
    private ViewGroup bannerView = null;
    private ViewGroup nativeContainer = null;
    private MMAdFeed feedAd;
    /**
     * First ad of the latest successful load. close() does not clear it, and show() reads it
     * directly.
     */
    MMFeedAd feedData = null;

    private MutableLiveData<MMFeedAd> feedLiveData = new MutableLiveData<>();
    private ImageView adIconView = null;
    private ImageView closeButton = null;
    private TextView titleView = null;

    @Override
    public void close() {
        // Setting Closed before load() means listeners see Closed and then Loading.
        state = AdState.Closed;
        listener.onAdStateChanged(this);

        Log.d("gmlog", "native banner closeAd");
        // View removal is posted to the UI thread, while load() below runs at once on the
        // calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                // closeButton is not reset here, because each show() inflates a new banner and
                // looks it up again.
                bannerView = null;
                nativeContainer = null;
                titleView = null;
                adIconView = null;
            }
        });
        load();
    }

    @Override
    public void load() {
        // A loaded ad is kept, and no reload happens while the state is LoadSuccess. close() sets
        // Closed first, so its load() call always gets past this check.
        if (state == AdState.LoadSuccess) return;

        state = AdState.Loading;
        listener.onAdStateChanged(this);

        // Every load makes a new loader but passes the same feedListener, so results from any of
        // them land in feedData.
        feedAd = new MMAdFeed(activity, adId);
        feedAd.onCreate();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 480;
        adConfig.imageHeight = 320;
        adConfig.adCount = 1;
        feedAd.load(adConfig, feedListener);

        Log.d("gmlog", "原生banner开始加载ID = " + adId);
    }

    /**
     * init only records settings; loading starts with the first isReady() call.
     */
    public void init(Activity _activity, String _adId, AdType _type) {
        activity = _activity;
        adId = _adId;
        type = _type;
        state = AdState.NotStart;
    }

    // Reports whether an ad is ready; otherwise starts a new load when none is pending.
    public boolean isReady() {
        // Only LoadSuccess returns true. States such as Loading or Displaying return false without
        // starting another request.
        switch (state) {
            case LoadSuccess: return true;
            case Closed: case LoadFailed: case DisplayFailed:
            case NotStart: {
                load();
            }
        }
        return false;
    }

    /**
     * No readiness check happens here. feedData must already hold an ad, because the runnable
     * dereferences it.
     */
    public void show() {
        // Launch_Open reaches the listener before the UI work, which runs later on the UI thread.
        state = AdState.Launch_Open;
        listener.onAdStateChanged(this);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(activity);

                // Inflating with a null root leaves the view without parent params, so the params
                // below set its size: full width and content height.
                bannerView = (ViewGroup)inflater.inflate(R.layout.native_banner_layout, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                activity.addContentView(bannerView, params);

                nativeContainer = bannerView.findViewById(R.id.nativeContainorId);
                adIconView = bannerView.findViewById(R.id.adIconLogoId);
                titleView = bannerView.findViewById(R.id.adTitleId);
                closeButton = bannerView.findViewById(R.id.adCloseBtnId);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remember when the user dismissed the banner, in seconds.
                        long t = System.currentTimeMillis() / 1000;
                        Log.d("gmlog", "用户关闭原生banner广告的时间 t = " + t);
                        // The value goes to the private "data" preferences under a fixed key.
                        // apply() saves it without blocking the click.
                        SharedPreferences sharedPreferences= activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("BannerCloseTime1293889", t);
                        editor.apply();
                        close();
                    }
                });

                // Displaying is reported before the title and image are filled in.
                state = AdState.Displaying;
                listener.onAdStateChanged(MiNativeBannerAd.this);

                titleView.setText(feedData.getDescription());

                // Only the first image is used, and only when its URL is non-null; otherwise the
                // icon keeps its layout content.
                if (feedData.getImageList().size() > 0 && feedData.getImageList().get(0).getUrl() != null) {
                    Glide.with(activity).load(feedData.getImageList().get(0).getUrl()).into(adIconView);
                }

                List<View> list = new ArrayList<>();
                list.add(nativeContainer);

                FrameLayout.LayoutParams adSize = new FrameLayout.LayoutParams(0, 0);
                // The SDK tracks nativeContainer, with the same one-element list passed for both
                // list arguments and zero-size params. The interaction callbacks only log clicks.
                feedData.registerView(activity, nativeContainer, nativeContainer, list, list, adSize, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdClicked(MMFeedAd adData) {
                        Log.d("gmlog", "点击了广告");
                    }

                    @Override
                    public void onAdShown(MMFeedAd adData) {

                    }

                    @Override
                    public void onAdError(MMFeedAd adData, MMAdError error) {

                    }
                }, null);
            }
        });
    }

    private MMAdFeed.FeedAdListener feedListener = new MMAdFeed.FeedAdListener() {
        @Override
        public void onFeedAdLoadError(MMAdError mmAdError) {
            // Only state changes on error; errorCode and errorMessage stay as they were.
            state = AdState.LoadFailed;
            listener.onAdStateChanged(MiNativeBannerAd.this);
            Log.d("gmlog", "原生banner广告加载失败Error = " + mmAdError.errorMessage);
        }

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> list) {
            if (list == null || list.size() == 0) {
                state = AdState.LoadFailed;
                listener.onAdStateChanged(MiNativeBannerAd.this);
                Log.d("gmlog", "原生banner广告加载失败");
            } else {
                // The listener is notified before feedData is set, so it runs while feedData still
                // holds any earlier ad.
                state = AdState.LoadSuccess;
                listener.onAdStateChanged(MiNativeBannerAd.this);
                feedData = list.get(0);
                Log.d("gmlog", "原生banner广告加载成功mAdId = " + MiNativeBannerAd.this.adId);
            }
        }
    };
}
