/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as URL-safe Base64 without line breaks. Both methods fall back to the class key when
 * keyStr is null and use the same fixed IV. As a result, decrypt only recovers text that encrypt
 * produced with the same key.
 */
package com.telvavo.anywherecode.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	private static String KEY_STR = "CHANGEME";
	
	/**
	 * A single 8-byte IV, matching the DES block size, is shared by every call.
	 */
	private static byte[] iv = {1,2,3,4,5,6,7,8}; 
	
	private static String ALGORITHM = "DES/CBC/PKCS5Padding";
	
	/**
	 * 字符串加密，结果为base64字符串
	 * @param val
	 * @return
	 */
	public static String encrypt(String val,String keyStr){
		if(keyStr == null) keyStr = KEY_STR;
		String encryptedData;
		try {
			// 设置向量
			IvParameterSpec zeroIv = new IvParameterSpec(iv); 
			// 密钥
			SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), "DES");
			
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			
			cipher.init(Cipher.ENCRYPT_MODE, key,zeroIv); 
			
			//Base64编码
			byte[] base64 = Base64.encode(cipher.doFinal(val.getBytes()),Base64.URL_SAFE | Base64.NO_WRAP);
			
			encryptedData = new String(base64,StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in key setup or ciphering is printed and gives null.
			return null;
		}
		return encryptedData;
	}
	
	/**
	 * base64字符串解密
	 * @param val
	 * @return
	 */
	public static String decrypt(String val,String keyStr){
		if(keyStr == null) keyStr = KEY_STR;
		// Decoding runs before the try, so Base64 that cannot be decoded raises
		// IllegalArgumentException to the caller instead of returning null.
		byte[] base64 = Base64.decode(val,Base64.URL_SAFE | Base64.NO_WRAP);
		try {
			IvParameterSpec zeroIv = new IvParameterSpec(iv); 
			
			SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "DES");
			
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			
			cipher.init(Cipher.DECRYPT_MODE, key,zeroIv); 
			
			// A wrong key or altered ciphertext usually fails the padding check here, which is
			// caught and gives null.
			byte[] result = cipher.doFinal(base64);
			
			return new String(result,StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
