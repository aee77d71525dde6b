package com.tutk.IOTC;

/** Readers for the little-endian integers of the device's messages. */
public class Packet {

	/** The int in bytes 0..3, least significant byte first. */
	public static int byteArrayToInt_Little(byte[] data) {
		return byteArrayToInt_Little(data, 0);
	}

	/** The int in bytes offset..offset+3, least significant byte first. */
	public static int byteArrayToInt_Little(byte[] data, int offset) {
		// & 0xff stops each byte from sign-extending, so FF 00 00 00 reads as 255 and FF FF FF FF
		// as -1. offset + 3 must lie inside data, or ArrayIndexOutOfBoundsException is thrown.
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}
}
