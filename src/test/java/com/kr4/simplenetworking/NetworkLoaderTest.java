package com.kr4.simplenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.listener.BitmapNetworkListener;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLoaderTest {
	private HttpServer server;
	private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	/** Records what reaches it, as "requestID=result" or "requestID!error". */
	private static class Listener implements JSONNetworkListener, BitmapNetworkListener {
		final String tag;
		final List<String> calls = new ArrayList<String>();
		final List<Object> results = new ArrayList<Object>();

		Listener(String tag) {
			this.tag = tag;
		}

		@Override
		public String getContainerTag() {
			return tag;
		}

		@Override
		public void JSONLoaded(String requestID, Object jsonObject) {
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			calls.add(requestID + "=" + jsonObject);
			results.add(jsonObject);
		}

		@Override
		public void JSONError(String requestID, String errorResponse) {
			calls.add(requestID + "!");
		}

		@Override
		public void bitmapLoaded(String requestID, Bitmap bitmap) {
			calls.add(requestID + "=" + bitmap.getWidth() + "x" + bitmap.getHeight());
		}

		@Override
		public void bitmapError(String requestID, String message) {
			calls.add(requestID + "!");
		}
	}

	@Before
	public void startServer() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		final Map<String, byte[]> pages = new HashMap<String, byte[]>();
		pages.put("/data", "{\"name\":\"Badges\"}".getBytes("UTF-8"));
		pages.put("/number", "1".getBytes("UTF-8"));
		pages.put("/bad", "<html>oops</html>".getBytes("UTF-8"));
		pages.put("/pass.png", png.toByteArray());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				served.add(exchange.getRequestURI().toString());
				byte[] body = pages.get(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
		// Every URL below names a host the test never reaches: the setting sends it here.
		System.setProperty("event.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("event.server");
		server.stop(0);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void resultsGoToTheListenerOfTheirTag() throws Exception {
		final Listener dashboard = new Listener("dashboard");
		final Listener credential = new Listener("credential");
		JSONNetworkLoader json = JSONNetworkLoader.getInstance();
		BitmapNetworkLoader bitmaps = BitmapNetworkLoader.getInstance();
		assertNull(json.registerListener(dashboard));
		json.registerListener(credential);
		bitmaps.registerListener(dashboard);

		Type mapType = new TypeToken<Map<String, Object>>() { }.getType();
		json.executeGet("dashboard", "DATA", "https://tickets.example/data?x=1", mapType);
		assertEquals("DATA", json.registerListener(dashboard));
		json.executeGet("credential", "ADD", "https://register.events.example/number");
		bitmaps.retrieveImage("dashboard", "PASS", "https://tickets.example/pass.png");
		waitFor(() -> dashboard.calls.size() == 2 && credential.calls.size() == 1);
		assertTrue(served.contains("/data?x=1"));
		assertTrue(dashboard.calls.contains("DATA={name=Badges}"));
		assertTrue(dashboard.results.get(0) instanceof Map);
		assertTrue(dashboard.calls.contains("PASS=3x2"));
		assertEquals(1.0, credential.results.get(0));
		assertNull(json.registerListener(dashboard));

		// Errors: a body that does not parse, a missing page.
		json.executeGet("dashboard", "BAD", "https://tickets.example/bad", mapType);
		bitmaps.retrieveImage("dashboard", "GONE", "https://tickets.example/missing.png");
		waitFor(() -> dashboard.calls.size() == 4);
		assertTrue(dashboard.calls.contains("BAD!"));
		assertTrue(dashboard.calls.contains("GONE!"));

		// A result for a tag with no listener is kept until one registers.
		json.unregisterListener(credential);
		json.executeGet("credential", "LIST", "https://register.events.example/data");
		waitFor(() -> served.size() == 6);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, credential.calls.size());
		assertEquals("LIST", json.registerListener(credential));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LIST={name=Badges}", credential.calls.get(1));
		assertNull(json.registerListener(credential));
		assertEquals(4, dashboard.calls.size());
	}
}
