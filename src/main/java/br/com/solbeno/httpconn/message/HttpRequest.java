/*
 * Holds one built request in final fields, set once by the constructor without copying the list or
 * array. Headers are a list of pairs, so their order and repeated names are kept, and body may be
 * null.
 */
package br.com.solbeno.httpconn.message;

import br.com.solbeno.httpconn.url.Url;
import br.com.solbeno.toolbox.Pair;

import java.util.List;

/**
 * A request as built by HttpRequestBuilder.
 */
public class HttpRequest {
	public final Url url;
	public final String host;
	public final String path;
	public final String method;
	public final String version;
	public final List<Pair<String, String>> headers;
	public final byte[] body;

	public HttpRequest(Url url, String host, String path, String method, String version,
			List<Pair<String, String>> headers, byte[] body) {
		this.url = url;
		this.host = host;
		this.path = path;
		this.method = method;
		this.version = version;
		this.headers = headers;
		this.body = body;
	}
}
