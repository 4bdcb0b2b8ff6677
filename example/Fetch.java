/*
 * Sends one request from the command line: args[0] is the method, args[1] the URL, and each later
 * key=value argument becomes form content before connect(). It prints the status, the response
 * headers and the body decoded as UTF-8, and try-with-resources closes the connection.
 */
import br.com.solbeno.httpconn.HttpConn;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import totalcross.io.Stream;

/**
 * Sends one request and prints the response code, headers and body text.
 * Usage: java -cp target/classes example/Fetch.java METHOD URL [key=value ...]
 */
public class Fetch {
	public static void main(String[] args) throws Exception {
		try (HttpConn conn = new HttpConn(args[1])) {
			conn.setHttpMethodString(args[0]);
			for (int i = 2; i < args.length; i++) {
				// The limit of 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and
				// value "b=c"; an argument with no '=' gives a null value.
				String[] pair = args[i].split("=", 2);
				conn.addFormContent(pair[0], pair.length > 1 ? pair[1] : null);
			}
			Stream body = conn.connect();
			System.out.println(conn.getResponseCode());
			for (Map.Entry<String, String> header : conn.getHeadersResponse().entrySet()) {
				System.out.println(header.getKey() + ": " + header.getValue());
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = body.readBytes(buffer, 0, buffer.length)) != -1;) {
				text.write(buffer, 0, n);
			}
			System.out.println(text.toString("UTF-8"));
		}
	}
}
