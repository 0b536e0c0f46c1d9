/*
 * Builds the byte frames sent to the trade server: a bare hello frame, and request frames that
 * carry encrypted XML.
 */
package com.fennoto.gld.trade.net;

import com.fennoto.common.common.util.DataUtil;

import java.nio.charset.StandardCharsets;

/**
 * Builds the client's frames: 4-byte length of the whole frame, 2-byte type, body.
 */
public class MessageCipher {

	/**
	 * A request (type 31303): the XML's byte count, then the XML encrypted with key.
	 */
	public byte[] encrypt(byte[] key, String xml) {
		byte[] plain = xml.getBytes(StandardCharsets.UTF_8);
		byte[] body = BlockCipher.encrypt(key, plain);
		// There are 10 header bytes: 4 for the frame length, 2 for the type and 4 for the plain
		// length. For example, 100 bytes of XML encrypt to 104, so the frame is 114 bytes and its
		// length field reads 114.
		byte[] frame = new byte[body.length + 10];
		DataUtil.copyTo(DataUtil.toBytes(frame.length, 4), frame, 0);
		DataUtil.copyTo(DataUtil.toBytes(31303, 2), frame, 4);
		DataUtil.copyTo(DataUtil.toBytes(plain.length, 4), frame, 6);
		DataUtil.copyTo(body, frame, 10);
		return frame;
	}

	/**
	 * The hello (type 31300, no body) that asks the server for the handshake packet 31301.
	 */
	public byte[] createHandshake() {
		byte[] frame = new byte[6];
		// The length 6 counts the header itself, as the length field always does.
		DataUtil.copyTo(DataUtil.toBytes(6, 4), frame, 0);
		DataUtil.copyTo(DataUtil.toBytes(31300, 2), frame, 4);
		return frame;
	}
}
