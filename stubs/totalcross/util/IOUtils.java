// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	/**
	 * Copies until the end of the input; gives the byte count.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long total = 0;
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			total += n;
		}
		return total;
	}
}
