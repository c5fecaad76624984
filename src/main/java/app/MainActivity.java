/*
 * Runs the app's start-up once the user has consented. Login waits for the init finish callback.
 * The phone-state request and the ad setup start right after init is requested, without waiting
 * for it to finish.
 */
package app;

import android.app.Activity;
import android.os.Bundle;

import com.midelio.xmads.AdManager;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;

import app.privacy.MiSdkWrapper;
import app.privacy.PrivacyDialog;

/**
 * The launcher: asks for consent, then starts the game SDK, login, the phone-state request and the
 * ads. Back asks the game SDK to exit.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiSdkWrapper.checkPrivacy(this, new PrivacyDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                MiSdkWrapper.init(getApplication(), new OnInitProcessListener() {
                    @Override
                    public void finishInitProcess() {
                        MiSdkWrapper.login(MainActivity.this);
                    }
                });
                MiSdkWrapper.requestPhoneStatePermission(MainActivity.this);
                AdManager.getInstance().init(MainActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back calls MiSdkWrapper.exit instead of super, so the activity is not finished here.
        // MainActivityTest expects the process to be killed only once the main looper runs.
        MiSdkWrapper.exit(this);
    }
}
