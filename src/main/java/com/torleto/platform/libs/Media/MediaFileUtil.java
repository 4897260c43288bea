package com.torleto.platform.libs.Media;

import java.io.File;

public class MediaFileUtil {
	/** Makes the directory (and its parents); true when it stands afterwards. */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The directory at path, or null when there is none. */
	public static File findDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() ? dir : null;
	}

	/** Deletes what the directory holds; the directory itself stays. */
	public static void clearDirectory(String path) {
		File[] files = path == null ? null : new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				clearDirectory(f.getPath());
			f.delete();
		}
	}
}
