/*
 * Writes an X-Cloud-Trace-Context header through the given setter, in the form trace id, slash,
 * decimal span id, then ;o=0. The trace id is 32 characters filled by HexDigits. The span id is
 * read from an 8-byte buffer and printed as an unsigned decimal.
 */
package unnamed;

import com.google.api.client.http.HttpHeaders;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Trace Context Propagator.
 */
public final class TraceContextPropagator extends HeaderPropagator {
    public static final List TRACE_HEADERS = Collections.singletonList("X-Cloud-Trace-Context");

    static {
        new TraceOptions(TraceOptions.DEFAULT);
    }

    @Override
    public final void injectContext(SpanContextValue spanContext, HttpHeaders httpHeaders, HeaderSetter setter) {
        // A null setter or carrier is rejected before anything is built.
        Arguments.checkArgumentNotNull(setter, "setter");
        Arguments.checkArgumentNotNull(httpHeaders, "carrier");

        final char[] maskCharsTraceIdBytes = new char[32];
        HexDigits.fillChars(maskCharsTraceIdBytes, 0);
        HexDigits.fillChars(maskCharsTraceIdBytes, 16);
        final String maskTraceIdBytesToStr = new String(maskCharsTraceIdBytes);

        final StringBuilder bldr = new StringBuilder(maskTraceIdBytesToStr);
        bldr.append('/');

        final ByteBuffer spanIdByteBuffer = ByteBuffer.allocate(8);
        final byte[] rawSpanData = new byte[8];
        rawSpanData[7] = (byte) 0;
        rawSpanData[6] = (byte) 0;
        rawSpanData[5] = (byte) 0;
        rawSpanData[4] = (byte) 0;
        rawSpanData[3] = (byte) 0;
        rawSpanData[2] = (byte) 0;
        rawSpanData[1] = (byte) 0;
        rawSpanData[0] = (byte) 0;

        spanIdByteBuffer.put(rawSpanData);


        // getLong reads the 8 bytes big-endian, which is ByteBuffer's default order.
        final long spanReversedId = spanIdByteBuffer.getLong(0);

        final String spanIl64Str;

        // Non-negative values print directly; a negative long stands for an unsigned value of 2^63
        // or more and needs the branch below.
        if (spanReversedId == 0L) {
            spanIl64Str = "0";
        } else if (spanReversedId > 0L) {
            spanIl64Str = Long.toString(spanReversedId, 10);
        } else {
            // Unsigned decimal form of a negative long.
            final char[] buf = new char[64];
            // An unsigned shift followed by division by 5 equals unsigned division by 10; for -1
            // this gives quotient 1844674407370955161 and last digit 5, so the output is
            // 18446744073709551615.
            long quotient = (spanReversedId >>> 1) / 5L;
            final char lastDigit = Character.forDigit((int) (spanReversedId - quotient * 10L), 10);
            int index = 63;
            buf[63] = lastDigit;
            for (; quotient > 0L; quotient /= 10L) {
                index--;
                buf[index] = Character.forDigit((int) (quotient % 10L), 10);
            }

            spanIl64Str = new String(buf, index, 64 - index);
        }


        String debugSpanId = spanIl64Str;

        final String builtString = StringConcat.concat(bldr, debugSpanId, ";o=0");

        setter.put(httpHeaders, "X-Cloud-Trace-Context", builtString);
    }
}
