package com.calritix.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders and files in the public Pictures storage, where the app keeps what it makes.
 */
public final class CacheDirUtils {

	/**
	 * The folder name inside the public folder of the given type, made when missing.
	 */
	public static File getExternalDir(String type, String name) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(type), name);
		dir.mkdirs();
		return dir;
	}

	public static File getFile(String folder, String name) {
		return new File(getExternalDir(Environment.DIRECTORY_PICTURES, folder), name);
	}

	public static File getNestedFile(String folder, String subFolder, String name) {
		File dir = new File(getExternalDir(Environment.DIRECTORY_PICTURES, folder), subFolder);
		dir.mkdirs();
		return new File(dir, name);
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean deleteDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
		}
		return new File(path).delete();
	}
}
