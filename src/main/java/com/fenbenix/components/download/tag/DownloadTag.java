/*
 * Renders a download control into a JSP page. The setters store the tag attributes. doStartTag
 * fills the DownloadConstants templates, escaping each parameter value through generateAttribute,
 * and writes the markup. It then resets every field to an empty string, so a reused tag instance
 * carries nothing into its next use. Body content is never evaluated.
 */
package com.fenbenix.components.download.tag;

import com.fenbenix.components.attachment.util.DownloadUtil;
import com.fenbenix.components.download.constants.DownloadConstants;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * 文件下载JSP标签
 * 
 */
public class DownloadTag extends TagSupport {

	private static final long serialVersionUID = 8120778479960729173L;

	/**
	 * 下载地址
	 */
	private String url = "";

	/**
	 * 文件合集（相对路径）
	 */
	private String files = "";

	/**
	 * 文件显示名称合集
	 */
	private String renames = "";

	/**
	 * 文件根路径
	 */
	private String baseDir = "";

	/**
	 * 打包文件名称（不包含.zip扩展名）
	 */
	private String destFileName = "";

	/**
	 * 发送下载请求之前需要执行的js
	 */
	private String preStartFun = "";

	/**
	 * 组件id
	 */
	private String elementId = "";

	/**
	 * 显示文本
	 */
	private String displayText = "";

	/**
	 * 元素属性
	 */
	private String attr = "";

	/**
	 * Output order is fixed: the script input comes first, then the anchor if one is generated,
	 * then the parameter input, which carries the same elementId as that anchor.
	 */
	@Override
	public int doStartTag() throws JspException {
		
		StringBuffer jspBuffer = new StringBuffer(DownloadConstants.JS_INPUT);
		
		// 默认显示
		if (StringUtils.isBlank(displayText)) {
			// Blank text falls back to the default label, which is what the generated anchor
			// shows.
			displayText = "下载";
		}
		
		// 默认元素样式
		if (StringUtils.isBlank(elementId)) {
			// An anchor is written only when no id was supplied, and it gets a fresh id from
			// DownloadUtil. With a supplied id, only the hidden inputs are written.
			elementId = DownloadUtil.getElementId();
			// attr gets a leading space only when present, e.g. attr class="btn" yields <a
			// class="btn" id=...; with no attr it yields <a id=....
			jspBuffer.append(DownloadConstants.DEFAULT_ELEMENT.replace("{elementId}", elementId)
					.replace("{displayText}", displayText)
					.replace("{attr}", StringUtils.isNotBlank(attr) ? " " + attr : ""));
		}

		// 参数标签
		jspBuffer.append(DownloadConstants.PARAM_INPUT
				.replace("{elementId}", generateAttribute("elementId", elementId))
				.replace("{url}", generateAttribute("url", url))
				.replace("{files}", generateAttribute("files", files))
				.replace("{renames}", generateAttribute("renames", renames))
				.replace("{baseDir}", generateAttribute("baseDir", baseDir))
				.replace("{destFileName}", generateAttribute("destFileName", destFileName))
				.replace("{preStartFun}", generateAttribute("preStartFun", preStartFun)));
		
		// 写入标签
		try {
			this.pageContext.getOut().write(jspBuffer.toString());
			
		} catch (IOException e) {
			// The IOException is appended to the message as text; it is not passed as the cause.
			throw new JspException("导入组件加载错误！" + e);
		}
		
		// 清除缓存参数
		cleanCache();
		// Any body content is not evaluated.
		return SKIP_BODY;
	}

	/**
	 * Restores every attribute to its initial empty value. It runs only after a successful write,
	 * because a thrown JspException leaves doStartTag before this call.
	 */
	private void cleanCache() {
		url = "";
		files = "";
		renames = "";
		baseDir = "";
		destFileName = "";
		preStartFun = "";
		elementId = "";
		displayText = "";
		attr = "";
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public void setRenames(String renames) {
		this.renames = renames;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}

	public void setPreStartFun(String preStartFun) {
		this.preStartFun = preStartFun;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	/**
	 * A blank value yields "" and omits the attribute. ("url", "/d") gives " url='/d' ". Quotes,
	 * "&", "<" and ">" in the value are HTML-escaped.
	 */
	private String generateAttribute(String attrName, String attrValue) {

		if (StringUtils.isNotBlank(attrValue)) {
			return " " + attrName + "='" + HtmlUtils.htmlEscape(attrValue, "UTF-8") + "' ";
		}

		return "";
	}

}
