package com.minerex.daliir.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * File helpers on plain paths. Failures are reported by the return value (or only logged) and
 * never thrown. Writers create the missing parent folders of their target.
 */
public class FileUtils {

	/**
	 * Copies src over dst. False when src is not a file or the copy fails.
	 */
	public static boolean copyFile(String src, String dst) {
		File srcFile = new File(src);
		if (!srcFile.isFile()) {
			return false;
		}
		try {
			return copyRawFile(new FileInputStream(srcFile), dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the whole stream to dst and closes the stream.
	 */
	public static boolean copyRawFile(InputStream in, String dst) {
		FileOutputStream out = null;
		try {
			File dstFile = new File(dst);
			if (dstFile.getParentFile() != null) {
				dstFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dstFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies an asset, or the contents of an asset folder with its subfolders, to dstDir. An
	 * asset folder's files land directly in dstDir.
	 */
	public static void copyFilesFassets(Context context, String assetDir, String dstDir) {
		try {
			String[] names = context.getAssets().list(assetDir);
			if (names != null && names.length > 0) { // 文件夹
				new File(dstDir).mkdirs();
				for (String name : names) {
					copyFilesFassets(context, assetDir + File.separator + name, dstDir + File.separator + name);
				}
			} else { // 文件
				copyRawFile(context.getAssets().open(assetDir), dstDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one file. False when it is absent, is a folder, or cannot be deleted.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/**
	 * Deletes everything inside dir and keeps dir itself. True when nothing is left, including when
	 * dir does not exist.
	 */
	public static boolean delAllFile(String dir) {
		File folder = new File(dir);
		File[] files = folder.listFiles();
		if (files == null) {
			return !folder.exists();
		}
		boolean allDeleted = true;
		for (File file : files) {
			if (file.isDirectory()) {
				allDeleted = delFolder(file.getAbsolutePath()) && allDeleted;
			} else {
				allDeleted = file.delete() && allDeleted;
			}
		}
		return allDeleted;
	}

	/**
	 * Deletes the folder with everything inside it. False when it is absent or something stays.
	 */
	public static boolean delFolder(String path) {
		delAllFile(path);
		return new File(path).delete();
	}

	/**
	 * Every file under dir, in its subfolders too, without the folders themselves. Empty when dir
	 * is not a folder.
	 */
	public static ArrayList<File> getListFiles(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					list.addAll(getListFiles(file));
				} else {
					list.add(file);
				}
			}
		}
		return list;
	}

	/**
	 * The files directly inside dir, without folders. Empty when dir is not a folder.
	 */
	public static ArrayList<File> getFolderFiles(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					list.add(file);
				}
			}
		}
		return list;
	}

	/**
	 * True when dir holds at least one folder.
	 */
	public static boolean haveChildFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The last path segment without its extension: /a/b/c.jpg gives c.
	 */
	public static String getFileName(String path) {
		String name = path.substring(path.lastIndexOf(File.separator) + 1);
		int dot = name.lastIndexOf('.');
		return dot == -1 ? name : name.substring(0, dot);
	}

	/**
	 * The path without the last segment's extension: /a.b/c.jpg gives /a.b/c, and a path whose
	 * last segment has no dot is returned as it is.
	 */
	public static String getFilePathWithoutSuffix(String path) {
		int dot = path.lastIndexOf('.');
		if (dot == -1 || dot < path.lastIndexOf(File.separator)) {
			return path;
		}
		return path.substring(0, dot);
	}

	/**
	 * Writes the first len bytes of data to path, replacing the file.
	 */
	public static void writeDataToFile(byte[] data, int len, String path) {
		copyRawFile(new ByteArrayInputStream(data, 0, len), path);
	}
}
