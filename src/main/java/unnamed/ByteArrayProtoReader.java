/*
 * Decodes protocol-buffer wire values from a slice of a byte array, advancing bufferPos past each
 * value it consumes. bufferLimit bounds every read and is the smaller of bufferEnd and sizeLimit.
 * pushLimit narrows sizeLimit for a nested message, and popLimit restores it, so the two calls
 * must be paired and nested. Varints are read through unrolled fast paths, and readRawVarint64
 * falls back to a byte-by-byte loop near the end of the input. Most errors are logged through
 * LogUtils.warn and return 0, null or an empty value; a malformed varint in readRawVarint32 throws
 * instead.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ByteArrayProtoReader extends ProtoReader {
	/**
	 * The constructor stores the caller's array reference directly.
	 */
	public final byte[] buffer;
	/**
	 * Current read bound, kept equal to min(sizeLimit, bufferEnd); every length check compares
	 * against it.
	 */
	public int bufferLimit;
	/**
	 * Absolute end of the slice, offset + length.
	 */
	public final int bufferEnd;
	/**
	 * Equals the offset; getTotalBytesRead and the overflow check in pushLimit measure from it.
	 */
	public final int startPos;
	public int bufferPos;
	/**
	 * Raw tag from the last readTag call, or 0 when that call found the end of the input.
	 */
	public int lastTag;
	/**
	 * Absolute position limit set by pushLimit; Integer.MAX_VALUE means no limit, and
	 * getBytesUntilLimit then returns -1.
	 */
	public int sizeLimit = Integer.MAX_VALUE;

	public ByteArrayProtoReader(byte[] buffer, int offset, int length) {
		this.buffer = buffer;
		int end = length + offset;
		this.bufferEnd = end;
		this.bufferLimit = end;
		this.bufferPos = offset;
		this.startPos = offset;
	}

	@Override // unnamed.ProtoReader
	public final double readDouble() {
		return Double.longBitsToDouble(readRawLittleEndian64());
	}

	@Override // unnamed.ProtoReader
	public final float readFloat() {
		return Float.intBitsToFloat(readRawLittleEndian32());
	}

	@Override // unnamed.ProtoReader
	public final long readUInt64() {
		return readRawVarint64();
	}

	@Override // unnamed.ProtoReader
	public final long readInt64() {
		return readRawVarint64();
	}

	@Override // unnamed.ProtoReader
	public final long readSInt64() {
		long value = readRawVarint64();
		// ZigZag decoding maps 0, 1, 2, 3 to 0, -1, 1, -2; for example, 3 gives (3 >>> 1) ^ -1 = 1
		// ^ -1 = -2.
		return (value >>> 1) ^ (-(value & 1L));
	}

	@Override // unnamed.ProtoReader
	public final int readInt32() {
		return readRawVarint32();
	}

	@Override // unnamed.ProtoReader
	public final long readFixed64() {
		return readRawLittleEndian64();
	}

	@Override // unnamed.ProtoReader
	public final int readFixed32() {
		return readRawLittleEndian32();
	}

	@Override // unnamed.ProtoReader
	public final boolean readBool() {
		// Any nonzero varint is true, including multi-byte values.
		return readRawVarint64() != 0;
	}

	@Override // unnamed.ProtoReader
	public final String readString() {
		// The length prefix is a varint; a size that fits in the remaining bytes is decoded in
		// place as UTF-8. A zero size gives an empty string, and a negative or overlong size is
		// logged and gives null without consuming the bytes.
		int size = readRawVarint32();
		if (size > 0) {
			int limit = this.bufferLimit;
			int pos = this.bufferPos;
			if (size <= limit - pos) {
				String str = new String(this.buffer, pos, size, StandardCharsets.UTF_8);
				this.bufferPos += size;
				return str;
			}
		}
		if (size == 0) {
			return "";
		}
		if (size < 0) {
			LogUtils.warn("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
			return null;
		}
		LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
		return null;
	}

	@Override // unnamed.ProtoReader
	public final String readStringRequireUtf8() {
		// Uses the same size handling as readString, but the bytes are decoded by ty5.c instead of
		// the String constructor.
		int size = readRawVarint32();
		if (size > 0) {
			int limit = this.bufferLimit;
			int pos = this.bufferPos;
			if (size <= limit - pos) {
				String decode = ty5.c(this.buffer, pos, size);
				this.bufferPos += size;
				return decode;
			}
		}
		if (size == 0) {
			return "";
		}
		if (size <= 0) {
			LogUtils.warn("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
			return null;
		}
		LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
		return null;
	}

	@Override // unnamed.ProtoReader
	public final vw5 readBytes() {
		vw5 byteString;
		int size = readRawVarint32();
		if (size > 0) {
			int limit = this.bufferLimit;
			int pos = this.bufferPos;
			if (size <= limit - pos) {
				byteString = ByteStrings.wrap(this.buffer, pos, size);
				this.bufferPos += size;
				return byteString;
			}
		}
		// A zero size gives ByteStrings.EMPTY; a positive size that exceeds the remaining bytes
		// ends in the truncation warning and null; a negative size logs and returns null.
		if (size == 0) {
			return ByteStrings.EMPTY;
		}
		if (size > 0) {
			int limit = this.bufferLimit;
			int pos = this.bufferPos;
			if (size <= limit - pos) {
				byte[] copyOfRange = Arrays.copyOfRange(this.buffer, pos, pos + size);
				this.bufferPos += size;
				byteString = ByteStrings.EMPTY;
				return copyOfRange.length == 0 ? ByteStrings.EMPTY : new vw5(copyOfRange);
			}
			LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
			return null;
		}
		LogUtils.warn("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
		return null;
	}

	@Override // unnamed.ProtoReader
	public final int readUInt32() {
		return readRawVarint32();
	}

	@Override // unnamed.ProtoReader
	public final int readEnum() {
		return readRawVarint32();
	}

	@Override // unnamed.ProtoReader
	public final int readSFixed32() {
		return readRawLittleEndian32();
	}

	@Override // unnamed.ProtoReader
	public final long readSFixed64() {
		return readRawLittleEndian64();
	}

	@Override // unnamed.ProtoReader
	public final int readSInt32() {
		// Uses the same ZigZag mapping as readSInt64, on 32 bits.
		int value = readRawVarint32();
		return (value >>> 1) ^ (-(value & 1));
	}

	@Override // unnamed.ProtoReader
	public final int readTag() {
		// At the limit, readTag returns 0 and clears lastTag so callers can stop reading fields.
		if (isAtEnd()) {
			this.lastTag = 0;
			return 0;
		}
		int tag = readRawVarint32();
		this.lastTag = tag;
		// The field number is tag >>> 3, with the low three bits holding the wire type; tag 0x08
		// is field 1, wire type 0. A zero field number is logged and returns 0, but lastTag keeps
		// the raw value.
		if (tag >>> 3 != 0) {
			return tag;
		}
		LogUtils.warn("Protocol message contained an invalid tag (zero).");
		return 0;
	}

	@Override // unnamed.ProtoReader
	public final void checkLastTagWas() {
		// Takes no expected tag: it warns whenever lastTag is nonzero.
		if (this.lastTag == 0) {
			return;
		}
		LogUtils.warn("Protocol message end-group tag did not match expected tag.");
	}

	public final int readRawLittleEndian32() {
		int pos = this.bufferPos;
		// Needs four bytes before the limit; otherwise it logs, returns 0 and leaves bufferPos
		// unchanged.
		if (this.bufferLimit - pos >= 4) {
			this.bufferPos = pos + 4;
			byte[] bytes = this.buffer;
			// Masking with 255 stops sign extension; the bytes 01 02 03 04 give 0x04030201.
			return (bytes[pos] & 255) | ((bytes[pos + 1] & 255) << 8) | ((bytes[pos + 2] & 255) << 16) | ((bytes[pos + 3] & 255) << 24);
		}
		LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
		return 0;
	}

	public final long readRawLittleEndian64() {
		int pos = this.bufferPos;
		if (this.bufferLimit - pos >= 8) {
			this.bufferPos = pos + 8;
			byte[] bytes = this.buffer;
			return (bytes[pos] & 255L) | ((bytes[pos + 1] & 255L) << 8) | ((bytes[pos + 2] & 255L) << 16) | ((bytes[pos + 3] & 255L) << 24) | ((bytes[pos + 4] & 255L) << 32) | ((bytes[pos + 5] & 255L) << 40) | ((bytes[pos + 6] & 255L) << 48) | ((bytes[pos + 7] & 255L) << 56);
		}
		LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
		return 0;
	}

	@Override // unnamed.ProtoReader
	public final int readRawVarint32() {
		try {
			try {
				int pos = this.bufferPos;
				byte[] buffer = this.buffer;
				int cursor = pos + 1;
				// Signed bytes are XORed in at 7-bit shifts, and the constants cancel the
				// continuation bits and sign extension; the bytes 0x96 0x01 give -106 ^ 128 =
				// 0xFFFFFF16, and XOR with 0xFFFFFF80 gives 150.
				int result = buffer[pos];
				// Unrolled decoding; reading past the array is reported through IndexOutOfBoundsException.
				if (result < 0) {
					int ahead = pos + 2;
					int acc1 = result ^ buffer[cursor] << 7;
					if (acc1 < 0) {
						result = acc1 ^ 0xffffff80;
						cursor = ahead;
					} else {
						cursor = pos + 3;
						int acc2 = acc1 ^ buffer[ahead] << 14;
						if (acc2 >= 0) {
							result = acc2 ^ 0x3f80;
						} else {
							ahead = pos + 4;
							int acc3 = acc2 ^ buffer[cursor] << 21;
							if (acc3 < 0) {
								result = acc3 ^ 0xffe03f80;
								cursor = ahead;
							} else {
								cursor = pos + 5;
								byte last = buffer[ahead];
								result = acc3 ^ last << 28 ^ 0xfe03f80;
								// Bytes six to ten of a value encoded on 64 bits are checked only
								// for their continuation bit and dropped; a tenth byte that still
								// continues is malformed.
								if (last < 0) {
									// Skip the upper bytes of a value encoded as 64 bits.
									ahead = pos + 6;
									if (buffer[cursor] < 0) {
										cursor = pos + 7;
										if (buffer[ahead] < 0) {
											ahead = pos + 8;
											if (buffer[cursor] < 0) {
												cursor = pos + 9;
												if (buffer[ahead] < 0) {
													pos += 10;
													if (buffer[cursor] < 0) {
														throw new ProtoParseException("CodedInputStream encountered a malformed varint.");
													}
													cursor = pos;
												}
											} else {
												cursor = ahead;
											}
										}
									} else {
										cursor = ahead;
									}
								}
							}
						}
					}
				}
				// bufferPos is set before the limit check, so the catch below can tell an overrun
				// (bufferPos past the limit, which is clamped and returns 0) from a malformed
				// varint (bufferPos unchanged, rethrown).
				this.bufferPos = cursor;
				if (cursor > this.bufferLimit) {
					throw new ProtoParseException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
				}
				return result;
			} catch (IndexOutOfBoundsException e) {
				// Reading past the array end returns 0 and leaves bufferPos unchanged.
				LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
				return 0;
			} catch (ProtoParseException e) {
				if (this.bufferPos <= this.bufferLimit) {
					throw e;
				}
				this.bufferPos = this.bufferLimit;
				LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
				return 0;
			}
		} catch (Throwable th) {
			// rethrow lets a checked throwable propagate without being declared or wrapped.
			throw rethrow(th);
		}
	}

	public final long readRawVarint64() {
		int pos = this.bufferPos;
		int limit = this.bufferLimit;
		byte[] buffer = this.buffer;
		// Fast path when at least ten bytes are available; otherwise fall through to the byte-by-byte loop.
		fastPath: {
			// A single byte below 0x80 is returned at once, even near the limit.
			if (limit != pos) {
				int cursor = pos + 1;
				byte first = buffer[pos];
				if (first >= 0) {
					this.bufferPos = cursor;
					return first;
				}
				// The unrolled path runs only when ten bytes remain from pos; otherwise, and at
				// each break, bufferPos is still pos, so the loop below rereads the varint from
				// its first byte.
				if (limit - cursor >= 9) {
					int next = pos + 2;
					int acc1 = first ^ buffer[cursor] << 7;
					long result;
					if (acc1 >= 0) {
						int ahead = pos + 3;
						int acc2 = acc1 ^ buffer[next] << 14;
						if (acc2 >= 0) {
							result = acc2 ^ 0x3f80;
							next = ahead;
						} else {
							next = pos + 4;
							int acc3 = acc2 ^ buffer[ahead] << 21;
							if (acc3 < 0) {
								result = acc3 ^ 0xffe03f80;
							} else {
								ahead = pos + 5;
								long longAcc = acc3 ^ (long) buffer[next] << 28;
								if (longAcc < 0L) {
									next = pos + 6;
									long longAcc2 = longAcc ^ (long) buffer[ahead] << 35;
									if (longAcc2 < 0L) {
										result = -34093383808L ^ longAcc2;
									} else {
										ahead = pos + 7;
										longAcc = longAcc2 ^ (long) buffer[next] << 42;
										if (longAcc >= 0L) {
											result = longAcc ^ 4363953127296L;
											next = ahead;
										} else {
											next = pos + 8;
											longAcc2 = longAcc ^ (long) buffer[ahead] << 49;
											if (longAcc2 >= 0L) {
												ahead = pos + 9;
												longAcc = longAcc2 ^ (long) buffer[next] << 56;
												if (longAcc >= 0L) {
													result = longAcc ^ 71499008037633920L;
													next = ahead;
												} else {
													byte last = buffer[ahead];
													long finalAcc = longAcc ^ (long) last << 63;
													if (finalAcc < 0L) {
														break fastPath;
													}
													pos += 10;
													if (last < 0) {
														break fastPath;
													}
													result = finalAcc ^ 0x80fe03f80fe03f80L;
													next = pos;
												}
											} else {
												result = -558586000294016L ^ longAcc2;
											}
										}
									}
								} else {
									result = longAcc ^ 266354560L;
									next = ahead;
								}
							}
						}
					} else {
						result = acc1 ^ 0xffffff80;
					}
					this.bufferPos = next;
					return result;
				}
			}
		}
		long value = 0L;
		// Reads at most ten bytes (shifts 0 to 63). Reaching the limit logs and returns 0 with
		// bufferPos at the limit; ten continuation bytes are reported as malformed.
		for (int shift = 0; shift < 64; shift += 7) {
			int current = this.bufferPos;
			if (current == this.bufferLimit) {
				LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
				return 0L;
			}
			this.bufferPos = current + 1;
			byte b = buffer[current];
			value |= (long) (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		LogUtils.warn("CodedInputStream encountered a malformed varint.");
		return 0L;
	}

	@Override // unnamed.ProtoReader
	public final int getBytesUntilLimit() {
		// Returns -1 when no limit has been pushed; otherwise returns the bytes left before
		// sizeLimit.
		int limit = this.sizeLimit;
		if (limit == Integer.MAX_VALUE) {
			return -1;
		}
		return limit - this.bufferPos;
	}

	@Override // unnamed.ProtoReader
	public final boolean isAtEnd() {
		return this.bufferPos == this.bufferLimit;
	}

	@Override // unnamed.ProtoReader
	public final void popLimit(int oldLimit) {
		// oldLimit should be the value returned by the matching pushLimit; bufferLimit is clipped
		// to bufferEnd.
		this.sizeLimit = oldLimit;
		int end = this.bufferEnd;
		if (oldLimit > end) {
			oldLimit = end;
		}
		this.bufferLimit = oldLimit;
	}

	@Override // unnamed.ProtoReader
	public final int pushLimit(int byteLimit) {
		if (byteLimit < 0) {
			LogUtils.warn("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
			return 0;
		}
		// The limit is absolute: at position 10, byteLimit 5 sets sizeLimit to 15 and bufferLimit
		// to min(15, bufferEnd), and the call returns the previous sizeLimit for popLimit.
		int newLimit = byteLimit + this.bufferPos;
		// If the sum overflows, the limit becomes Integer.MAX_VALUE unless byteLimit exceeds
		// Integer.MAX_VALUE minus the bytes read so far, which logs and returns 0.
		if (newLimit < 0) {
			int pos = this.bufferPos;
			int start = this.startPos;
			newLimit = Integer.MAX_VALUE;
			if (byteLimit > Integer.MAX_VALUE - (pos - start)) {
				LogUtils.warn("Protocol message was too large.  May be malicious.  Use CodedInputStream.setSizeLimit() to increase the size limit. If reading multiple messages, consider resetting the counter between each message using CodedInputStream.resetSizeCounter().");
				return 0;
			}
		}
		int oldLimit = this.sizeLimit;
		// A nested limit cannot extend past the enclosing one; if it would, the call logs, returns
		// 0 and leaves both limits unchanged.
		if (newLimit > oldLimit) {
			LogUtils.warn("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
			return 0;
		}
		this.sizeLimit = newLimit;
		int end = this.bufferEnd;
		if (newLimit > end) {
			newLimit = end;
		}
		this.bufferLimit = newLimit;
		return oldLimit;
	}

	@Override // unnamed.ProtoReader
	public final int getTotalBytesRead() {
		// Counts from the constructor's offset, not from index 0 of the array.
		return this.bufferPos - this.startPos;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
