/*
 * Stand-in for TUTK's IOTCAPIs (native IOTC SDK, not served): only the version query the app shows.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
	/** Writes the stand-in's own version, 1.0.0.0 (one byte per part, the first in the top byte). */
	public static void IOTC_Get_Version(int[] version) {
		version[0] = 0x01000000;
	}
}
