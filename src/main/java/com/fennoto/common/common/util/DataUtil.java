/*
 * Converts between ints and big-endian byte runs, copies whole arrays into place, and parses or
 * formats decimals with a fallback and a fixed locale.
 */
package com.fennoto.common.common.util;

import java.util.Locale;

/**
 * Byte and number helpers shared by the trade and market clients.
 */
public class DataUtil {

	/**
	 * The low n bytes of value, most significant first.
	 */
	public static byte[] toBytes(int value, int n) {
		byte[] b = new byte[n];
		for (int i = n - 1; i >= 0; i--) {
			// The cast keeps only the low 8 bits, and filling from the end puts the most
			// significant byte first; for example, value 258 with n 2 gives {1, 2}.
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}

	/**
	 * The unsigned big-endian number in n bytes of b from off.
	 */
	public static int toInt(byte[] b, int off, int n) {
		int value = 0;
		for (int i = 0; i < n; i++) {
			// Masking with 0xff stops sign extension, so byte -1 adds 255; with n over 4, the
			// early bytes are shifted out of the int.
			value = (value << 8) | (b[off + i] & 0xff);
		}
		return value;
	}

	public static void copyTo(byte[] src, byte[] dst, int off) {
		// dst must have room for all of src from off, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(src, 0, dst, off, src.length);
	}

	public static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}

	public static String format(double d, int digits) {
		// Locale.US keeps a dot as the decimal mark on every device; format(3.14159, 2) gives
		// "3.14".
		return String.format(Locale.US, "%." + digits + "f", d);
	}
}
