/*
 * Encodes a Bitmap as PNG bytes in memory; PNG is lossless, so the quality value 100 has no
 * effect.
 */
package com.almefen.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	//图片转字节(PNG)
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
