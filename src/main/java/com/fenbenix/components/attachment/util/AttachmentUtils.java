/*
 * Static helpers shared by the attachment services: new ids, the disk root that attachment paths
 * hang from, suffix and MIME lookup, file copy and delete, separator and emptiness checks, and
 * image detection and resizing. getMIMEType consults the class's own table first and falls back to
 * the JDK FileNameMap. Image work reads the format from file content rather than from the name,
 * and resizeImage writes back in that format. The only shared state is the constant table filled
 * once by the static block; the root path is read from configuration on each call.
 */
package com.fenbenix.components.attachment.util;

import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.components.attachment.exception.AttachmentException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang.StringUtils;

/**
 * 附件组件工具类
 * Title: AttachmentUtils
 */
public final class AttachmentUtils {

    /** 附件根目录的配置项 */
    private static final String ROOT_PATH_KEY = "attachment.rootPath";

    /** 未知类型文件的 MIME 类型 */
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /** 后缀（小写、不含点）对应的 MIME 类型：JDK 的 FileNameMap 不认识或另有所指的；其余查 FileNameMap */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        // These entries are checked before the FileNameMap lookup in getMIMEType, so a suffix
        // listed here wins even when the JDK maps it differently.
        MIME_TYPES.put("dot", "application/msword");
        MIME_TYPES.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        MIME_TYPES.put("pps", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("wps", "application/vnd.ms-works");
        MIME_TYPES.put("ofd", "application/ofd");
        MIME_TYPES.put("log", "text/plain");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("xml", "text/xml");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("wav", "audio/wav");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("swf", "application/x-shockwave-flash");
    }

    /**
     * 只提供静态方法
     */
    private AttachmentUtils() {
    }

    /**
     * 生成新的附件组id（也用作附件id）：去掉连字符的 UUID，32 位十六进制，可直接用作页面元素 id 和文件名
     *
     * @return 新id
     */
    public static String getAttachmentGroupId() {
        // UUID.toString gives 36 characters with four hyphens; removing them leaves 32 hex digits,
        // e.g. 123e4567-e89b-... becomes 123e4567e89b....
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 附件根目录，取自配置项 attachment.rootPath，去掉末尾的分隔符。
     * 附件记录中的 path 以分隔符开头，根目录加 path 即磁盘文件。
     *
     * @return 附件根目录
     */
    public static String getRootPath() {
        String rootPath = PropertyGetter.getString(ROOT_PATH_KEY);
        if (StringUtils.isBlank(rootPath)) {
            // A missing or blank setting falls back to an attachment folder under the JVM temp
            // directory.
            rootPath = System.getProperty("java.io.tmpdir") + File.separator + "attachment";
        }
        // Strips every trailing slash or backslash but keeps a lone one: "/data/att//" becomes
        // "/data/att" and "/" stays "/". Root plus a path that starts with a separator then yields
        // exactly one separator between them.
        while (rootPath.length() > 1 && (rootPath.endsWith("/") || rootPath.endsWith("\\"))) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        return rootPath;
    }

    /**
     * 文件后缀：最后一个点之后的文字，不含点（与附件记录的 suffix 一致，如 "a.b.docx" 得 "docx"）。
     * 没有点时为整个文件名，null 时为空串。
     *
     * @param fileName 文件名
     * @return 后缀
     */
    public static String getFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        // lastIndexOf returns -1 when there is no dot, so substring(0) gives the whole name; for
        // "report.tar.gz" the last dot is at 10 and substring(11) gives "gz"; a name ending in a
        // dot gives "".
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * 按文件名的后缀取 MIME 类型，未知时为 application/octet-stream
     *
     * @param fileName 文件名
     * @return MIME 类型
     */
    public static String getMIMEType(String fileName) {
        // Names without a dot return the default at once, so getFileSuffix's whole-name result is
        // never looked up as a suffix.
        if (StringUtils.isBlank(fileName) || fileName.lastIndexOf('.') == -1) {
            return DEFAULT_MIME_TYPE;
        }
        // A fixed English locale makes "DOCX" become "docx" whatever the default locale; trim
        // drops spaces around the suffix.
        String suffix = getFileSuffix(fileName).trim().toLowerCase(Locale.ENGLISH);
        String mimeType = MIME_TYPES.get(suffix);
        if (mimeType == null) {
            // FileNameMap works on file names, so a dummy name is built, e.g. suffix "png" is
            // asked as "x.png".
            mimeType = URLConnection.getFileNameMap().getContentTypeFor("x." + suffix);
        }
        return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
    }

    /**
     * 文件字节数，文件不存在时为 0
     *
     * @param filepath 文件路径
     * @return 字节数
     */
    public static long getFileByte(String filepath) {
        // File.length returns 0 for a missing file, so callers cannot tell a missing file from an
        // empty one.
        return new File(filepath).length();
    }

    /**
     * 复制文件，目标目录不存在时创建
     *
     * @param srcPath 源文件
     * @param destPath 目标文件
     * @param overwrite 目标已存在时是否覆盖
     * @throws IOException 读写失败
     * @throws AttachmentException 源文件不存在，或目标已存在且不覆盖
     */
    public static void copyFile(String srcPath, String destPath, boolean overwrite)
            throws IOException, AttachmentException {
        File src = new File(srcPath);
        // isFile rejects directories as well as missing paths.
        if (!src.isFile()) {
            throw new AttachmentException("源文件不存在，path：" + srcPath);
        }
        File dest = new File(destPath);
        // Checked before any directory is created, so a refused copy leaves the file system
        // unchanged.
        if (dest.exists() && !overwrite) {
            throw new AttachmentException("目标文件已存在，path：" + destPath);
        }
        File parent = dest.getParentFile();
        // If the directories cannot be made, the Files.copy below fails with an IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // REPLACE_EXISTING is always passed because the overwrite flag was already enforced above;
        // reaching this point means replacing is allowed.
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * 删除源文件，不存在的忽略
     *
     * @param filePaths 文件路径
     */
    public static void deleteScFile(List<String> filePaths) {
        // A null list does nothing; blank entries and paths that are not regular files are
        // skipped, and a failed delete is not reported.
        if (filePaths == null) {
            return;
        }
        for (String filePath : filePaths) {
            if (StringUtils.isBlank(filePath)) {
                continue;
            }
            File file = new File(filePath);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 路径中使用的分隔符："\" 或 "/"，都没有时为系统分隔符
     *
     * @param path 路径
     * @return 分隔符
     */
    public static String getStringReg(String path) {
        if (path != null) {
            // A backslash is chosen only when no forward slash appears: "C:\a/b" gives "/" while
            // "C:\a\b" gives "\".
            if (path.indexOf('\\') != -1 && path.indexOf('/') == -1) {
                return "\\";
            }
            if (path.indexOf('/') != -1) {
                return "/";
            }
        }
        return File.separator;
    }

    /**
     * 是否为空：null、空白字符串、空集合、空 Map、空数组
     *
     * @param obj 对象
     * @return 为空时 true
     */
    public static boolean isBlank(Object obj) {
        if (obj == null) {
            return true;
        }
        // Whitespace-only text counts as blank, for String and any other CharSequence.
        if (obj instanceof CharSequence) {
            return StringUtils.isBlank(obj.toString());
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        // Any other object, including the number 0 or Boolean false, counts as not blank.
        return false;
    }

    /**
     * 按文件内容判断是否为可读取的图片
     *
     * @param filePath 文件路径
     * @return 是图片时 true
     */
    public static boolean isImage(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        try {
            return readFormatName(file) != null;
        }
        catch (IOException e) {
            // Read errors count as "not an image" instead of propagating.
            return false;
        }
    }

    /**
     * 改变图片尺寸，按原格式写出（src 与 dest 可相同）
     *
     * @param srcPath 源图片
     * @param destPath 目标图片
     * @param width 宽
     * @param height 高
     * @param cut true 时从中心裁出 width x height 的部分（超出原图的边按原图）；false 时缩放到 width x height
     * @throws IOException 不是图片或读写失败
     */
    public static void resizeImage(String srcPath, String destPath, int width, int height, boolean cut)
            throws IOException {
        // Non-positive sizes are rejected before the file is touched, since a BufferedImage cannot
        // be created with them.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("图片宽高必须大于0：" + width + "x" + height);
        }
        File src = new File(srcPath);
        String formatName = readFormatName(src);
        if (formatName == null) {
            throw new IOException("不是可识别的图片，path：" + srcPath);
        }
        BufferedImage source = ImageIO.read(src);
        // ImageIO.read returns null when no reader decodes the file, which is treated like an
        // unknown format.
        if (source == null) {
            throw new IOException("不是可识别的图片，path：" + srcPath);
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int targetWidth = width;
        int targetHeight = height;
        // In cut mode the target never exceeds the source: a 200x400 image cut to 300x300 yields
        // 200x300.
        if (cut) {
            targetWidth = Math.min(width, srcWidth);
            targetHeight = Math.min(height, srcHeight);
        }

        String format = formatName.toLowerCase(Locale.ENGLISH);
        // For these formats, and for sources without alpha, an RGB canvas is used, so no alpha
        // channel reaches writers for formats that have none.
        boolean opaqueOnly = "jpeg".equals(format) || "jpg".equals(format)
                || "bmp".equals(format) || "wbmp".equals(format);
        int imageType = (!opaqueOnly && source.getColorModel().hasAlpha())
                ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage target = new BufferedImage(targetWidth, targetHeight, imageType);
        Graphics2D g = target.createGraphics();
        try {
            if (imageType == BufferedImage.TYPE_INT_RGB) {
                // White fill first, so transparent source pixels flattened onto the RGB canvas
                // come out white instead of black.
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, targetWidth, targetHeight);
            }
            if (cut) {
                // The offsets centre the crop: in the 200x400 example, x = 0 and y = (400-300)/2 =
                // 50, so rows 50 to 349 are kept.
                int x = (srcWidth - targetWidth) / 2;
                int y = (srcHeight - targetHeight) / 2;
                // Source and destination rectangles have equal size, so pixels are copied without
                // scaling.
                g.drawImage(source, 0, 0, targetWidth, targetHeight,
                        x, y, x + targetWidth, y + targetHeight, null);
            }
            else {
                // Quality hints matter only when scaling; the aspect ratio is not kept, so 400x200
                // scaled to 300x300 is stretched vertically.
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.drawImage(source, 0, 0, targetWidth, targetHeight, null);
            }
        }
        finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }

        // The source is fully decoded into memory before anything is written, which is what allows
        // dest to equal src.
        File dest = new File(destPath);
        // getAbsoluteFile lets a bare relative file name still yield a parent directory to create.
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // ImageIO.write returns false instead of throwing when no writer exists for the format;
        // that case becomes an IOException.
        if (!ImageIO.write(target, formatName, dest)) {
            throw new IOException("无法以" + formatName + "格式写出图片，path：" + destPath);
        }
    }

    /**
     * 按内容识别图片格式名，不是图片时为 null
     */
    private static String readFormatName(File file) throws IOException {
        ImageInputStream iis = ImageIO.createImageInputStream(file);
        // createImageInputStream returns null when no stream provider handles the file.
        if (iis == null) {
            return null;
        }
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                return null;
            }
            // Only the first matching reader's format name is used.
            ImageReader reader = readers.next();
            try {
                return reader.getFormatName();
            }
            finally {
                // Both the reader and the stream are released in finally blocks, so the file
                // handle is freed on every return path, the null returns included.
                reader.dispose();
            }
        }
        finally {
            iis.close();
        }
    }
}
