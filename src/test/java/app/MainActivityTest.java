/*
 * Robolectric tests of MainActivity's start-up: consent, SDK init, login, back and the phone-state
 * request. The helpers share the SharedPreferences file data, which holds the consent flag and the
 * time of the last phone-state request. idle runs whatever the code posted to the main looper, and
 * several checks can see their result only after it.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.midelio.xmads.AdManager;
import com.xiaomi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Consent is stored before the activity is built, so checkPrivacy goes straight on and no
     * consent panel is shown.
     */
    private static MainActivity startAgreed() {
        data().edit().putBoolean("agreePrivacypolicy", true).commit();
        return start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLinkOpens(TextView textView, String url) {
        // Exactly one link span is expected per text view, and clicking it must start a view
        // intent for the given URL.
        ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(textView);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void consentPanelOpensLinksRefusesOnDisagreeAndGoesOnOnAgree() {
        MainActivity activity = start();
        assertLinkOpens(activity.findViewById(R.id.tv1), "https://oss.studio.example/terms/privacy.html");
        assertLinkOpens(activity.findViewById(R.id.tv2), "https://privacy.mi.com/xiaomigame-sdk/zh_CN/");

        // Disagree only shows the toast. Neither the consent flag nor the request time is written,
        // and the panel stays so agree can still be pressed.
        activity.findViewById(R.id.disagreenBtn).performClick();
        assertEquals("您需要同意用户协议,才能开始游戏哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(data().contains("agreePrivacypolicy"));
        assertFalse(data().contains("requestPermission"));

        View agree = activity.findViewById(R.id.agreenBtn);
        assertTrue(agree.isShown());
        agree.performClick();
        assertTrue(data().getBoolean("agreePrivacypolicy", false));
        // Agreeing runs the whole start-up at once, so AdManager is already bound to this activity
        // when performClick returns.
        assertSame(activity, AdManager.activity);
        assertFalse(agree.isShown());

        // The stored agreement goes on at once, with no panel.
        MainActivity next = start();
        assertNull(next.findViewById(R.id.agreenBtn));
        assertSame(next, AdManager.activity);
    }

    @Test
    public void initHandsTheManifestIdsWithoutTheirPrefixToTheSdk() {
        startAgreed();
        idle();
        // The app info is read after idle, so any start-up work posted to the looper has run.
        MiAppInfo appInfo = MiCommplatform.getInstance().getAppInfo();
        assertEquals("2882300000001", appInfo.getAppId());
        assertEquals("5120000000001", appInfo.getAppKey());
    }

    @Test
    public void loginStartsAgainAfterCancelAndFailureUntilItSucceeds() {
        // Two unsuccessful codes are queued ahead of a success. The three log lines, in order,
        // show login being started again after a cancel and after a failure.
        MiCommplatform.getInstance().setLoginCodes(-12, -102);
        startAgreed();
        idle();
        List<String> logs = ShadowLog.getLogsForTag("gmlog").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("小米登录")).collect(Collectors.toList());
        assertEquals(3, logs.size());
        assertEquals("小米登录取消", logs.get(0));
        assertEquals("小米登录失败", logs.get(1));
        assertTrue(logs.get(2).matches("小米登录成功uid = \\S+"));
    }

    @Test
    public void backExitsAndKillsTheProcess() {
        MainActivity activity = startAgreed();
        activity.onBackPressed();
        // The kill is not done inside onBackPressed. It has not happened until the looper idles.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void phoneStateIsAskedAtMostOnceIn48Hours() {
        MainActivity first = startAgreed();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // A second start right after the first asks nothing, because the request time was just
        // stored.
        assertNull(shadowOf(start()).getLastRequestedPermission());

        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds. 47 * 3600 = 169200 s ago is under the 48-hour window of 172800 s,
        // so no request is made. 49 * 3600 = 176400 s is over it, so only that last start asks
        // again.
        data().edit().putLong("requestPermission", now - 47 * 3600).commit();
        assertNull(shadowOf(start()).getLastRequestedPermission());
        data().edit().putLong("requestPermission", now - 49 * 3600).commit();
        assertEquals(3201, shadowOf(start()).getLastRequestedPermission().requestCode);
    }
}
