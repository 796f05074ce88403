/*
 * Runs NewHttpCaller against a JDK HttpServer on the loopback address. The /echo path returns the
 * raw query the server received, and every other path answers 500. The caller is set to GET with a
 * body parser that returns the body unchanged, so call() gives back exactly the query that was
 * sent. This lets the test check parameter encoding directly. The other test requires every
 * failure, whether a bad status, a refused connection or a null URL, to surface as an IOException.
 */
package com.lornedex.count.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The query NewHttpCaller sends, and the IOException it throws when there is no good reply. */
public class NewHttpCallerTest {

	/**
	 * Created fresh for each test and stopped afterwards, so tests never share a port.
	 */
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// /echo answers 200 with the raw query it got; any other path answers 500.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			boolean echo = ex.getRequestURI().getPath().equals("/echo");
			// String.valueOf turns a missing query into the text null instead of throwing.
			byte[] body = (echo ? String.valueOf(ex.getRequestURI().getRawQuery()) : "failed")
					.getBytes(StandardCharsets.UTF_8);
			// The declared length must equal the byte count, or the reply is cut short or waits
			// for more data.
			ex.sendResponseHeaders(echo ? 200 : 500, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * With GET the map goes into the URL query. The identity parser makes call() return the raw
	 * response body.
	 */
	private static NewHttpCaller echoCaller() {
		NewHttpCaller caller = new NewHttpCaller();
		caller.setThreadMethod("GET");
		caller.setThreadOnParseBody(new NewHttpCaller.OnParseBody() {
			@Override
			public String parseBody(String responseBody) {
				return responseBody;
			}
		});
		return caller;
	}

	@Test
	public void sendsTheMapAsAUtf8QueryWithoutNullValues() throws Exception {
		// LinkedHashMap keeps insertion order, which fixes the order of the expected query.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("realname", "张 三");
		map.put("s", null);
		map.put("t", "1");
		String query = echoCaller().call(base + "/echo", map);
		// Values are percent-encoded as UTF-8 with the space written as +. The null-valued key s
		// is left out entirely rather than sent empty.
		assertEquals("realname=%E5%BC%A0+%E4%B8%89&t=1", query);
	}

	@Test
	public void nonSuccessStatusClosedPortAndNullUrlThrowIOException() throws Exception {
		int closedPort;
		// Binding and then closing a socket yields a port that had just been free, so a connection
		// to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// All three URLs must end in an IOException. An unchecked exception, for example one from
		// the null URL, would escape the catch and fail the test.
		String[] urls = { base + "/other", "http://127.0.0.1:" + closedPort + "/index.php", null };
		for (String url : urls) {
			try {
				echoCaller().call(url, new HashMap<String, Object>());
				fail("no IOException for " + url);
			} catch (IOException expected) {
			}
		}
	}
}
