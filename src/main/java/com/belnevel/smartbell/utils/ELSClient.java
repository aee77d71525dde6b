package com.belnevel.smartbell.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.bean.CameraInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the account server at Utils.getServer: each call POSTs a JSON object to
 * http://server/account/... (or /push/...) and returns the HTTP status, 200 for success, 405 when the
 * server refuses, 0 when it cannot be reached. Every call blocks, so it runs off the UI thread.
 */
public class ELSClient {

	private static final int TIMEOUT = 10000;

	/** A server answer: the status, and the JSON object a 200 carries (null if none). */
	static class Reply {
		int status;
		JSONObject body;
	}

	/** On success replaces app.camerainfo with the doorbells bound to the account. */
	public static int login(SmartBellApplication app, String email, String password, String registrationId) {
		JSONObject request = new JSONObject();
		request.put("email", email);
		request.put("password", password);
		request.put("regId", registrationId);
		Reply reply = post(app, "/account/login", request);
		if (reply.status == 200) {
			JSONArray doorbells = reply.body == null ? null : reply.body.getJSONArray("doorbells");
			if (doorbells == null)
				return -1;
			List<CameraInfo> list = new ArrayList<CameraInfo>();
			for (int i = 0; i < doorbells.size(); i++) {
				JSONObject doorbell = doorbells.getJSONObject(i);
				CameraInfo info = new CameraInfo();
				info.devName = doorbell.getString("devName");
				info.uid = doorbell.getString("uid");
				info.password = doorbell.getString("password");
				info.model = doorbell.getString("model");
				info.relationship = doorbell.getString("relationship");
				list.add(info);
			}
			app.camerainfo.clear();
			app.camerainfo.addAll(list);
		}
		return reply.status;
	}

	public static int register(String email, String password) {
		JSONObject request = new JSONObject();
		request.put("email", email);
		request.put("password", password);
		return post(SmartBellApplication.instance, "/account/register", request).status;
	}

	/**
	 * With forgot set, asks the server to start a password reset for the e-mail; otherwise changes the
	 * password from oldPassword to newPassword.
	 */
	public static int resetPassword(String email, String code, String oldPassword, String newPassword, boolean forgot) {
		JSONObject request = new JSONObject();
		request.put("email", email);
		request.put("code", code);
		request.put("oldPassword", oldPassword);
		request.put("newPassword", newPassword);
		request.put("forgot", forgot);
		return post(SmartBellApplication.instance, "/account/password", request).status;
	}

	/** Adds the doorbell to the account's list on the server. */
	public static int bindUidOnUser(String email, String uid, String password, String name, String model) {
		JSONObject request = new JSONObject();
		request.put("email", email);
		request.put("uid", uid);
		request.put("password", password);
		request.put("name", name);
		request.put("model", model);
		return post(SmartBellApplication.instance, "/account/bind", request).status;
	}

	public static int unBindUidOnUser(String email, String uid) {
		JSONObject request = new JSONObject();
		request.put("email", email);
		request.put("uid", uid);
		return post(SmartBellApplication.instance, "/account/unbind", request).status;
	}

	/** Replaces the doorbells that push to this registration with uids, a JSON array of UID strings. */
	public static int updateUIDList(Context context, String registrationId, String uids) {
		JSONObject request = new JSONObject();
		request.put("regId", registrationId);
		request.put("uids", JSON.parseArray(uids));
		return post(context, "/push/uids", request).status;
	}

	static Reply post(Context context, String path, JSONObject request) {
		Reply reply = new Reply();
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + Utils.getServer(context) + path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toJSONString().getBytes("UTF-8"));
			out.close();
			reply.status = connection.getResponseCode();
			if (reply.status == 200) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					text.write(buffer, 0, n);
				in.close();
				if (text.size() > 0)
					reply.body = JSON.parseObject(text.toString("UTF-8"));
			}
		} catch (IOException e) {
			reply.status = 0;
		} catch (JSONException e) {
			// an answer that is not the JSON object expected
			reply.status = -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return reply;
	}
}
