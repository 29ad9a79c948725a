/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding. Both directions go through
 * run, which derives the key and IV from the key string on every call.
 */
package com.melvivan.oldjpop2.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5Padding. The key is the first 32 bytes of the key string and the IV its first
 * 16, so the server decodes with the same key string alone.
 */
public class AES256Cipher {

	public static byte[] AES_Encode(byte[] data, String key) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] AES_Decode(byte[] data, String key) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, String key) throws Exception {
		// The UTF-8 bytes are zero-padded or cut to 32. A 20-byte string gets 12 zero bytes
		// appended, and a 40-byte one keeps its first 32. Decoding with a different key string
		// usually fails on the padding check in doFinal.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		return cipher.doFinal(data);
	}
}
