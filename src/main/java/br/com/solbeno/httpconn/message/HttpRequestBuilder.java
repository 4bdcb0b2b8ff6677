/*
 * Collects request settings (URL, method, version, ordered headers and a body supplier) and
 * assembles them into an HttpRequest on build(). The copy constructor lets a configured builder
 * serve as a template for further requests.
 */
package br.com.solbeno.httpconn.message;

import br.com.solbeno.httpconn.HttpMethod;
import br.com.solbeno.httpconn.url.Url;
import br.com.solbeno.toolbox.Pair;
import br.com.solbeno.toolbox.stream.Collectors;
import br.com.solbeno.toolbox.stream.Stream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;

public class HttpRequestBuilder{
	
	public static boolean workAroundTcStream = true;

	private Url url;
	private String version = "HTTP/1.1";
	private HttpMethod method = HttpMethod.GET;
	/**
	 * The supplier runs once per build(), so each built request gets its current result; by
	 * default the body is null.
	 */
	private Supplier<byte[]> body = () -> null;
	/**
	 * Insertion order is kept; putting an existing key replaces its value but keeps its original
	 * position.
	 */
	private LinkedHashMap<String, String> headers = new LinkedHashMap<>();
	
	/**
	 * New builders start with Connection: keep-alive, then Accept-Encoding and User-Agent, in that
	 * order.
	 */
	public HttpRequestBuilder(){
		setKeepAlive(true);
		addHeader("Accept-Encoding", "deflate, gzip");
		addHeader("User-Agent", "tc-http-conn/1.0.0");
	}
	
	public HttpRequestBuilder(HttpRequestBuilder builder){
		url = builder.url;
		method = builder.method;
		version = builder.version;
		// Only the header map is copied, so header edits on a copy leave the source alone; the URL
		// and body supplier are shared.
		headers = new LinkedHashMap<>(builder.headers);
		body = builder.body;
	}

	public void setUrl(Url url){
		this.url = url;
	}

	public void setUrl(String url){
		this.url = new Url(url);
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}
	
	public HttpRequestBuilder getCopy(){
		return new HttpRequestBuilder(this);
	}

	/**
	 * A URL must be set first, since getHost reads url.host.
	 */
	public HttpRequest build(){
		return new HttpRequest(url,
		                       getHost(),
		                       getPath(),
		                       method.toString(),
		                       version,
		                       getHeaders(),
		                       getBody());
	}

	private byte[] getBody(){
		return body.get();
	}

	private String getHost(){
		return url.host;
	}

	private String getPath(){
		String path = url.pathAndQuery();
		// A null path-and-query falls back to the root path.
		return path != null ? path : "/";
	}

	private List<Pair<String, String>> getHeaders(){
		return new Stream<>(headers.entrySet()).map(
			e -> Pair.<String, String>getPair(e.getKey(),
			                                  e.getValue())).
			                                  collect(Collectors.toList());
	}
	
	public void addHeader(String key, String value){
		headers.put(key, value);
	}
	
	public void setKeepAlive(boolean keepAlive){
		String keep;
		if(keepAlive)
			keep = "keep-alive";
		else
			keep = "close"; 
		// Calling again overwrites the single Connection header; setKeepAlive(false) after
		// construction yields "close", still in first position.
		addHeader("Connection", keep);
	}
}
