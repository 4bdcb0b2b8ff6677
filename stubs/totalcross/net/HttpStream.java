// Stand-in for the TotalCross SDK class of this name, written from this library's calls: one
// HTTP/1.1 exchange over a socket, the response head read on construction.
package totalcross.net;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import totalcross.io.Stream;
import totalcross.net.ssl.SSLSocketFactory;
import totalcross.util.Hashtable;

public class HttpStream extends Stream {
	public int responseCode;
	public int contentLength = -1;
	public String contentEncoding;
	public Hashtable headers = new Hashtable(10); // names as the server sent them

	private final Socket socket;
	private final InputStream in;
	private boolean chunked;
	private boolean inChunks; // a chunk was read, so its CRLF is still due
	private int left; // bytes left in the chunk or the body, -1 to read until the server closes

	public static class Options {
		public String httpType = "GET "; // ends with a space
		public String data;
		public int readTimeOut = 5000;
		public int writeTimeOut = 5000; // the JDK's sockets have no write timeout
		public int openTimeOut = 15000;
		public SSLSocketFactory socketFactory;
		public Hashtable requestHeaders;
		private String contentType;
		private boolean sendData;

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public void setSendData(boolean sendData) {
			this.sendData = sendData;
		}
	}

	/**
	 * Sends the request and reads the response head; an error status is no exception.
	 */
	public HttpStream(URI uri, Options options) throws IOException {
		URL url = uri.url;
		String host = url.getHost();
		int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
		Socket plain = new Socket();
		plain.connect(new InetSocketAddress(host, port), options.openTimeOut);
		socket = options.socketFactory == null ? plain : options.socketFactory.createSocket(plain, host, port);
		socket.setSoTimeout(options.readTimeOut);

		String path = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
		StringBuilder head = new StringBuilder(options.httpType + path + " HTTP/1.1\r\n");
		head.append("Host: ").append(url.getPort() < 0 ? host : host + ":" + port).append("\r\n");
		head.append("Connection: close\r\n");
		if (options.contentType != null) {
			head.append("Content-Type: ").append(options.contentType).append("\r\n");
		}
		if (options.requestHeaders != null) {
			for (Object key : options.requestHeaders.getKeys().items) {
				head.append(key).append(": ").append(options.requestHeaders.get(key)).append("\r\n");
			}
		}
		byte[] data = options.sendData && options.data != null ? options.data.getBytes("UTF-8") : new byte[0];
		if (options.sendData) {
			head.append("Content-Length: ").append(data.length).append("\r\n");
		}
		OutputStream out = socket.getOutputStream();
		out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
		out.write(data);
		out.flush();

		in = new BufferedInputStream(socket.getInputStream());
		String status = readLine();
		responseCode = Integer.parseInt(status.split(" ")[1]);
		left = -1;
		for (String line = readLine(); line.length() > 0; line = readLine()) {
			int colon = line.indexOf(':');
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			headers.put(name, value);
			if (name.equalsIgnoreCase("Content-Length")) {
				contentLength = left = Integer.parseInt(value);
			} else if (name.equalsIgnoreCase("Content-Encoding")) {
				contentEncoding = value;
			} else if (name.equalsIgnoreCase("Transfer-Encoding")) {
				chunked = value.equalsIgnoreCase("chunked");
			}
		}
		if (chunked) {
			left = 0;
		}
	}

	/**
	 * Gives the body bytes, unchunked, or -1 at its end.
	 */
	@Override
	public int readBytes(byte[] buf, int start, int count) throws IOException {
		if (chunked && left == 0) {
			if (inChunks) {
				readLine();
			}
			inChunks = true;
			left = Integer.parseInt(readLine().split(";")[0].trim(), 16);
			chunked = left > 0;
		}
		if (left == 0) {
			return -1;
		}
		int n = in.read(buf, start, left < 0 ? count : Math.min(count, left));
		if (n > 0 && left > 0) {
			left -= n;
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
