// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class URI {
	final URL url; // lenient: a raw query is kept as given

	public URI(String uri) {
		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Form URL encoding in UTF-8.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
