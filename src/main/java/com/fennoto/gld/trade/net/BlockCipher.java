/*
 * Encrypts and decrypts whole byte arrays with Triple DES, building a new Cipher on every call so
 * the static methods share no state.
 */
package com.fennoto.gld.trade.net;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The trade protocol's 3DES (ECB, PKCS5 padding).
 */
public class BlockCipher {

	/** The key of the server's first handshake packet, before the session key is known. */
	public static final byte[] initialKey = "FennotoGldTradeInitKey24".getBytes(StandardCharsets.US_ASCII);

	public static byte[] encrypt(byte[] key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * Any failure, such as a key of the wrong size or bad padding on decrypt, becomes an
	 * IllegalStateException. PKCS5 padding always adds 1 to 8 bytes, so 20 plain bytes encrypt to
	 * 24 and 16 also encrypt to 24.
	 */
	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
