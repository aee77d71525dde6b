/*
 * Stand-in for TUTK's st_LanSearchInfo (native IOTC SDK, not served): one device found by
 * Camera.SearchLAN.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;

	public st_LanSearchInfo(byte[] uid, byte[] ip, int port) {
		this.UID = uid;
		this.IP = ip;
		this.port = port;
	}
}
