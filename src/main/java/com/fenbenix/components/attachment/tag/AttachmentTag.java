/*
 * Renders the markup and script settings for an attachment upload widget as a JSP tag that never
 * evaluates its body. The container first sets attributes through the setters, and each string
 * attribute is kept as raw text. doStartTag then runs init, which checks these values against
 * configuration read through PropertyGetter and fills in defaults. It substitutes the results into
 * placeholder templates from AttachmentConstants, appends them to one buffer and writes the buffer
 * to the page. uploadType chooses between two nearly parallel template sequences, swfUpload and
 * jQueryFileUpload. After a successful write, cleanCache puts most attributes back to defaults, so
 * a reused instance does not carry them into the next tag.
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
 * 附件标签
 */
public class AttachmentTag extends TagSupport {

	private static final long serialVersionUID = -3745399438913855417L;

	/**
     * 附件组ID，为空时自动生成
     */
    private String attachmentId = "";

    /**
     * 附件组件标签参数： 是否可增加附件
     */
    private String addable = "true";

    /**
     * 附件组件标签参数： 是否可下载附件
     */
    private String downloadable = "true";

    /**
     * 附件组件标签参数： 是否可删除附件
     */
    private String deleteable = "true";

    /**
     * 附件组件标签参数： 添加附件按钮显示文字
     */
    private String btnText = "添加";

    /**
     * 附件组件标签参数： 添加附件按钮显示方式（按钮样式或背景图片）
     */
    private String btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;

    /**
     * 附件组件标签参数： 添加附件按钮宽度（当按钮样式为背景图片时）
     */
    private String btnWidth = "";

    /**
     * 附件组件标签参数： 添加附件按钮高度（当按钮样式为背景图片时）
     */
    private String btnHeight = "";

    /**
     * 附件组件标签参数： 要求上传的附件类型
     */
    private String allowType = "";

    /**
     * 附件组件标签参数： 要求上传的附件类型描述
     */
    private String fileTypeDesc;

    /**
     * 附件组件标签参数： 附件组件显示模式(normal 普通  smart 专用于两种情况的显示：1.专用于在查看或修改展现(此模式下进度条不显示)  2.展示只读状态)
     */
    private String mode = AttachmentConstants.UPLOAD_MODE_NORMAL;

    /**
     * 附件组件标签参数： 前台一次性最大上传文件数
     */
    private String maxNum = "";

    /**
     * 附件组件标签参数： 附件大小，单位MB
     */
    private String maxSize;

    /**
     * 附件组件标签参数： 保存附件组ID的隐藏控件的ID
     */
    private String inputId = "attachment";

    /**
     * 附件组件标签参数： 如果定义name属性，则隐藏控件参数名将变为此属性值
     */
    private String inputName = "";

    /**
     * 附件组件标签参数： 上传回调函数
     */
    private String succFun = "";
    /**
     * 附件列表的目标容器ID，为空时生成默认列表
     */
    private String targetDivId = "";
    /**
     * 附加值，加载在div的标签上
     */
    private String attr = "";

    /**
     * 附件组件标签参数： 按钮样式描述（当按钮为背景图片时）
     */
    private String btnStyleDesc = "";

    /**
     * 子前台附件上显示的附件缩略图大小（当模式为smart时）
     */
    private String itemDefaultWidth = "";

    /**
     * 背景图片的URL地址（当按钮为背景图片时）
     */
    private String bgImageSrc = null;

    /**
     * 添加附件按钮的显示文字TopPadding（当按钮为背景图片时）
     */
    private String textTopPadding = "";

    /**
     * 添加附件按钮的显示文字LeftPadding（当按钮为背景图片时）
     */
    private String textLeftPadding = "";

    /**
     * 附件内容是否加密存储
     */
    private boolean encrypt = PropertyGetter.getBoolean("attachment.content.encrypt", false);

    /**
     * 配置了的附件允许上传类型，如：doc,wps,txt
     */
    private String attachmentAllowType = PropertyGetter.getString("attachment.allowType", "");

    /**
     * 使用swf或jQueryFileUpload上传插件
     */
    private String uploadType = "swfUpload";

    /**
     * 扩展一个按钮属性，用于在非添加或展示和修改的窗口期间使用
     */
    private String extendBtnVariable = "";

    /**
     * 配置回调函数，用于删除操作后执行的回调函数
     */
    private String delSuccFun = "";

    /**
     * Returns the delete callback name that both render branches substitute into the
     * UPLOAD_INPUT_DELSUCCFUN template for the current group.
     */
    public String getDelSuccFun() {
        return delSuccFun;
    }

    /**
     * Empty by default, and cleanCache resets it to empty after each render.
     */
    public void setDelSuccFun(String delSuccFun) {
        this.delSuccFun = delSuccFun;
    }

    /**
     * 是否需要异步验证文件
     */
    private String validImmediately = PropertyGetter.getString("validImmediately", "false");

    /**
     * 是否大文件上传
     * */
    private String isOrNotLarge = "false";

    /**
     * @see TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        // The configured attachment.allowType applies only when the tag attribute is exactly the
        // empty string, so any explicit allowType on the tag wins; init then turns whichever value
        // remains into a wildcard pattern list.
        if (attachmentAllowType != null && !"".equals(attachmentAllowType) && "".equals(allowType)) {
            this.allowType = this.attachmentAllowType;
        }

        // init must run before any template is filled: it gives maxSize and fileTypeDesc non-null
        // values (maxSize starts as null), and String.replace throws NullPointerException on a
        // null replacement.
        this.init();

        // cleanCache sets validImmediately to "", so on a reused instance the configured value is
        // read again here unless the tag supplied one.
        if (StringUtils.isBlank(this.validImmediately)) {
            this.validImmediately = PropertyGetter.getString("validImmediately", "false");
        }

        // 服务器端IP地址
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        String port = PropertyGetter.getString("httpPort");
        String ipAndPort = "";
        if (port != null && !"".equals(port)) {
            ipAndPort = "http://" + request.getLocalAddr() + ":" + port;
        }
        // A group ID is always generated, even though a non-blank attachmentId replaces it a few
        // lines below.
        String groupId = AttachmentUtils.getAttachmentGroupId();
        // If the session has no user attribute, String.valueOf(null) yields the literal text
        // "null" as the creator ID.
        String creatorId = String.valueOf(this.pageContext.getSession().getAttribute("SYSUSER_ID_IN_SESSION"));
        String contextPath = request.getContextPath();
        // The session ID is later appended to the swfUpload URL as a ";JSESSIONID=" path
        // parameter, so the upload request carries the session in its URL.
        String jsessionid = this.pageContext.getSession().getId();

        if (StringUtils.isNotBlank(this.attachmentId)) {
            groupId = this.attachmentId;
        }

        // Any uploadType other than "swfUpload" or "jQueryFileUpload" writes nothing, skips
        // cleanCache and falls through to SKIP_BODY.
        if ("swfUpload".equals(uploadType)) {
            StringBuffer jspBuffer = new StringBuffer();
            // The attr text is inserted unchanged into the opening container element.
            jspBuffer.append(AttachmentConstants.UPLOAD_DIV_START.replace("{attr}", this.attr));
            //多附件组件初始化支持
            if (StringUtils.isNotBlank(this.addable) && "true".equalsIgnoreCase(this.addable)) {
                // 当前前台SWFUPLOAD参数
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_SETTING_PARAMS
                .replace("{groupId}", groupId).replace("{uploadURL}", ipAndPort + contextPath + AttachmentConstants.DEFAULT_UPLOAD_URL
                + ";JSESSIONID=" + jsessionid).replace("{validImmediately}", validImmediately).replace("{encrypt}", String.valueOf(this.encrypt)).replace("{creatorId}", creatorId).replace("{typeCode}", AttachmentConstants.ATAH_TYPE_BUSINESS_CODE).replace("{maxSize}", this.maxSize)
                .replace("{allowType}", this.allowType).replace("{fileTypeDesc}", this.fileTypeDesc).replace("{uploadLimit}", this.maxNum).replace("{queueLimit}", "0").replace("{btnWidth}", this.btnWidth).replace("{btnHeight}",
                this.btnHeight));
                // 多附件组件初始化支持
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_SUCCFUN.replace("{groupId}", groupId).replace("{succFun}", this.succFun));
                // Each per-group template is keyed by groupId, so several widgets on one page keep
                // separate settings.
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELSUCCFUN.replace("{groupId}", groupId)
                        .replace("{delSuccFun}", this.delSuccFun));
                // btnText may already be wrapped in a defaultStyle span by init, when a style for
                // btnStyle is configured.
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT.replace("{groupId}", groupId).replace("{btnText}", this.btnText));
                // btnStyleDesc is the CSS rule init builds from configuration; it stays empty when
                // no style is configured for btnStyle.
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_STYLE.replace("{groupId}", groupId).replace("{btnStyle}", this.btnStyleDesc));
                // maxNum here is already limited by init to a value between 1 and the configured
                // maximum.
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MAXNUM.replace("{groupId}", groupId).replace("{maxNum}", this.maxNum));
                // 当前前台已上传文件变量
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ATAHNUMBER.replace("{groupId}", groupId));
                // The background image entry is written only when a source is given. A value
                // starting with "http" is used as is; otherwise the context path is prepended,
                // e.g. "/img/add.png" under context "/app" becomes "/app/img/add.png".
                if (StringUtils.isNotBlank(bgImageSrc)) {
                    jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_BACKGROUND_IMG_SRC.replace("{groupId}", groupId).replace("{bgImgSrc}", bgImageSrc.startsWith("http")
                            ? bgImageSrc : contextPath + bgImageSrc));
                }
                // Padding values are written even when empty, so the template always receives both
                // entries.
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_TOP_PADDING.replace("{groupId}", groupId).replace("{topPadding}", this.textTopPadding));
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_LEFT_PADDING.replace("{groupId}", groupId)
                        .replace("{leftPadding}", this.textLeftPadding));
            }
            // init has already defaulted inputId to "attachment" and inputName to inputId, so the
            // hidden field always gets an id and a name.
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_IDANDNAME.replace("{inputId}", this.inputId).replace("{inputName}", this.inputName).replace(
                    "{groupId}", groupId));
            // 已经加载的附件ID
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELANDADD
                    .replace("{groupId}", groupId));
            // addable, deleteable and downloadable are passed as the raw attribute text, not
            // normalized to true or false.
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ADDABLE.replace("{groupId}", groupId).replace("{addable}", this.addable));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELETEABLE.replace("{groupId}", groupId).replace("{deleteable}", this.deleteable));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DOWNLOADABLE.replace("{groupId}", groupId).replace("{downloadable}", this.downloadable));
            // An empty targetDivId is written as well; the default list below is emitted only in
            // that case.
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TARGET_DIV_ID.replace("{groupId}", groupId).replace("{targetDivId}", this.targetDivId));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ITEM_DEFAULT_WIDTH.replace("{groupId}", groupId).replace("{itemDefaultWidth}", this.itemDefaultWidth));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MODE.replace("{groupId}", groupId).replace("{mode}", this.mode));
            //扩展按钮属性，在非添加或展示和修改之外的功能窗口使用
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_EXTENDBTNVARIABLE.replace("{groupId}", groupId).replace("{extendBtnVariable}",
                    this.extendBtnVariable));

            //组件是否大文件上传（true或false）
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ISORNOTLARGE.replace("{isOrNotLarge}", this.isOrNotLarge));
            // With no target container, a default list is written for the group; smart mode adds
            // the " small" class fragment, and normal mode adds nothing.
            if (StringUtils.isBlank(this.targetDivId)) {
                if (this.mode.equals(AttachmentConstants.UPLOAD_MODE_SMART)) {
                    jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", " small"));
                } else {
                    jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", ""));
                }
            }
            // The add button is rendered only when addable is "true", compared case-insensitively;
            // otherwise only the bare object span is written, with no button wrapper.
            if (StringUtils.isNotBlank(this.addable) && "true".equalsIgnoreCase(this.addable)) {
                // 根据配置显示按钮样式或背景图片
                if (this.btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN)) {
                    // The default button style gets the wrapper with no extra class. The primary
                    // style adds " btn-primary". Any other btnStyle value falls to the bare span,
                    // for example a value used only as a CSS property key.
                    jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}",
                            AttachmentConstants.UPLOAD_OBJECT_SPAN).replace("{groupId}", groupId).replace("{primary}", ""));
                } else if (this.btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN_PRIMARY)) {
                    jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}",
                            AttachmentConstants.UPLOAD_OBJECT_SPAN).replace("{groupId}", groupId).replace("{primary}", " btn-primary"));
                } else {
                    jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_SPAN.replace("{groupId}", groupId));
                }
            } else {
                jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_SPAN.replace("{groupId}", groupId));
            }

            //大文件上传，需要提供用户信息
            if("true".equals(isOrNotLarge)){
                String IP = PropertyGetter.getString("large.attachment.ftp.ip");
                String ftpPort = PropertyGetter.getString("large.attachment.ftp.port", "21");
                String dir = PropertyGetter.getString("large.attachment.ftp.dir");
                String user = PropertyGetter.getString("large.attachment.ftp.user");
                String password = PropertyGetter.getString("large.attachment.ftp.password");
                String ftpInf = IP + "," + ftpPort + "," + dir + "," + user + "," + password +","; //ip，端口,目录，用户名，密码
                jspBuffer.append(AttachmentConstants.UPLOAD_FTP_INF.replace("{UPLOAD_FTP_INF}", ftpInf));
            }

            // 附件下载用的ifrmae
            jspBuffer.append(AttachmentConstants.UPLOAD_DIV_END.replace("{groupId}", groupId));
            // 写出到jsp
            try {
                // The whole widget is written in one call; any failure is rethrown as JspException
                // with the cause's text appended, and in that case cleanCache is not reached.
                this.pageContext.getOut().write(jspBuffer.toString());
            }
            catch (Exception e) {
                throw new JspException("附件组件加载错误！" + e);
            }

            // JSP containers may reuse a tag handler instance, so attributes are reset after
            // rendering so that a later tag does not inherit them.
            this.cleanCache();
            return SKIP_BODY;
        } else if ("jQueryFileUpload".equals(uploadType)) {
            StringBuffer jspBuffer = new StringBuffer();
            // The jQueryFileUpload branch follows the same template order as the swfUpload branch,
            // with three differences. The upload URL is context-relative and carries no session
            // ID. extendBtnVariable goes into the settings template. Settings and button are
            // written whether or not addable is "true".
            jspBuffer.append(AttachmentConstants.UPLOAD_DIV_START.replace("{attr}", this.attr));
            // 当前前台上传参数
            jspBuffer.append(AttachmentConstants.JQUERY_UPLOAD_INPUT_SETTING_PARAMS
            .replace("{groupId}", groupId).replace("{uploadURL}", contextPath + AttachmentConstants.DEFAULT_UPLOAD_URL).replace("{validImmediately}", validImmediately)
            .replace("{encrypt}", String.valueOf(this.encrypt)).replace("{creatorId}", creatorId).replace("{typeCode}", AttachmentConstants.ATAH_TYPE_BUSINESS_CODE).replace("{maxSize}", this.maxSize).replace("{allowType}", this.allowType)
            .replace("{fileTypeDesc}", this.fileTypeDesc).replace("{uploadLimit}", this.maxNum).replace("{queueLimit}", "0").replace("{btnWidth}", this.btnWidth).replace("{btnHeight}", this.btnHeight)
            .replace("{extendBtnVariable}", this.extendBtnVariable));
            // 多附件组件初始化支持
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_SUCCFUN.replace("{groupId}", groupId).replace("{succFun}", this.succFun));
            // Both callback names are substituted as given; an empty name leaves an empty value in
            // the template.
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELSUCCFUN.replace("{groupId}", groupId).replace("{delSuccFun}", this.delSuccFun));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT.replace("{groupId}", groupId).replace("{btnText}", this.btnText));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_STYLE.replace("{groupId}", groupId).replace("{btnStyle}", this.btnStyleDesc));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MAXNUM.replace("{groupId}", groupId).replace("{maxNum}", this.maxNum));
            // 当前前台已上传文件变量
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ATAHNUMBER.replace("{groupId}", groupId));
            // Same rule as the swfUpload branch: an "http" prefix keeps the source as is, and any
            // other source gets the context path prepended.
            if (StringUtils.isNotBlank(bgImageSrc)) {
                jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_BACKGROUND_IMG_SRC.replace("{groupId}", groupId).replace("{bgImgSrc}", bgImageSrc.startsWith("http") ? bgImageSrc
                        : contextPath + bgImageSrc));
            }
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_TOP_PADDING.replace("{groupId}", groupId).replace("{topPadding}", this.textTopPadding));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TEXT_LEFT_PADDING.replace("{groupId}", groupId).replace("{leftPadding}", this.textLeftPadding));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_IDANDNAME.replace("{inputId}", this.inputId).replace("{inputName}", this.inputName).replace(
                    "{groupId}", groupId));
            // 已经加载的附件ID
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELANDADD
                    .replace("{groupId}", groupId));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ADDABLE.replace("{groupId}", groupId).replace("{addable}", this.addable));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DELETEABLE.replace("{groupId}", groupId).replace("{deleteable}", this.deleteable));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_DOWNLOADABLE.replace("{groupId}", groupId).replace("{downloadable}", this.downloadable));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_TARGET_DIV_ID.replace("{groupId}", groupId).replace("{targetDivId}", this.targetDivId));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ITEM_DEFAULT_WIDTH.replace("{groupId}", groupId).replace("{itemDefaultWidth}", this.itemDefaultWidth));
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_MODE.replace("{groupId}", groupId).replace("{mode}", this.mode));

            //组件是否大文件上传（true或false）
            jspBuffer.append(AttachmentConstants.UPLOAD_INPUT_ISORNOTLARGE.replace("{isOrNotLarge}", this.isOrNotLarge));
            // Same default list logic as the swfUpload branch: it is written only without a
            // targetDivId, with " small" added in smart mode.
            if (StringUtils.isBlank(this.targetDivId)) {
                if (this.mode.equals(AttachmentConstants.UPLOAD_MODE_SMART)) {
                    jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", " small"));
                } else {
                    jspBuffer.append(AttachmentConstants.UPLOAD_DISPLAY_UL.replace("{groupId}", groupId).replace("{mode}", ""));
                }
            }
            // 根据配置显示按钮样式或背景图片
            if (this.btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN)) {
                // The button markup here does not depend on addable, unlike the swfUpload branch;
                // only btnStyle chooses between the wrapper and the bare span.
                jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}",
                        AttachmentConstants.UPLOAD_OBJECT_SPAN).replace("{groupId}", groupId).replace("{primary}", ""));
            } else if (this.btnStyle.trim().equals(AttachmentConstants.DEFAULT_STYLE_BTN_PRIMARY)) {
                jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_BTN_WRAP.replace("{objectSpan}",
                        AttachmentConstants.UPLOAD_OBJECT_SPAN).replace("{groupId}", groupId).replace("{primary}", " btn-primary"));
            } else {
                jspBuffer.append(AttachmentConstants.UPLOAD_OBJECT_SPAN.replace("{groupId}", groupId));
            }

            //大文件上传，需要提供用户信息
            if("true".equals(isOrNotLarge)){
                String IP = PropertyGetter.getString("large.attachment.ftp.ip");
                String ftpPort = PropertyGetter.getString("large.attachment.ftp.port", "21");
                String dir = PropertyGetter.getString("large.attachment.ftp.dir");
                String user = PropertyGetter.getString("large.attachment.ftp.user");
                String password = PropertyGetter.getString("large.attachment.ftp.password");
                String ftpInf = IP + "," + ftpPort + "," + dir + "," + user + "," + password +","; //ip，端口,目录，用户名，密码
                jspBuffer.append(AttachmentConstants.UPLOAD_FTP_INF.replace("{UPLOAD_FTP_INF}", ftpInf));
            }
            // 附件下载用的ifrmae
            jspBuffer.append(AttachmentConstants.UPLOAD_DIV_END.replace("{groupId}", groupId));

            // 写出到jsp
            try {
                // Same write and exception wrapping as the swfUpload branch; cleanCache runs only
                // if the write succeeds.
                this.pageContext.getOut().write(jspBuffer.toString());
            }
            catch (Exception e) {
                throw new JspException("附件组件加载错误！" + e);
            }
            this.cleanCache();
        }

        // Every path returns SKIP_BODY, so any content between the tag's start and end is never
        // evaluated.
        return SKIP_BODY;
    }

    /**
     * 清空全局变量缓存
     */
    private void cleanCache() {
        // attachmentId becomes empty, so the next render uses a freshly generated group ID unless
        // a new attachmentId is set.
        this.attachmentId = "";
        this.addable = "true";
        this.downloadable = "true";
        this.deleteable = "true";
        this.btnText = "添加";
        this.btnStyle = AttachmentConstants.DEFAULT_STYLE_BTN;
        // Unlike the field initializers, which start empty, width and height reset to "46" and
        // "21", the same fallbacks init applies.
        this.btnWidth = "46";
        this.btnHeight = "21";
        this.allowType = "";
        this.fileTypeDesc = "";
        this.mode = AttachmentConstants.UPLOAD_MODE_NORMAL;
        // maxNum is reset to the configured attachment.maxNum, with 50 used when the value is
        // missing, unparseable or not positive, e.g. "abc" or "-3" both give "50".
        Integer defaultMaxNum = NumberUtils.toInt(PropertyGetter.getString("attachment.maxNum"), 50);
        if (defaultMaxNum == null || defaultMaxNum <= 0) {
            defaultMaxNum = 50;
        }
        this.maxNum = String.valueOf(defaultMaxNum);
        // maxSize becomes "" rather than null; init treats both as blank and applies the
        // configured limit.
        this.maxSize = "";
        this.inputId = "attachment";
        this.inputName = "";
        this.succFun = "";
        this.targetDivId = "";
        this.attr = "";
        this.btnStyleDesc = "";
        this.bgImageSrc = null;
        this.textTopPadding = "";
        this.textLeftPadding = "";
        // Cleared to "" so that doStartTag reloads the configured value on the next render.
        this.validImmediately = "";
        this.delSuccFun = "";
    }

    /**
     * 初始化参数
     */
    private void init() {

        // A default label is set only when there is neither text nor a background image, so an
        // image-only button can keep an empty label.
        if (StringUtils.isBlank(this.btnText) && StringUtils.isBlank(this.bgImageSrc)) {
            this.btnText = "添加";
        }

        if (StringUtils.isBlank(this.inputId)) {
            this.inputId = "attachment";
        }

        // When no name is given, the hidden field's name falls back to its id, which was already
        // defaulted just above.
        if (StringUtils.isBlank(this.inputName)) {
            this.inputName = this.inputId;
        }

        // btnStyle is also used as a configuration key. If a value exists, e.g. "color:red", the
        // label is wrapped in a defaultStyle span and the CSS rule ".defaultStyle{color:red}" is
        // built.
        if (StringUtils.isNotBlank(this.btnStyle)) {
            String styleDesc = PropertyGetter.getString(this.btnStyle);
            if (StringUtils.isNotBlank(styleDesc)) {
                this.btnText = "<span class='defaultStyle'>" + this.btnText + "</span>";
                this.btnStyleDesc = ".defaultStyle{" + styleDesc + "}";
            }
        }

        // Width must be 1 to 3 digits, otherwise it falls back to 46; e.g. "120" is kept, but
        // "120px" or "1200" become "46". Height follows the same rule with 21.
        if (StringUtils.isBlank(this.btnWidth) || !this.btnWidth.matches("\\d{1,3}")) {
            this.btnWidth = "46";
        }

        if (StringUtils.isBlank(this.btnHeight) || !this.btnHeight.matches("\\d{1,3}")) {
            this.btnHeight = "21";
        }

        // Allowed types become a semicolon-separated wildcard list. Suffixes are trimmed and
        // lowercased, and blank or "*" entries are dropped: "doc, WPS,*" becomes "*.doc;*.wps". A
        // single "TXT" becomes "*.txt", and blank input or a list of only "*" becomes "*.*".
        if (StringUtils.isNotBlank(this.allowType)) {
            if (this.allowType.indexOf(",") > 0) {
                StringBuffer suffixBuffer = new StringBuffer();
                for (String suffix : this.allowType.split(",")) {
                    if (StringUtils.isNotBlank(suffix) && !suffix.trim().equals("*")) {
                        suffixBuffer.append("*." + suffix.trim().toLowerCase() + ";");
                    }
                }
                // The trailing ";" left by the loop is cut off via lastIndexOf; when nothing was
                // appended the result is "*.*".
                this.allowType = suffixBuffer.length() > 0 ? suffixBuffer.substring(0, suffixBuffer.lastIndexOf(";")) : "*.*";
            }
            else {
                this.allowType = "*." + this.allowType.trim().toLowerCase();
            }
        }
        else {
            this.allowType = "*.*";
        }
        // allowType is never blank at this point, so a missing description depends only on whether
        // the pattern is the catch-all "*.*".
        if (StringUtils.isBlank(this.fileTypeDesc)) {
            if (StringUtils.isNotBlank(this.allowType) && !"*.*".equals(this.allowType)) {
                this.fileTypeDesc = "指定类型的文件";
            }
            else {
                this.fileTypeDesc = "所有类型的文件";
            }
        }

        // Any mode other than normal or smart is replaced by normal, so the templates only ever
        // receive one of those two.
        if (!this.mode.equals(AttachmentConstants.UPLOAD_MODE_NORMAL) && !this.mode.equals(AttachmentConstants.UPLOAD_MODE_SMART)) {
            this.mode = AttachmentConstants.UPLOAD_MODE_NORMAL;
        }
        // maxNum must be 1 or 2 digits, not zero and not above the configured maximum (default
        // 50); e.g. "20" is kept, while "0", "60" or "100" all become "50".
        Integer defaultMaxNum = NumberUtils.toInt(PropertyGetter.getString("attachment.maxNum"), 50);
        if (StringUtils.isBlank(this.maxNum) || !this.maxNum.matches("\\d{1,2}") || Integer.valueOf(this.maxNum) == 0
                || Integer.valueOf(this.maxNum) > defaultMaxNum) {
            this.maxNum = String.valueOf(defaultMaxNum);
        }

        // attachment.maxSize is read as a byte count, and the tag's maxSize is given in whole
        // megabytes. It is kept only when it is strictly below the configured limit: with a
        // 52428800 byte limit, "10" gives "10MB", while "50" or "80" fall back to
        // 52428800/1024/1024 = "50MB".
        Long defaultMaxSize = PropertyGetter.getLong("attachment.maxSize");
        if (StringUtils.isNotBlank(this.maxSize) && this.maxSize.matches("[0-9]{1,20}") && ((Long.parseLong(this.maxSize) * 1024 * 1024) < defaultMaxSize)) {
            this.maxSize += "MB";
        }
        else {
            this.maxSize = String.valueOf(defaultMaxSize / 1024 / 1024) + "MB";
        }
    }

    /**
     * A blank value means doStartTag uses the generated group ID instead.
     */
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

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * The value also serves as a configuration key in init for the button's CSS, besides choosing
     * the button markup.
     */
    public void setBtnStyle(String btnStyle) {
        this.btnStyle = btnStyle;
    }

    /**
     * Only 1 to 3 digit values survive init; anything else becomes 46.
     */
    public void setBtnWidth(String btnWidth) {
        this.btnWidth = btnWidth;
    }

    public void setBtnHeight(String btnHeight) {
        this.btnHeight = btnHeight;
    }

    /**
     * Takes comma-separated suffixes such as "doc,txt"; init rewrites them into the "*.doc;*.txt"
     * form before rendering.
     */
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
     * Must be 1 or 2 digits and within the configured maximum, or init replaces it with that
     * maximum.
     */
    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Given in whole megabytes without a unit; init appends "MB" or substitutes the configured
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

    /**
     * A value starting with "http" is used unchanged; any other value is treated as relative to
     * the context path.
     */
    public void setBgImageSrc(String bgImageSrc) {
        this.bgImageSrc = bgImageSrc;
    }

    public void setTextTopPadding(String textTopPadding) {
        this.textTopPadding = textTopPadding;
    }

    public void setTextLeftPadding(String textLeftPadding) {
        this.textLeftPadding = textLeftPadding;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getUploadType() {
        return uploadType;
    }

    /**
     * Only "swfUpload" and "jQueryFileUpload" produce output; any other value renders nothing.
     */
    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getExtendBtnVariable() {
        return extendBtnVariable;
    }

    /**
     * The swfUpload branch writes this through its own template, while the jQueryFileUpload branch
     * puts it into the upload settings.
     */
    public void setExtendBtnVariable(String extendBtnVariable) {
        this.extendBtnVariable = extendBtnVariable;
    }

    /**
     * A blank value is replaced in doStartTag by the configured validImmediately setting.
     */
    public void setValidImmediately(String validImmediately) {
        this.validImmediately = validImmediately;
    }

    /**
     * Only the exact string "true" enables the large-file block; the raw value is also written to
     * the ISORNOTLARGE template.
     */
    public void setIsOrNotLarge(String isOrNotLarge) {
        this.isOrNotLarge = isOrNotLarge;
    }

}
