/*
 * Stand-in for GCMRegistrar of Google's GCM client library (gcm.jar), which no registry here serves
 * and whose service is gone. Only the calls this app makes. Where Google's service would hand out a
 * registration id, register() makes one for this install and keeps it, with the "registered on the
 * app's server" flag, in a preferences file of its own.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_registrar";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Throws IllegalStateException unless the manifest declares <package>.permission.C2D_MESSAGE. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** Gives this install a registration id, unless it has one already. */
	public static void register(Context context, String... senderIds) {
		// Unlike GCM, which delivers the id later to the app's intent service, this stub stores a
		// random id at once and ignores senderIds.
		if (getRegistrationId(context).length() == 0) {
			prefs(context).edit().putString(REG_ID, UUID.randomUUID().toString()).commit();
		}
	}

	/** The registration id of this install, or "" when it has none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	/** Drops the registration id, and with it the on-server flag. */
	public static void unregister(Context context) {
		prefs(context).edit().remove(REG_ID).remove(ON_SERVER).commit();
	}

	/** Nothing to release: the stand-in keeps no receiver or thread. */
	public static void onDestroy(Context context) {
	}
}
