package com.belnevel.smartbell.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gcm.GCMRegistrar;

/**
 * Client of the push server at Utils.getServer: registers this phone's push registration id and the
 * doorbells whose rings it should receive. Every call blocks, so it runs off the UI thread.
 */
public final class ServerUtilities {

	/**
	 * Registers the id with the push server. On success marks it registered on the server and stores
	 * the push channel the server gives it; returns whether the server accepted it.
	 */
	public static boolean register(Context context, String regId) {
		JSONObject request = new JSONObject();
		request.put("regId", regId);
		ELSClient.Reply reply = ELSClient.post(context, "/push/register", request);
		String channelId = reply.body == null ? null : reply.body.getString("channel_id");
		if (reply.status != 200 || channelId == null)
			return false;
		GCMRegistrar.setRegisteredOnServer(context, true);
		Utils.setChannel_id(context, channelId);
		return true;
	}

	public static void bindCamera(Context context, String regId, String uid) {
		JSONObject request = new JSONObject();
		request.put("regId", regId);
		request.put("uid", uid);
		ELSClient.post(context, "/push/bind", request);
	}

	public static void unbindCamera(Context context, String regId, String uid) {
		JSONObject request = new JSONObject();
		request.put("regId", regId);
		request.put("uid", uid);
		ELSClient.post(context, "/push/unbind", request);
	}
}
