/*
 * Renders an attachment upload widget for a JSP page by filling `{placeholder}` templates from
 * AttachmentConstants with this tag's attribute values and writing the joined HTML to the page.
 * The container calls the setters first and then doStartTag. doStartTag runs init to normalise the
 * raw attribute strings, builds the output keyed by one attachment group id, writes it, and then
 * calls cleanCache. cleanCache puts most fields back to defaults, so the next use of the same
 * instance does not inherit this use's attributes. Some defaults come from configuration through
 * PropertyGetter, both at construction and on each call.
 */
package com.fenbenix.components.attachment.tag;

import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Every attribute is kept as a String, except encrypt, and is compared as text. A flag counts as
 * on only when it equals "true" ignoring case; isIndiDoc counts as off only when it is exactly
 * "false".
 */
public class AttachmentTagNew extends TagSupport {
    private static final long serialVersionUID = -3745399438913855417L;

    /**
     * 附件ID
     */
    private String attachmentId="";
    /**
     * 是否可以增加附件，true:可以,false:不可以
     */
    private String addable = "true";
    /**
     * 是否可以下载附件，true:可以,false:不可以
     */
    private String downloadable = "true";
    /**
     * 是否可以删除附件，true:可以,false:不可以
     */
    private String deleteable = "true";
    
    /**
     * 是否是个人文库；true：个人文库 false：公共文库
     */
    private String isIndiDoc = "false";
    
    /**
     * 是否可以打印，true:可以,false:不可以
     */
    private String printable = "false";
    /**
     * 是否可以编辑，true:可以,false:不可以
     */
    private String editable = "false";
    /**
     * 是否可以查看，true:可以,false:不可以
     */
    private String viewable = "false";
    /**
     * 是否可以批注，true:可以,false:不可以
     */
    private String isMarkable = "true";
    /**
     * 上传按钮文字
     */
    private String btnText = "添加";
    /**
     * 上传按钮显示样式
     */
    private String btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;
    /**
     * 上传按钮的宽度
     */
    private String btnWidth = "";
    /**
     * 上传按钮的高度
     */
    private String btnHeight = "";
    /**
     * 上传文件允许类型，如：doc,ppt,xls
     */
    private String allowType = "";
    /**
     * 允许上传的文件类型描述
     */
    private String fileTypeDesc;
    /**
     * 显示模式：smart 或 normal
     */
    private String mode=AttachmentConstants.UPLOAD_MODE_NORMAL;
    /**
     * 上传文件的最大数量
     */
    private String maxNum = "";
    /**
     * 上传文件大小限制 单位MB
     */
    private String maxSize;
    /**
     * 用于增加附件组数据在此<input id="attachment" name="" type="hidden"/>
     */
    private String inputId = "attachment";
    /**
     * 表单提交时采用何种name
     */
    private String inputName = "";
    /**
     * 上传成功的回调函数
     */
    private String succFun = "";
    /**
     * 删除附件成功的回调函数
     */
    private String delSuccFun = "";
    /**
     * 附件附着对象
     */
    private String targetDivId = "";
    /**
     * 添加绑定的属性
     */
    private String attr = "";
    /**
     * 自定义样式
     */
    private String btnStyleDesc = "";
    /**
     * 单个item宽度
     */
    private String itemDefaultWidth = "";
    /**
     * 背景图片地址
     */
    private String bgImageSrc = "";
    /**
     * 背景图片上字体顶边距
     */
    private String textTopPadding = "";
    /**
     * 背景图片上字体左边距
     */
    private String textLeftPadding = "";
    
    /**
     * Substituted unchanged into the UPLOAD_INPUT_TEXT_EXTENDBTNVARIABLE template for the group.
     */
    private String extendBtnVariable = "";
    
    /**
     * 普通上传控件可以上传的文件类型
     */
    private String attachmentAllowType = PropertyGetter.getString("attachment.allowType", "");
    /**
     * 是否加密存储
     */
    private boolean encrypt = PropertyGetter.getBoolean("attachment.content.encrypt", false);
    
	/**
	 * Builds the whole widget as one string and writes it in a single call. Only a successful
	 * write is followed by cleanCache.
	 */
	public int doStartTag() throws JspException {
		// The configured allowType is used only when the tag left allowType as exactly "". A value
		// made only of spaces is kept here, and init then turns it into "*.*".
		if(attachmentAllowType != null && !"".equals(attachmentAllowType) && "".equals(allowType)){
			allowType = attachmentAllowType;
		}
    	// Must run before the buffer is built, because the templates below use the normalised
    	// btnText, allowType, fileTypeDesc, maxNum, maxSize and inputName.
    	init();
		// A new group id is generated on every call. It is replaced below when attachmentId is
		// set, so an existing group is shown instead of a new one.
		String groupId = AttachmentUtils.getAttachmentGroupId();// 生成一个groupId
		// String.valueOf turns a missing session attribute into the text "null", which then goes
		// into the upload settings.
		String creatorId = String.valueOf(this.pageContext.getSession().getAttribute("SYSUSER_ID_IN_SESSION"));// 上传人
		String contextPath = ((HttpServletRequest)this.pageContext.getRequest()).getContextPath();
		if(StringUtils.isNotBlank(attachmentId)) groupId = attachmentId;
		
		StringBuffer jspBuffer = new StringBuffer();
		// The {attr} placeholder lets the page add its own attributes to the opening div.
		jspBuffer.append(AttachmentConstants.UPLOAD_DIV_START.replace("{attr}", attr));// 增加输出 
		// Upload settings, callbacks, button text and padding are written only when addable is
		// "true". The permission flags, the hidden input and the closing div are written in every
		// case.
		if(StringUtils.isNotBlank(addable)&&"true".equalsIgnoreCase(addable)){
			// The upload URL is the context path plus DEFAULT_UPLOAD_URL. maxSize already carries
			// its "MB" or "KB" suffix from init, and queueLimit and validImmediately are fixed to
			// "0" and "false".
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_SETTING_PARAMS
					.replace("{groupId}", groupId).replace("{uploadURL}", contextPath
							+ AttachmentConstants.DEFAULT_UPLOAD_URL).replace("{validImmediately}", "false").replace("{encrypt}", String.valueOf(encrypt))
					.replace("{creatorId}", creatorId).replace("{typeCode}", AttachmentConstants.ATAH_TYPE_BUSINESS_CODE).replace("{maxSize}", maxSize)
					.replace("{allowType}", allowType).replace("{fileTypeDesc}", fileTypeDesc)
					.replace("{uploadLimit}", maxNum).replace("{queueLimit}", "0")
					.replace("{btnWidth}", btnWidth).replace("{btnHeight}", btnHeight));// 增加输出 
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_SUCCFUN.replace("{groupId}", groupId).replace("{succFun}", succFun));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELSUCCFUN.replace("{groupId}", groupId).replace("{delSuccFun}", delSuccFun));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT.replace("{groupId}", groupId).replace("{btnText}", btnText));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_STYLE.replace("{groupId}", groupId).replace("{btnStyle}", btnStyleDesc));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MAXNUM.replace("{groupId}", groupId).replace("{maxNum}", maxNum));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ATAHNUMBER.replace("{groupId}", groupId));// 增加输出
			// A source starting with "http" is used as it is; any other is prefixed with the
			// context path, so "/img/b.png" under "/app" becomes "/app/img/b.png".
			if(StringUtils.isNotBlank(bgImageSrc))jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_BACKGROUND_IMG_SRC.replace("{groupId}", groupId).replace(
					"{bgImgSrc}", bgImageSrc.startsWith("http") ? bgImageSrc : contextPath + bgImageSrc));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_TOP_PADDING.replace("{groupId}", groupId).replace("{topPadding}", textTopPadding));// 增加输出
			jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_LEFT_PADDING.replace("{groupId}", groupId).replace("{leftPadding}", textLeftPadding));// 增加输出
		}
		// inputName falls back to inputId in init, so by default the hidden input is submitted
		// under its id.
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_IDANDNAME.replace("{inputId}", inputId).replace("{inputName}", inputName).replace("{groupId}", groupId));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELANDADD.replace("{groupId}", groupId));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ADDABLE.replace("{groupId}", groupId).replace("{addable}", addable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELETEABLE.replace("{groupId}", groupId).replace("{deleteable}", deleteable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DOWNLOADABLE.replace("{groupId}", groupId).replace("{downloadable}", downloadable));// 增加输出
		
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ISINDIDOC.replace("{groupId}", groupId).replace("{isIndiDoc}", isIndiDoc));// 增加输出
		
		// In the public library (isIndiDoc exactly "false") viewing, printing, editing and marking
		// are forced off, whatever the page set. This must come before those four flags are
		// written below.
		if(isIndiDoc.equals("false")){
			viewable = "false";
			printable= "false";
			editable = "false";
			isMarkable = "false";
		}
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_VIEWABLE.replace("{groupId}", groupId).replace("{viewable}", viewable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_PRINTABLE.replace("{groupId}", groupId).replace("{printable}", printable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_EDITABLE.replace("{groupId}", groupId).replace("{editable}", editable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ISMARKABLE.replace("{groupId}", groupId).replace("{isMarkable}", isMarkable));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TARGET_DIV_ID.replace("{groupId}", groupId).replace("{targetDivId}", targetDivId));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ITEM_DEFAULT_WIDTH.replace("{groupId}", groupId).replace("{itemDefaultWidth}", itemDefaultWidth));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MODE.replace("{groupId}", groupId).replace("{mode}", mode));// 增加输出
		jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_EXTENDBTNVARIABLE.replace("{groupId}", groupId).replace("{extendBtnVariable}", extendBtnVariable));// 增加输出
		
		// The display list is written only when no target div is given. Smart mode adds " small"
		// to the list's {mode} slot, and normal mode leaves it empty.
		if(StringUtils.isBlank(targetDivId)){
			if(mode.equals(AttachmentConstants.UPLOAD_MODE_SMART))jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", " small"));// 增加输出
			else jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", ""));// 增加输出
			
		}
		if(StringUtils.isNotBlank(addable)&&"true".equalsIgnoreCase(addable)){
			// btnStyle is compared after trimming. The default and primary styles wrap the upload
			// span in a button, the primary one adding " btn-primary". Any other style, or addable
			// off, writes the bare span.
			if(btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN)){
				jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}", AttachmentConstants.UPLOAD_OBJECT_SPAN)
						.replace("{groupId}", groupId).replace("{primary}", ""));
			}else if(btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN_PRIMARY)){
				jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}", AttachmentConstants.UPLOAD_OBJECT_SPAN)
						.replace("{groupId}", groupId).replace("{primary}", " btn-primary"));
			}else{
				jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_SPAN.replace("{groupId}", groupId));// 增加输出
			}
		}else{
			jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_SPAN.replace("{groupId}", groupId));// 增加输出
		}
		jspBuffer.append(AttachmentConstants.UPLOAD_DIV_END.replace("{groupId}", groupId));// 增加输出
    	// Any failure while writing is rethrown as a JspException whose message includes the
    	// cause's text.
    	try {
			this.pageContext.getOut().write(jspBuffer.toString());
    	} catch (Exception e) {
    		throw new JspException("附件组件加载错误！" + e);
    	}
    	cleanCache();
    	
    	// The tag's body content is never evaluated.
    	return SKIP_BODY;
    }
    
    public String getDelSuccFun() {
		return delSuccFun;
	}

	public void setDelSuccFun(String delSuccFun) {
		this.delSuccFun = delSuccFun;
	}

	/**
	 * Resets the attributes for the next use. Some values differ from the field initialisers:
	 * btnWidth becomes "46", btnHeight "21", fileTypeDesc "" and maxNum the configured limit.
	 */
	private void cleanCache(){
		attachmentId="";
		addable = "true";
		downloadable = "true";
		deleteable = "true";
		printable= "false";
		editable = "false";
		isMarkable = "true";
		btnText = "添加";
		btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;
		btnWidth = "46";
		btnHeight = "21";
		allowType = "";
		fileTypeDesc = "";
		mode = AttachmentConstants.UPLOAD_MODE_NORMAL;
		// attachment.maxNum falls back to 50 when it is missing or not numeric ("abc" gives 50),
		// or when it is zero or negative ("-3" gives 50).
		Integer defaultMaxNum = NumberUtils.toInt(PropertyGetter.getString("attachment.maxNum"), 50);
		if(defaultMaxNum == null || defaultMaxNum <= 0){
			defaultMaxNum = 50;
		}
		maxNum = String.valueOf(defaultMaxNum);
		maxSize = "";
		inputId = "attachment";
		inputName = "";
		succFun = "";
		targetDivId = "";
		attr = "";
		btnStyleDesc = "";
		bgImageSrc = "";
		textTopPadding = "";
		textLeftPadding = "";
		delSuccFun = "";
	}
	
	/**
	 * Normalises the raw attribute strings in place. It runs once per doStartTag, before any
	 * output is built.
	 */
	private void init(){
		// The default text is restored only when there is also no background image, so a button
		// with an image may have empty text.
		if(StringUtils.isBlank(btnText)&&StringUtils.isBlank(bgImageSrc)) btnText = "添加";
		if(StringUtils.isBlank(inputId)) inputId = "attachment";
		if(StringUtils.isBlank(inputName)) inputName = inputId;
		
		// When a style property is configured under the DEFAULT_STYLE_BTN key, the text is wrapped
		// in a defaultStyle span and btnStyleDesc becomes its CSS rule. For example, "color:red"
		// gives ".defaultStyle{color:red}". This replaces any earlier btnStyleDesc.
		if(StringUtils.isNotBlank(btnStyle)){
			String styleDesc = PropertyGetter.getString(AttachmentConstants.DEFAULT_STYLE_BTN);
			if(StringUtils.isNotBlank(styleDesc)){
				btnText = "<span class='defaultStyle'>"+btnText+"</span>";
				btnStyleDesc = ".defaultStyle{" + styleDesc + "}";
			}
		}
		// Width and height must be one to three digits, otherwise 46 and 21 are used. For example,
		// "120px" becomes "46".
		if(StringUtils.isBlank(btnWidth)||!btnWidth.matches("\\d{1,3}")) btnWidth = "46";
		if(StringUtils.isBlank(btnHeight)||!btnHeight.matches("\\d{1,3}")) btnHeight = "21";
    	
    	if(StringUtils.isNotBlank(allowType)){
	    	// A list is turned into wildcard patterns, e.g. "DOC, ppt,*" gives "*.doc;*.ppt".
	    	// Blank entries and * are dropped. A value that starts with a comma goes to the
	    	// single-type branch. If every entry is dropped, all types are allowed: *.*.
	    	if(allowType.indexOf(",") > 0){
	    		StringBuffer suffixBuffer = new StringBuffer();
	    		for(String s : allowType.split(",")){
	    			if(StringUtils.isNotBlank(s) && !s.trim().equals("*")){
	    				suffixBuffer.append("*." + s.trim().toLowerCase() + ";");
	    			}
	    		}
	    		// The trailing ";" left by the loop is cut at its last index.
	    		allowType = suffixBuffer.length() > 0 ? suffixBuffer.substring(0, suffixBuffer.lastIndexOf(";")) : "*.*";
	    	} else {
	    		// A single type is trimmed and lower-cased, so " Doc " gives "*.doc" and "*" gives
	    		// "*.*".
	    		allowType = "*." + allowType.trim().toLowerCase();
	    	}
    	} else {
    		allowType = "*.*";
    	}
    	
    	// A page-supplied description is kept. Otherwise the text only says whether the types are
    	// restricted, judged by whether allowType is "*.*".
    	if(StringUtils.isBlank(fileTypeDesc)){
    		if(StringUtils.isNotBlank(allowType) && !"*.*".equals(allowType)){
    			fileTypeDesc = "指定类型的文件";
    		} else{
    			fileTypeDesc = "所有类型的文件";
    		}
    	}
    	
    	// Any mode other than normal or smart is treated as normal, so the smart check in
    	// doStartTag sees only these two values.
    	if(!(mode.equals(AttachmentConstants.UPLOAD_MODE_NORMAL) || mode.equals(AttachmentConstants.UPLOAD_MODE_SMART))){
    		mode = AttachmentConstants.UPLOAD_MODE_NORMAL;
    	}
    	
		// For example, with attachment.maxNum=20, a maxNum of "30" becomes "20", "100" fails the
		// two-digit pattern and also becomes "20", and "5" stays "5".
		Integer defaultMaxNum = NumberUtils.toInt(PropertyGetter.getString("attachment.maxNum"), 50);
		// maxNum must be 1 or 2 digits, non-zero and not above attachment.maxNum. Otherwise the
		// configured value is used, or 50 as in cleanCache when attachment.maxNum is missing.
		if(StringUtils.isBlank(maxNum) || !maxNum.matches("\\d{1,2}") || Integer.valueOf(maxNum) == 0  || Integer.valueOf(maxNum) > defaultMaxNum){
			maxNum = String.valueOf(defaultMaxNum);
		}
		
		// The configured limit is compared in bytes. With attachment.maxSize=10485760, a maxSize
		// of "5" gives 5242880 bytes, which is below the limit, so it becomes "5MB". A maxSize of
		// "10" equals the limit, is not below it, and falls back to "10240KB".
		Long defaultMaxSize = PropertyGetter.getLong("attachment.maxSize");
		if(StringUtils.isNotBlank(maxSize)&&maxSize.matches("[0-9]{1,20}")&&Long.parseLong(maxSize)*1024*1024<defaultMaxSize) maxSize = maxSize+"MB";
		else maxSize = String.valueOf(defaultMaxSize/1024) + "KB";
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setAddable(String addable) {
		this.addable = addable;
	}

	public void setDownloadable(String downloadable) {
		this.downloadable = downloadable;
	}

	public void setDeleteable(String deleteable) {
		this.deleteable = deleteable;
	}

	/**
	 * Only the exact text "false" makes doStartTag force the view, print, edit and mark flags off;
	 * "FALSE" leaves them as set.
	 */
	public void setIsIndiDoc(String isIndiDoc) {
		this.isIndiDoc = isIndiDoc;
	}

	public void setViewable(String viewable) {
		this.viewable = viewable;
	}

	public void setPrintable(String printable) {
		this.printable = printable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public void setIsMarkable(String isMarkable) {
		this.isMarkable = isMarkable;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public void setBtnStyle(String btnStyle) {
		this.btnStyle = btnStyle;
	}

	public void setBtnWidth(String btnWidth) {
		this.btnWidth = btnWidth;
	}

	public void setBtnHeight(String btnHeight) {
		this.btnHeight = btnHeight;
	}

	public void setAllowType(String allowType) {
		this.allowType = allowType;
	}

	public void setFileTypeDesc(String fileTypeDesc) {
		this.fileTypeDesc = fileTypeDesc;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Takes the raw attribute text, which init checks against the configured attachment.maxNum
	 * limit.
	 */
	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Expects a whole number of megabytes. init keeps it only when it is below the configured byte
	 * limit.
	 */
	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public void setSuccFun(String succFun) {
		this.succFun = succFun;
	}

	public void setTargetDivId(String targetDivId) {
		this.targetDivId = targetDivId;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public void setItemDefaultWidth(String itemDefaultWidth) {
		this.itemDefaultWidth = itemDefaultWidth;
	}

	public void setBgImageSrc(String bgImageSrc) {
		this.bgImageSrc = bgImageSrc;
	}

	public void setTextTopPadding(String textTopPadding) {
		this.textTopPadding = textTopPadding;
	}

	public String getExtendBtnVariable() {
		return extendBtnVariable;
	}

	public void setExtendBtnVariable(String extendBtnVariable) {
		this.extendBtnVariable = extendBtnVariable;
	}

	public void setTextLeftPadding(String textLeftPadding) {
		this.textLeftPadding = textLeftPadding;
	}

	/**
	 * Overrides, for this instance, the attachment.content.encrypt value read when the tag was
	 * created. The value is written into the upload settings.
	 */
	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
}
