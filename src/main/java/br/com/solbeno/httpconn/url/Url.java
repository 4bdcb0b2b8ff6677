package br.com.solbeno.httpconn.url;

/**
 * A URL split into host, path and query; the fragment is dropped.
 */
public class Url {
	public final String host; // as written, with the port if any
	private final String path; // null when the URL has none
	private final String query;

	public Url(String url) {
		String[] tokenized = tokenizeUrl(url);
		String rest = tokenized[0];
		// Only the part before any '?' or '#' is searched, so a "://" inside the query is not
		// taken for a scheme.
		int i = rest.indexOf("://");
		if (i >= 0) {
			rest = rest.substring(i + 3);
		}
		i = rest.indexOf('/');
		host = i >= 0 ? rest.substring(0, i) : rest;
		path = i >= 0 ? rest.substring(i) : null;
		query = tokenized[1];
	}

	/**
	 * The path plus "?query", null when the URL has neither.
	 */
	public String pathAndQuery() {
		if (query == null) {
			return path;
		}
		// A query with no path gets a "/" path, so "h?q=1" gives "/?q=1".
		return (path != null ? path : "/") + "?" + query;
	}

	/**
	 * Gives {part before the query, query or null, fragment or null}.
	 */
	public static String[] tokenizeUrl(String url) {
		String query = null;
		String frag = null;
		// The '#' is cut first, so a '?' inside the fragment is not taken as the query start:
		// "h/p#a?b" gives the query null and the fragment "a?b".
		int i = url.indexOf('#');
		if (i >= 0) {
			frag = url.substring(i + 1);
			url = url.substring(0, i);
		}
		i = url.indexOf('?');
		if (i >= 0) {
			query = url.substring(i + 1);
			url = url.substring(0, i);
		}
		return new String[] {url, query, frag};
	}
}
