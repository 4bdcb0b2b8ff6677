/*
 * Tests HttpConn end to end against a JDK HttpServer that starts on a free loopback port before
 * each test and stops after it. The handler stores the method, target, headers and UTF-8 body of
 * each request in volatile fields and counts requests. It then replies 200 with the reply bytes, a
 * "Reply: yes" header and an optional Content-Encoding. Tests build connections with conn() and
 * form(), run them through send(), and assert on both what the server saw and what HttpConn
 * reports.
 */
package br.com.solbeno.httpconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import totalcross.io.Stream;
import totalcross.util.IOUtils;

public class HttpConnTest {
	private HttpServer server;
	// what the server last received, and what it replies
	private volatile String method, target, body;
	private volatile Headers headers;
	/**
	 * Raised by the server thread once per handled request; contentIsSentAsTheBody uses it to show
	 * that empty content sends nothing.
	 */
	private volatile int requests;
	private volatile byte[] reply = "hello".getBytes();
	private volatile String encoding;

	@Before
	public void startServer() throws IOException {
		// Port 0 makes the system pick a free port, which conn() reads back through getAddress; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			// The whole request body is read before any field is set, so a test sees body and
			// method from the same request.
			IOUtils.copyLarge(exchange.getRequestBody(), received);
			method = exchange.getRequestMethod();
			target = exchange.getRequestURI().toString();
			headers = exchange.getRequestHeaders();
			body = received.toString("UTF-8");
			requests++;
			if (encoding != null) {
				exchange.getResponseHeaders().add("Content-Encoding", encoding);
			}
			exchange.getResponseHeaders().add("Reply", "yes");
			// Passing the reply length sends a Content-Length, which requestAndResponse expects as
			// 5 for "hello".
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpConn conn(String path, HttpMethod method) {
		// The URL has no scheme, only host:port and path; requestOptions checks that this plain
		// form gets no socket factory.
		HttpConn conn = new HttpConn("127.0.0.1:" + server.getAddress().getPort() + path);
		conn.setHttpMethod(method);
		return conn;
	}

	private static String send(HttpConn conn) throws IOException {
		// The connection is closed even when reading fails; several tests still call send again on
		// the same HttpConn after that close.
		try (HttpConn connection = conn) {
			Stream stream = connection.connect();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];
			// Reads 100-byte blocks until readBytes gives -1, then decodes the bytes as UTF-8.
			for (int n; (n = stream.readBytes(buffer, 0, buffer.length)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	@Test
	public void requestAndResponse() throws IOException {
		HttpConn conn = conn("/x", HttpMethod.GET);
		assertEquals("hello", send(conn));
		assertEquals("GET /x", method + " " + target);
		assertEquals(200, conn.getResponseCode());
		assertEquals("yes", conn.getHeadersResponse().get("Reply"));
		assertEquals(5, conn.getContentLength());
	}

	private HttpConn form(String path, HttpMethod method) {
		HttpConn conn = conn(path, method);
		conn.addFormContent("x", "1");
		conn.addFormContent("y", "a b");
		return conn;
	}

	@Test
	public void formGoesToQueryForGetAndToBodyOtherwise() throws IOException {
		// The fragment is dropped and the form fields are joined onto the existing query with '&';
		// form encoding turns the space in "a b" into '+'.
		send(form("/p?k=v#f", HttpMethod.GET));
		assertEquals("/p?k=v&x=1&y=a+b", target);
		send(form("/p", HttpMethod.POST));
		assertEquals("/p x=1&y=a+b", target + " " + body);
		// setForceQuery moves the form into the query even for POST, so the body is empty, hence
		// the trailing space in the expected string.
		HttpConn forced = form("/p", HttpMethod.POST);
		forced.setForceQuery(true);
		send(forced);
		assertEquals("/p?x=1&y=a+b ", target + " " + body);
	}

	@Test
	public void contentIsSentAsTheBody() throws IOException {
		HttpConn conn = conn("/", HttpMethod.POST);
		conn.setContent("text");
		send(conn);
		assertEquals("text", body);
		conn.setContent(new ByteArrayInputStream("from a stream".getBytes()));
		send(conn);
		assertEquals("from a stream", body);

		// Empty content makes connectIfContent return null without sending, so the count stays at
		// the two requests above.
		conn.setContent("");
		assertNull(conn.connectIfContent());
		assertEquals(2, requests);
	}

	@Test
	public void methodStringWinsOverTheEnum() throws IOException {
		HttpConn conn = conn("/", HttpMethod.PUT);
		send(conn);
		assertEquals("PUT", method);
		// The method string set after the enum is what goes out, so PATCH replaces PUT.
		conn.setHttpMethodString("PATCH");
		send(conn);
		assertEquals("PATCH", method);
	}

	@Test
	public void requestOptions() throws IOException {
		HttpConn conn = conn("/", HttpMethod.GET);
		conn.setContentType("text/plain");
		conn.addHeaderRequest("X-key", "v");
		send(conn);
		assertEquals("text/plain", headers.getFirst("Content-Type"));
		// Headers finds names regardless of case, so the "X-key" that was sent is found as
		// "X-Key".
		assertEquals("v", headers.getFirst("X-Key"));
		assertNull(conn.getHttpOpt().socketFactory);
		// An https URL gets a socket factory for TLS, unlike the plain URL above.
		assertNotNull(new HttpConn("https://127.0.0.1/").getHttpOpt().socketFactory);
	}

	@Test
	public void compressedRepliesAreDecodedAndOthersReadRaw() throws IOException {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (OutputStream out = new GZIPOutputStream(gzip)) {
			out.write("text".getBytes());
		}
		ByteArrayOutputStream deflate = new ByteArrayOutputStream();
		// DeflaterOutputStream writes zlib-wrapped data, which is what the deflate case sends.
		try (OutputStream out = new DeflaterOutputStream(deflate)) {
			out.write("text".getBytes());
		}
		String[] encodings = {"gzip", "deflate", "identity"};
		byte[][] replies = {gzip.toByteArray(), deflate.toByteArray(), "text".getBytes()};
		for (int i = 0; i < encodings.length; i++) {
			// Set before connecting because the handler reads these fields for each request; the
			// encoding name also serves as the assert message.
			encoding = encodings[i];
			reply = replies[i];
			HttpConn conn = conn("/", HttpMethod.GET);
			assertEquals(encoding, "text", send(conn));
			assertEquals(encoding, conn.getContentEncoding());
		}
	}

	@Test
	public void formAndBodyRules() {
		HttpConn raw = conn("/", HttpMethod.POST);
		// With protection off, the key and value go out as written and the separator is ";"; a key
		// added without a value appears bare.
		raw.setProtectForm(false);
		raw.setFormContentSeparator(";");
		raw.addFormContent("a b", "c&d");
		raw.addFormContent("bare");
		assertEquals("a b=c&d;bare", raw.getHttpOpt().data);

		HttpConn multi = conn("/", HttpMethod.POST);
		// A multimap repeats its key for each value, in list order.
		multi.setFormContentMultiMap(Collections.singletonMap("m", Arrays.asList("1", "2")));
		assertEquals("m=1&m=2", multi.getHttpOpt().data);
		multi.addFormContent("late", "x");
		// Once a multimap is set, addFormContent leaves data unchanged, and setContent below
		// replaces it entirely.
		assertEquals("m=1&m=2", multi.getHttpOpt().data);
		multi.setContent("replaced");
		assertEquals("replaced", multi.getHttpOpt().data);

		multi.setContent(new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("broken");
			}
		});
		// getHttpOpt reads the content stream, and the IOException from read comes out wrapped in
		// IORuntimeException.
		assertThrows(IORuntimeException.class, multi::getHttpOpt);
	}
}
