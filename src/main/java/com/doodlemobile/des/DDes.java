/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, under one static key
 * shared by all calls. Text to encrypt goes UTF-8 bytes, then cipher, then Base64; text to decrypt
 * goes Base64, then cipher, then UTF-8. Exceptions are printed and caught instead of thrown.
 */
package com.doodlemobile.des;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DDes {
	/**
	 * Built once when the class loads, from only the first 8 bytes of the rule string.
	 */
	public static Key key = getKey("1234567890ABCDEF");

	private static byte[] getDesCode(byte[] src) {
		byte[] out = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // 生成解密器
			cipher.init(Cipher.DECRYPT_MODE, key);
			out = cipher.doFinal(src);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return out;
	}
	
	public static String getDesString(String text) {
		String out = "";
		try {
			byte[] src = DBase64.decode(text);
			// On a decryption failure this is null, so the String constructor below throws, the
			// catch prints it, and the method returns "".
			src = getDesCode(src);
			out = new String(src, "UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return out;
	}

	private static byte[] getEncCode(byte[] src) {
		byte[] out = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // 生成加密器
			cipher.init(Cipher.ENCRYPT_MODE, key);
			out = cipher.doFinal(src);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return out;
	}
	
	public static String getEncString(String text) {
		String out = "";
		try {
			byte[] src = text.getBytes("UTF8");
			src = getEncCode(src);
			out = new String(DBase64.encode(src)); // 生成密文
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return out;
	}


	/**
	 * Copies at most 8 bytes of the rule in the platform default encoding, because a DES key is 8
	 * bytes. A 16-character rule keeps its first 8 bytes, and a 5-character rule gets 3 trailing
	 * zero bytes.
	 */
	public static Key getKey(String keyRule) {
		Key key = null;
		try {
			byte[] keyByte = keyRule.getBytes();
			byte[] byteTemp = new byte[8];
			for (int i = 0; i < keyByte.length && i < byteTemp.length; i++) {
				byteTemp[i] = keyByte[i];
			}
			key = new SecretKeySpec(byteTemp, "DES");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return key;
	}
	
	
}
