/*
 * Sends one HTTP request through a TotalCross HttpStream and exposes the response body as a
 * stream. Callers set the URL, method, headers, timeouts, content type and either a raw body or
 * form pairs. connect builds the options in getHttpOpt, works out the final URL in getUrlDeFacto,
 * opens the stream and copies the response headers, length, encoding and code into fields. It then
 * returns a read stream that inflates gzip or deflate bodies. Form pairs go to the query string
 * for GET or when forceQuery is set, and otherwise become a body serialized on demand.
 */
package br.com.solbeno.httpconn;

import br.com.solbeno.httpconn.url.Url;
import br.com.solbeno.toolbox.Pair;
import br.com.solbeno.toolbox.indirection.Indirection;
import br.com.solbeno.toolbox.stream.Collectors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import totalcross.io.BufferedStream;
import totalcross.io.Stream;
import totalcross.net.HttpStream;
import totalcross.net.URI;
import totalcross.net.ssl.SSLSocketFactory;
import totalcross.util.Hashtable;
import totalcross.util.IOUtils;
import totalcross.util.Vector;
import totalcross.util.zip.GZipStream;
import totalcross.util.zip.ZLibStream;

public class HttpConn implements AutoCloseable {
	/**
	 * When form content becomes the body, getDataToSendSupplier stores its supplier here and never
	 * replaces it. That supplier caches its first result, so form edits made after the first
	 * getHttpOpt call do not change the body.
	 */
	private Supplier<String> postDataSource; // Postponed request body, resolved only when the request options are built

	/**
	 * Buffer size of the BufferedStream that __connect wraps around the HttpStream.
	 */
	public static final int BUFFER_SIZE = 16384;
	private String url;
	private boolean https;

	private HttpStream httpStream; // Attention! bypassing resource closing
	private BufferedStream bufferedStream;  // Attention! bypassing resource closing
	private Stream readStream; // point to bufferedStream or unzippedStream
	private String contentType;

	/**
	 * The two method fields are read together by getHttpMethodStringUsed, where the string wins.
	 * setHttpMethod updates both fields, while setHttpMethodString updates only the string.
	 */
	private HttpMethod httpMethod = HttpMethod.GET;
	private String httpMethodString = HttpMethod.GET.toString();
	private Map<String, String> headersRequest = new HashMap<>();
	private Map<String, String> headersResponse; // will be filled after stream opening

	private ArrayList<Pair<String, String>> formContent = new ArrayList<>(); // sent in the query string for GET, in the body otherwise

	/**
	 * Stays -1 until __connect copies the value from the opened HttpStream.
	 */
	private int contentLength = -1;
	private String contentEncoding; // will be filled after stream opening
	private int responseCode = -1; // will be filled after stream opening

	// timeouts
	private Integer readTimeOut;
	private Integer writeTimeOut;
	private Integer openTimeOut;

	/**
	 * Joins form pairs to each other and also joins them to a query already present in the URL.
	 */
	private String formContentSeparator = "&";

	// when true, form keys and values are URI-encoded on serialization
	private boolean protectForm = true;
	public boolean isProtectForm() { return protectForm;}
	public void setProtectForm(boolean protectForm) { this.protectForm = protectForm;}

	public boolean isForceQuery() {
		return forceQuery;
	}

	public void setForceQuery(boolean forceQuery) {
		this.forceQuery = forceQuery;
	}

	// place form payload in query string regardless of the http method
	private boolean forceQuery = false;


	public HttpConn(String url) {

		if (url.matches("^[A-Za-z_0-9-]+://.*")) {
			https = url.toLowerCase().startsWith("https://");
		} else {
			url = "http://" + url; // assume default protocol
			https = false;
		}

		this.url =  url;
	}

	/**
	 * getHttpOpt resolves the body source before the length check, so an InputStream given to
	 * setContent is read even when this method returns null.
	 */
	public Stream connectIfContent() throws IOException {
		HttpStream.Options opt = getHttpOpt();
		if (opt.data != null && opt.data.length() > 0) {
			return __connect(opt);
		} else {
			return null; // sem conteudo
		}
	}

	public Stream connect() throws IOException {
		return __connect(getHttpOpt());
	}

	/**
	 * The response fields are copied right after the HttpStream is constructed, before anything is
	 * read. The returned stream and readStream are the same object, so close affects what the
	 * caller holds.
	 */
	private Stream __connect(HttpStream.Options opt) throws IOException {
		URI uri = getUri();
		this.httpStream = new HttpStream(uri, opt);
		this.bufferedStream = new BufferedStream(this.httpStream, 0, BUFFER_SIZE);
		headersResponse = getResponseHeadersFromHttpStream(httpStream);
		contentLength = httpStream.contentLength;
		contentEncoding = httpStream.contentEncoding;
		responseCode = httpStream.responseCode;
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			this.readStream = new GZipStream(this.bufferedStream,  2); // inflate mode
		} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
			this.readStream = new ZLibStream(this.bufferedStream,  2); // inflate mode
		} else {
			this.readStream = this.bufferedStream;
		}
		return readStream;
	}

	private URI getUri() {
		return new URI(getUrlDeFacto());
	}


	private String getUrlDeFacto() {
		String r;
		// A POST without forceQuery keeps the URL as is, because its pairs go into the body. For
		// GET with pair b=2 and a URL ending "?a=1#f", the result ends "?a=1&b=2#f". As used here,
		// tokenizeUrl gives the part before the query, the query and the fragment, with null for
		// an absent part.
		if (!isForceQuery() && !HttpMethod.GET.toString().equals(getHttpMethodStringUsed())) {
			r = url;
		} else {
			if (formContent.size() > 0) {

				String[] tokenized = Url.tokenizeUrl(url);
				String beforeQuery = tokenized[0];
				String oldQuery = tokenized[1];
				String frag = tokenized[2];
				String q = serializeFormContent();

				if (oldQuery != null) {
					q = oldQuery + this.formContentSeparator + q;
				}

				if (frag != null) {
					r = beforeQuery + "?" + q + "#" + frag;
				} else {
					r = beforeQuery + "?" + q;
				}

			} else {
				r = url;
			}
		}
		return r;
	}

	/**
	 * A null method string falls back to the enum, and then to GET when both are null.
	 */
	public String getHttpMethodStringUsed() {
		String method = getHttpMethodString();
		if (method != null) {
			return method;
		}
		if (getHttpMethod() != null) {
			return getHttpMethod().toString();
		}
		return HttpMethod.GET.toString();
	}

	public HttpStream.Options getHttpOpt() {
		HttpStream.Options opt = new HttpStream.Options();

		String innerHttpMethod = getHttpMethodStringUsed();
		// "POST" becomes "POST ", and a method already ending in a space is left unchanged.
		if (!innerHttpMethod.endsWith(" ")) {
			innerHttpMethod = innerHttpMethod+" "; // the method is expected to end with a space
		}
		opt.httpType = innerHttpMethod;

		// A TLS socket factory is set only when the constructor saw an https scheme.
		if(https) {
			opt.socketFactory = new SSLSocketFactory();
		}

		if (contentType != null) {
			opt.setContentType(contentType);
		}


		if (readTimeOut != null) {
			opt.readTimeOut = readTimeOut;
		}
		if (writeTimeOut != null) {
			opt.writeTimeOut = writeTimeOut;
		}
		if (openTimeOut != null) {
			opt.openTimeOut = openTimeOut;
		}

		// The supplier is called on every getHttpOpt call, and the data is flagged for sending
		// only when some body source exists.
		Supplier<String> postDataSource = getDataToSendSupplier();
		if (postDataSource != null) {
			opt.data = postDataSource.get();// resolve postdatasource.
			opt.setSendData(true);
		}

		putRequestHeaders(opt, headersRequest );
		return opt;
	}

	/**
	 * Uses the same test as getUrlDeFacto, so form pairs become a body only when they are not
	 * placed in the query. A source already set by setContent takes precedence, and the pairs are
	 * then left out of the body.
	 */
	private Supplier<String> getDataToSendSupplier() {
		if (!isForceQuery() && !HttpMethod.GET.toString().equals(getHttpMethodStringUsed())
				&& postDataSource == null && formContent.size() > 0) {
			Indirection<String> indirection = new Indirection<>();
			postDataSource = () -> {
				if (indirection.x == null) {
					indirection.x = serializeFormContent();
				}
				return indirection.x;
			};
		}
		return postDataSource;
	}

	/**
	 * A null or empty map leaves requestHeaders as the options object created it.
	 */
	private void putRequestHeaders(HttpStream.Options opt, Map<String, String> headers) {
		if (headers != null && headers.size() > 0) {
			opt.requestHeaders = new Hashtable(10);
			for (Map.Entry<String, String> keyValue: headers.entrySet()) {
				opt.requestHeaders.put(keyValue.getKey(), keyValue.getValue());
			}
		}
	}

	/**
	 * Copies the stream's headers into a plain HashMap, walking the key vector from last to first.
	 */
	private Map<String, String> getResponseHeadersFromHttpStream(HttpStream httpstream) {
		HashMap<String,String> headers = new HashMap<>();
		Vector vec = httpstream.headers.getKeys();
		for (int i = vec.size() - 1; i >= 0 ; i--) {
			String k = (String) vec.items[i];
			String v = (String) httpstream.headers.get(k);
			headers.put(k, v);
		}
		return headers;
	}

	public String getUrl() {
		return url;
	}

	public boolean isHttps() {
		return https;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}


	public String getHttpMethodString() {
		return httpMethodString;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Passing null clears both fields, so getHttpMethodStringUsed then returns GET.
	 */
	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
		if (httpMethod == null) {
			httpMethodString = null;
		} else {
			httpMethodString = httpMethod.toString();
		}
	}

	/**
	 * Allows a verb outside HttpMethod, and the stored enum value is ignored while this string is
	 * non-null.
	 */
	public void setHttpMethodString(String httpMethod) {
		this.httpMethodString = httpMethod;

	}


	/**
	 * Returns the live map, so entries added to it reach the next getHttpOpt call.
	 */
	public Map<String, String> getHeadersRequest() {
		return headersRequest;
	}

	public void setHeadersRequest(Map<String, String> headersRequest) {
		this.headersRequest = headersRequest;
	}

	public String addHeaderRequest(String key, String value) {
		return headersRequest.put(key, value);
	}


	public Map<String, String> getHeadersResponse() {
		return headersResponse;
	}

	public int getContentLength() {
		return contentLength;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public void close() throws IOException {
		// Before connect, readStream is null and nothing is closed.
		if (readStream != null) {
			readStream.close();
		}
	}

	/**
	 * Replaces any body source, including one built earlier from form content.
	 */
	public void setContent(String content) {
		postDataSource = ()->content;
	}

	public void clearForm() {
		formContent.clear();
	}

	/**
	 * Discards earlier pairs, and the new order follows the map's entry iteration.
	 */
	public void setFormContent(Map<String,String> form) {
		this.formContent.clear();
		new br.com.solbeno.toolbox.stream.Stream<>(form.entrySet())
				.map(entry -> Pair.getPair(entry.getKey(), entry.getValue()))
				.forEach(pair -> formContent.add(pair));
	}

	/**
	 * Each value becomes its own pair, so a key mapped to [1, 2] serializes as "a=1&a=2".
	 */
	public void setFormContentMultiMap(Map<String,List<String>> form) {
		this.formContent.clear();
		new br.com.solbeno.toolbox.stream.Stream<>(form.entrySet())
				.flatMap(entry -> new br.com.solbeno.toolbox.stream.Stream<>(entry.getValue())
						.map(v -> Pair.getPair(entry.getKey(),v) ))
				.forEach(pair -> __addFormContent(pair));
	}

	public void addFormContent(String key, String value) {
		__addFormContent(Pair.getPair(key, value));
	}

	/**
	 * Adds a key-only pair, which serializes without "=".
	 */
	public void addFormContent(String formValue) {
		__addFormContent(Pair.getPair(formValue, null));
	}

	public void addFormContent(Pair<String, String> formContent) {
		__addFormContent(formContent);
	}

	@SafeVarargs
	public final void addFormContent(Pair<String, String>... formContents) {
		for (Pair<String, String> formContent :formContents) {
			__addFormContent(formContent);
		}
	}

	final void __addFormContent(Pair<String, String> formContent) {
		this.formContent.add(formContent);
	}

	/**
	 * Used when protectForm is false, so keys and values are written raw.
	 */
	final String toFormContentUnprotected(Pair<String, String> formContent) {
		if (formContent.getValue() != null) {
			return formContent.getKey() + "=" + formContent.getValue();
		} else {
			return formContent.getKey();
		}
	}

	final String toFormContent(Pair<String, String> formContent) {
		if (formContent.getValue() != null) {
			return URI.encode(formContent.getKey()) + "=" + URI.encode(formContent.getValue());
		} else {
			return URI.encode(formContent.getKey());
		}
	}

	/**
	 * Pairs (a,1) and (b,null) with separator "&" give "a=1&b", each part URI-encoded when
	 * protectForm is true.
	 */
	private String serializeFormContent() {
		Function<Pair<String, String>, String> transform;
		if (isProtectForm()) {
			transform = pair -> toFormContent(pair);
		} else {
			transform = pair -> toFormContentUnprotected(pair);
		}
		return new br.com.solbeno.toolbox.stream.Stream<>(formContent).map(transform).collect(Collectors.joining( formContentSeparator));
	}

	/**
	 * The stream is read in full on the first get and cached for later calls. An IOException is
	 * rethrown as IORuntimeException, and the bytes are decoded with the platform default charset.
	 */
	public void setContent(InputStream is) {
		Indirection<String> strCompiled = new Indirection<>();
		postDataSource = ()-> {
			if (strCompiled.x == null) {
							try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
								IOUtils.copyLarge(is,baos);
								strCompiled.x = baos.toString();
							} catch (IOException e) {
								throw new IORuntimeException(e);
							}
			}
			return strCompiled.x;
		};
	}

	public String getFormContentSeparator() {
		return formContentSeparator;
	}

	/**
	 * Takes effect at the next serialization, for both the body and the query string.
	 */
	public void setFormContentSeparator(String formContentSeparator) {
		this.formContentSeparator = formContentSeparator;
	}

	public Integer getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(Integer readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public Integer getWriteTimeOut() {
		return writeTimeOut;
	}

	public void setWriteTimeOut(Integer writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
	}

	public Integer getOpenTimeOut() {
		return openTimeOut;
	}

	public void setOpenTimeOut(Integer openTimeOut) {
		this.openTimeOut = openTimeOut;
	}
}
