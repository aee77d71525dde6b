/*
 * Stand-in for the maker's servers, which cannot be had: the account service (ELSClient), the push
 * service (ServerUtilities and ELSClient.updateUIDList) and the firmware list (BMUpgradeActivity), in
 * one small JDK HttpServer on 127.0.0.1 that keeps everything in memory.
 *
 * Calls are POSTs of a JSON object; the HTTP status is the result the app reads (200 done, 405 refused,
 * 400 not a JSON object, 404 unknown path), and a 200 may carry a JSON object back.
 *   /account/register {email, password}                      405 if the e-mail is taken
 *   /account/login    {email, password, regId}               405 unless the stored password matches;
 *                                                            200 {doorbells: [{devName, uid, password, model, relationship}]}
 *   /account/password {email, code, oldPassword, newPassword, forgot}
 *                     forgot: 200 for a known e-mail (there is no mail to send), else 405;
 *                     otherwise the new password replaces the old one if oldPassword matches, else 405
 *   /account/bind     {email, uid, password, name, model}    adds or replaces the account's doorbell
 *   /account/unbind   {email, uid}
 *   /push/register    {regId}                                200 {channel_id}, one channel per registration
 *   /push/bind, /push/unbind {regId, uid}                    the registration's cameras; 405 for an unknown regId
 *   /push/uids        {regId, uids: [..]}                    replaces the registration's cameras
 * GET /Firmware/820HISI/release.php answers the firmware list, a JSON array of build numbers (the last
 * part of a doorbell's version, which the app compares with it), newest first.
 *
 * Run: java -cp <classes and dependencies> standin.StandInServer PORT [BUILD ...] (see the README)
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {

	private static class Account {
		String password;
		/** uid -> {devName, uid, password, model, relationship}, in binding order. */
		final Map<String, JSONObject> doorbells = new LinkedHashMap<String, JSONObject>();
	}

	private static class Push {
		String channelId;
		final Set<String> uids = new LinkedHashSet<String>();
	}

	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Push> pushes = new HashMap<String, Push>();
	private List<String> firmware = new ArrayList<String>();
	private int channels;

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void setFirmware(String... versionsNewestFirst) {
		firmware = new ArrayList<String>(Arrays.asList(versionsNewestFirst));
	}

	/** The UIDs bound to that account, in binding order (empty for an unknown account). */
	public synchronized List<String> doorbellsOf(String email) {
		Account account = accounts.get(email);
		return account == null ? new ArrayList<String>() : new ArrayList<String>(account.doorbells.keySet());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject reply = new JSONObject();
		String text = null;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/Firmware/820HISI/release.php")) {
				synchronized (this) {
					text = JSON.toJSONString(firmware);
				}
				status = 200;
			} else {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject request = "POST".equals(exchange.getRequestMethod()) ? JSON.parseObject(body) : null;
				status = request == null ? 400 : answer(path, request, reply);
			}
		} catch (RuntimeException e) {
			status = 400;
		}
		if (text == null && status == 200 && !reply.isEmpty())
			text = reply.toJSONString();
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	private synchronized int answer(String path, JSONObject request, JSONObject reply) {
		String email = request.getString("email");
		Account account = email == null ? null : accounts.get(email);
		String uid = request.getString("uid");
		String regId = request.getString("regId");
		Push push = regId == null ? null : pushes.get(regId);
		switch (path) {
		case "/account/register": {
			String password = request.getString("password");
			if (email == null || email.isEmpty() || password == null || password.isEmpty() || account != null)
				return 405;
			account = new Account();
			account.password = password;
			accounts.put(email, account);
			return 200;
		}
		case "/account/login": {
			if (account == null || !account.password.equals(request.getString("password")))
				return 405;
			JSONArray doorbells = new JSONArray();
			doorbells.addAll(account.doorbells.values());
			reply.put("doorbells", doorbells);
			return 200;
		}
		case "/account/password": {
			if (account == null)
				return 405;
			if (request.getBooleanValue("forgot"))
				return 200;
			String newPassword = request.getString("newPassword");
			if (!account.password.equals(request.getString("oldPassword")) || newPassword == null || newPassword.isEmpty())
				return 405;
			account.password = newPassword;
			return 200;
		}
		case "/account/bind": {
			if (account == null || uid == null || uid.isEmpty())
				return 405;
			JSONObject doorbell = new JSONObject();
			doorbell.put("devName", request.getString("name"));
			doorbell.put("uid", uid);
			doorbell.put("password", request.getString("password"));
			doorbell.put("model", request.getString("model"));
			// The account bound it, so it is the account's own doorbell, as the app marks those it adds.
			doorbell.put("relationship", "belongto");
			account.doorbells.put(uid, doorbell);
			return 200;
		}
		case "/account/unbind":
			return account != null && account.doorbells.remove(uid) != null ? 200 : 405;
		case "/push/register":
			if (regId == null || regId.isEmpty())
				return 405;
			if (push == null) {
				push = new Push();
				push.channelId = "channel" + (++channels);
				pushes.put(regId, push);
			}
			reply.put("channel_id", push.channelId);
			return 200;
		case "/push/bind":
			if (push == null || uid == null || uid.isEmpty())
				return 405;
			push.uids.add(uid);
			return 200;
		case "/push/unbind":
			return push != null && push.uids.remove(uid) ? 200 : 405;
		case "/push/uids": {
			JSONArray uids = request.getJSONArray("uids");
			if (push == null || uids == null)
				return 405;
			push.uids.clear();
			for (int i = 0; i < uids.size(); i++)
				push.uids.add(uids.getString(i));
			return 200;
		}
		default:
			return 404;
		}
	}

	/** Arguments: the port (0 for a free one), then the firmware versions, newest first. */
	public static void main(String[] args) {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1)
			server.setFirmware(Arrays.copyOfRange(args, 1, args.length));
		System.out.println("StandInServer listening on 127.0.0.1:" + server.getPort());
	}
}
