/*
 * Holds the state common to every ad type: its activity, ad id, type, current state and last
 * error. Each subclass supplies load and close.
 */
package com.midelio.xmads;

import android.app.Activity;

public abstract class BaseAd {
    interface StateListener{
        void onAdStateChanged(BaseAd ad);
    }
    public Activity activity;
    public AdType type;
    public AdState state;
    public StateListener listener;
    public String adId;
    /**
     * Null until a load error fills it.
     */
    public Integer errorCode;
    public String errorMessage;
    /**
     * New ads start as NotStart with type Undefinde. Their default listener forwards each state
     * change to the AdManager singleton's onAdEvent.
     */
    public BaseAd (){
        activity = null;
        adId = null;
        state = AdState.NotStart;
        type = AdType.Undefinde;
        listener =  new StateListener() {
            @Override
            public void onAdStateChanged(BaseAd ad) {
                AdManager.getInstance().onAdEvent(ad);
            }
        };
    }
    abstract public void load(); // 父类中定义抽象方法，
    abstract public void close(); // 父类中定义抽象方法，
    enum AdType{
        Undefinde,
        Banner,
        NativeBanner,
        NativeIcon,
        InterstitialAd,
        FullScreenAd,
        NativeInterstitialAd,
        NativeExpreeAd,
        RewardVideoAd,
    }
    enum AdState {
        NotStart,
        Loading,
        LoadSuccess,
        LoadFailed,
        Launch_Open,
        Displaying,
        DisplayFailed,
        Skiped,
        Clicked,
        RewardUser,
        banner_user_Closed,
        Closed,
    }
}
