/*
 * Stand-in for MediaTek's ElianNative, the native Wi-Fi smart-connection library (not served).
 * Starting a smart connection makes every stand-in doorbell that has no Wi-Fi join the given
 * network (StandInDoorbell.joinNetwork); each doorbell that joined then announces its UID about
 * once a second, until StopSmartConnection, in a 26-byte UDP datagram to 127.0.0.1:8888:
 * "SBID:" at 0..4, the 20-character UID at 5..24, a zero byte at 25.
 */
package com.mediatek.elian;

import com.tutk.IOTC.StandInDoorbell;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ElianNative {

	private static final int PORT = 8888;
	private static final byte[] LOOPBACK = { 127, 0, 0, 1 };
	private static Thread announcer;

	/** There is no native library to load: always true. */
	public static boolean LoadLib() {
		return true;
	}

	public static int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public static synchronized int StartSmartConnection(String ssid, String password, String custom, byte auth) {
		StopSmartConnection();
		final List<String> joined = new ArrayList<String>(StandInDoorbell.joinNetwork(ssid, password));
		announcer = new Thread(new Runnable() {
			public void run() {
				try {
					InetAddress to = InetAddress.getByAddress(LOOPBACK);
					DatagramSocket socket = new DatagramSocket();
					try {
						while (!Thread.currentThread().isInterrupted()) {
							for (String uid : joined) {
								byte[] data = new byte[26];
								System.arraycopy("SBID:".getBytes(), 0, data, 0, 5);
								System.arraycopy(uid.getBytes(), 0, data, 5, Math.min(20, uid.length()));
								socket.send(new DatagramPacket(data, data.length, to, PORT));
							}
							Thread.sleep(1000);
						}
					} finally {
						socket.close();
					}
				} catch (InterruptedException e) {
					// stopped
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "Elian announce");
		announcer.setDaemon(true);
		announcer.start();
		return 0;
	}

	public static synchronized int StopSmartConnection() {
		if (announcer != null) {
			announcer.interrupt();
			announcer = null;
		}
		return 0;
	}
}
