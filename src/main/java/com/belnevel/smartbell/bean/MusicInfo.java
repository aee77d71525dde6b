/*
 * Simple track record of title, url and artist, built either empty or with all three, with a
 * toString that lists them.
 */
package com.belnevel.smartbell.bean;

public class MusicInfo {
	public String title;
	public String url;
	public String artist;
	
	public MusicInfo() {
		super();
	}
	
	public MusicInfo(String title, String url, String artist) {
		super();
		this.title = title;
		this.url = url;
		this.artist = artist;
	}

	@Override
	public String toString() {
		return "MusicInfo [title=" + title + ", url=" + url + ", artist="
				+ artist + "]";
	}
	
	
	
}
