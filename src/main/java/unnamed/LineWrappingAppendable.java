/*
 * Appendable that starts a new line on its delegate after every 64 characters; only
 * single-character appends are supported.
 */
package unnamed;

import java.io.IOException;

public final class LineWrappingAppendable implements Appendable{
	public final Appendable delegate;
	public int charsRemainingOnLine;

	public LineWrappingAppendable(Appendable delegate) {
		this.delegate = delegate;
		charsRemainingOnLine = 64;
	}

	@Override
	public final Appendable append(char c) throws IOException {
		// The newline is written lazily before the 65th character, so exactly 64 characters
		// produce no trailing newline.
		if (charsRemainingOnLine == 0) {
			delegate.append("\n");
			charsRemainingOnLine = 64;
		}
		delegate.append(c);
		charsRemainingOnLine--;
		return this;
	}

	@Override
	public final Appendable append(CharSequence csq) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Appendable append(CharSequence csq, int start, int end) {
		throw new UnsupportedOperationException();
	}
}
