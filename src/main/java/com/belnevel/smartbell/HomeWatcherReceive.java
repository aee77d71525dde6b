/*
 * Listens for the system broadcast that closes the system dialogs and logs it when its "reason"
 * extra is "homekey"; it takes no other action. The static helpers keep one receiver instance in
 * mHomeKeyReceiver. Each register call creates and registers a new instance, and unregister
 * removes the last one registered. The activities call register in onResume and unregister in
 * onPause.
 */
package com.belnevel.smartbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 
 * Function: HomeWatcherReceive listens for the home key, which closes the system dialogs.
 *
 */
public class HomeWatcherReceive extends BroadcastReceiver {
    private static final String LOG_TAG = "HomeReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static HomeWatcherReceive mHomeKeyReceiver = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(LOG_TAG, "onReceive: action: " + action);
        // Both the action and the reason extra must match; a missing extra gives null, and equals
        // on the constant then returns false.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            Log.i(LOG_TAG, "Home key");
        }
    }

    public static void registerHomeKeyReceiver(Context context) {
        Log.i(LOG_TAG, "registerHomeKeyReceiver");
        // The field keeps only the newest instance, and that instance is the one unregister
        // removes.
        mHomeKeyReceiver = new HomeWatcherReceive();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
        // The null check and the reset below make an unregister without a matching register, or a
        // second unregister, do nothing.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }
}
