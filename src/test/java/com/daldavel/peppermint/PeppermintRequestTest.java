/*
 * Exercises PeppermintRequest against a local HttpServer whose handlers answer() registers per
 * path. Each handler logs the Accept-Language header and the body into seen, then replies with
 * what its Reply returns, or with the exception text if it throws. results collects every callback
 * JSON, and next() waits up to 10 s for one. The tests cover the posted body and header, error
 * codes for a non-JSON reply, a refused connection and timeouts, the stored peppermint_rq timeout,
 * and the guest/key to guest/generate chain with RSA encryption.
 */
package com.daldavel.peppermint;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Activity;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.probaseball3d.normal.freefull.google.global.android.common.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeppermintRequestTest {
	interface Reply { String to(String body) throws Exception; }

	private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
	private final PeppermintCallback cb = results::add;
	/**
	 * Written from the server's handler thread and read by the test thread, hence a copy-on-write
	 * list.
	 */
	private final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
	private Activity activity;
	private HttpServer server;
	private String url;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void answer(String path, Reply reply) {
		server.createContext(path, ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), out;
			seen.add(ex.getRequestHeaders().getFirst("Accept-Language") + " " + body);
			try { out = reply.to(body); } catch (Exception e) { out = e.toString(); }
			// A length of 0 makes HttpServer send the reply chunked, so its size need not be known
			// before writing.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(out.getBytes(UTF_8));
			ex.close();
		});
	}

	private JSONObject next() throws Exception {
		JSONObject r = results.poll(10, SECONDS);
		assertNotNull("no callback", r);
		return r;
	}

	private static long storedTimeout() {
		NetworkTimeoutProperties.loadProperties();
		return Long.parseLong(NetworkTimeoutProperties.getProperty("peppermint_rq"));
	}

	@Test
	public void requestPostsModuleDataAndCallsBackOnceWithServerJson() throws Exception {
		answer("/user/info", b -> "{\"type\":\"user/info\",\"error_code\":0,\"uid\":7}");
		new PeppermintRequest().request(url, "user/info", new JSONObject().put("uid", 7), cb);
		assertEquals(7, next().getInt("uid"));
		Locale l = Locale.getDefault();
		// Each seen entry is the header, a space, then the body. Splitting at the first space only
		// keeps a body that contains spaces whole. The header must read language-country, such as
		// en-US.
		String[] sent = seen.get(0).split(" ", 2);
		assertEquals(l.getLanguage() + "-" + l.getCountry(), sent[0]);
		JSONObject body = new JSONObject(sent[1]);
		assertEquals(7, body.getInt("uid"));
		assertEquals("baseball.android.global", body.getString("appid"));
		assertEquals(ModuleManager.getDatas(activity).getDID(), body.getString("did"));
		assertEquals(l.getLanguage(), body.getString("language"));
		assertEquals(l.getCountry(), body.getString("country"));
		// With no second callback within 300 ms and one request on the server, the callback fired
		// once and the request was not repeated.
		assertNull(results.poll(300, MILLISECONDS));
		assertEquals(1, seen.size());
		assertTrue(storedTimeout() >= NetworkTimeChecker.MIN_TIME_TO_WAIT);
	}

	@Test
	public void nonJsonBodyGives2101AndRefusedConnectionGives2000() throws Exception {
		answer("/bad", b -> "<html>");
		new PeppermintRequest().request(url, "bad", null, cb);
		JSONObject r = next();
		assertEquals(2101, r.getInt("error_code"));
		assertEquals("bad", r.getString("type"));

		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		new PeppermintRequest().request("http://127.0.0.1:" + closed.getLocalPort() + "/", "x", null, cb);
		r = next();
		assertEquals(2000, r.getInt("error_code"));
		assertEquals("x", r.getString("type"));
	}

	@Test
	public void storedTimeoutIsReadAndRepeatedTimeoutsGive2100() throws Exception {
		// A listener whose accept queue is full drops new connections, so they time out. With the
		// stored 1 ms the four attempts end at once; MIN_TIME_TO_WAIT would take 45 s.
		ServerSocket full = new ServerSocket(0, 1, server.getAddress().getAddress());
		InetSocketAddress addr = new InetSocketAddress("127.0.0.1", full.getLocalPort());
		List<Socket> held = new ArrayList<>();
		try {
			// Connects until an attempt times out after 200 ms, which shows the backlog of 1 is
			// full. The sockets stay open so the queue stays full during the request. At most 50
			// are made.
			for (int i = 0; i < 50; i++) {
				Socket s = new Socket();
				held.add(s);
				s.connect(addr, 200);
			}
		} catch (SocketTimeoutException queueFull) {
		}
		ModuleManager.getDatas(activity);
		NetworkTimeoutProperties.loadProperties();
		// The value is stored before the call so the request uses 1. The last assertion shows that
		// afterwards the stored value is at least MIN_TIME_TO_WAIT again.
		NetworkTimeoutProperties.setProperty("peppermint_rq", "1");
		NetworkTimeoutProperties.storeProperties();
		new PeppermintRequest().request("http://" + addr.getHostString() + ":" + addr.getPort() + "/", "slow", null, cb);
		// The sockets are released before asserting, so a failed assertion does not leave them
		// open. r is null if no callback came within 5 s.
		JSONObject r = results.poll(5, SECONDS);
		for (Socket s : held) s.close();
		full.close();
		assertEquals(2100, r.getInt("error_code"));
		assertEquals("Connection Timeout", r.getString("error_msg"));
		assertTrue(storedTimeout() >= NetworkTimeChecker.MIN_TIME_TO_WAIT);
	}

	@Test
	public void guestKeyChainsToRsaEncryptedGuestGenerate() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair keys = g.generateKeyPair();
		// getEncoded gives the X.509 form of the public key, which is sent Base64-encoded as
		// public_key.
		String pub = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		answer("/guest/key", b -> "{\"public_key\":\"" + pub + "\",\"signature\":\"sig1\"}");
		// Decrypts the body with the private key and adds the plain text to seen, after the
		// handler's own entry.
		answer("/guest/generate", b -> {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			seen.add(new String(c.doFinal(Base64.getDecoder().decode(b)), UTF_8));
			return "{\"type\":\"guest/generate\",\"error_code\":0}";
		});
		answer("/nokey/guest/key", b -> "{\"type\":\"guest/key\",\"error_code\":3}");
		answer("/badkey/guest/key", b -> "{\"public_key\":\"AAAA\"}");

		new PeppermintRequest().request(url, "guest/key", null, cb);
		JSONObject r = next();
		assertEquals("guest/create", r.getString("type"));
		assertEquals(0, r.getInt("error_code"));
		// seen holds guest/key's entry, then guest/generate's entry, then the decrypted text, so
		// index 2 is the plain JSON.
		JSONObject plain = new JSONObject(seen.get(2));
		assertEquals("sig1", plain.getString("signature"));
		assertEquals("baseball.android.global", plain.getString("appid"));
		assertEquals(ModuleManager.getDatas(activity).getDID(), plain.getString("did"));
		assertEquals(Locale.getDefault().getCountry(), plain.getString("hive_country"));
		assertEquals(System.currentTimeMillis() / 1000, plain.getLong("expire_time"), 60);

		// An error from guest/key is still reported under guest/create, carrying the server's code
		// 3.
		new PeppermintRequest().request(url + "nokey/", "guest/key", null, cb);
		r = next();
		assertEquals("guest/create", r.getString("type"));
		assertEquals(3, r.getInt("error_code"));

		// A key that cannot encrypt ends the chain with one 2000 and sends nothing unencrypted.
		new PeppermintRequest().request(url + "badkey/", "guest/key", null, cb);
		assertEquals("encrypt error", next().getString("error_msg"));
		assertNull(results.poll(300, MILLISECONDS));
		// Three entries come from the first chain, one from nokey and one from badkey's guest/key,
		// so guest/generate was never called for the bad key.
		assertEquals(5, seen.size());
	}
}
