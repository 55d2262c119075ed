package com.daldavel.peppermint.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PeppermintEncryption {
	/**
	 * Encrypts plain (UTF-8) with RSA and PKCS#1 padding under publicKey, a Base64 X.509 public
	 * key, and returns the cipher text in Base64. It fits in one block: up to 245 bytes for a
	 * 2048-bit key.
	 */
	public static String RsaEncrypt(String plain, String publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
