/*
 * Checks that Url.tokenizeUrl splits off the fragment, then the query, giving null for each part
 * that is absent.
 */
package br.com.solbeno.httpconn.url;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UrlTest {
	@Test
	public void tokenizeUrl() {
		assertArrayEquals(new String[] {"http://h/p", null, null}, Url.tokenizeUrl("http://h/p"));
		assertArrayEquals(new String[] {"http://h/p", "q=1", "f"}, Url.tokenizeUrl("http://h/p?q=1#f"));
		assertArrayEquals(new String[] {"http://h/p", null, "f"}, Url.tokenizeUrl("http://h/p#f"));
	}
}
