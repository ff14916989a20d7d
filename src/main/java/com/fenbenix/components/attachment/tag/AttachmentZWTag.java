package com.fenbenix.components.attachment.tag;

import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;

/**
 * 正文附件组件标签，通过Beetl模板渲染组件页面。
 */
public class AttachmentZWTag extends TagSupport {

  /**
   * AttachmentZWTag renders its markup from a Beetl template instead of building HTML in Java.
   * Every attribute below is a string passed to the template unchanged, and the button flags are
   * the text "true" or "false".
   */
  private static final long serialVersionUID = -3745399438913855417L;

  /**
   * When non-blank, this replaces the group id from AttachmentUtils as the template's groupId.
   * Blank or whitespace-only values are ignored.
   */
  private String attachmentId = "";

  private String wordSaveInterval = "";

  private String allowSaveWordNumber = "";

  private String isSaveWordPicture = "";

  // 正文上传按钮展示控制
  private String zwUploadBtn = "true";

  // 附件上传按钮展示控制
  private String fjUploadBtn = "true";

  // 模板上传按钮展示控制
  private String mbUploadBtn = "true";

  private String deleteBtn = "true";

  // 下载按钮展示控制
  private String downloadBtn = "true";

  private String printBtn = "true";

  private String qingGaoBtn = "true";

  private String mbUploadClickFun = "";

  /**
   * Default value handed to the template as inputId when the page sets none.
   */
  private String inputId = "attachment";

  private String readonly = "false";

  private String selectorOrgBtn = "true";

  private String currentOrgCode = "";

  private String fileOpenOriginal = "true";

  // 上传文件类型
  private String fileType = "";

  // 拒绝上传文件类型
  private String refuseFileType = "";

  // 上传文件最大值
  private String maxSize = "";

  // 上传文件最小值
  private String minSize = "";

  private String gaizhangBtn = "true";

  private String taodaBtn = "true";

  private String mbTaodaClickFun = "";

  private String mbGaizhangClickFun = "";

  // 印章类型，默认Default
  private String gaizhangType = "Default";

  private String renameBtn = "true";

  private String saveBtn = "true";

  private String saveBindToSubmit = "false";

  /**
   * Held in a field and reassigned on every doStartTag call.
   */
  private Template t;

  /**
   * Binds all attributes into the template and writes the result to the page output. Load and
   * render failures are printed and swallowed, so the page carries on without the component. The
   * tag body is never evaluated.
   */
  @Override
  public int doStartTag() throws JspException {
    init();
    String groupId = AttachmentUtils.getAttachmentGroupId();
    // String.valueOf turns a missing session attribute into the text "null", so creatorId is never
    // null.
    String creatorId = String.valueOf(pageContext.getSession()
        .getAttribute("SYSUSER_ID_IN_SESSION"));
    String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
    // The group id fetched above is only a fallback for when attachmentId is blank.
    if (StringUtils.isNotBlank(attachmentId)) {
      groupId = attachmentId;
    }
    // 模板路径
    String templatePath = "/tag/tmpl/attachmentZW_tmpl/attachmentZW-tmpl.html";

    try {
      // Throws FileNotFoundException when the template file is absent; the first catch below
      // receives it.
      t = loadTemplate(templatePath);
      t.binding("groupId", groupId);
      t.binding("creatorId", creatorId);
      t.binding("contextPath", contextPath);
      t.binding("wordSaveInterval", wordSaveInterval);
      t.binding("allowSaveWordNumber", allowSaveWordNumber);
      t.binding("isSaveWordPicture", isSaveWordPicture);
      t.binding("zwUploadBtn", zwUploadBtn);
      t.binding("fjUploadBtn", fjUploadBtn);
      t.binding("mbUploadBtn", mbUploadBtn);
      t.binding("deleteBtn", deleteBtn);
      t.binding("downloadBtn", downloadBtn);
      t.binding("printBtn", printBtn);
      t.binding("qingGaoBtn", qingGaoBtn);
      t.binding("mbUploadClickFun", mbUploadClickFun);
      t.binding("inputId", inputId);
      t.binding("readonly", readonly);
      t.binding("selectorOrgBtn", selectorOrgBtn);
      t.binding("currentOrgCode", currentOrgCode);
      t.binding("fileOpenOriginal", fileOpenOriginal);
      t.binding("fileType", fileType);
      t.binding("refuseFileType", refuseFileType);
      t.binding("maxSize", maxSize);
      t.binding("minSize", minSize);
      // This calls AttachmentUtils again instead of reusing groupId, so attachmentId never reaches
      // "index".
      t.binding("index", AttachmentUtils.getAttachmentGroupId());
      t.binding("gaizhangBtn", gaizhangBtn);
      t.binding("taodaBtn", taodaBtn);
      t.binding("mbGaizhangClickFun", mbGaizhangClickFun);
      t.binding("mbTaodaClickFun", mbTaodaClickFun);
      t.binding("gaizhangType", gaizhangType);
      t.binding("renameBtn", renameBtn);
      t.binding("saveBtn", saveBtn);
      t.binding("saveBindToSubmit", saveBindToSubmit);

      t.render();
      // Output goes straight to the page writer.
      t.renderTo(pageContext.getOut());
    } catch (FileNotFoundException e) {
      // 获取模板文件异常
      e.printStackTrace();
    } catch (Exception e) {
      // Anything else thrown by Beetl or the page writer ends up here and is only printed.
      e.printStackTrace();
    }

    // The tag ignores any body content.
    return SKIP_BODY;
  }

  /**
   * @return the mbUploadClickFun
   */
  public String getMbUploadClickFun() {
    return mbUploadClickFun;
  }

  /**
   * @param mbUploadClickFun the mbUploadClickFun to set
   */
  public void setMbUploadClickFun(String mbUploadClickFun) {
    this.mbUploadClickFun = mbUploadClickFun;
  }

  private void cleanCache() {

  }

  private void init() {

  }

  /**
   * Static, so one instance is shared by every tag on every page. It is created on the first
   * loadTemplate call.
   */
  private static GroupTemplate gt = null;

  /**
   * Fails fast with FileNotFoundException when the file is missing. The check runs before Beetl is
   * asked for the template. templatePath is appended as-is to the decoded path of the context
   * class loader's root resource, so that root must resolve to a directory on disk.
   */
  public Template loadTemplate(String templatePath) throws FileNotFoundException {

    String tplpath = FileUtils.toFile(Thread.currentThread().getContextClassLoader().getResource("")).getPath();
    tplpath = tplpath + templatePath;

    if (!new File(tplpath).exists()) {
      throw new FileNotFoundException(templatePath + "：模板文件不存在，请检查！");
    }

    synchronized (AttachmentZWTag.class) {
      if (null == gt) {
        gt = new GroupTemplate();
      }
    }

    // Beetl receives the relative templatePath, not the absolute path checked above.
    return gt.getTemplate(templatePath);
  }

  public void setAttachmentId(String attachmentId) {
    this.attachmentId = attachmentId;
  }

  public String getAttachmentId() {
    return attachmentId;
  }

  public String getWordSaveInterval() {
    return wordSaveInterval;
  }

  public void setWordSaveInterval(String wordSaveInterval) {
    this.wordSaveInterval = wordSaveInterval;
  }

  public String getAllowSaveWordNumber() {
    return allowSaveWordNumber;
  }

  public void setAllowSaveWordNumber(String allowSaveWordNumber) {
    this.allowSaveWordNumber = allowSaveWordNumber;
  }

  public String getIsSaveWordPicture() {
    return isSaveWordPicture;
  }

  public void setIsSaveWordPicture(String isSaveWordPicture) {
    this.isSaveWordPicture = isSaveWordPicture;
  }

  /**
   * @return the zwUploadBtn
   */
  public String getZwUploadBtn() {
    return zwUploadBtn;
  }

  /**
   * @param zwUploadBtn the zwUploadBtn to set
   */
  public void setZwUploadBtn(String zwUploadBtn) {
    this.zwUploadBtn = zwUploadBtn;
  }

  /**
   * @return the fjUploadBtn
   */
  public String getFjUploadBtn() {
    return fjUploadBtn;
  }

  /**
   * @param fjUploadBtn the fjUploadBtn to set
   */
  public void setFjUploadBtn(String fjUploadBtn) {
    this.fjUploadBtn = fjUploadBtn;
  }

  /**
   * @return the mbUploadBtn
   */
  public String getMbUploadBtn() {
    return mbUploadBtn;
  }

  /**
   * @param mbUploadBtn the mbUploadBtn to set
   */
  public void setMbUploadBtn(String mbUploadBtn) {
    this.mbUploadBtn = mbUploadBtn;
  }

  public String getDeleteBtn() {
    return deleteBtn;
  }

  public void setDeleteBtn(String deleteBtn) {
    this.deleteBtn = deleteBtn;
  }

  public String getDownloadBtn() {
    return downloadBtn;
  }

  public void setDownloadBtn(String downloadBtn) {
    this.downloadBtn = downloadBtn;
  }

  public String getPrintBtn() {
    return printBtn;
  }

  public void setPrintBtn(String printBtn) {
    this.printBtn = printBtn;
  }

  public String getQingGaoBtn() {
    return qingGaoBtn;
  }

  public void setQingGaoBtn(String qingGaoBtn) {
    this.qingGaoBtn = qingGaoBtn;
  }

  public String getInputId() {
    return inputId;
  }

  public void setInputId(String inputId) {
    this.inputId = inputId;
  }

  public String getReadonly() {
    return readonly;
  }

  public void setReadonly(String readonly) {
    this.readonly = readonly;
  }

  /**
   * @return the selectorOrgBtn
   */
  public String getSelectorOrgBtn() {
    return selectorOrgBtn;
  }

  /**
   * @param selectorOrgBtn the selectorOrgBtn to set
   */
  public void setSelectorOrgBtn(String selectorOrgBtn) {
    this.selectorOrgBtn = selectorOrgBtn;
  }

  /**
   * @return the currentOrgCode
   */
  public String getCurrentOrgCode() {
    return currentOrgCode;
  }

  /**
   * @param currentOrgCode the currentOrgCode to set
   */
  public void setCurrentOrgCode(String currentOrgCode) {
    this.currentOrgCode = currentOrgCode;
  }

  /**
   * @return the fileOpenOriginal
   */
  public String getFileOpenOriginal() {
    return fileOpenOriginal;
  }

  /**
   * @param fileOpenOriginal the fileOpenOriginal to set
   */
  public void setFileOpenOriginal(String fileOpenOriginal) {
    this.fileOpenOriginal = fileOpenOriginal;
  }

  /**
   * @return the fileType
   */
  public String getFileType() {
    return fileType;
  }

  /**
   * @param fileType the fileType to set
   */
  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  /**
   * @return the maxSize
   */
  public String getMaxSize() {
    return maxSize;
  }

  /**
   * @param maxSize the maxSize to set
   */
  public void setMaxSize(String maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * @return the minSize
   */
  public String getMinSize() {
    return minSize;
  }

  /**
   * @param minSize the minSize to set
   */
  public void setMinSize(String minSize) {
    this.minSize = minSize;
  }

  /**
   * @return the gaizhangBtn
   */
  public String getGaizhangBtn() {
    return gaizhangBtn;
  }

  /**
   * @param gaizhangBtn the gaizhangBtn to set
   */
  public void setGaizhangBtn(String gaizhangBtn) {
    this.gaizhangBtn = gaizhangBtn;
  }

  /**
   * @return the taodaBtn
   */
  public String getTaodaBtn() {
    return taodaBtn;
  }

  /**
   * @param taodaBtn the taodaBtn to set
   */
  public void setTaodaBtn(String taodaBtn) {
    this.taodaBtn = taodaBtn;
  }

  /**
   * @return the mbTaodaClickFun
   */
  public String getMbTaodaClickFun() {
    return mbTaodaClickFun;
  }

  /**
   * @param mbTaodaClickFun the mbTaodaClickFun to set
   */
  public void setMbTaodaClickFun(String mbTaodaClickFun) {
    this.mbTaodaClickFun = mbTaodaClickFun;
  }

  /**
   * @return the mbGaizhangClickFun
   */
  public String getMbGaizhangClickFun() {
    return mbGaizhangClickFun;
  }

  /**
   * @param mbGaizhangClickFun the mbGaizhangClickFun to set
   */
  public void setMbGaizhangClickFun(String mbGaizhangClickFun) {
    this.mbGaizhangClickFun = mbGaizhangClickFun;
  }

  /**
   * @return the gaizhangType
   */
  public String getGaizhangType() {
    return gaizhangType;
  }

  /**
   * @param gaizhangType the gaizhangType to set
   */
  public void setGaizhangType(String gaizhangType) {
    this.gaizhangType = gaizhangType;
  }

  /**
   * @return the refuseFileType
   */
  public String getRefuseFileType() {
    return refuseFileType;
  }

  /**
   * @param refuseFileType the refuseFileType to set
   */
  public void setRefuseFileType(String refuseFileType) {
    this.refuseFileType = refuseFileType;
  }

  /**
   * @return the renameBtn
   */
  public String getRenameBtn() {
    return renameBtn;
  }

  /**
   * @param renameBtn the renameBtn to set
   */
  public void setRenameBtn(String renameBtn) {
    this.renameBtn = renameBtn;
  }

  /**
   * @return the saveBtn
   */
  public String getSaveBtn() {
    return saveBtn;
  }

  /**
   * @param saveBtn the saveBtn to set
   */
  public void setSaveBtn(String saveBtn) {
    this.saveBtn = saveBtn;
  }

  /**
   * @return the saveBindToSubmit
   */
  public String getSaveBindToSubmit() {
    return saveBindToSubmit;
  }

  /**
   * @param saveBindToSubmit the saveBindToSubmit to set
   */
  public void setSaveBindToSubmit(String saveBindToSubmit) {
    this.saveBindToSubmit = saveBindToSubmit;
  }
}
