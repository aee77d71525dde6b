/*
 * Logs in with an email account. onCreate ensures a GCM registration id exists and is known to the
 * app server, then initData prefills the last stored account and may start an automatic login.
 * login marks the account as last used, shows a progress dialog and runs LoginTask, which calls
 * ELSClient.login off the main thread and posts its int result to handler. On 200, handler records
 * app.currentLoginEmail, stores the password if remember is checked and moves on to
 * CameraListActivity. Any other code shows a toast and clears isLoging so the user can retry.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.ServerUtilities;
import com.belnevel.smartbell.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

public class EmailLoginActivity extends Activity {
	private EditText mUserNameET;
	private EditText mPasswordET;
	private TextView forgetpw;
	private CheckBox rememberCB;
	private CheckBox autoLoginCB;

	private OptionsDBHelper mOptionsDBHelper;
	/**
	 * Set when a login starts and cleared by the 0, 405 and default results, so repeated taps or
	 * auto-login cannot start a second LoginTask while one is pending.
	 */
	boolean isLoging = false;
	boolean isAutoLogin = false;

	private ProgressDialog progressDialog;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:// login success
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Read from the field at handling time and trimmed, the same way it was sent to
				// the server.
				app.currentLoginEmail = mUserNameET
						.getText().toString().trim();
				// With remember checked, the row is rewritten with the password; otherwise the row
				// written by login, with an empty password and remember off, stays as it is.
				if (rememberCB.isChecked()) {
					storeAccount(mUserNameET.getText()
							.toString().trim(), mPasswordET
							.getText().toString().trim(), rememberCB
							.isChecked());
				}
				Intent intent = new Intent(EmailLoginActivity.this,
						CameraListActivity.class);
				startActivity(intent);
				EmailLoginActivity.this.finish();
				break;
			}
			case 0:
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(
						EmailLoginActivity.this,
						getResources().getString(
								R.string.tips18),
						Toast.LENGTH_SHORT).show();
				isLoging = false;
				break;
			}
			case 405: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(
						EmailLoginActivity.this,
						getResources().getString(
								R.string.tips19),
						Toast.LENGTH_SHORT).show();
				isLoging = false;
				break;
			}
			default: // other error
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				isLoging = false;
				Toast.makeText(
						EmailLoginActivity.this,
						getResources().getString(
								R.string.login_failed),
						Toast.LENGTH_LONG).show();
				break;
			}
			}
		}
	};
	long mExitTime;
	private SmartBellApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_login_activity);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// With an empty registration id, GCMRegistrar.register is called. With an id stored but
		// not yet confirmed on the server, a background task sends it through
		// ServerUtilities.register and unregisters if that fails.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(context, regId);
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared so that onDestroy only cancels a task that is still running.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
		app = (SmartBellApplication) getApplication();
		mUserNameET = (EditText) findViewById(R.id.username);
		mPasswordET = (EditText) findViewById(R.id.password);
		mPasswordET.setTransformationMethod(new PasswordTransformationMethod());
		rememberCB = (CheckBox) findViewById(R.id.rememberpw);
		forgetpw = (TextView) findViewById(R.id.forgetpw);
		forgetpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailLoginActivity.this,
						ForgetPWActivity.class);
				startActivity(intent);
			}
		});
		autoLoginCB = (CheckBox) findViewById(R.id.auto);
		mOptionsDBHelper = new OptionsDBHelper(EmailLoginActivity.this);
		progressDialog = new ProgressDialog(EmailLoginActivity.this);
		progressDialog.setMessage("login...");
		initData();
	}

	class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				handler.sendEmptyMessage(ELSClient.login(app,
						mUserNameET.getText().toString()
						.trim(), mPasswordET.getText()
						.toString().trim(), GCMRegistrar.getRegistrationId(EmailLoginActivity.this)));
			} catch (Exception e) {
				e.printStackTrace();
				// -1 matches none of the handled codes, so it lands in the default branch and
				// shows login_failed.
				handler.sendEmptyMessage(-1); // other error
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		// The shared camera and device lists are emptied each time this screen comes to the front,
		// so lists filled after an earlier login are not reused.
		app.cameraList.clear();
		app.deviceList.clear();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Cancels a pending server registration and passes the application context to
		// GCMRegistrar.onDestroy.
		GCMRegistrar.onDestroy(this.getApplicationContext());
		super.onDestroy();
	}

	public void back(View view) {
		// Returns to RegisterOrLoginActivity explicitly and finishes this screen.
		Intent intent = new Intent(EmailLoginActivity.this,
				RegisterOrLoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void initData() {
		int mCount = restoreAccounts();
		OptionsDBHelper.UserAccount user = restoreLastAccount();
		// The fields are filled only when the table has rows and a last account is found. The
		// listener is attached after setChecked, so restoring the saved state does not write it
		// back through Utils.setIsAuto.
		if (mCount > 0 && user != null) {
			rememberCB.setChecked(user.getRembPwd());
			mUserNameET.setText(user.getUserName());
			mPasswordET.setText(user.getPassWord());
		}
		isAutoLogin = Utils.getIsAuto(EmailLoginActivity.this);
		autoLoginCB.setChecked(isAutoLogin);
		autoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Utils.setIsAuto(EmailLoginActivity.this, isChecked);
			}
		});
		if (isAutoLogin) {
			autoLogin();
		}
	}

	private void autoLogin() {
		// login ignores its View argument, so null is accepted.
		login(null);
	}

	public void login(View view) {
		// Runs only when both fields have non-zero untrimmed length and no login is pending.
		if (mUserNameET.getText().toString().length() != 0
				&& mPasswordET.getText().toString().length() != 0 && !isLoging) {
			isLoging = true;
			if (progressDialog != null) {
				progressDialog.show();
			}
			// Before the server answers, the user name is saved with an empty password and
			// remember off, and it is marked as the last account.
			storeAccount(mUserNameET.getText().toString().trim(), "", false);
			try {
				LoginTask task =new LoginTask();
				task.execute("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the helper and returns queryDataCount; initData calls restoreLastAccount next, which
	 * opens the helper again and closes it.
	 */
	public int restoreAccounts() {
		mOptionsDBHelper.open();
		return mOptionsDBHelper.queryDataCount();
	}

	public OptionsDBHelper.UserAccount restoreLastAccount() {
		mOptionsDBHelper.open();
		OptionsDBHelper.UserAccount mUserAccount = mOptionsDBHelper.queryLastAcc();
		mOptionsDBHelper.close();
		return mUserAccount;
	}

	public void storeAccount(String uname, String password, boolean isRemb) {
		OptionsDBHelper.UserAccount mUserAccount = mOptionsDBHelper.new UserAccount();
		mUserAccount.setUserName(uname);
		mUserAccount.setPassWord(password);
		mUserAccount.setRembPwd(isRemb);
		mUserAccount.setAutoLog(false);
		mUserAccount.setLastAcc(true);
		mOptionsDBHelper.open();
		// updateState is called for the user first, then isOneExist chooses between updating the
		// existing row and inserting a new one.
		mOptionsDBHelper.updateState(uname);
		if (mOptionsDBHelper.isOneExist(uname)) {
			mOptionsDBHelper.updateOne(mUserAccount.getUserName(), mUserAccount);
		} else {
			mOptionsDBHelper.insert(mUserAccount);
		}
		mOptionsDBHelper.close();
	}
	
	public void removeAccount(String username) {
		mOptionsDBHelper.open();
		mOptionsDBHelper.deleteOne(username);
		mOptionsDBHelper.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows tips17. A second press
			// within 2000 ms (say 1500 ms later) sends the task to the background instead.
			// Returning true consumes every back press, so the key never finishes this activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(EmailLoginActivity.this,
						this.getResources().getString(R.string.tips17),
						Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						moveTaskToBack(true);
					}
				});
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
