package com.fenbenix.components.download.service.impl;

import com.fenbenix.components.attachment.util.DownloadUtil;
import com.fenbenix.components.download.service.DownloadService;
import com.fenbenix.components.download.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件下载公用方法
 * 
 */
@Service
@Transactional
public class DownloadServiceImpl implements DownloadService {

	/**
	 * Copies each file into a temp folder named destFileName, zips that folder, streams the zip
	 * and then removes the folder and the zip, also when a step fails. Both lie in a folder of
	 * their own for each call, so calls with the same destFileName do not meet. A null or empty
	 * array returns without writing any response.
	 */
	@Override
	public void compressDownload(String destFileName, String[] filePathArray, String[] newNameArray, String baseDir,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// 1、判断文件路径
		if (filePathArray == null || filePathArray.length < 1) {
			return;
		}

		// 1.1 拼装源文件路径
		for (int i = 0; i < filePathArray.length; i++) {
			// Entries are relative to baseDir and are rewritten in the caller's array. The
			// canonical check rejects entries such as "../x" that resolve outside baseDir.
			filePathArray[i] = baseDir + File.separator + filePathArray[i];
			if (!isWithin(baseDir + File.separator, filePathArray[i])) {
				throw new IllegalArgumentException("Invalid file path: " + filePathArray[i]);
			}
		}

		// 2、创建临时目录
		String tempPath = ZipUtil.getTempPath() + File.separator + UUID.randomUUID();
		String tempFolderPath = tempPath + File.separator + destFileName;
		String zipFilePath = tempPath + File.separator + destFileName + ".zip";
		// destFileName names both the temp folder and the zip, so it must not climb out of the
		// call's own temp folder.
		if (!isWithin(tempPath, tempFolderPath) || !isWithin(tempPath, zipFilePath)) {
			throw new IllegalArgumentException("Invalid file name: " + destFileName);
		}
		File tempFolder = new File(tempFolderPath);
		tempFolder.mkdirs();

		try {
			// 3、复制文件到临时目录

			for (int i = 0; i < filePathArray.length; i++) {
				// 文件名称
				String fileName = ZipUtil.getFileName(filePathArray[i]);

				// A rename applies only where the array has an entry at i. Files keep their own
				// extension, so "a.txt" with rename "report" becomes "report.txt". Folders get no
				// suffix.
				if (newNameArray != null && newNameArray.length > i) {
					String suffix = "";

					if (new File(filePathArray[i]).isFile()) {
						int dotIndex = fileName.lastIndexOf('.');
						if (dotIndex >= 0) {
							suffix = fileName.substring(dotIndex);
						}
					}

					fileName = newNameArray[i] + suffix;
				}

				String targetPath = tempFolder + File.separator + fileName;
				// A name already taken, e.g. "x.txt" from both "a/x.txt" and "b/x.txt", gets a number
				// before a file's extension: "x(1).txt".
				int dotIndex = new File(filePathArray[i]).isFile() ? fileName.lastIndexOf('.') : -1;
				String stem = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
				for (int n = 1; new File(targetPath).exists(); n++) {
					targetPath = tempFolder + File.separator + stem + "(" + n + ")" + fileName.substring(stem.length());
				}
				// A rename may contain separators or "..", so the final target is checked against the
				// temp folder.
				if (!isWithin(tempFolderPath, targetPath)) {
					throw new IllegalArgumentException("Invalid file name: " + fileName);
				}

				ZipUtil.copyFileOrFolder(filePathArray[i], targetPath);
			}

			// 4、临时目录打包成zip
			ZipUtil.createZip(tempFolderPath, zipFilePath);

			// 5、输出到客户端
			downloadFile(null, zipFilePath, true, request, response);
		} finally {
			// 6、删除临时目录
			ZipUtil.deleteFile(tempPath);
		}
	}

	/**
	 * Temporarily renames the folder to destFileName so the zip root carries that name, then
	 * renames it back after sending, also when sending fails. Where a sibling already has that
	 * name, the folder is zipped under its own name and the sibling is left alone. The zip lies in
	 * a temp folder of its own for each call.
	 */
	@Override
	public void compressDownload(String destFileName, File folder, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// 如果没有需要打包的名称，使用源目录名称
		if (StringUtils.isBlank(destFileName)) {
			// A blank name falls back to the folder name, so no rename takes place.
			destFileName = folder.getName();
		}

		// 1、获取目录
		String oldFileName = folder.getName();
		File newFile = null;

		// 2、重命名目录名称
		String tempPath = ZipUtil.getTempPath() + File.separator + UUID.randomUUID();
		String zipFilePath = tempPath + File.separator + destFileName + ".zip";
		if (!isWithin(tempPath, zipFilePath)) {
			throw new IllegalArgumentException("Invalid file name: " + destFileName);
		}
		if (!destFileName.equals(oldFileName)) {
			String newFilePath = folder.getParent() + File.separator + destFileName;
			if (!isWithin(folder.getParent() + File.separator, newFilePath)) {
				throw new IllegalArgumentException("Invalid file name: " + destFileName);
			}
			newFile = new File(newFilePath);
			if (newFile.exists() || !folder.renameTo(newFile)) {
				newFile = null;
			}
		}

		try {
			// 3、目录打包成zip
			ZipUtil.createZip(newFile == null ? folder.getAbsolutePath() : newFile.getAbsolutePath(), zipFilePath);

			// 4、输出到客户端
			downloadFile(null, zipFilePath, true, request, response);
		} finally {
			// 5、恢复名称
			if (newFile != null) {
				// 5.1、重命名目录名称
				File oldFile = new File(folder.getParent() + File.separator + oldFileName);
				newFile.renameTo(oldFile);
			}
			ZipUtil.deleteFile(tempPath);
		}
	}

	@Override
	public void downloadFile(String saveName, String filePath, boolean deleteAfterDownload,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		downloadFile(saveName, new File(filePath), deleteAfterDownload, request, response);
	}

	@Override
	public void downloadFile(String saveName, File file, boolean deleteAfterDownload, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// The saved name takes the file's extension: "report" for "x.zip" gives "report.zip". A
		// blank name, or one equal to the file name, uses the file name as is.
		if (StringUtils.isNotBlank(saveName) && !saveName.equals(file.getName())) {
			int dotIndex = file.getName().lastIndexOf('.');
			saveName = saveName + (dotIndex >= 0 ? file.getName().substring(dotIndex) : "");
		} else {
			saveName = file.getName();
		}

		// 1、设置响应（浏览器显示名称）
		DownloadUtil.encodeFileName(request, response, saveName);

		// 2、输入流写给输出流
		DownloadUtil.outputToClient(request, response, file.getAbsolutePath());

		// 3、删除该文件
		if (deleteAfterDownload && file.exists()) {
			// Deletion runs only after the whole file has been written out.
			file.delete();
		}
	}

	/**
	 * Canonical paths resolve "." and "..". The appended separator keeps "/a/base2" from counting
	 * as inside "/a/base". An equal path counts as within.
	 */
	private static boolean isWithin(String parent, String child) throws IOException {
		String base = new File(parent).getCanonicalPath();
		String target = new File(child).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

}
