/*
 * Checks ResponseBody.discharge with anonymous bodies that read a zeroed array of the given size:
 * a lazy body is drained and its byte count returned, 10000 here, while a body that is not lazy
 * returns 0.
 */
package br.com.solbeno.httpconn.message.body;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class ResponseBodyTest {
	private static ResponseBody body(boolean lazy, int size) {
		ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[size]);
		return new ResponseBody() {
			@Override
			public boolean isLazy() {
				return lazy;
			}

			@Override
			public int read() {
				return bytes.read();
			}
		};
	}

	@Test
	public void dischargeCountsOnlyALazyBody() throws IOException {
		assertEquals(10000, body(true, 10000).discharge());
		assertEquals(0, body(false, 10).discharge());
	}
}
