package com.belnevel.smartbell.utils;

import android.content.Context;

/**
 * Clears the app's local data.
 */
public class DataCleanManager {

	/** Deletes every database of the app: the stored accounts and doorbells among them. */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
