/*
 * Starts a JDK HttpServer on a free loopback port with one handler. The handler records the
 * request method and body and answers with a fixed page of about 2000 lines. It then calls
 * JspUrlConnect.procConnect with the page URL and a parameter string. The test checks that a POST
 * carrying exactly those parameters was sent and that the returned bytes equal the whole page.
 */
package com.ellenix.cfclient.web.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * JspUrlConnect.procConnect posts the parameter string to the page and returns the whole reply, however much longer it is than
 * what the stream first reports as available (a local page on a free port of this machine).
 */
public class JspUrlConnectTest {

	@Test
	public void postsTheParametersAndReturnsTheWholeReply() throws Exception {
		final StringBuffer request = new StringBuffer();
		StringBuffer reply = new StringBuffer("getInsertQuery POST\n");
		// About 2000 lines make the reply far larger than a first read or available() on the
		// stream is likely to cover, so a partial read would fail the byte comparison.
		for (int i = 0; i < 2000; i++) reply.append("line ").append(i).append("\n");
		// The reply is turned into bytes once, so the handler and the assert use the same array.
		final byte[] page = reply.toString().getBytes("UTF-8");
		// Port 0 lets the system pick a free port, read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/test/getInsertQuery.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Reads the request body byte by byte up to end of stream.
				for (int b; (b = in.read()) >= 0;) body.write(b);
				// Recorded as method, a space and the body, for example "POST TABLE_NAME=T".
				request.append(exchange.getRequestMethod()).append(' ').append(body.toString("UTF-8"));
				// The exact length is sent, so the client gets a fixed-length reply.
				exchange.sendResponseHeaders(200, page.length);
				OutputStream out = exchange.getResponseBody();
				out.write(page);
				out.close();
			}
		});
		server.start();
		try {
			HashMap map = new HashMap();
			map.put("jspUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/test/getInsertQuery.jsp");
			// The parameter string is what procConnect posts as the body.
			map.put("param", "TABLE_NAME=T");
			byte[] result = new JspUrlConnect().procConnect(map, true);
			assertEquals("POST TABLE_NAME=T", request.toString());
			assertArrayEquals(page, result);
		} finally {
			// Stopping with no delay in finally frees the port even when an assert fails.
			server.stop(0);
		}
	}
}
