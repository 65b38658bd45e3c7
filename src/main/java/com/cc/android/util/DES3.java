/*
 * Encrypts and decrypts strings with a fixed 3DES key and IV. encode turns UTF-8 bytes into
 * ciphertext and returns it as one-line Base64, and decode reverses each step, so output from
 * encode comes back unchanged through decode. Each call builds its own Cipher through getCipher,
 * so calls share no cipher state.
 */
package com.cc.android.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密解密（DESede/CBC/PKCS5Padding，UTF-8，Base64文本）
 */
public class DES3 {

	// 密钥（24字节）
	private final static String SECRET_KEY = "myzke@client#api$2016key";
	// 向量（8字节）
	private final static String IV = "01234567";
	private final static String ENCODING = "UTF-8";

	/**
	 * 3DES加密
	 * 
	 * @param plainText
	 *            普通文本
	 * @return Base64编码的密文
	 * @throws Exception
	 */
	public static String encode(String plainText) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
		// NO_WRAP leaves no line breaks inside the Base64 output.
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}

	/**
	 * 3DES解密
	 * 
	 * @param encryptText
	 *            Base64编码的密文
	 * @return 普通文本
	 * @throws Exception
	 */
	public static String decode(String encryptText) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		// trim drops surrounding whitespace, and the DEFAULT decoder also accepts line-wrapped
		// input. A wrong key or damaged text makes doFinal throw, and the exception reaches the
		// caller.
		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText.trim(), Base64.DEFAULT));
		return new String(decryptData, ENCODING);
	}

	private static Cipher getCipher(int mode) throws Exception {
		// DESedeKeySpec uses the first 24 bytes of the key and throws InvalidKeyException when
		// there are fewer.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// CBC with DESede needs an 8-byte IV, the cipher's block size; encode and decode must use
		// the same one.
		cipher.init(mode, deskey, new IvParameterSpec(IV.getBytes(ENCODING)));
		return cipher;
	}
}
