/*
 * Dialog-like screen that asks for an integer, titled by the "Title" extra. OK parses the text,
 * puts it as the "Value" extra on the launching intent, returns RESULT_OK, hides the keyboard and
 * finishes. Invalid text shows a toast, clears the field and keeps the screen open. Cancel
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class GetInputValueActivity extends Activity {

	private Intent intent;
	private TextView titleTextView;
	private EditText inputEditText;
	private Button positiveBtn, negativeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_get_input_value);
		// This same intent is sent back as the result, so the caller's original extras return
		// along with "Value".
		intent = getIntent();
		titleTextView = (TextView) findViewById(R.id.title_textview);
		inputEditText = (EditText) findViewById(R.id.input_edittext);
		positiveBtn = (Button) findViewById(R.id.positive_btn);
		negativeBtn = (Button) findViewById(R.id.negative_btn);

		titleTextView.setText(intent.getStringExtra("Title"));

		// 允许窗口获取焦点并自动弹出软键盘
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value;
				// parseInt throws for empty text, non-digits, or numbers outside int range such as
				// "3000000000", and each of these lands in the catch.
				try {
					value = Integer.parseInt(inputEditText.getText()
							.toString());
				} catch (Exception e) {
					Toast.makeText(GetInputValueActivity.this,
							getString(R.string.text_input_value_invalid),
							Toast.LENGTH_LONG).show();
					inputEditText.setText("");
					return;
				}
				intent.putExtra("Value", value);

				setResult(Activity.RESULT_OK, intent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						inputEditText.getWindowToken(), 0);

				try {
					// Blocks the UI thread for 100 ms between hiding the keyboard and finishing;
					// an interrupt is ignored.
					Thread.sleep(100);
				} catch (Exception e) {
				}

				GetInputValueActivity.this.finish();

			}
		});

		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult here, so the caller gets the default RESULT_CANCELED with no data.
				GetInputValueActivity.this.finish();
			}
		});

	}
}
