/*
 * Lays a consent panel over the current activity's content. show inflates the layout and puts it
 * over the existing views. It also fills two text views with tappable policy links and wires the
 * agree and disagree buttons. Agreeing writes the "agreePrivacypolicy" flag that
 * MiSdkWrapper.checkPrivacy reads, calls the callback and hides the panel. Disagreeing only shows
 * a toast and leaves the panel in place.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.R;

/**
 * Draws its consent panel straight into the activity's content view, not a system dialog. Use a
 * new instance per show call, because the fields hold that call's activity and callback.
 */
public class PrivacyDialog {

    public interface AgreeCallback {
        void onAgree();
    }

    private AgreeCallback callback;
    /**
     * Kept so the agree handler can hide the panel after the callback runs.
     */
    private View dialogView;
    /**
     * The link and button handlers read this field when they fire, not the parameter, so a later
     * show call on the same instance redirects them.
     */
    private Activity activity;

    public void show(Activity activity, AgreeCallback callback) {
        this.callback = callback;
        this.activity = activity;

        LayoutInflater dialogInflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView = dialogInflater.inflate(R.layout.ppdialog_layout, null);
        // The panel is added on top of the existing content rather than replacing it, so the game
        // view stays underneath.
        activity.addContentView(dialogView, params);
        // Even a null listener marks the view clickable, so it takes taps instead of letting them
        // through to the views beneath the panel.
        dialogView.findViewById(R.id.ppdialogZZButton).setOnClickListener(null);

        TextView tv1 = dialogView.findViewById(R.id.tv1);
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        span1.append("亲爱的用户朋友,在游戏开始之前,请你务必审慎阅读并充分理解星辰游乐（杭州）网络技术集团《隐私政策》的各项条款。");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("https://oss.studio.example/terms/privacy.html");
                intent.setData(url);
                // Opens the page in whatever app handles ACTION_VIEW for that URL.
                PrivacyDialog.this.activity.startActivity(intent);
            }
        };
        // 43..49 covers the 《隐私政策》 link text
        span1.setSpan(clickableSpan1, 43, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv1.setText(span1);
        // setText copied span1, so this colour span shows only after the second setText below.
        span1.setSpan(new ForegroundColorSpan(Color.parseColor("#4280e5")), 43, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without a movement method, taps never reach the ClickableSpan.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv1.setText(span1);

        final TextView tv2 = dialogView.findViewById(R.id.tv2);
        SpannableStringBuilder span2 = new SpannableStringBuilder();
        span2.append("本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》的各项条款。");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                intent.setData(url);
                PrivacyDialog.this.activity.startActivity(intent);
            }
        };
        // 39 and 51 are character offsets into the text above. If that text changes, these offsets
        // and the colour span's must move together.
        span2.setSpan(clickableSpan2, 39, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(span2);
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#4280e5")), 39, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setText(span2);


        ImageView agreeBtn = dialogView.findViewById(R.id.agreenBtn);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = PrivacyDialog.this.activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("agreePrivacypolicy", true);
                editor.apply();

                // The callback runs before the panel is hidden. INVISIBLE keeps the view attached
                // but no longer drawn.
                callback.onAgree();
                dialogView.setVisibility(View.INVISIBLE);
            }
        });
        ImageView disagreeBtn = dialogView.findViewById(R.id.disagreenBtn);
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel stays up and the callback is never called, so the user cannot
                        // go on without agreeing.
                        Toast.makeText(PrivacyDialog.this.activity, "您需要同意用户协议,才能开始游戏哦~", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
