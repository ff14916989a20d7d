/*
 * Holds HTML templates for the upload and import components as string constants, plus a few codes,
 * default URLs and style names. Each template carries brace tokens such as {groupId} or {maxSize}
 * that a caller must replace before output. Almost every hidden input puts {groupId} into its id,
 * so the fields of several components on one page stay apart. A full component is built from these
 * pieces: UPLOAD_DIV_START opens a div, and UPLOAD_DIV_END or IMPORT_DIV closes it, each ending
 * with "</div>". The private constructor keeps the class from being instantiated.
 */
package com.fenbenix.components.attachment.constants;

/**
 * 附件组件相关常量定义
 * Title: AttachmentConstants
 */
public final class AttachmentConstants {

    /**
     * 密文存储文件夹名称
     */
    public static final String ENCRYPT_DIRECTORY = "ENCRYPT_DIRECTORY";

    /**
     * 分隔符
     */
    public static final String ID_SEPARATOR = ",";

    /**
     * 业务模块附件类型
     */
    public static final String ATAH_TYPE_BUSINESS_CODE = "BUSINESS";

    /**
     * 业务模块附件类型
     */
    public static final String ATAH_TYPE_BUSINESS_NAME = "业务模块相关文件";

    /**
     * 普通模式
     */
    public static final String UPLOAD_MODE_NORMAL = "normal";

    /**
     * 多版本模式
     */
    public static final String UPLOAD_MODE_SMART = "smart";

    /**
     * 上传组件参数设置字符串
     */
    public static final String UPLOAD_INPUT_SETTING_PARAMS = "<input type=\"hidden\" id=\"param{groupId}\" value=\"{upload_url:'{uploadURL}','post_params':{'groupId' : '{groupId}','creatorId' : '{creatorId}','typeCode' : '{typeCode}','validImmediately' : '{validImmediately}','encrypt' : '{encrypt}'},'file_size_limit':'{maxSize}','file_types' : '{allowType}','file_types_description' : '{fileTypeDesc}','file_upload_limit' : {uploadLimit},'file_queue_limit': {queueLimit},'button_placeholder_id' : '{groupId}','button_width' : {btnWidth},'button_height' : {btnHeight}}\"/>";
    
    /**
     * 新版上传组件参数设置字符串
     */
    public static final String JQUERY_UPLOAD_INPUT_SETTING_PARAMS =
     "<input type=\"hidden\" id=\"grcspUploadType\" name=\"uploadType\"value=\"jQueryFileupload\"/><input type=\"hidden\" id=\"param{groupId}\" name=\"creatorId\"value=\"{creatorId}\"/><input type=\"hidden\" name=\"typeCode\" value=\"{typeCode}\"/><input type=\"hidden\" name=\"groupId\" value=\"{groupId}\" /><input type=\"hidden\" name=\"upload_url\" value=\"{uploadURL}\" /><input type=\"hidden\" name=\"validImmediately\" value=\"{validImmediately}\" /><input type=\"hidden\" name=\"encrypt\" value=\"{encrypt}\" /><input type=\"hidden\" name=\"file_size_limit\" value=\"{maxSize}\" /><input type=\"hidden\" name=\"file_types\" value=\"{allowType}\" /><input type=\"hidden\" name=\"file_types_description\" value=\"{fileTypeDesc}\" /><input type=\"hidden\" name=\"file_upload_limit\" value=\"{uploadLimit}\" /><input type=\"hidden\" name=\"file_queue_limit\" value=\"{queueLimit}\" /><input type=\"hidden\" name=\"button_placeholder_id\" value=\"{groupId}\" /><input type=\"hidden\" name=\"button_width\" value=\"{btnWidth}\" /><input type=\"hidden\" name=\"button_height\" value=\"{btnHeight}\" />";
    /**
     * 附件上传成功时回调函数
     */
    public static final String UPLOAD_INPUT_SUCCFUN = "<input type=\"hidden\" id=\"succFun{groupId}\" value=\"{succFun}\"/>";

    /**
     * 附件删除成功时回调函数
     */
    public static final String UPLOAD_INPUT_DELSUCCFUN = "<input type=\"hidden\" id=\"delSuccFun{groupId}\" value=\"{delSuccFun}\"/>";

    /**
     * 附件上传最大个数
     */
    public static final String UPLOAD_INPUT_MAXNUM = "<input type=\"hidden\" id=\"maxNum{groupId}\" value=\"{maxNum}\"/>";

    /**
     * 附件上传模式
     */
    public static final String UPLOAD_INPUT_MODE = "<input type=\"hidden\" id=\"mode{groupId}\" value=\"{mode}\"/>";

    /**
     * 是否可以添加文件
     */
    public static final String UPLOAD_INPUT_ADDABLE = "<input type=\"hidden\" id=\"addable{groupId}\" value=\"{addable}\"/>";

    /**
     * 是否可以删除文件
     */
    public static final String UPLOAD_INPUT_DELETEABLE = "<input type=\"hidden\" id=\"deleteable{groupId}\" value=\"{deleteable}\"/>";

    /**
     * 是否附件个性化显示
     */
    public static final String UPLOAD_INPUT_ISINDIDOC = "<input type=\"hidden\" id=\"isIndiDoc{groupId}\" value=\"{isIndiDoc}\"/>";

    /**
     * 是否可以阅读
     */
    public static final String UPLOAD_INPUT_VIEWABLE = "<input type=\"hidden\" id=\"viewable{groupId}\" value=\"{viewable}\"/>";

    /**
     * 是否可以打印
     */
    public static final String UPLOAD_INPUT_PRINTABLE = "<input type=\"hidden\" id=\"printable{groupId}\" value=\"{printable}\"/>";

    /**
     * 是否可以编辑
     */
    public static final String UPLOAD_INPUT_EDITABLE = "<input type=\"hidden\" id=\"editable{groupId}\" value=\"{editable}\"/>";

    /**
     * 是否可以打标
     */
    public static final String UPLOAD_INPUT_ISMARKABLE = "<input type=\"hidden\" id=\"isMarkable{groupId}\" value=\"{isMarkable}\"/>";

    /**
     * 是否可以下载
     */
    public static final String UPLOAD_INPUT_DOWNLOADABLE = "<input type=\"hidden\" id=\"downloadable{groupId}\" value=\"{downloadable}\"/>";

    /**
     * 上传组件文字内容
     */
    public static final String UPLOAD_INPUT_TEXT = "<input type=\"hidden\" id=\"text{groupId}\" value=\"{btnText}\"/>";

    /**
     * 上传组件背景图片路径
     */
    public static final String UPLOAD_INPUT_BACKGROUND_IMG_SRC = "<input type=\"hidden\" id=\"bgImgSrc{groupId}\" value=\"{bgImgSrc}\"/>";

    /**
     * 上传组件上间距
     */
    public static final String UPLOAD_INPUT_TEXT_TOP_PADDING = "<input type=\"hidden\" id=\"topPadding{groupId}\" value=\"{topPadding}\"/>";

    /**
     * Hidden input whose id is "extendBtnVariable" plus the group id and whose value is the
     * {extendBtnVariable} token. It follows the same one-field-per-group pattern as the padding
     * inputs around it. A caller must replace both tokens, or the literal braces reach the page.
     */
    public static final String UPLOAD_INPUT_TEXT_EXTENDBTNVARIABLE = "<input type=\"hidden\" id=\"extendBtnVariable{groupId}\" value=\"{extendBtnVariable}\"/>";

    /**
     * 上传组件左间距
     */
    public static final String UPLOAD_INPUT_TEXT_LEFT_PADDING = "<input type=\"hidden\" id=\"leftPadding{groupId}\" value=\"{leftPadding}\"/>";

    /**
     * 批量操作完成后的回调函数
     */
    public static final String UPLOAD_INPUT_DIALOG_COMPLETE_FUN = "<input type=\"hidden\" id=\"dialogCompleteFun{groupId}\" value=\"{dialogCompleteFun}\"/>";

    /**
     * 上传组件前台显示样式
     */
    public static final String UPLOAD_INPUT_STYLE = "<input type=\"hidden\" id=\"style{groupId}\" value=\"{btnStyle}\"/>";

    /**
     * 多版本时，附件列表显示区域id
     */
    public static final String UPLOAD_INPUT_TARGET_DIV_ID = "<input type=\"hidden\" id=\"targetDivId{groupId}\" value=\"{targetDivId}\"/>";

    /**
     * 附件宽度
     */
    public static final String UPLOAD_INPUT_ITEM_DEFAULT_WIDTH = "<input type=\"hidden\" id=\"itemDefaultWidth{groupId}\" value=\"{itemDefaultWidth}\"/>";

    /**
     * 消息提示div的id
     */
    public static final String UPLOAD_INPUT_MSG_DIV_ID = "<input type=\"hidden\" id=\"msgDivId{groupId}\" value=\"{msgDivId}\"/>";

    /**
     * 【excel导入系统】excel内容处理的后台路径
     */
    public static final String UPLOAD_INPUT_PROCESSURL = "<input type=\"hidden\" id=\"processUrl{groupId}\" value=\"{processUrl}\"/>";

    /**
     * 【上传组件】参数回调函数
     */
    public static final String UPLOAD_INPUT_PARAM_FUN = "<input type=\"hidden\" id=\"paramFun{groupId}\" value=\"{paramFun}\"/>";

    /**
     * 【excel导入系统】导入字段设置xml路径
     */
    public static final String UPLOAD_INPUT_XMLFILE = "<input type=\"hidden\" id=\"xmlFile{groupId}\" value=\"{xmlFile}\"/>";


    /**
     * Opening piece of a component's markup: a hidden input named jsRequire with the value
     * component/uploadInit, then a div whose attributes come from the {attr} token. The div is
     * left open on purpose. The hidden inputs, list and button for the same group must be emitted
     * after it. The markup must then end with UPLOAD_DIV_END or IMPORT_DIV, since both supply the
     * closing "</div>". If the start piece is emitted without one of those endings, the tags on
     * the page are unbalanced.
     */
    public static final String UPLOAD_DIV_START = "<input name=\"jsRequire\" type=\"hidden\" value=\"component/uploadInit\"/>"
            + "<div {attr}>";

    /**
     * 默认的编号附件上传id
     */
    public static final String UPLOAD_INPUT_IDANDNAME = "<input type=\"hidden\" id=\"{inputId}\" name=\"{inputName}\"" +
            " value=\"{groupId}\"/>";
    /**
     * 默认的编号附件上传个数
     */
    public static final String UPLOAD_INPUT_ATAHNUMBER = "<input type=\"hidden\" id=\"num{groupId}\" value=\"0\"/>";
    /**
     * 删除与新增列表
     */
    public static final String UPLOAD_INPUT_DELANDADD = "<input type=\"hidden\" id=\"ATAH_PARAM_DEL_{groupId}\" " +
            "name=\"ATAH_PARAM_DEL_{groupId}\" value=\"\"/><input type=\"hidden\" id=\"ATAH_PARAM_ADD_{groupId}\" " +
            "name=\"ATAH_PARAM_ADD_{groupId}\" value=\"\"/>";

    /**
     * 上传组件的ul容器
     */
    public static final String UPLOAD_DISPLAY_UL = "<ul id=\"pt{groupId}\" class=\"attachments{mode}\"></ul>";


    /**
     * Button wrapper whose {objectSpan} token is meant to take UPLOAD_OBJECT_SPAN or
     * IMPORT_OBJECT_SPAN. Both of those spans use the bare {groupId} as their id, which is the
     * same value that UPLOAD_INPUT_SETTING_PARAMS passes as button_placeholder_id. The {primary}
     * token sits directly after "btn" with no space, so whatever replaces it joins that class text
     * exactly as written. The same holds for {mode} after "attachments" in UPLOAD_DISPLAY_UL.
     */
    public static final String UPLOAD_OBJECT_BTN_WRAP = "<span id=\"objSpan{groupId}\" class=\"btn{primary}\" " +
            "style=\"padding:0;\">{objectSpan}</span>";

    /**
     * 上传组件的 object span
     */
    public static final String UPLOAD_OBJECT_SPAN = "<span id=\"{groupId}\" class=\"uploadPlaceHolder\"></span>";

    /**
     * 导入组件的 object span
     */
    public static final String IMPORT_OBJECT_SPAN = "<span id=\"{groupId}\" class=\"importPlaceHolder\"></span>";

    /**
     * 上传组件的html结尾
     */
    public static final String UPLOAD_DIV_END = "<iframe id=\"dFrame{groupId}\" width=\"0px\" height=\"0px\" " +
            "src=\"\" frameborder=\"0\"></iframe></div>";

    /**
     * 导入组件的html结尾
     */
    public static final String IMPORT_DIV = "<div class=\"pull-left\">{btnContent}</div>" +
            "<span id=\"status{groupId}\" style=\"display:none;\" class=\"pull-left loading\"></span></div>";

    /**
     * 默认的swf 上传文件地址
     */
    public static final String DEFAULT_UPLOAD_URL = "/component/AttachmentController/upload";

    /**
     * 默认导入的 excel 处理url
     */
    public static final String DEFAULT_XMLPROCESS_URL = "/component/ImportController/importExcel";

    /**
     * 是否大文文件的input组件
     */
    public static final String UPLOAD_INPUT_ISORNOTLARGE = "<input type='hidden' id='isOrNotLarge' " +
            "name='isOrNotLarge' value='{isOrNotLarge}'/>";

    /**
     * 上传服务器ftp配置
     */
    public static final String UPLOAD_FTP_INF = "<input type='hidden' id='ftpInformation' " +
            "name='ftpInformation' value='{UPLOAD_FTP_INF}' />";

    /**
     * 上传组件的按钮默认样式
     */
    public static final String DEFAULT_STYLE_BTN = "btn";
    
    /**
     * 上传组件的主按钮样式
     */
    public static final String DEFAULT_STYLE_BTN_PRIMARY = "btn-primary";

    /**
     * 上传组件的按钮为链接
     */
    public static final String DEFAULT_STYLE_LINK = "link";

    /**
     * 未创建实例化
     *
     */
    private AttachmentConstants() {
        // 防止对本类进行实例化
    }

}
