/*
 * Base for stream-backed response bodies; subclasses say whether content is read lazily.
 */
package br.com.solbeno.httpconn.message.body;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseBody extends InputStream{

	public abstract boolean isLazy();
	
	/**
	 * Lazy bodies are drained to end of stream, returning the bytes consumed; other bodies return
	 * 0 unread.
	 */
	public int discharge() throws IOException{
		if(!isLazy())
			return 0;
		int acc = 0, data;
		byte[] buff = new byte[8192]; 
		while((data = read(buff)) != -1)
			acc+= data;
		return acc;
	}
}
