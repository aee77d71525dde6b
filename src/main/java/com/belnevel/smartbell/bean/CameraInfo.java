/*
 * Plain holder of a camera's name, uid, password, model and relationship.
 */
package com.belnevel.smartbell.bean;

public class CameraInfo {
	public String devName;
	public String uid;
	public String password;
	public String model;
	public String relationship;
}
