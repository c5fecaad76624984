// Stand-in for the ad SDK: the plain full-screen dialog in which an interstitial or a reward video
// "plays". A tap on its text is a click; each control is tagged with its word.
package com.xiaomi.ad.mediation.internal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdDialog {
    public static final String CLOSE = "关闭";
    public static final String PLAY = "播放完毕";

    /** Shows the dialog and reports onShown later; onPlay, when given, gets a control of its own. */
    public static void show(Activity activity, String text, Runnable onShown, Runnable onClick,
                            Runnable onPlay, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setOnClickListener(v -> onClick.run());
        layout.addView(textView);
        if (onPlay != null) addControl(layout, PLAY, onPlay);
        addControl(layout, CLOSE, () -> {
            dialog.dismiss();
            onClose.run();
        });
        dialog.setContentView(layout);
        dialog.show();
        new Handler(Looper.getMainLooper()).post(onShown);
    }

    private static void addControl(LinearLayout layout, String word, Runnable action) {
        Button button = new Button(layout.getContext());
        button.setText(word);
        button.setTag(word);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }
}
