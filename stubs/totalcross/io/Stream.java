// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.io;

import java.io.IOException;

public abstract class Stream {
	/**
	 * Gives the count read, or -1 at the end.
	 */
	public abstract int readBytes(byte[] buf, int start, int count) throws IOException;

	public abstract void close() throws IOException;
}
