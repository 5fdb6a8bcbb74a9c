/*
 * Shrinks an image file by decoding it at a power-of-two sample size and saving a JPEG copy in the
 * app cache, returning that copy's path, or the original path when writing fails.
 */
package com.example.qwanapp.pb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.qwanapp.activity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil
{
	private static final int MAX_SIDE = 1280;

	// 压缩图片到缓存目录，返回压缩后的文件路径
	public static String compressImage(String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles until the longer side fits 1280: a 4000 px side gives 4000, 2000, 1000, so
		// sample 4; a 2560 px side stops at sample 2 because 1280 is not above the limit.
		while (side / sample > MAX_SIDE)
		{
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		try
		{
			File out = File.createTempFile("compress_", ".jpg", MyApplication.getInstance().getCacheDir());
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			bitmap.recycle();
			return out.getAbsolutePath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return filePath;
		}
	}
}
