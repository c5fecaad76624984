/*
 * Standard banner that loads only on demand. loadAndShow adds a container to the activity once,
 * requests a banner through the SDK loader and shows the first result. State changes go through
 * the inherited listener to AdManager. A user dismissal records the time that canShowBanner reads,
 * which holds off the next banner for 30 seconds.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class BannerAd extends  BaseAd {
    private ViewGroup container = null;
    private MMBannerAd bannerView = null;
    @Override
    public void close() {
        Log.d("gmlog","close Bannner");
        state = AdState.Closed;
        listener.onAdStateChanged(this);
        if (container!=null && activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();
                    container.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
    @Override
    public void load() {
        // The standard banner loads only when AdManager shows it, through loadAndShow.
    }
    /**
     * Takes the place of init for this class: it only stores fields and resets the state to
     * NotStart, loading nothing.
     */
    public void setup(Activity act, String id,AdType t){
        activity = act;
        adId = id;
        type = t;
        state = AdState.NotStart;
    }
    /**
     * Requires bannerView from a successful load. Making the container visible and showing happen
     * together on the UI thread.
     */
    private void showBanner(){
        state = AdState.Displaying;
        listener.onAdStateChanged(this);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                bannerView.show(actionListener);
            }
        });
    }
    MMBannerAd.AdBannerActionListener actionListener =  new MMBannerAd.AdBannerActionListener() {
        @Override
        public void onAdDismissed() {
            // Stores the dismissal time in seconds under the key canShowBanner reads, then closes.
            long t = System.currentTimeMillis() / 1000;
            Log.d("gmlog","用户关闭原生banner广告的时间 t = "+t);
            SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            editor.putLong("BannerCloseTime1293889", t);
            editor.apply();
            close();
        }
        @Override
        public void onAdRenderFail(int i, String s) {
            state = AdState.DisplayFailed;
            listener.onAdStateChanged(BannerAd.this);
        }
        @Override
        public void onAdShow() {
            state = AdState.Displaying;
            listener.onAdStateChanged(BannerAd.this);
        }
        @Override
        public void onAdClicked() {
            state = AdState.Clicked;
            listener.onAdStateChanged(BannerAd.this);
        }
    };
    /**
     * The container is inflated and added to the activity only on the first call, then reused.
     * Launch_Open marks the pending request. A result arriving after close has changed the state
     * is not shown and is reported as LoadFailed.
     */
    public void  loadAndShow(){
           //加载banner广告
        if (container==null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View bannerLayout = inflater.inflate(R.layout.banner_layout, null);
            activity.addContentView(bannerLayout, adParams);
            container = bannerLayout.findViewById(R.id.banner);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                container.setVisibility(View.INVISIBLE);
            }
        });
        state = AdState.Launch_Open;
        listener.onAdStateChanged(BannerAd.this);
        MMAdConfig adCfg = new MMAdConfig();
        adCfg.supportDeeplink = true;
        adCfg.imageWidth = 640;
        adCfg.imageHeight = 320;

        adCfg.viewWidth =  320;
        adCfg.viewHeight = 50;
        adCfg.setBannerActivity(activity);
        adCfg.setBannerContainer(container);

        MMAdBanner bannerAd = new MMAdBanner(activity,adId);

        bannerAd.load(adCfg, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoadError(MMAdError e) {
                Log.d("gmlog","banner 加载失败ERROR = "+e.errorMessage);
                Log.d("gmlog","banner 加载失败ERROR = "+e.errorCode);

                errorCode = e.errorCode;
                errorMessage = e.errorMessage;
                state = AdState.LoadFailed;
                listener.onAdStateChanged(BannerAd.this);

                // close() runs after LoadFailed is reported, so the ad ends in Closed, not
                // LoadFailed.
                BannerAd.this.close();
            }
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                if (list.size()>0 && state == AdState.Launch_Open){
                    Log.d("gmlog","banner 加载成功");
                    state = AdState.LoadSuccess;
                    listener.onAdStateChanged(BannerAd.this);
                    bannerView = list.get(0);

                    showBanner();
                }else{
                    Log.d("gmlog","banner 加载失败1111");
                    state = AdState.LoadFailed;
                    listener.onAdStateChanged(BannerAd.this);
                }
            }
        });
    }

}
