/*
 * Copies a byte range into a new array; past the source's end, copyOfRange pads with zeros.
 */
package com.fennoto.gld.trade.net;

import java.util.Arrays;

public class ByteSlicer {

	/**
	 * length bytes of data from offset.
	 */
	public static byte[] slice(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
