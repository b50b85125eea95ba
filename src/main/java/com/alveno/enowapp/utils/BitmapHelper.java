/*
 * Fetches an image from a URL and decodes it; the finally closes the stream, and an IOException
 * from opening, reading or closing yields null.
 */
package com.alveno.enowapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapHelper {

	/**
	 * 读取网络图片，读取失败时返回 null
	 */
	public Bitmap loadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
