/*
 * Holds the HTML templates used by the download tag; brace placeholders such as {url} or
 * {elementId} are filled by plain string replacement before the markup is written.
 */
package com.fenbenix.components.download.constants;

/**
 * 文件下载相关常量
 * 
 */
public class DownloadConstants {

	/**
	 * The private constructor prevents instances; only the static templates are used.
	 */
	private DownloadConstants() {
	}

	/**
	 * 参数标签模板（属性目前分别为下载地址、文件相对路径集合、文件显示名称集合、文件根路径、打包名称、下载开始前执行js、组装标签所需id）
	 */
	public static String PARAM_INPUT = "<input type=\"hidden\" class=\"GDownload\"{url}{files}{renames}{baseDir}{destFileName}{preStartFun}{elementId}/>";
	
	/**
	 * Js标签模板
	 */
	public static String JS_INPUT = "<input name=\"jsRequire\" type=\"hidden\" value=\"component/downloadInit\"/>";
	
	/**
	 * 默认元素样式（属性为元素属性、元素id标识及显示文本）
	 */
	public static String DEFAULT_ELEMENT = "<a{attr} id=\"{elementId}\" href=\"#\" notrans>{displayText}</a>";
}
