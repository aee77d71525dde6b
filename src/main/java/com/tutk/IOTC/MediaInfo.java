package com.tutk.IOTC;

public class MediaInfo {
	
	/**
	 * Holds the caller's array, not a copy; later writes show through.
	 */
	public byte[] data = null;
	public boolean isIFrame;
	public boolean isAudio;
    
	/**
	 * Description: constructor 
	 * @param data   视频的数据内容
	 * @param isIFrame   是否为I帧
	 * @param isAudio   是否为音频
	 */
	public MediaInfo(byte[] data, boolean isIFrame, boolean isAudio) {
		// Stored as given, so null data is accepted.
		this.data = data;
		this.isIFrame = isIFrame;
		this.isAudio = isAudio;
	}
	
}
