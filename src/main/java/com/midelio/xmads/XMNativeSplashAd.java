/*
 * Runs as its own activity and requests a single 1080 by 1920 feed ad in onCreate, with the skip
 * button wired to finish. The first ad delivered fills the description and image and is registered
 * with the SDK. A load error, an empty result or a display error finishes the activity.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen splash that AdManager.showSplash starts. It shows one native ad, loaded with the id
 * in the meta-data key NativeSplashId, and finishes when the user skips it or the load fails.
 */
public class XMNativeSplashAd extends Activity {

    private MMAdFeed feedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_splash_layout);
        findViewById(R.id.splashSkipBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedAd = new MMAdFeed(this, AdManager.readMetaString("NativeSplashId"));
        feedAd.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.adCount = 1;
        feedAd.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                Log.d("gmlog", "开屏广告加载失败Error = " + mmAdError.errorMessage);
                finish();
            }

            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // A null or empty list is handled like a failed load, since there is no ad to
                // show.
                if (list == null || list.size() == 0) {
                    finish();
                } else if (!isFinishing()) {
                    show(list.get(0));
                }
            }
        });
    }

    private void show(MMFeedAd feedData) {
        ViewGroup container = findViewById(R.id.splashContainerId);
        ImageView imageView = findViewById(R.id.splashImageId);
        ((TextView) findViewById(R.id.splashDescId)).setText(feedData.getDescription());
        // The size is checked first so an ad with no images does not throw. Without a URL the
        // image stays empty and only the text shows.
        if (feedData.getImageList().size() > 0 && feedData.getImageList().get(0).getUrl() != null) {
            Glide.with(this).load(feedData.getImageList().get(0).getUrl()).into(imageView);
        }

        List<View> list = new ArrayList<>();
        list.add(imageView);
        // registerView gets the splash container and the image view. An error the SDK reports for
        // the shown ad closes the splash, just as a failed load does.
        feedData.registerView(this, container, container, list, list, new FrameLayout.LayoutParams(0, 0), new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd adData) {
                Log.d("gmlog", "点击了开屏广告");
            }

            @Override
            public void onAdShown(MMFeedAd adData) {
                Log.d("gmlog", "开屏广告展示");
            }

            @Override
            public void onAdError(MMFeedAd adData, MMAdError error) {
                finish();
            }
        }, null);
    }
}
