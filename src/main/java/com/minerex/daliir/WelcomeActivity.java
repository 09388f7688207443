/*
 * Startup screen that gates entry to MainActivity on acceptance of a protocol text. A stored
 * "read_protocol" flag decides the path: when set, the main screen opens after a 1000 ms delay;
 * otherwise a dialog shows the protocol text with a clickable range that opens ProtocolActivity.
 * Agreeing stores the flag and goes on, while disagreeing closes the screen without storing it, so
 * the dialog returns next launch.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.SystemUtils;

public class WelcomeActivity extends Activity {
    private boolean isReadProtocol;
    private AlertDialog protocolDialog;
    /**
     * Holds the delayed start of the main screen so onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Missing the preference counts as not read, so a first launch always shows the dialog.
        isReadProtocol = ActivityUtil.getPreferenceBoolean(this, "read_protocol", false);

        if (isReadProtocol) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.start(WelcomeActivity.this);
                    finish();
                }
            }, 1000);
        } else {
            showProtocolDialog();
        }
    }

    private void showProtocolDialog() {
        // The dialog is built once and reused by later calls.
        if (protocolDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView tvProtocol = (TextView) LayoutInflater.from(this).inflate(R.layout.view_protocol_dialog, null);

            SpannableStringBuilder builderSp = new SpannableStringBuilder();
            builderSp.append(getString(R.string.txt_protocol_content));

            int startIndex;
            int endIndex;
            // The link's span uses fixed character offsets into txt_protocol_content, one pair for
            // Chinese and one for all other languages, so they must follow any change to either
            // translation of that text.
            if (TextUtils.equals("zh", SystemUtils.getSystemLanguage(this))) {
                startIndex = 104;
                endIndex = 114;
            } else {
                startIndex = 383;
                endIndex = 416;
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ProtocolActivity.start(WelcomeActivity.this);
                }
            };
            // The click span and the color span cover the same range, so the colored text is
            // exactly what responds to taps.
            builderSp.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue))
                    , startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvProtocol.setText(builderSp);
            builder.setView(tvProtocol);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the tapped range from being shaded when pressed.
            tvProtocol.setHighlightColor(Color.TRANSPARENT);

            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored before leaving, so later launches take the delayed path in onCreate.
                    ActivityUtil.savePreferenceBoolean(WelcomeActivity.this, "read_protocol", true);
                    protocolDialog.dismiss();
                    MainActivity.start(WelcomeActivity.this);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    protocolDialog.dismiss();
                    // Nothing is stored here, so the dialog appears again on the next launch.
                    finish(); // 点击不同意的操作，是直接关闭应用
                }
            });
            protocolDialog = builder.create();
            // Keeps a tap outside the dialog from closing it without a choice.
            protocolDialog.setCanceledOnTouchOutside(false);
        }
        protocolDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before its 1000 ms no longer opens the main screen.
        handler.removeCallbacksAndMessages(null);
    }
}
