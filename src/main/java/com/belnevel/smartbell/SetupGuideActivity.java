/*
 * Walks the user through three animated setup steps and then opens a QR scanner. The index field
 * holds the step: changeGifView moves forward and the back button moves backward, and each step
 * swaps the GIF, the step title and the tip text. On the last step, next opens CaptureActivity
 * with isOnekey set to true. A successful scan's "SCAN_RESULT" goes to SetCameraWifiActivity as
 * "UID".
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevel.smartbell.custom.view.GifView;
import com.demo.selfqrcode.CaptureActivity;

public class SetupGuideActivity extends Activity {
	private GifView setup;
	private TextView title, tips;
	private Button back;
	/**
	 * 0 shows setup1 and step1 with back hidden, 1 shows setup2 and step2, and 2 shows setup3 and
	 * step3.
	 */
	private int index = 0;
	private final int SCAN_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_guide_activity);

		setup = (GifView) findViewById(R.id.setup);
		title = (TextView) findViewById(R.id.step);
		tips = (TextView) findViewById(R.id.tips);
		back = (Button) findViewById(R.id.back);
		setup.setMovieResource(R.drawable.setup1);
		setup.setPaused(false);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(index==1){
					index--;
					// The movie is paused before the resource is swapped and then resumed, which
					// restarts the animation on the new GIF.
					setup.setPaused(true);
					setup.setMovieResource(R.drawable.setup1);
					setup.setPaused(false);
					tips.setText(getResources().getString(R.string.tips3));
					// Back is hidden again on the first step, because there is no earlier step to
					// return to.
					back.setVisibility(View.GONE);
					title.setText(getResources().getString(R.string.step1));
				}else if(index==2){
					index--;
					setup.setPaused(true);
					setup.setMovieResource(R.drawable.setup2);
					setup.setPaused(false);
					tips.setText(getResources().getString(R.string.tips4));
					title.setText(getResources().getString(R.string.step2));
				}
			}
		});
	}

	/**
	 * Example: from index 0 a tap shows setup2, reveals back and sets index to 1; a second tap
	 * shows setup3 and sets index to 2; a third tap opens the scanner.
	 */
	public void changeGifView(View v) {
		if (index == 0) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup2);
			setup.setPaused(false);
			index++;
			tips.setText(getResources().getString(R.string.tips4));
			back.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.step2));
		} else if (index == 1) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup3);
			setup.setPaused(false);
			tips.setText(getResources().getString(R.string.tips2));
			title.setText(getResources().getString(R.string.step3));
			index++;
		}else if(index == 2){
			// The animation stays paused after the scanner returns, because onActivityResult does
			// not resume it and index stays at 2.
			setup.setPaused(true);
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("isOnekey", true);
			startActivityForResult(intent, SCAN_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, and data is read without a null check. This screen is
		// not finished, so back from the Wi-Fi screen returns here.
		if (resultCode == RESULT_OK) {
			String uid = data.getStringExtra("SCAN_RESULT");
			Intent it = new Intent(this, SetCameraWifiActivity.class);
			it.putExtra("UID", uid);
			startActivity(it);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
