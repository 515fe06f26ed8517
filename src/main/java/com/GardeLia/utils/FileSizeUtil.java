package com.GardeLia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

/** Asset reading, serialised cache files and cache size. */
public class FileSizeUtil {
	/** Asset holding the company types, a JSON array of {pid, id, name}. */
	public static final String COMPANY_TYPE_ASSET = "company_type.json";

	/** The company-type JSON, or null if it cannot be read. */
	public static String readJson(Context context) {
		try {
			InputStream in = context.getAssets().open(COMPANY_TYPE_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** What writeObj2File stored in the file, or null if there is none. */
	public static Object readObjFromFile(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// Any failure, such as a missing file, a broken stream or an unknown class, gives
				// null.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * obj and everything it references must be Serializable, or writeObject throws.
	 */
	public static void writeObj2File(Object obj, File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	/** Size of a file or a whole folder; sizeType 1 = B, 2 = KB, 3 = MB, 4 = GB; two decimals. */
	public static double getFileOrFilesSize(File file, int sizeType) {
		double size = getSize(file);
		// Types above 4 count as GB and types below 2 as bytes: 1536 bytes with type 2 gives 1.5.
		for (int i = 1; i < sizeType && i < 4; i++) {
			size /= 1024;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles is null for a plain file, so its length is taken.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

	/** Deletes everything inside a folder (the folder itself stays). */
	public static void deleteFile(File file) {
		File[] children = file == null ? null : file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Empties the child first, since File.delete fails on a folder that is not empty.
			deleteFile(child);
			child.delete();
		}
	}
}
