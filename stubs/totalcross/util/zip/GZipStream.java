// Stand-in for the TotalCross SDK class of this name, written from this library's calls: only
// mode 2, inflating, is done.
package totalcross.util.zip;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import totalcross.io.Stream;

public class GZipStream extends InflatingStream {
	public GZipStream(Stream stream, int mode) throws IOException {
		super(new GZIPInputStream(asInputStream(stream)));
	}
}
