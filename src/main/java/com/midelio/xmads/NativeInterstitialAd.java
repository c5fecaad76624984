/*
 * Shows an already loaded feed ad as a full-screen overlay. show reports Launch_Open, inflates the
 * panel over the current content, fills text and image from feedData and reports Displaying. The
 * panel's close button calls close, which reports Closed, removes the overlay and starts the next
 * load right away, so the slot refills after every show.
 */
package com.midelio.xmads;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one feed ad the way MiNativeBannerAd does, and lays it over the whole activity when shown.
 */
public class NativeInterstitialAd extends MiNativeBannerAd {

    private ViewGroup panel = null;

    @Override
    public void close() {
        state = AdState.Closed;
        listener.onAdStateChanged(this);

        // This guards a close with no panel on screen. Clearing panel keeps a second close from
        // removing it again.
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel = null;
        }
        load();
    }

    /**
     * AdManager calls this on the UI thread, after isReady() returned true.
     */
    @Override
    public void show() {
        state = AdState.Launch_Open;
        listener.onAdStateChanged(this);

        // The panel is inflated with no parent, so its size comes from the MATCH_PARENT params
        // given to addContentView, which stacks it over the existing content.
        panel = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_inters_layout, null);
        activity.addContentView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.findViewById(R.id.intersCloseBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ImageView imageView = panel.findViewById(R.id.intersImageId);
        ((TextView) panel.findViewById(R.id.intersDescId)).setText(feedData.getDescription());
        // Checking the size first avoids an index error on an ad with no images. Without a usable
        // URL the image view stays empty and only the text shows.
        if (feedData.getImageList().size() > 0 && feedData.getImageList().get(0).getUrl() != null) {
            Glide.with(activity).load(feedData.getImageList().get(0).getUrl()).into(imageView);
        }

        state = AdState.Displaying;
        listener.onAdStateChanged(this);

        List<View> list = new ArrayList<>();
        list.add(imageView);
        // Registration happens after the overlay is attached and Displaying is reported. The SDK
        // gets the panel for both view arguments and the image view in both lists.
        feedData.registerView(activity, panel, panel, list, list, new FrameLayout.LayoutParams(0, 0), new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd adData) {
                Log.d("gmlog", "点击了原生插屏广告");
            }

            @Override
            public void onAdShown(MMFeedAd adData) {

            }

            @Override
            public void onAdError(MMFeedAd adData, MMAdError error) {

            }
        }, null);
    }
}
