/*
 * Displays a software agreement read from the app's assets: the Chinese text when SystemUtils
 * reports the language "zh" and the English text otherwise. onCreate fills the text view before
 * wiring the left navigation button to close the screen, and start opens the screen from any
 * Context.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minerex.daliir.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProtocolActivity extends Activity {
    private Button backButton;
    private TextView tvProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        tvProtocol = (TextView) findViewById(R.id.tv_protocol_content);
        tvProtocol.setText(getProtocolFile());

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        backButton = navigationBar.getBtn_left();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reads the chosen asset line by line and appends "\n" after each line, so the text always
     * ends with a newline; on any IOException it returns an empty string and the view stays blank.
     */
    private String getProtocolFile() {
        try {
            String protocolFileName;
            if (TextUtils.equals(SystemUtils.getSystemLanguage(this), "zh")) {
                protocolFileName = "Software_cn.txt";
            } else {
                protocolFileName = "Software_en.txt";
            }

            InputStream in = getAssets().open(protocolFileName);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String resultDesc = "";
            while ((line = br.readLine()) != null) {
                resultDesc += line + "\n";
            }
            br.close();
            isr.close();
            in.close();
            return resultDesc;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts the screen with no extras, since onCreate needs none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        context.startActivity(intent);
    }


}
