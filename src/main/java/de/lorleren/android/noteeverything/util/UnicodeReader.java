/*
 * Wraps a byte stream so that the first read looks at up to four leading bytes for a byte order
 * mark, picks the charset from it and hands the rest of the stream to an InputStreamReader.
 * Nothing is read when the reader is made: init runs at the first read and only once, because it
 * returns early after the reader exists. Closing closes whichever layer exists at that point.
 */
package de.lorleren.android.noteeverything.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads text in the encoding its byte order mark names (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE) and
 * skips the mark; a stream without one is read in the default encoding.
 */
public class UnicodeReader extends Reader {
	private final PushbackInputStream in;
	private final String defaultEncoding;
	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		// A pushback room of 4 bytes fits the longest mark, so every byte read while looking for
		// it can be put back.
		this.in = new PushbackInputStream(in, 4);
		this.defaultEncoding = defaultEncoding;
	}

	private void init() throws IOException {
		if (reader != null) return;
		byte[] bom = new byte[4];
		int n = in.read(bom, 0, 4);
		String encoding = defaultEncoding;
		int size = 0;
		// The UTF-32 marks are tested before the UTF-16 ones because FF FE 00 00 also begins with
		// the UTF-16LE mark FF FE; this order reads it as UTF-32LE.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			size = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			size = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			size = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			size = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			size = 2;
		}
		// Bytes after the mark go back to the stream: with 4 bytes read and a UTF-8 mark (size 3),
		// one byte is unread; with no mark, all of them are. On an empty stream n is -1, so
		// nothing is unread.
		if (n > size) in.unread(bom, size, n - size);
		// A null default encoding means the platform's charset.
		reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		if (reader != null) reader.close();
		else in.close();
	}
}
