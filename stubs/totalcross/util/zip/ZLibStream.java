// Stand-in for the TotalCross SDK class of this name, written from this library's calls: only
// mode 2, inflating zlib data, is done.
package totalcross.util.zip;

import java.util.zip.InflaterInputStream;

import totalcross.io.Stream;

public class ZLibStream extends InflatingStream {
	public ZLibStream(Stream stream, int mode) {
		super(new InflaterInputStream(asInputStream(stream)));
	}
}
