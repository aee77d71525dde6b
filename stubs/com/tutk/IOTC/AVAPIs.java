/*
 * Stand-in for TUTK's AVAPIs (native AV SDK, not served): only the version query the app shows.
 */
package com.tutk.IOTC;

public class AVAPIs {
	/** The stand-in's own version, 1.0.0.0 (one byte per part, the first in the top byte). */
	public static int avGetAVApiVer() {
		return 0x01000000;
	}
}
