/*
 * Shows the about screen. It inflates the layout and makes the navigation bar's left button close
 * the activity. It fills two text views, one with the app's version name and one with the number
 * returned by the native MT_GetVersion. Tapping the protocol text opens ProtocolActivity through
 * its static start helper.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.utils.PackageUtils;

/**
 * 关于界面
 */
public class AboutActivity extends Activity {

    private Button backButton;
    private TextView tvProtocol;
    private TextView tvAppVersion;
    private TextView tvMtVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the listener setup fails.
        setContentView(R.layout.activity_about);

        // 返回按钮
        backButton = ((NavigationBar) findViewById(R.id.navigationBar)).getBtn_left();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取版本号
        tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        tvMtVersion = (TextView) findViewById(R.id.tv_mt_version);
        // The version name from PackageUtils is formatted into the text_version string resource
        // rather than shown bare.
        String version = getString(R.string.text_version, PackageUtils.getPackageVersionName(this));
        tvAppVersion.setText(version);
        // The native int is shown as its plain decimal string, with no formatting or prefix.
        String mtVersion = String.valueOf(MTlibActivity.MT_GetVersion());
        tvMtVersion.setText(mtVersion);

        // 关于协议
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.start(AboutActivity.this);
            }
        });

    }

}
