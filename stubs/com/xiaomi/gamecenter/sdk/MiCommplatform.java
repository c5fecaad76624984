// Stand-in for the game SDK's platform (a sign-in service that can't be had here): it keeps the
// app info, logs a user in with a uid of its own and answers exit. Callbacks come later on the
// main looper, never inside the call.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

public class MiCommplatform {
    /** The code that miAppExit reports when the user confirms the exit. */
    public static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<Integer> loginCodes = new ArrayDeque<>();
    private MiAppInfo appInfo;
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        if (instance == null) instance = new MiCommplatform();
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        getInstance().appInfo = appInfo;
        getInstance().handler.post(listener::finishInitProcess);
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    /** For tests: the codes that the next logins report, in order, before they succeed again. */
    public void setLoginCodes(Integer... codes) {
        loginCodes.addAll(Arrays.asList(codes));
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Integer code = loginCodes.poll();
        handler.post(() -> {
            if (code == null) listener.finishLoginProcess(0, new MiAccountInfo(UUID.randomUUID().toString()));
            else listener.finishLoginProcess(code, null);
        });
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        handler.post(() -> listener.onExit(EXIT_CONFIRMED));
    }

    // The real SDK asks for its own permissions here; the stand-in has none to ask for.
    public void requestPermission(Activity activity) {
    }
}
