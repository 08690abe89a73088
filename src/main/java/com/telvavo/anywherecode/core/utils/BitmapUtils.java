/*
 * Converts between Base64 text and Android Bitmap images, returning null instead of throwing when
 * input is missing or cannot be converted.
 */
package com.telvavo.anywherecode.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片操作帮助类
 *
 */
public class BitmapUtils {

	/**
	 * base64字符串转换为图片
	 * 
	 * @param base64String
	 * @return
	 */
	public static Bitmap convertStringToImage(String base64String) {
		try {
			// Any decoding failure, including bad Base64, is swallowed and gives null;
			// BitmapFactory also returns null when the bytes are not a decodable image.
			byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * bitmap转base64字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String convertBitmapToString(Bitmap bitmap) {
		// 将Bitmap转换为字符串
		String string = null;
		ByteArrayOutputStream bStream = null;
		if (bitmap != null) {
			try {
				bStream = new ByteArrayOutputStream();
				// Encodes as JPEG at quality 100, so any transparency is lost.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
				bStream.flush();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
				// it and the second close in finally is harmless; the DEFAULT flag breaks the
				// Base64 output into lines.
				bStream.close();
				// 用Base64.DEFAULT转换编码格式
				string = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bStream != null) {
					try {
						bStream.flush();
						bStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return string;
	}
}
