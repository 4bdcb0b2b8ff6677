package br.com.solbeno.httpconn;

import java.io.IOException;

/**
 * Unchecked wrapper for an IOException met where none can be thrown, e.g. in a Supplier.
 */
public class IORuntimeException extends RuntimeException {
	/**
	 * The IOException is kept as the cause, so getCause() gives it back.
	 */
	public IORuntimeException(IOException cause) {
		super(cause);
	}
}
