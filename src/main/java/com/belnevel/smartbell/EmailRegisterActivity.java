/*
 * Creates an account from an e-mail and a password that is typed twice. register checks the fields
 * on the UI thread, then calls ELSClient.register on a new thread. The result code comes back as
 * msg.what to handler, which shows a toast; only 200 opens the login screen and finishes this one.
 * The home-key and screen-off receivers are registered in onResume and unregistered in onPause.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnevel.smartbell.utils.ELSClient;

/**
 * Creates an account from an e-mail and a password typed twice, then returns to the login screen.
 */
public class EmailRegisterActivity extends Activity {

	private EditText emailET, passwordET, confirmET;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 200 is the only code that leaves this screen; the other codes keep the form
			// open so the user can edit it and try again.
			case 200:
				Toast.makeText(
						EmailRegisterActivity.this,
						getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(EmailRegisterActivity.this,
						EmailLoginActivity.class);
				startActivity(intent);
				// Finishing keeps this form out of the back stack behind the login screen.
				EmailRegisterActivity.this.finish();
				break;
			case 0:
				Toast.makeText(
						EmailRegisterActivity.this,
						getResources().getString(R.string.tips18),
						Toast.LENGTH_SHORT).show();
				break;
			// 405 is shown as "account exists", and any code not listed falls to default as a
			// failure.
			case 405:
				Toast.makeText(
						EmailRegisterActivity.this,
						getResources().getString(R.string.register_exists),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(
						EmailRegisterActivity.this,
						getResources().getString(R.string.register_failed),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_register_activity);
		emailET = (EditText)findViewById(R.id.register_email);
		passwordET = (EditText)findViewById(R.id.register_password);
		confirmET = (EditText)findViewById(R.id.register_confirm);
	}

	public void register(View v){
		final String email = emailET.getText().toString().trim();
		final String password = passwordET.getText().toString().trim();
		// The checks run in order: empty e-mail, then a password that differs from the
		// confirmation, then a length check of 6 to 16 characters after trimming. For example a
		// 5-character password shows register_tips and nothing is sent.
		if(email.length()==0){
			Toast.makeText(
					EmailRegisterActivity.this,
					getResources().getString(R.string.email_empty),
					Toast.LENGTH_SHORT).show();
		}else if(!password.equals(confirmET.getText().toString().trim())){
			Toast.makeText(
					EmailRegisterActivity.this,
					getResources().getString(R.string.tips32),
					Toast.LENGTH_SHORT).show();
		}
		else if(password.length()>=6&&password.length()<=16){
			// The server call runs off the UI thread; the handler brings its result back to the UI
			// thread.
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(ELSClient.register(email, password));
				}
			}).start();
		}
		else {
			Toast.makeText(
				EmailRegisterActivity.this,
				getResources().getString(R.string.register_tips),
				Toast.LENGTH_SHORT).show();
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
