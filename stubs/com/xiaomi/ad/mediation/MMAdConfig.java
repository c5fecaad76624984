// Stand-in for the ad SDK (an ad service that can't be had here): what an ad request asks for.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int adCount = 1;
    private Activity bannerActivity;
    private ViewGroup bannerContainer;

    public void setBannerActivity(Activity activity) {
        bannerActivity = activity;
    }

    public void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
    }

    public Activity getBannerActivity() {
        return bannerActivity;
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    // The stand-in shows an interstitial on the activity handed to showAd, so this is kept nowhere.
    public void setInsertActivity(Activity activity) {
    }
}
