package com.ibm.websphere.servlet.response;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * Stand-in for WebSphere's ServletOutputStreamAdapter: a ServletOutputStream that writes to, and
 * flushes, the OutputStream it is given.
 */
public class ServletOutputStreamAdapter extends ServletOutputStream {
	private final OutputStream out;

	public ServletOutputStreamAdapter(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}
}
