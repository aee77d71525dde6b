/*
 * Mutable record for one device: its database id, identifiers, nickname, viewing credentials,
 * channel, snapshot bitmap and runtime status fields. The constructor fills the stored identity,
 * and the other fields are set directly afterwards.
 */
package com.belnevel.smartbell.bean;

import android.graphics.Bitmap;

public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String nickName;
	public String UID;
	public String view_Account;
	public String view_Password;
	/**
	 * Starts as an empty string rather than null, so it can be concatenated or compared before any
	 * status arrives.
	 */
	public String status = "";
	public int mode;
	public long kb = 0;
	public Bitmap snapshot;
	public int channelIndex;
	public boolean wifiStatus = false;
	public String ip_address;// IP地址

	public DeviceInfo(long dBID, String uUID, String nickName, String uID, String view_Account,
			String view_Password, int channelIndex, Bitmap snapshot) {
		super();
		DBID = dBID;
		UUID = uUID;
		this.nickName = nickName;
		UID = uID;
		this.view_Account = view_Account;
		this.view_Password = view_Password;
		this.channelIndex = channelIndex;
		this.snapshot = snapshot;
	}

	/**
	 * The text includes the view password and leaves out kb and wifiStatus.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [DBID=" + DBID + ", UUID=" + UUID + ", nickName="
				+ nickName + ", UID=" + UID + ", view_Account=" + view_Account
				+ ", view_Password=" + view_Password + ", status=" + status
				+ ", mode=" + mode + ", snapshot=" + snapshot
				+ ", channelIndex=" + channelIndex + ", ip_address="
				+ ip_address + "]";
	}
}
