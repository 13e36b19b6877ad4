package com.prilatia.base.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP downloads; call off the main thread.
 */
public class Http {
	/**
	 * Ten seconds in milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private static Http INSTANCE = null;

	public static Http getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Http();
		}
		return INSTANCE;
	}

	/**
	 * Fetches url and decodes it as an image; null when the download or the decode fails.
	 */
	public Bitmap getFileFromInternet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null for bytes it cannot decode, so a body that is not an
				// image also ends in null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Still null when the URL cannot be parsed or opened, as nothing was connected.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
