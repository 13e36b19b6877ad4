package com.prilatia.utils;

import android.content.Context;

import com.prilatia.window.AppEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtile {
	/**
	 * Reads a whole file from the app's assets as UTF-8 text; returns null when it cannot be read.
	 */
	public static String readAssetsFileString(String name) {
		try {
			// Goes through AppEngine's application context, so AppEngine must be initialised
			// before this is called.
			InputStream in = AppEngine.getInstance().getApplicationContext().getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies an asset to the given file, replacing what was there.
	 */
	public static void copyAssertFileTo(Context context, String assetName, File file) throws IOException {
		// FileOutputStream truncates an existing file before the copy starts.
		copy(context.getAssets().open(assetName), new FileOutputStream(file));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// A read may fill only part of the buffer, so only count bytes are written; -1 alone
			// marks the end.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams are closed even when reading or writing fails, so callers never close
			// them themselves.
			in.close();
			out.close();
		}
	}
}
