// Stand-in for the ad SDK: one native ad. Its text names its ad id and its image is a picture
// that ships with the Android framework on this machine. It reports shown once its views are
// registered, and a click on any of the click views.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMFeedAd {
    public interface FeedAdInteractionListener {
        void onAdClicked(MMFeedAd ad);

        void onAdShown(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String adId;
    private final String imageUrl;

    MMFeedAd(Context context, String adId) {
        this.adId = adId;
        imageUrl = "android.resource://" + context.getPackageName() + "/" + android.R.drawable.ic_dialog_info;
    }

    public String getDescription() {
        return "广告 " + adId;
    }

    public List<Image> getImageList() {
        return Collections.singletonList(new Image(imageUrl));
    }

    public void registerView(Context context, ViewGroup container, View customView, List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams adChoicesLayoutParams,
                             FeedAdInteractionListener listener, Object videoListener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(this));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShown(this));
    }
}
