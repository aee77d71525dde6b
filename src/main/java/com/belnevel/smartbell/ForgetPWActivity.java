/*
 * Asks the account server to reset the password for the e-mail typed in. submit rejects an empty
 * e-mail, otherwise calls ELSClient.resetPassword on a new thread and passes the result code as
 * msg.what to handler, which shows a toast. Only 200 closes the screen. The home-key and
 * screen-off receivers are registered in onResume and unregistered in onPause.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnevel.smartbell.utils.ELSClient;

/**
 * Asks the account server to reset the password of the e-mail typed in.
 */
public class ForgetPWActivity extends Activity {

	private EditText emailET;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On 200 the screen closes after the toast; every other code keeps it open so the
			// address can be corrected.
			case 200:
				Toast.makeText(
						ForgetPWActivity.this,
						getResources().getString(R.string.forgetpw_sent),
						Toast.LENGTH_LONG).show();
				ForgetPWActivity.this.finish();
				break;
			case 0:
				Toast.makeText(
						ForgetPWActivity.this,
						getResources().getString(R.string.tips18),
						Toast.LENGTH_SHORT).show();
				break;
			// 405 is shown as forgetpw_unknown, and any code not listed falls to default as a
			// failure.
			case 405:
				Toast.makeText(
						ForgetPWActivity.this,
						getResources().getString(R.string.forgetpw_unknown),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(
						ForgetPWActivity.this,
						getResources().getString(R.string.forgetpw_failed),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pw_activity);
		emailET = (EditText)findViewById(R.id.forget_email);
	}

	public void submit(View v){
		final String email = emailET.getText().toString().trim();
		// The e-mail is trimmed first, so an address made only of spaces counts as empty.
		if(email.length()==0){
			Toast.makeText(
					ForgetPWActivity.this,
					getResources().getString(R.string.email_empty),
					Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				public void run() {
					// Only the e-mail is filled in; the three strings are passed empty and the
					// flag is passed as true.
					handler.sendEmptyMessage(ELSClient.resetPassword(email, "", "", "", true));
				}
			}).start();
		}
	}

	public void back(View v){
		finish();
	}

	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
