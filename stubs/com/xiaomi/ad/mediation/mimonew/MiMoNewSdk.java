// Stand-in for the ad SDK's start-up (an ad service that can't be had here). It succeeds when it
// has an app id; a test may make it, or every later ad load, fail. The answer comes later on the
// main looper, never inside the call.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static final int ERROR_INIT = -1;
    public static final int ERROR_NO_FILL = -2;

    /** For tests: init reports onFailed. */
    public static boolean failInit = false;
    /** For tests: every load reports its load error. */
    public static boolean failLoads = false;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        boolean ok = appId != null && !appId.isEmpty() && !failInit;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) listener.onSuccess();
            else listener.onFailed(ERROR_INIT);
        });
    }
}
