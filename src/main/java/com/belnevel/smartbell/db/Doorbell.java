package com.belnevel.smartbell.db;

/**
 * One doorbell as the local tables keep it: its UID, the name shown for it and its password.
 * DBManager builds these from doorbell1.db rows, OptionsDBHelper.getDoorbell from its device table.
 */
public class Doorbell {
	public String uid;
	public String name;
	public String password;

	public Doorbell(String uid, String name, String password) {
		this.uid = uid;
		this.name = name;
		this.password = password;
	}
}
