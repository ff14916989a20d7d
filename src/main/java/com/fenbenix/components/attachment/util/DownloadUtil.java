/*
 * Prepares servlet responses for file downloads. encodeFileName sets a Content-Disposition header
 * whose file name keeps non-ASCII characters, and outputToClient streams a disk file as the body
 * with its type and length. getElementId hands out element ids. Headers have to be set before
 * outputToClient runs, because it writes and flushes the body, which commits the response.
 */
package com.fenbenix.components.attachment.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载响应相关方法
 * 
 */
public class DownloadUtil {

	/**
	 * Digits indexed by a 4-bit value; percentEncode looks up the high and low half of each byte
	 * here.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private DownloadUtil() {
	}

	/**
	 * 设置 Content-Disposition，使浏览器以 saveName 保存（中文名称可用）。
	 * filename*=UTF-8'' 为 RFC 5987 编码，现代浏览器都按它解码；filename 为不认识 filename* 的浏览器的后备：
	 * IE 系列取百分号编码，其他浏览器取 UTF-8 字节原样。
	 */
	public static void encodeFileName(HttpServletRequest request, HttpServletResponse response, String saveName) {
		// 回车换行和引号不能出现在响应头的带引号字符串中
		String name = saveName.replaceAll("[\\r\\n\"\\\\]", "_");
		String encoded = percentEncode(name);

		String fallback;
		String userAgent = request.getHeader("User-Agent");
		// A missing User-Agent header falls through to the raw UTF-8 branch.
		if (userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident") || userAgent.contains("Edge/"))) {
			fallback = encoded;
		} else {
			// 响应头按 ISO-8859-1 逐字符输出，这样写出的就是 UTF-8 字节
			fallback = new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		}

		// Example: saveName my file.txt yields filename*=UTF-8''my%20file.txt, because the space
		// is outside the set of characters kept as they are.
		response.setHeader("Content-Disposition",
				"attachment; filename=\"" + fallback + "\"; filename*=UTF-8''" + encoded);
	}

	/**
	 * 将文件内容写到响应中。内容类型按文件名由容器判断，判断不出时为 application/octet-stream。
	 */
	public static void outputToClient(HttpServletRequest request, HttpServletResponse response, String path)
			throws IOException {
		File file = new File(path);
		// isFile is false for both a missing path and a directory, so either case throws before
		// any header or byte is written.
		if (!file.isFile()) {
			throw new IOException("File not found: " + path);
		}

		String contentType = request.getServletContext().getMimeType(file.getName());
		response.setContentType(contentType != null ? contentType : "application/octet-stream");
		response.setContentLengthLong(file.length());

		OutputStream out = response.getOutputStream();
		Files.copy(file.toPath(), out);
		out.flush();
	}

	/**
	 * 下载标签默认元素的 id，每次调用不同
	 */
	public static String getElementId() {
		return "download_" + AttachmentUtils.getAttachmentGroupId();
	}

	/**
	 * RFC 5987 编码：UTF-8 字节中除字母、数字和 "-._~" 外都写成 %XX
	 */
	private static String percentEncode(String value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			// Masking turns the signed byte into 0..255 so the range tests and the shift see the
			// unsigned value; e.g. byte -26 becomes 230 and is written as %E6.
			int c = b & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~') {
				sb.append((char) c);
			} else {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
			}
		}
		return sb.toString();
	}
}
