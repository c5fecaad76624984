/*
 * Robolectric tests of AdManager driven through MainActivity. The ad SDK classes used here answer
 * loads on the main looper, so most checks come after idle. Private slots are read by reflection,
 * and hold marks slots as still loading so AdManager passes them over. tap clicks a tagged control
 * in the latest dialog. Every AdCallback result is appended to results in call order.
 */
package com.midelio.xmads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.internal.AdDialog;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Collecting every boolean lets a test check both whether AdManager reported and what it
     * reported.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final AdManager.AdCallback callback = results::add;

    @Before
    public void newAdManager() throws Exception {
        // The singleton is cleared so each test starts from a new AdManager, instead of one a
        // previous test left bound to its own activity.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Past consent, and the phone-state request is not due, so the splash is all that starts.
        data().edit().putBoolean("agreePrivacypolicy", true)
                .putLong("requestPermission", System.currentTimeMillis() / 1000).commit();
    }

    @After
    public void sdkWorksAgain() {
        // These flags are static, so they are reset here to keep one test's failing loads out of
        // the next test.
        MiMoNewSdk.failInit = false;
        MiMoNewSdk.failLoads = false;
    }

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app past consent and lets the ad SDK start and every load report. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void setMeta(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // This edits the meta-data in Robolectric's package info for the app, which is where
        // AdManager reads its slot ids.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private static BaseAd slot(String name) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (BaseAd) field.get(AdManager.getInstance());
    }

    private static void hold(String... names) throws Exception {
        // A held slot is neither shown nor counted as ready, which lets the tests below reach each
        // fallback in turn.
        for (String name : names) slot(name).state = BaseAd.AdState.Loading;
    }

    private static void tap(String word) {
        // idle runs whatever the click posted before the test checks results.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(word).performClick();
        idle();
    }

    @Test
    public void startUpShowsTheSplashMakesTheSlotsAndSchedulesBannersOnFirstLaunchOnly() throws Exception {
        setMeta("NativeIcon3", "abcde");
        MainActivity activity = start();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMNativeSplashAd.class.getName(), splash.getComponent().getClassName());
        assertNotNull(slot("nativeIcon2"));
        assertNull(slot("nativeIcon3"));
        assertEquals(BaseAd.AdState.LoadSuccess, slot("rewardVideo3").state);
        assertNotNull(activity.findViewById(R.id.banner));

        // The second start keeps the same AdManager. The splash is started again for the new
        // activity, but no banner view is added to it.
        MainActivity later = start();
        assertNotNull(shadowOf(later).getNextStartedActivity());
        assertNull(later.findViewById(R.id.banner));
    }

    @Test
    public void slotsMissingFromTheManifestAreSkipped() {
        // With the banner id and the first native interstitial id blanked, no banner appears, yet
        // an interstitial is still ready from the other slots.
        setMeta("BannerId", "");
        setMeta("NativeInters1", "");
        MainActivity activity = start();
        assertNull(activity.findViewById(R.id.banner));
        assertTrue(AdManager.getInstance().isInterstitialReady());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsNoSplash() throws Exception {
        MainActivity activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(slot("bannerAd"));
    }

    @Test
    public void failedStartUpLeavesTheSdkNotReady() throws Exception {
        // A failed SDK start leaves no splash and no banner slot, and a later showSplash still
        // starts nothing.
        MiMoNewSdk.failInit = true;
        MainActivity activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(slot("bannerAd"));
        AdManager.getInstance().showSplash();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashShowsItsAdAndFinishesOnSkipOrFailedLoad() {
        start();
        XMNativeSplashAd splash = Robolectric.buildActivity(XMNativeSplashAd.class).setup().get();
        idle();
        assertEquals("广告 xm_splash_01", ((TextView) splash.findViewById(R.id.splashDescId)).getText().toString());
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.splashSkipBtnId).performClick();
        assertTrue(splash.isFinishing());

        MiMoNewSdk.failLoads = true;
        // With loads failing, the new splash finishes itself once idle delivers the error.
        XMNativeSplashAd failed = Robolectric.buildActivity(XMNativeSplashAd.class).setup().get();
        idle();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void bannersRotateEvery30SecondsAndHoldBackAfterTheUserClosesOne() {
        MainActivity activity = start();
        ViewGroup banner = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // Natives are ready now: the next rotation closes the standard banner and shows one of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, banner.getChildCount());
        View close = activity.findViewById(R.id.adCloseBtnId);
        TextView title = activity.findViewById(R.id.adTitleId);
        assertTrue(title.getText().toString().startsWith("广告 xm_native_banner_0"));

        // Closing a native banner stores its close time under the key below. The next 30 s
        // rotation then shows nothing, neither native nor standard.
        close.performClick();
        idle();
        assertNull(activity.findViewById(R.id.adCloseBtnId));
        assertTrue(data().contains("BannerCloseTime1293889"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(activity.findViewById(R.id.adCloseBtnId));
        assertEquals(0, banner.getChildCount());

        // Backdating the stored close time by 31 s lets the following rotation show a native
        // banner again.
        data().edit().putLong("BannerCloseTime1293889", System.currentTimeMillis() / 1000 - 31).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(activity.findViewById(R.id.adCloseBtnId));
    }

    @Test
    public void aNativeBannerShownOffTheUiThreadRegistersItsView() throws Exception {
        MainActivity activity = start();
        List<Throwable> errors = new ArrayList<>();
        // show runs on a plain thread. The test passes only if it throws nothing there and, once
        // the looper idles, the ad container has a click listener.
        Thread thread = new Thread(((MiNativeBannerAd) slot("nativeBannerAd1"))::show);
        thread.setUncaughtExceptionHandler((t, e) -> errors.add(e));
        thread.start();
        thread.join();
        idle();
        assertTrue(errors.isEmpty());
        assertTrue(activity.findViewById(R.id.nativeContainorId).hasOnClickListeners());
    }

    @Test
    public void interstitialPrefersANativeOneAndReportsItsClose() {
        MainActivity activity = start();
        assertTrue(AdManager.getInstance().isInterstitialReady());
        AdManager.getInstance().showInterstitial(callback);
        // The native interstitial stays on screen until its close button is pressed, so nothing is
        // reported before that.
        assertTrue(results.isEmpty());
        activity.findViewById(R.id.intersCloseBtnId).performClick();
        assertEquals(List.of(false), results);
        assertNull(activity.findViewById(R.id.intersCloseBtnId));

        // Within 30 s of the last one: false at once, nothing shown.
        AdManager.getInstance().showInterstitial(callback);
        assertEquals(List.of(false, false), results);
        assertNull(activity.findViewById(R.id.intersCloseBtnId));
    }

    @Test
    public void interstitialFallsBackToThePlainThenTheFullScreenOneThenFalse() throws Exception {
        start();
        // With all four native interstitials held, the plain interstitial shows in a dialog, and
        // closing it reports false.
        hold("nativeInters1", "nativeInters2", "nativeInters3", "nativeInters4");
        AdManager.getInstance().showInterstitial(callback);
        idle();
        assertTrue(results.isEmpty());
        tap(AdDialog.CLOSE);
        assertEquals(List.of(false), results);

        // Removing this stored time lifts the 30 s spacing between interstitials, so the next
        // request is not refused outright.
        data().edit().remove("LastOpenTime11222211123").commit();
        hold("interstitialAd");
        AdManager.getInstance().showInterstitial(callback);
        idle();
        // There is still only one result: the full-screen interstitial is showing and reports
        // nothing until its dialog is closed.
        assertEquals(1, results.size());
        tap(AdDialog.CLOSE);
        assertEquals(List.of(false, false), results);

        data().edit().remove("LastOpenTime11222211123").commit();
        hold("interstitialAd", "fullScreenAd");
        // With every interstitial slot held, isInterstitialReady is false and showInterstitial
        // answers false at once.
        assertFalse(AdManager.getInstance().isInterstitialReady());
        AdManager.getInstance().showInterstitial(callback);
        assertEquals(List.of(false, false, false), results);
    }

    @Test
    public void rewardVideoReportsWhetherThatVideoRewarded() throws Exception {
        start();
        AdManager.getInstance().showRewardVideo(callback);
        idle();
        // Playing is what earns the reward, so only this first video reports true. The second is
        // closed without playing and reports false.
        tap(AdDialog.PLAY);
        assertTrue(results.isEmpty());
        tap(AdDialog.CLOSE);
        assertEquals(List.of(true), results);

        AdManager.getInstance().showRewardVideo(callback);
        idle();
        tap(AdDialog.CLOSE);
        assertEquals(List.of(true, false), results);

        hold("rewardVideo1", "rewardVideo2", "rewardVideo3");
        AdManager.getInstance().showRewardVideo(callback);
        // With all three reward slots held, false comes at once and no dialog opens.
        assertEquals(List.of(true, false, false), results);
    }

    @Test
    public void iconAdsLoadAndAFailedOneIsReloaded() throws Exception {
        MiMoNewSdk.failLoads = true;
        start();
        // failLoads makes every load report an error, so the icon slot ends in LoadFailed.
        // reloadFailedAds retries it after the flag is cleared.
        assertEquals(BaseAd.AdState.LoadFailed, slot("nativeIcon1").state);
        MiMoNewSdk.failLoads = false;
        AdManager.getInstance().reloadFailedAds();
        idle();
        assertEquals(BaseAd.AdState.LoadSuccess, slot("nativeIcon1").state);

        // Closing one reloads it.
        MiMoNewSdk.failLoads = true;
        // With loads failing again, the reload that close starts ends in LoadFailed, which shows
        // that the load really ran.
        slot("nativeIcon1").close();
        idle();
        assertEquals(BaseAd.AdState.LoadFailed, slot("nativeIcon1").state);
    }
}
