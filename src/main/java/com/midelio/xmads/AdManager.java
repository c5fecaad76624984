/*
 * Runs the ad flow for one activity: it reads ad unit ids from the app manifest metadata and
 * starts the mediation SDK. Once the SDK reports success, it creates and preloads each configured
 * ad object. Callers show interstitials and reward videos through the singleton, which picks at
 * random among ready native units before falling back to other types. Ad objects report state
 * changes back through onAdEvent, which answers the single stored AdCallback when a shown ad
 * closes. Banners rotate on a 30-second AdTimer loop, and SharedPreferences timestamps keep
 * interstitials and banners at least 30 seconds apart.
 */
package com.midelio.xmads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AdManager  {

    /**
     * Set by init. The metadata readers, the preference checks and the ad setup all read it, so
     * init has to run before they do.
     */
    public static Activity activity = null;

    private BannerAd bannerAd = null;
    private MiNativeBannerAd nativeBannerAd1 = null;
    private MiNativeBannerAd nativeBannerAd2 = null;
    private MiNativeBannerAd nativeBannerAd3 = null;
    private NativeInterstitialAd nativeInters1 = null;
    private NativeInterstitialAd nativeInters2 = null;
    private NativeInterstitialAd nativeInters3 = null;
    private NativeInterstitialAd nativeInters4 = null;

    private MiInterstitialAd interstitialAd = null;
    private MiFullScreenAd fullScreenAd = null;
    private RewardVideoAd rewardVideo1 = null;
    private RewardVideoAd rewardVideo2 = null;
    private RewardVideoAd rewardVideo3 = null;
    private MiIconFeedAd nativeIcon1 = null;
    private MiIconFeedAd nativeIcon2 = null;
    private MiIconFeedAd nativeIcon3 = null;


    /**
     * Created in init. Each timeout calls scheduleBanner, which drives the banner rotation, and
     * closeAll stops it.
     */
    private AdTimer timer = null;
    /**
     * Becomes true only in the SDK's onSuccess. showSplash does nothing while it is false.
     */
    private boolean sdkReady = false;
    /**
     * Set when a reward video reports RewardUser and reset before each reward video is shown. Its
     * value is passed to the callback when that video closes.
     */
    private boolean rewardUser = false;

    private static AdManager instance;
    private AdManager() {}
    /**
     * Returns the metadata value for field as a string when it has more than one character,
     * otherwise null. A NameNotFoundException is logged and also gives null. Callers apply their
     * own stricter length test.
     */
    static String readMetaString(String field){
        try {
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    Object value = appInfo.metaData.get(field);
                    String str = String.valueOf(value);
                    if (str!=null&&str.length()>1) return str;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("gmlog",""+e);
        }
        return null;
    }
    /**
     * Reads the APP_ID metadata entry that init passes to MiMoNewSdk.init. Lookup failures and
     * results of one character or less give null.
     */
    private  static String readAppId(){
        try {
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    Object value = appInfo.metaData.get("APP_ID");
                    // Drops the first two characters of the stored value, so "ab12345" yields
                    // "12345". A missing or shorter value gives null.
                    String str = value != null && String.valueOf(value).length() > 2 ? String.valueOf(value).substring(2) : null;
                    if (str!=null&&str.length()>1) return str;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("gmlog",""+e);
        }
        return null;
    }
    /**
     * Looks up the application label through its string resource. Any exception is printed and
     * null is returned.
     */
    private static synchronized String readAppName(){
        String appName = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = activity.getResources().getString(labelRes);
        }catch (Exception e){
            e.printStackTrace();
        }
        return appName;
    }
    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * racing threads from each building one.
     */
    public static AdManager  getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    /**
     * Receives every state change from the ad objects through the default listener set in BaseAd.
     * Interstitial, native interstitial and full-screen ads answer the stored callback with false
     * when they close. Banner and icon events fall to default and are ignored.
     */
    public void   onAdEvent(BaseAd ad){
        switch (ad.type){
            case NativeInterstitialAd:
            case InterstitialAd:
            case FullScreenAd:{
                if (callback!=null){
                    if (ad.state == BaseAd.AdState.Closed){
                        callback.onResult(false);
                    }
                }
            }
            break;
            case RewardVideoAd:
                // The reward flag is latched here and read only on Closed, so a video that closes
                // without a RewardUser event reports false.
                if (ad.state == BaseAd.AdState.RewardUser) rewardUser = true;
                if (ad.state == BaseAd.AdState.Closed){
                    if (callback!=null){
                        callback.onResult(rewardUser);
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Called from the SDK success listener. Each slot is built only when its metadata id is longer
     * than five characters. A missing key comes back from readMetaString as "null", which fails
     * that test, so the slot stays null and every later null check skips it.
     */
    public void  loadAds(){
        String bannerId = readMetaString("BannerId");
        if (bannerId!=null&&bannerId.length()>5){
            bannerAd = new BannerAd();
            bannerAd.setup( activity, bannerId, BaseAd.AdType.Banner );
            // load() is the same call reloadFailedAds uses to restart an ad in a failed or idle
            // state. It is made right after each setup/init.
            bannerAd.load();
        }


        // Native banners use init rather than setup. Up to three slots give scheduleBanner several
        // to pick among.
        String nativeBannerId1 = readMetaString("NativeBannerId1");
        if (nativeBannerId1!=null&&nativeBannerId1.length()>5){
            nativeBannerAd1 = new MiNativeBannerAd();
            nativeBannerAd1.init(activity,nativeBannerId1,BaseAd.AdType.NativeBanner);
            nativeBannerAd1.load();
        }
        String nativeBannerId2 = readMetaString("NativeBannerId2");
        if (nativeBannerId2!=null&&nativeBannerId2.length()>5){
            nativeBannerAd2 = new MiNativeBannerAd();
            nativeBannerAd2.init(activity,nativeBannerId2,BaseAd.AdType.NativeBanner);
            nativeBannerAd2.load();
        }
        String nativeBannerId3 = readMetaString("NativeBannerId3");
        if (nativeBannerId3!=null&&nativeBannerId3.length()>5){
            nativeBannerAd3 = new MiNativeBannerAd();
            nativeBannerAd3.init(activity,nativeBannerId3,BaseAd.AdType.NativeBanner);
            nativeBannerAd3.load();
        }

        String nativeIconId1 = readMetaString("NativeIcon1");
        if (nativeIconId1!=null&&nativeIconId1.length()>5){
            nativeIcon1 = new MiIconFeedAd();
            nativeIcon1.init(activity,nativeIconId1, BaseAd.AdType.NativeIcon);
            nativeIcon1.load();
        }
        String nativeIconId2 = readMetaString("NativeIcon2");
        if (nativeIconId2!=null&&nativeIconId2.length()>5){
            nativeIcon2 = new MiIconFeedAd();
            nativeIcon2.init(activity,nativeIconId2, BaseAd.AdType.NativeIcon);
            nativeIcon2.load();
        }
        String nativeIconId3 = readMetaString("NativeIcon3");
        if (nativeIconId3!=null&&nativeIconId3.length()>5){
            nativeIcon3 = new MiIconFeedAd();
            nativeIcon3.init(activity,nativeIconId3, BaseAd.AdType.NativeIcon);
            nativeIcon3.load();
        }

        // These four native interstitial slots form the first-choice pool for showInterstitial.
        String nativeIntersId1 = readMetaString("NativeInters1");
        if (nativeIntersId1!=null&&nativeIntersId1.length()>5){
            nativeInters1 = new NativeInterstitialAd();
            nativeInters1.init(activity,nativeIntersId1,BaseAd.AdType.NativeInterstitialAd);
            nativeInters1.load();
        }
        String nativeIntersId2 = readMetaString("NativeInters2");
        if (nativeIntersId2!=null&&nativeIntersId2.length()>5){
            nativeInters2 = new NativeInterstitialAd();
            nativeInters2.init(activity,nativeIntersId2,BaseAd.AdType.NativeInterstitialAd);
            nativeInters2.load();
        }
        String nativeIntersId3 = readMetaString("NativeInters3");
        if (nativeIntersId3!=null&&nativeIntersId3.length()>5){
            nativeInters3 = new NativeInterstitialAd();
            nativeInters3.init(activity,nativeIntersId3,BaseAd.AdType.NativeInterstitialAd);
            nativeInters3.load();
        }
        String nativeIntersId4 = readMetaString("NativeInters4");
        if (nativeIntersId4!=null&&nativeIntersId4.length()>5){
            nativeInters4 = new NativeInterstitialAd();
            nativeInters4.init(activity,nativeIntersId4,BaseAd.AdType.NativeInterstitialAd);
            nativeInters4.load();
        }

        // The plain interstitial and the full-screen ad are used by showInterstitial only when no
        // native interstitial is ready.
        String interstitialId = readMetaString("InterstitialId");
        if (interstitialId!=null&&interstitialId.length()>5){
            interstitialAd = new MiInterstitialAd();
            interstitialAd.init(activity,interstitialId,BaseAd.AdType.InterstitialAd);
            interstitialAd.load();
        }
        String fullscreenId = readMetaString("FullscreenId");
        if (fullscreenId!=null&&fullscreenId.length()>5){
            fullScreenAd = new MiFullScreenAd();
            fullScreenAd.init(activity,fullscreenId,BaseAd.AdType.FullScreenAd);
            fullScreenAd.load();
        }
        // Up to three reward video slots, which showRewardVideo chooses among at random.
        String rewardVideoId1 = readMetaString("RewardVideoId1");
        if (rewardVideoId1!=null&&rewardVideoId1.length()>5){
            rewardVideo1 = new RewardVideoAd();
            rewardVideo1.init(activity,rewardVideoId1,BaseAd.AdType.RewardVideoAd);
            rewardVideo1.load();
        }
        String rewardVideoId2 = readMetaString("RewardVideoId2");
        if (rewardVideoId2!=null&&rewardVideoId2.length()>5){
            rewardVideo2 = new RewardVideoAd();
            rewardVideo2.init(activity,rewardVideoId2, BaseAd.AdType.RewardVideoAd);
            rewardVideo2.load();
        }
        String rewardVideoId3 = readMetaString("RewardVideoId3");
        if (rewardVideoId3!=null&&rewardVideoId3.length()>5){
            rewardVideo3 = new RewardVideoAd();
            rewardVideo3.init(activity,rewardVideoId3, BaseAd.AdType.RewardVideoAd);
            rewardVideo3.load();
        }
    }
    /**
     * Returns whether more than 30 seconds have passed since the last banner dismissal. The
     * default of 100 lets a never-dismissed banner pass, since the current time in seconds is far
     * larger. Example: dismissed at 1000, now 1020 gives 20 and false; now 1031 gives 31 and true.
     */
    public boolean  canShowBanner(){
        long t = System.currentTimeMillis() / 1000;
        SharedPreferences preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The key must match the one BannerAd and MiNativeBannerAd write when a banner is dismissed.
        long lastBannerTime =   preferences.getLong("BannerCloseTime1293889",100);
        Log.d("gmlog","两次打开广告的时间间隔  = "+(t-lastBannerTime)+" s");
        return (t - lastBannerTime > 30);
    }

    /**
     * Restarts every preloaded slot whose state is LoadFailed, NotStart, Closed or DisplayFailed.
     * Slots that are loading, loaded or displaying are left alone. The standard banner is not in
     * this list.
     */
    public void reloadFailedAds(){
        List<BaseAd> failedAds = new LinkedList<>();
        if (rewardVideo1!=null) {
            failedAds.add(rewardVideo1);
        }
        if (rewardVideo2!=null) {
            failedAds.add(rewardVideo2);
        }

        if (rewardVideo3!=null) {
            failedAds.add(rewardVideo3);
        }

        if (nativeBannerAd1!=null) {
            failedAds.add(nativeBannerAd1);
        }
        if (nativeBannerAd2!=null) {
            failedAds.add(nativeBannerAd2);
        }

        if (nativeBannerAd3!=null) {
            failedAds.add(nativeBannerAd3);
        }

        if (nativeInters1!=null) {
            failedAds.add(nativeInters1);
        }

        if (nativeInters2!=null) {
            failedAds.add(nativeInters2);
        }

        if (nativeInters3!=null) {
            failedAds.add(nativeInters3);
        }

        if (nativeInters4!=null) {
            failedAds.add(nativeInters4);
        }

        if (interstitialAd!=null) {
            failedAds.add(interstitialAd);
        }

        if (fullScreenAd!=null) {
            failedAds.add(fullScreenAd);
        }

        if (nativeIcon1!=null) {
            failedAds.add(nativeIcon1);
        }

        if (nativeIcon2!=null) {
            failedAds.add(nativeIcon2);
        }

        if (nativeIcon3!=null) {
            failedAds.add(nativeIcon3);
        }


        for (BaseAd ad :failedAds) {
            if (ad.state == BaseAd.AdState.LoadFailed || ad.state == BaseAd.AdState.NotStart || ad.state == BaseAd.AdState.Closed || ad.state == BaseAd.AdState.DisplayFailed){
                ad.load();
            }
        }
    }

    /**
     * Stops the rotation timer and takes down banners. The standard banner is closed whatever its
     * state. Native banners are closed only if displaying, then reloaded at once so a fresh one
     * can be ready for the next round. The timer has to exist, so init must have run.
     */
    public void  closeAll(){
        timer.stop();
        List<BaseAd> nativeBanners = new ArrayList<>();
        if (bannerAd!=null){
            bannerAd.close();
        }
        if(nativeBannerAd1!=null){
            nativeBanners.add(nativeBannerAd1);
        }
        if(nativeBannerAd2!=null){
            nativeBanners.add(nativeBannerAd2);
        }
        if(nativeBannerAd3!=null){
            nativeBanners.add(nativeBannerAd3);
        }

        for (BaseAd ad :nativeBanners) {
            if (ad.state == BaseAd.AdState.Displaying){
                ad.close();
                ad.load();
            }
        }
    }
    /**
     * Result hook: true only for a reward video that earned its reward, false for every other
     * close or refusal.
     */
    public interface AdCallback {
       void onResult(boolean ok);
    }
    /**
     * One slot shared by the interstitial and reward flows. Each show call overwrites it, so only
     * the latest caller hears the close.
     */
    private AdCallback callback = null;
    /**
     * Receives the mediation SDK's init result. On success, sdkReady must be set before
     * showSplash, which returns early otherwise; the ads are then preloaded.
     */
    IMediationConfigInitListener initListener = new IMediationConfigInitListener() {
                @Override
                public void onFailed(int errorCode) {
                    sdkReady = false;
                    Log.d("gmlog", "广告SDK初始化失败ErrorCode = " + errorCode);
                }
                @Override
                public void onSuccess() {
                    sdkReady = true;
                    showSplash();
                    loadAds();
                    SharedPreferences preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                    boolean isFirst = preferences.getBoolean("isFirstLaunchApp", true);
                    // The isFirstLaunchApp flag is cleared here, so this listener starts the
                    // banner loop only on the very first run.
                    if (isFirst){
                        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isFirstLaunchApp", false);
                        editor.apply();
                        scheduleBanner();
                    }
                    Log.d("gmlog","广告SDK初始化成功-->>>开始加载广告");
                }
            };
    /**
     * activity must be assigned before readAppId and readAppName, because both read it. The timer
     * callback forms a loop: scheduleBanner restarts the timer for 30, and each timeout calls
     * scheduleBanner again.
     */
    public void  init(Activity act){
        activity = act;
        MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build();
        MiMoNewSdk.init(activity, readAppId(),readAppName(),config, initListener);
        timer= new AdTimer();
        timer.setCallback(new AdTimer.TimerCallback() {
            @Override
            public void onTimeout() {
                scheduleBanner();
            }
        });
    }

    /**
     * True when any native interstitial, the plain interstitial or the full-screen slot reports
     * ready. This is the same pool showInterstitial draws from, without the time throttle.
     */
    public boolean isInterstitialReady(){
        if (nativeInters1!=null&&nativeInters1.isReady()){
            return true;
        }
        if (nativeInters2!=null&&nativeInters2.isReady()){
            return true;
        }
        if (nativeInters3!=null&&nativeInters3.isReady()){
            return true;
        }
        if (nativeInters4!=null&&nativeInters4.isReady()){
            return true;
        }
        if (interstitialAd!=null&&interstitialAd.isReady()){
            return true;
        }
        if (fullScreenAd!=null&&fullScreenAd.isReady()){
            return true;
        }
        return false;
    }
    /**
     * Limits interstitials to one per 30 seconds. The timestamp is written only when the check
     * passes, so refusals don't move the window. Example: last 1000, now 1031 gives 31 and stores
     * 1031; a call at 1045 gives 14 and returns false, keeping 1031.
     */
    public boolean  checkOpenInterval(){
        long t = System.currentTimeMillis() / 1000;
        Log.d("gmlog","time new = "+t);
        SharedPreferences preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        long lastOpenTime =   preferences.getLong("LastOpenTime11222211123",100);
        Log.d("gmlog","两次打开广告的时间间隔  = "+(t-lastOpenTime)+" s");
       if (t - lastOpenTime > 30){
           SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
           editor.putLong("LastOpenTime11222211123",t);
           editor.apply();
           return true;
        }else{
            return  false;
        }
    }
    /**
     * closeAll stops the timer and clears banners before the timer restarts for another 30
     * seconds. Each call therefore begins a fresh cycle even when canShowBanner then blocks
     * showing.
     */
    public void scheduleBanner(){
        closeAll();
        timer.start(30);
        Log.d("gmlog","开启定时器  打开banner广告");
        if (canShowBanner()){
            //打开banner广告
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<BaseAd> ads = new ArrayList<>();
                    if (nativeBannerAd1!=null){
                        if (nativeBannerAd1.isReady()) ads.add(nativeBannerAd1);
                    }
                    if (nativeBannerAd2!=null){
                        if (nativeBannerAd2.isReady()) ads.add(nativeBannerAd2);
                    }
                    if (nativeBannerAd3!=null){
                        if (nativeBannerAd3.isReady()) ads.add(nativeBannerAd3);
                    }
                    // Ready native banners win; the standard banner loads and shows only when none
                    // is ready.
                    if (ads.size()>0){
                        Random random = new Random();
                        int i = random.nextInt(ads.size());
                        BaseAd chosen = ads.get(i);
                        ((MiNativeBannerAd)chosen).show();
                    }else if (bannerAd!=null){
                        bannerAd.loadAndShow();
                    }
                }
            });
        }
    }
    /**
     * After the throttle and a retry of failed slots, picks one ready native interstitial at
     * random, else the plain interstitial, else the full-screen ad. The callback is stored before
     * showing so onAdEvent can answer it on Closed. If the call is throttled or nothing is ready,
     * cb gets false at once.
     */
    public void showInterstitial(AdCallback cb){
        boolean ok =   checkOpenInterval();
        if (!ok){
            Log.d("gmlog","两次打开广告的时间间隔小于30秒");
            cb.onResult(false);
            return;
        }
        //重新加载失败的广告
        reloadFailedAds();

        List<BaseAd> ads = new ArrayList<>();
        if (nativeInters1!=null){
            if (nativeInters1.isReady()) ads.add(nativeInters1);
        }
        if (nativeInters2!=null){
            if (nativeInters2.isReady()) ads.add(nativeInters2);
        }
        if (nativeInters3!=null){
            if (nativeInters3.isReady()) ads.add(nativeInters3);
        }

        if (nativeInters4!=null){
            if (nativeInters4.isReady()) ads.add(nativeInters4);
        }
        if (ads.size()>0){
            callback = cb;
            Random random = new Random();
            // nextInt(size) gives an index from 0 to size-1; for example, two ready ads give 0 or
            // 1 with equal odds.
            int i = random.nextInt(ads.size());
            BaseAd chosen = ads.get(i);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((NativeInterstitialAd)chosen).show();
                }
            });
        }else{
            callback = cb;
            if (interstitialAd!=null&&interstitialAd.isReady()){
                interstitialAd.show();
            }else if (fullScreenAd!=null&&fullScreenAd.isReady()){
                fullScreenAd.show();
            }else{
                cb.onResult(false);
            }

        }
    }
    /**
     * No time throttle applies here, unlike showInterstitial. Ready videos are found after the
     * failed-slot retry, and one is chosen at random.
     */
    public void showRewardVideo(AdCallback cb){
        //重新加载失败的广告
        reloadFailedAds();

        List<BaseAd> ads = new ArrayList<>();
        if (rewardVideo1!=null){
            if (rewardVideo1.isReady()) ads.add(rewardVideo1);
        }
        if (rewardVideo2!=null){
            if (rewardVideo2.isReady()) ads.add(rewardVideo2);
        }
        if (rewardVideo3!=null){
            if (rewardVideo3.isReady()) ads.add(rewardVideo3);
        }
        if (ads.size()>0){
            callback = cb;
            // Reset before showing, so onAdEvent reports only a RewardUser event from this video.
            rewardUser = false;
            double r = Math.random();
            // rand lies in 0..33776 and its remainder picks the index. Example: r = 0.5 gives
            // 16888, and with three ready videos 16888 % 3 = 1.
            int rand = (int) (r*33777);
            int i = rand % (ads.size());
            BaseAd chosen = ads.get(i);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RewardVideoAd)chosen).show();
                }
            });
        }else{
            // Cleared on both paths, so a reward counts only for the video it came from.
            rewardUser = false;
            cb.onResult(false);
        }
    }
    /**
     * Starts the splash activity only after SDK success and only in portrait. Otherwise it returns
     * without doing anything.
     */
    public void showSplash(){
        if (!sdkReady)  return;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;

        Intent intent = new Intent(activity, XMNativeSplashAd.class);
        activity.startActivity(intent);
    }
}
