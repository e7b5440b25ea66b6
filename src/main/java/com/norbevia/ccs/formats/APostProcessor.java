package com.norbevia.ccs.formats;

import com.norbevia.ccs.service.Conversation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The last stage of a formatter: reads the formatter's output and writes the final reply.
 */
public abstract class APostProcessor {

	protected InputStream input = null;
	protected OutputStream output = null;

	public void setInputStream(InputStream in) {
		input = in;
	}

	public void setOutputStream(OutputStream out) {
		output = out;
	}

	public abstract void process(int width, int height, boolean base64, Conversation conversation);
}
