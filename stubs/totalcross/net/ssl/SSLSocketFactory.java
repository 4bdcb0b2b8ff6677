// Stand-in for the TotalCross SDK class of this name, written from this library's calls: hands on
// to the JDK's default TLS socket factory.
package totalcross.net.ssl;

import java.io.IOException;
import java.net.Socket;

public class SSLSocketFactory {
	/**
	 * Layers TLS over a connected socket.
	 */
	public Socket createSocket(Socket socket, String host, int port) throws IOException {
		return ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault())
				.createSocket(socket, host, port, true);
	}
}
