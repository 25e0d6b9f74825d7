/*
 * Decodes the key, builds one cipher and reuses it for every chunk, which works because doFinal
 * resets it; the cipher blocks are joined in input order, each as long as the key's modulus.
 */
package com.galnovia.jcnsyh.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding）
 */
public class RSAUtils {

	/**
	 * 用 Base64 形式(X.509)的公钥加密 UTF-8 文本，超长时按块加密，结果为 Base64（不换行）
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS1 填充占 11 字节
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
		byte[] input = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		// This do-while runs once even on empty input and gives one padded block; with a 2048-bit
		// key, 500 bytes split into 245, 245 and 10 and give 768 bytes.
		do {
			int length = Math.min(blockSize, input.length - offset);
			out.write(cipher.doFinal(input, offset, length));
			offset += length;
		} while (offset < input.length);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
