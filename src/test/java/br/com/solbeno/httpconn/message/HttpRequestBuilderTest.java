/*
 * Checks that HttpRequestBuilder splits a URL into host and path with query, uses HTTP/1.1 with
 * keep-alive and default headers, and that getCopy gives a builder whose changes leave the
 * original unchanged.
 */
package br.com.solbeno.httpconn.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.solbeno.httpconn.HttpMethod;
import br.com.solbeno.toolbox.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HttpRequestBuilderTest {
	/**
	 * Joined with ", " so it fits inside the List.toString form that headers() produces.
	 */
	private static final String DEFAULTS = "Accept-Encoding: deflate, gzip, User-Agent: tc-http-conn/1.0.0";

	private static String headers(HttpRequest request) {
		List<String> lines = new ArrayList<>();
		for (Pair<String, String> header : request.headers) {
			lines.add(header.getKey() + ": " + header.getValue());
		}
		return lines.toString();
	}

	@Test
	public void buildsTheRequest() {
		HttpRequestBuilder builder = new HttpRequestBuilder();
		builder.setUrl("http://example.org/a/b?q=1");
		builder.setMethod(HttpMethod.POST);
		HttpRequest request = builder.build();
		assertEquals("example.org /a/b?q=1", request.host + " " + request.path);
		assertEquals("POST HTTP/1.1", request.method + " " + request.version);
		assertEquals("[Connection: keep-alive, " + DEFAULTS + "]", headers(request));
		assertNull(request.body);

		HttpRequestBuilder copy = builder.getCopy();
		copy.setUrl("http://example.org");
		copy.setKeepAlive(false);
		copy.addHeader("X", "1");
		request = copy.build();
		// A URL with no path gets "/" as its path.
		assertEquals("/", request.path);
		assertEquals("[Connection: close, " + DEFAULTS + ", X: 1]", headers(request));
		// The original still builds its first header list, unaffected by the copy's keep-alive and
		// added header.
		assertEquals("[Connection: keep-alive, " + DEFAULTS + "]", headers(builder.build()));
	}
}
