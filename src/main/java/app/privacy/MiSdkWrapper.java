/*
 * Wraps the game-center SDK calls (MiCommplatform) that a game makes at startup, login and exit.
 * init stores the Application that readMetaData later uses, so init has to run before anything
 * that reads metadata. checkPrivacy either calls the callback at once or shows PrivacyDialog; both
 * sides use the same "data" preferences file and "agreePrivacypolicy" flag. The phone-state
 * permission request is limited by a timestamp in seconds, kept in that same preferences file.
 */
package app.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiSdkWrapper {

    /**
     * Set by init and read by readMetaData; it stays null until init runs.
     */
    private static Application application;

    public static void exit(final Activity activity) {
        // The process is killed only when the listener gets 10001; any other code leaves the app
        // running, and nothing else happens here.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    /**
     * Returns null when the package manager is null, the package isn't found, the key is missing,
     * or fewer than two characters remain after the cut.
     */
    private static String readMetaData(String key) {
        try {
            PackageManager packageManager = application.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // the first two characters of the stored value are a prefix and get cut off
                    Object value = applicationInfo.metaData.get(key);
                    // Example: metadata "abXYZ" becomes "XYZ". "abc" leaves "c", which the next
                    // check rejects. Numeric metadata is turned into text first, so 123 also ends
                    // as "3" and then null.
                    String withoutPrefix = value != null && String.valueOf(value).length() > 2 ? String.valueOf(value).substring(2) : null;
                    if (withoutPrefix != null && withoutPrefix.length() > 1) {
                        return withoutPrefix;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package is logged and then falls through to the null return.
            Log.d("gmlog",e+"");
        }
        return null;
    }

    public static void init(Application application, final OnInitProcessListener listener) {
        // This must be stored before the readMetaData calls below, which get the package manager
        // from it.
        MiSdkWrapper.application = application;
        MiAppInfo miAppInfo = new MiAppInfo();
        //appId, appKey从Manifest中读取
        miAppInfo.setAppId(readMetaData("APP_ID"));
        // Either value is null when its metadata is absent or too short, and it is passed to the
        // SDK as it is.
        miAppInfo.setAppKey(readMetaData("APP_KEY"));
        MiCommplatform.Init(application, miAppInfo, listener);
    }

    /**
     * 小米登录
     */
    public static void login(final Activity activity) {
        // This runs before every login attempt, including each retry made from the listener below.
        MiCommplatform.getInstance().onUserAgreed(activity);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {

                switch (code) {
                    case -102:
                        Log.d("gmlog", "小米登录失败");
                        // Calling login again restarts the whole flow. Both -102 and -12 loop this
                        // way, so only 0 or an unlisted code ends the cycle.
                        login(activity);
                        break;
                    case -12:
                        Log.d("gmlog", "小米登录取消");
                        login(activity);
                        // 取消登陆
                        break;

                    case 0:
                        // miAccountInfo is only read on code 0.
                        Log.d("gmlog", "小米登录成功uid = " + miAccountInfo.getUid());
                        // 登陆成功
                        break;
                    default:
                        break;
                }
            }
        });
    }


    public static void checkPrivacy(Activity activity, PrivacyDialog.AgreeCallback callback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The default is false, so a fresh install always gets the dialog; PrivacyDialog's agree
        // button later sets this to true.
        boolean agreePrivacypolicy = sharedPreferences.getBoolean("agreePrivacypolicy", false);
        if (agreePrivacypolicy) {
            // Here the callback runs synchronously. On the dialog path it runs only later, from a
            // button click.
            callback.onAgree();
        } else {
            new PrivacyDialog().show(activity, callback);
        }
    }

    public static void requestPhoneStatePermission(Activity activity) {
        long now = System.currentTimeMillis() / 1000;
        // The value is in seconds. The default of 100 makes elapsed very large on a first run, so
        // the first call always requests.
        long lastRequestTime = activity.getSharedPreferences("data", Context.MODE_PRIVATE).getLong("requestPermission", 100);
        // The threshold is 60*60*48 = 172800 seconds. A request 47 hours ago gives 169200 and is
        // skipped; one 49 hours ago gives 176400 and goes ahead.
        long elapsed = now - lastRequestTime;

        // 每间隔48小时弹出一次
        if (elapsed > 60 * 60 * 48) {
            MiCommplatform.getInstance().requestPermission(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 3201 is the request code the activity receives back in its permission-result
                // callback. Below API 23 only the SDK request runs.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        3201);
            }

            SharedPreferences sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The time is saved whether or not the user grants, so the next prompt waits another
            // 48 hours.
            editor.putLong("requestPermission", now);
            editor.apply();
        }
    }


}
