// Part of the stand-in for the TotalCross SDK zip streams: reads a Stream through a java.util.zip
// inflating InputStream.
package totalcross.util.zip;

import java.io.IOException;
import java.io.InputStream;

import totalcross.io.Stream;

abstract class InflatingStream extends Stream {
	private final InputStream in;

	InflatingStream(InputStream in) {
		this.in = in;
	}

	static InputStream asInputStream(Stream stream) {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return stream.readBytes(b, off, len);
			}

			@Override
			public void close() throws IOException {
				stream.close();
			}
		};
	}

	@Override
	public int readBytes(byte[] buf, int start, int count) throws IOException {
		return in.read(buf, start, count);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
