/*
 * Holds boolean flags, each true when the device's Android API level is at least the named release
 * (Eclair, Froyo, Ice Cream Sandwich, Jelly Bean, Jelly Bean MR1).
 */
package com.belnevel.smartbell.xiangling;

import android.annotation.SuppressLint;

public class Const {

	/**
	 * Each flag is set once when the class loads, so callers test a field instead of comparing
	 * SDK_INT each time.
	 */
	@SuppressLint("NewApi")
	public static final boolean IS_ECLAIR = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR);
	public static final boolean IS_FROYO = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO);
	public static final boolean IS_ICS = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean IS_JB = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean IS_JB_MR1 = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);

}
