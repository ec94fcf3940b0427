/*
 * Sends the game's HTTP calls through HTTPRequest to a local HttpServer started before each test
 * and stopped after it. The server's handlers echo the method and a header, serve a fixed byte
 * pattern, or answer 404. The game's success and failure callbacks are recorded as raw values, so
 * the tests can check both what the server received and the type of each answer.
 */
package com.brararen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brararen.cats.client.MainActivity;
import com.brararen.http.HTTPRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velritor.lime.HaxeObject;

/** Volley's requests against a small server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	private HttpServer server;
	private String base;
	/**
	 * Synchronized, because the server adds to it from its own threads while the test reads it.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled with i cast to a byte, so the values repeat every 256 bytes.
	 */
	private final byte[] download = new byte[2500];

	/** Keeps the raw values the game's callback gets. */
	private static class Values extends HaxeObject {

		/**
		 * Callbacks may arrive off the test thread, which polls this list.
		 */
		final List<Object> values = Collections.synchronizedList(new ArrayList<Object>());

		@Override
		public Object call1(String function, Object arg0) {
			values.add(arg0);
			return null;
		}
	}

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < download.length; i++) {
			download[i] = (byte) i;
		}
		// Port 0 lets the system pick a free loopback port; the chosen port is read back into the
		// base URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A missing X-Cat header is recorded as "null".
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Cat") + " " + body);
			byte[] answer = ("hello " + exchange.getRequestMethod()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/file", exchange -> {
			exchange.sendResponseHeaders(200, download.length);
			exchange.getResponseBody().write(download);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Launcher.launch(MainActivity.class, new Intent());
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void requestsReachTheServerAndAnswer() throws Exception {
		Values ok = new Values();
		Values fail = new Values();
		HTTPRequest.doHTTPRequest("GET", base + "/echo", new String[] {"X-Cat"}, new String[] {"tabby"}, ok, null, fail, null, false);
		Launcher.idleUntil(() -> ok.values.size() == 1);
		// The method is upper-cased, so "post" is sent as POST. The final true asks for the answer
		// as bytes instead of a String.
		HTTPRequest.doHTTPRequest("post", base + "/echo", new String[] {"X-Cat"}, new String[] {"calico"}, ok, null, fail, "{\"score\":9}", true);
		Launcher.idleUntil(() -> ok.values.size() == 2);
		// An unrecognised method such as FETCH is sent as GET, with no headers.
		HTTPRequest.doHTTPRequest("FETCH", base + "/echo", null, null, ok, null, fail, null, false);
		HTTPRequest.doHTTPRequest("GET", base + "/missing", null, null, ok, null, fail, null, false);
		// The 404 goes to the failure callback only, and its handler records nothing, so the
		// received list holds three entries.
		Launcher.idleUntil(() -> ok.values.size() == 3 && fail.values.size() == 1);

		assertEquals("GET tabby ", received.get(0));
		assertEquals("POST calico {\"score\":9}", received.get(1));
		assertEquals("GET null ", received.get(2));
		assertEquals("hello GET", ok.values.get(0));
		assertArrayEquals("hello POST".getBytes("UTF-8"), (byte[]) ok.values.get(1));
		assertEquals("hello GET", ok.values.get(2));
		// The failure callback gets ":(" rather than the status or body.
		assertEquals(":(", fail.values.get(0));
	}

	@Test
	public void downloadsWriteTheWholeBody() throws Exception {
		File target = File.createTempFile("download", ".bin");
		HTTPRequest.downloadAndWrite(base + "/file", target.getPath());
		// The whole 2500-byte body must land in the file unchanged.
		assertArrayEquals(download, Files.readAllBytes(target.toPath()));

		// A malformed URL throws nothing, and the existing file stays in place.
		HTTPRequest.downloadAndWrite("not a url", target.getPath());
		assertTrue(target.exists());
	}
}
