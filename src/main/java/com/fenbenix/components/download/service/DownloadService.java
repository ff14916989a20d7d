/*
 * Contract for sending files to the browser: two ways to zip content into destFileName.zip and
 * stream it, and two ways to stream one file under a chosen save name, optionally deleting it
 * afterwards.
 */
package com.fenbenix.components.download.service;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载公用方法
 * 
 */
public interface DownloadService {

	/**
	 * 将 baseDir 下的多个文件（相对路径）打包为 destFileName.zip 并输出到客户端，newNameArray 为各文件的显示名称
	 */
	public void compressDownload(String destFileName, String[] filePathArray, String[] newNameArray, String baseDir,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 将目录打包为 destFileName.zip 并输出到客户端，destFileName 为空时使用目录名称
	 */
	public void compressDownload(String destFileName, File folder, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * 输出文件到客户端，saveName 为浏览器保存的名称（扩展名取自文件）
	 */
	public void downloadFile(String saveName, String filePath, boolean deleteAfterDownload,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * File-based counterpart of the path overload above, taking the same saveName and
	 * deleteAfterDownload parameters.
	 */
	public void downloadFile(String saveName, File file, boolean deleteAfterDownload, HttpServletRequest request,
			HttpServletResponse response) throws Exception;
}
