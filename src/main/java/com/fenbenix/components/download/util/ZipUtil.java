/*
 * File helpers for building zip downloads. They provide a temp folder under java.io.tmpdir and
 * copy and delete files or whole folders through Commons IO. createZip walks a file or folder
 * recursively into one archive through addEntry.
 */
package com.fenbenix.components.download.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 打包下载用到的文件操作
 * 
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * 打包下载的临时目录：系统临时目录下的 download 目录，不存在时创建
	 */
	public static String getTempPath() {
		File folder = new File(System.getProperty("java.io.tmpdir"), "download");
		// Runs on every call; when the folder already exists mkdirs does nothing.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * 路径最后一级的名称，如 "/a/b/c.txt" 得到 "c.txt"
	 */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * 复制文件或整个目录到 targetPath（目标为复制后的文件或目录本身）
	 */
	public static void copyFileOrFolder(String sourcePath, String targetPath) throws IOException {
		File source = new File(sourcePath);
		File target = new File(targetPath);
		if (source.isDirectory()) {
			FileUtils.copyDirectory(source, target);
		} else {
			FileUtils.copyFile(source, target);
		}
	}

	/**
	 * 删除文件或整个目录，不存在时不做任何事
	 */
	public static void deleteFile(String path) {
		FileUtils.deleteQuietly(new File(path));
	}

	/**
	 * 将文件或目录打包为 zipFilePath。zip 中以源文件或源目录的名称为根，目录中的空目录也保留；条目名称为 UTF-8
	 */
	public static void createZip(String sourcePath, String zipFilePath) throws IOException {
		File source = new File(sourcePath);
		if (!source.exists()) {
			throw new IOException("File not found: " + sourcePath);
		}
		File zipFile = new File(zipFilePath);
		// getParentFile is null for a bare relative name like out.zip, which is then created in
		// the working directory.
		if (zipFile.getParentFile() != null) {
			zipFile.getParentFile().mkdirs();
		}
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
			// Using the source's own name as the first entry makes it the archive root, e.g.
			// folder docs gives docs/ and docs/a.txt.
			addEntry(zos, source, source.getName());
		}
	}

	/**
	 * 递归写入条目，条目名称用 "/" 分隔，目录条目以 "/" 结尾
	 */
	private static void addEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			// A separate entry for each directory is what keeps empty folders in the archive.
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error or when the path is not a directory; such a
			// folder is then written as empty.
			if (children != null) {
				for (File child : children) {
					addEntry(zos, child, entryName + "/" + child.getName());
				}
			}
			return;
		}
		ZipEntry entry = new ZipEntry(entryName);
		entry.setTime(file.lastModified());
		zos.putNextEntry(entry);
		Files.copy(file.toPath(), zos);
		zos.closeEntry();
	}
}
