// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.io;

import java.io.IOException;

/**
 * Reads the given stream in blocks of the given size; only reading is done here.
 */
public class BufferedStream extends Stream {
	private final Stream stream;
	private final byte[] buffer;
	private int pos;
	private int size;

	public BufferedStream(Stream stream, int mode, int bufferSize) {
		this.stream = stream;
		buffer = new byte[bufferSize];
	}

	@Override
	public int readBytes(byte[] buf, int start, int count) throws IOException {
		if (pos == size) {
			int n = stream.readBytes(buffer, 0, buffer.length);
			if (n < 0) {
				return -1;
			}
			pos = 0;
			size = n;
		}
		int n = Math.min(count, size - pos);
		System.arraycopy(buffer, pos, buf, start, n);
		pos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
