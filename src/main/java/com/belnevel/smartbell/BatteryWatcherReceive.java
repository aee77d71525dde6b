/*
 * Holds one static screen-off receiver that the activities register in onResume and unregister in
 * onPause; on a screen-off broadcast it only writes a log line.
 */
package com.belnevel.smartbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 
 * Function: BatteryWatcherReceive listens for the screen being turned off.
 *
 */
public class BatteryWatcherReceive extends BroadcastReceiver {
    private static final String LOG_TAG = "HomeReceiver";
    /**
     * Shared by every caller: each registration replaces it with a new instance, and unregistering
     * removes the instance stored last, using the context passed in.
     */
    private static BatteryWatcherReceive mScreenOffReceiver = null;
    private SmartBellApplication app;
   
    /**Logs the screen-off broadcast **/

    @Override
    public void onReceive(Context context, Intent intent) {
    	app = (SmartBellApplication) context.getApplicationContext();
        String action = intent.getAction();
        Log.i(LOG_TAG, "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        	Log.i(LOG_TAG, "Screen off");
        }
    }
    /**registered service **/

    public static void registerScreenOffReceiver(Context context) {
        Log.i(LOG_TAG, "registerScreenOffReceiver");
        mScreenOffReceiver = new BatteryWatcherReceive();
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mScreenOffReceiver, screenOffFilter);
    }
    
    /**cancellation of registered Service**/

    public static void unregisterScreenOffReceiver(Context context) {
        Log.i(LOG_TAG, "unregisterScreenOffReceiver");
        // The null check covers only an unregister before any registration; the field is not reset
        // after unregistering.
        if (null != mScreenOffReceiver) {
            context.unregisterReceiver(mScreenOffReceiver);
        }
    }
}
