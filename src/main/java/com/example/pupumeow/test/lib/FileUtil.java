package com.example.pupumeow.test.lib;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text-file helpers. A path that does not start with "/" is taken under external storage
 * (looked up at each call).
 */
public class FileUtil {
	/** Copy of the first-use date kept by AppUtil.writeVerify / compareVarify (AES text). */
	public static final String FILE_COMPARE = "CWBuyer/para/compare.dat";

	private static File toFile(String path) {
		if (path.startsWith("/"))
			return new File(path);
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Writes text (UTF-8) to path, replacing it and creating its folders; false when it cannot. */
	public static boolean writeToFile(String path, String text) {
		if (path == null || text == null)
			return false;
		File file = toFile(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write(text.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The whole text (UTF-8) of path; "" when the file is missing or unreadable. */
	public static String getFileText(String path) {
		if (path == null)
			return "";
		File file = toFile(path);
		if (!file.isFile())
			return "";
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			return buf.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
