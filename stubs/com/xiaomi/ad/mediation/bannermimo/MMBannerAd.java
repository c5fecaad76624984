// Stand-in for the ad SDK: one banner. show renders a plain view into the container of its
// request: a tap on its text is a click, its close control dismisses it.
package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.internal.AdDialog;

public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdDismissed();

        void onAdRenderFail(int code, String message);

        void onAdShow();

        void onAdClicked();
    }

    private final String adId;
    private final MMAdConfig config;

    MMBannerAd(String adId, MMAdConfig config) {
        this.adId = adId;
        this.config = config;
    }

    public void show(AdBannerActionListener listener) {
        Activity activity = config.getBannerActivity();
        LinearLayout view = new LinearLayout(activity);
        view.setBackgroundColor(0xFFFFF3E0);
        TextView text = new TextView(activity);
        text.setText("横幅广告 " + adId);
        text.setTextColor(0xFF212121);
        text.setOnClickListener(v -> listener.onAdClicked());
        view.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(activity);
        close.setText(AdDialog.CLOSE);
        close.setTag(AdDialog.CLOSE);
        close.setOnClickListener(v -> listener.onAdDismissed());
        view.addView(close);
        config.getBannerContainer().addView(view);
        new Handler(Looper.getMainLooper()).post(listener::onAdShow);
    }
}
