/*
 * Renders an import button for a JSP page by filling placeholder tokens in AttachmentConstants
 * string templates and writing the joined markup to the page output. The setters store tag
 * attributes as raw strings. doStartTag first calls init to turn them into usable values (button
 * text and size, file filter, size limit, URLs), then builds every fragment keyed by one new group
 * id, writes the result, and ends with cleanCache. Because containers may reuse a tag instance,
 * that final reset makes the next use start from the declared defaults.
 */
package com.fenbenix.components.attachment.tag;

import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 导入组件标签
 */
public class ImportTag extends TagSupport {

  private static final long serialVersionUID = 1441883469299851016L;

  private String btnText = "";

  /**
   * Also used as a property key in init, and matched against the two default style constants to
   * pick the button wrapper.
   */
  private String btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;// 按钮类型,默认为普通按钮

  private String btnWidth = "";

  private String btnHeight = "";

  private String succFun = "";

  private String allowType = "";

  private String maxSize = "";

  private String processURL = "";

  private String xmlFile = "";

  private String fileTypeDesc = "";

  private String msgDivId = "";

  private String paramFun = "";

  private String attr = "";

  /**
   * Has no setter; init fills it from the property named by btnStyle, and cleanCache clears it.
   */
  private String btnStyleDesc = "";

  private String uploadURL = "";

  /**
   * When set, init leaves a blank btnText blank, so the image alone can stand as the button face.
   */
  private String bgImageSrc = null;

  private String textTopPadding = "";

  private String textLeftPadding = "";

  private String dialogCompleteFun = "";

  private String validImmediately = "";

  @Override
  public int doStartTag() throws JspException {
    init();
    // Every fragment below gets this same id, which ties the settings, callbacks and button div to
    // one upload control.
    String groupId = AttachmentUtils.getAttachmentGroupId();
    // String.valueOf turns a missing session attribute into the text "null" rather than throwing.
    String creatorId = String.valueOf(pageContext.getSession()
        .getAttribute("SYSUSER_ID_IN_SESSION"));
    String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

    StringBuffer jspBuffer = new StringBuffer();
    jspBuffer.append(AttachmentConstants.UPLOAD_DIV_START.replace("{attr}", attr));
    // uploadURL is always prefixed with the context path; the upload limit of 0, queue of one file
    // and encrypt flag are fixed here, not set by attributes.
    jspBuffer
        .append(AttachmentConstants.UPLOAD_INPUT_SETTING_PARAMS
            .replace("{groupId}", groupId).replace("{uploadURL}", contextPath + uploadURL)
            .replace("{validImmediately}", validImmediately).replace("{encrypt}", "false")
            .replace("{creatorId}", creatorId).replace("{typeCode}", AttachmentConstants.ATAH_TYPE_BUSINESS_CODE)
            .replace("{maxSize}", maxSize).replace("{allowType}", allowType)
            .replace("{fileTypeDesc}", fileTypeDesc).replace("{uploadLimit}", "0")
            .replace("{queueLimit}", "1").replace("{btnWidth}", btnWidth)
            .replace("{btnHeight}", btnHeight));
    jspBuffer
        .append(AttachmentConstants.UPLOAD_INPUT_SUCCFUN.replace(
            "{groupId}", groupId).replace("{succFun}", succFun));
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_TEXT.replace("{groupId}",
            groupId).replace("{btnText}", btnText));
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_STYLE.replace("{groupId}",
            groupId).replace("{btnStyle}", btnStyleDesc));
    // An address starting with "http" is used as given; any other path is made relative to the
    // context, e.g. "/img/b.png" becomes contextPath + "/img/b.png".
    if (StringUtils.isNotBlank(bgImageSrc)) {
      jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_BACKGROUND_IMG_SRC
          .replace("{groupId}", groupId).replace("{bgImgSrc}",
              bgImageSrc.startsWith("http") ? bgImageSrc : contextPath + bgImageSrc));
    }
    jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_TOP_PADDING
        .replace("{groupId}", groupId).replace("{topPadding}", textTopPadding));
    jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_LEFT_PADDING
        .replace("{groupId}", groupId).replace("{leftPadding}", textLeftPadding));
    jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DIALOG_COMPLETE_FUN.replace("{groupId}",
        groupId).replace("{dialogCompleteFun}", dialogCompleteFun));
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_MSG_DIV_ID.replace(
            "{groupId}", groupId).replace("{msgDivId}", msgDivId));
    // A blank processURL is written as an empty string rather than a bare context path.
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_PROCESSURL.replace("{groupId}", groupId)
            .replace("{processUrl}",
                StringUtils.isNotBlank(processURL) ? contextPath + processURL : ""));
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_PARAM_FUN.replace(
            "{groupId}", groupId).replace("{paramFun}", paramFun));
    jspBuffer.append(
        AttachmentConstants.UPLOAD_INPUT_XMLFILE.replace("{groupId}",
            groupId).replace("{xmlFile}", xmlFile));
    // The plain style and the primary style share one wrapper and differ only by the "
    // btn-primary" class; any other style puts the span straight into the div.
    if (btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN)) {
      String btnContent = AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace(
          "{objectSpan}",
          AttachmentConstants.IMPORT_OBJECT_SPAN).replace("{primary}", "");
      jspBuffer
          .append(AttachmentConstants.IMPORT_DIV.replace("{btnContent}", btnContent).replace("{groupId}", groupId)
                  .replace("{attr}", attr));
    } else if (btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN_PRIMARY)) {
      String btnContent = AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace(
          "{objectSpan}",
          AttachmentConstants.IMPORT_OBJECT_SPAN).replace("{primary}",
          " btn-primary");
      jspBuffer
          .append(AttachmentConstants.IMPORT_DIV.replace("{btnContent}", btnContent).replace("{groupId}", groupId)
                  .replace("{attr}", attr));
    } else {
      jspBuffer
          .append(AttachmentConstants.IMPORT_DIV.replace("{btnContent}",
              AttachmentConstants.IMPORT_OBJECT_SPAN)
              .replace("{groupId}", groupId).replace("{attr}", attr));
    }

    // If writing fails, the JspException skips cleanCache, so the fields keep this call's
    // normalized values.
    try {
      pageContext.getOut().write(jspBuffer.toString());
    } catch (IOException e) {
      throw new JspException("导入组件加载错误！" + e);
    }
    cleanCache();
    return SKIP_BODY;
  }

  /**
   * Restores each field to its declared default, including btnStyleDesc, which only init sets.
   */
  private void cleanCache() {
    btnText = "";
    allowType = "";
    btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;
    btnHeight = "";
    btnWidth = "";
    fileTypeDesc = "";
    maxSize = "";
    msgDivId = "";
    processURL = "";
    succFun = "";
    xmlFile = "";
    paramFun = "";
    attr = "";
    btnStyleDesc = "";
    uploadURL = "";
    bgImageSrc = null;
    textTopPadding = "";
    textLeftPadding = "";
    dialogCompleteFun = "";
    validImmediately = "";
  }

  private void init() {
    // The default label applies only when neither text nor a background image was given.
    if (StringUtils.isBlank(btnText) && StringUtils.isBlank(bgImageSrc)) {
      btnText = "导入";
    }
    if (StringUtils.isNotBlank(btnStyle)) {
      // If the property has a value, the text is wrapped in a span and a matching .defaultStyle
      // CSS rule is built; with no value, btnText stays plain.
      String styleDesc = PropertyGetter.getString(btnStyle);
      if (StringUtils.isNotBlank(styleDesc)) {
        btnText = "<span class='defaultStyle'>" + btnText + "</span>";
        btnStyleDesc = ".defaultStyle{" + styleDesc + "}";
      }
    }
    // Only one to three digits pass, so "120" is kept while "1200", "120px" or blank become "46".
    if (StringUtils.isBlank(btnWidth) || !btnWidth.matches("\\d{1,3}")) {
      btnWidth = "46"; // 默认最大按钮宽度为999px,如果超过则使用默认值
    }
    if (StringUtils.isBlank(btnHeight) || !btnHeight.matches("\\d{1,3}")) {
      btnHeight = "21";
    }

    if (StringUtils.isNotBlank(allowType)) {
      // A comma at index 0 leads to the single-type branch. "DOC, xls,*" becomes "*.doc;*.xls",
      // with blank and "*" entries dropped; a list of only those becomes "*.*".
      if (allowType.indexOf(",") > 0) {
        StringBuffer suffixBuffer = new StringBuffer();
        for (String suffix : allowType.split(",")) {
          if (StringUtils.isNotBlank(suffix) && !suffix.trim().equals("*")) {
            suffixBuffer.append("*." + suffix.trim().toLowerCase() + ";");
          }
        }
        allowType = suffixBuffer.length() > 0 ? suffixBuffer.substring(0, suffixBuffer.lastIndexOf(";")) : "*.*";
      } else {
        // Treats the whole value as one extension, e.g. " PDF" becomes "*.pdf".
        allowType = "*." + allowType.trim().toLowerCase();
      }
    } else {
      // With no filter given, an XML mapping file implies an Excel import, so only .xls and .xlsx
      // are offered.
      if (StringUtils.isNotBlank(xmlFile)) {
        allowType = "*.xls;*.xlsx";
      } else {
        allowType = "*.*";// 默认上传所有类型文件
      }
    }

    // A description given by the caller is kept; otherwise the choice follows xmlFile first, then
    // whether the filter is narrower than "*.*".
    if (StringUtils.isBlank(fileTypeDesc)) {
      if (StringUtils.isNotBlank(xmlFile)) {
        fileTypeDesc = "Excel类型文件";
      } else if (!"*.*".equals(allowType)) {
        fileTypeDesc = "指定类型的文件";
      } else {
        fileTypeDesc = "所有类型的文件";
      }
    }
    // The tag value counts megabytes while the property counts bytes. With maxSize "5" and a
    // property of 10485760, 5*1024*1024 = 5242880 is below it, giving "5MB"; "20" or "abc" instead
    // give 10485760/1024 = "10240KB".
    Long defaultMaxSize = PropertyGetter.getLong("attachment.maxSize");
    if (StringUtils.isNotBlank(maxSize) 
        && maxSize.matches("[0-9]{1,20}") 
        && (Long.parseLong(maxSize) * 1024 * 1024L) < defaultMaxSize) {
      maxSize = maxSize + "MB";
    } else {
      maxSize = String.valueOf(defaultMaxSize / 1024) + "KB";
    }
    if (StringUtils.isBlank(uploadURL)) {
      uploadURL = AttachmentConstants.DEFAULT_UPLOAD_URL;
    }

    // A default processing URL is filled in only for XML-driven imports; plain uploads keep it
    // blank.
    if (StringUtils.isBlank(processURL) && StringUtils.isNotBlank(xmlFile)) {
      processURL = AttachmentConstants.DEFAULT_XMLPROCESS_URL;
    }
    // Unset means "false", so the placeholder never receives an empty value.
    if (StringUtils.isBlank(validImmediately)) {
      validImmediately = "false";
    }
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

  public void setSuccFun(String succFun) {
    this.succFun = succFun;
  }

  public void setAllowType(String allowType) {
    this.allowType = allowType;
  }

  public void setMaxSize(String maxSize) {
    this.maxSize = maxSize;
  }

  public void setProcessURL(String processURL) {
    this.processURL = processURL;
  }

  public void setXmlFile(String xmlFile) {
    this.xmlFile = xmlFile;
  }

  public void setFileTypeDesc(String fileTypeDesc) {
    this.fileTypeDesc = fileTypeDesc;
  }

  public void setMsgDivId(String msgDivId) {
    this.msgDivId = msgDivId;
  }

  public void setParamFun(String paramFun) {
    this.paramFun = paramFun;
  }

  public void setAttr(String attr) {
    this.attr = attr;
  }

  public void setUploadURL(String uploadURL) {
    this.uploadURL = uploadURL;
  }

  public void setBgImageSrc(String bgImageSrc) {
    this.bgImageSrc = bgImageSrc;
  }

  public void setTextTopPadding(String textTopPadding) {
    this.textTopPadding = textTopPadding;
  }

  public void setTextLeftPadding(String textLeftPadding) {
    this.textLeftPadding = textLeftPadding;
  }

  public void setDialogCompleteFun(String dialogCompleteFun) {
    this.dialogCompleteFun = dialogCompleteFun;
  }

  public void setValidImmediately(String validImmediately) {
    this.validImmediately = validImmediately;
  }

}
