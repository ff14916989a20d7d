/*
 * Writes attachment bytes to disk through xorCopy and turns stored attachments back into usable
 * copies. Both save overloads pick the target with prepareTarget under
 * AttachmentUtils.getRootPath() and stream into it. attachmentApply looks the record up through
 * the Spring CommonDao bean, checks the record and the file, and builds path/id/name. It then
 * decodes with the same xorCopy or copies the bytes unchanged. xorCopy always starts the key at
 * offset 0, which is what lets one routine both encode and decode a whole file.
 */
package com.fenbenix.components.attachment.util;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.commons.util.SpringUtils;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.entity.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 附件内容的异或加密存储。
 * 格式：密文与明文等长，无文件头；第 n 个字节（从 0 起）与 XOR_KEY[n % XOR_KEY.length] 异或。
 * 异或对称，同一运算既加密又解密。加密的附件存在附件根目录的 ENCRYPT_DIRECTORY 目录下，
 * 附件记录的 path 含有 ENCRYPT_DIRECTORY 即表示磁盘文件为密文。
 * Title: FileBytesXorUtils
 */
public final class FileBytesXorUtils {

    /** 异或密钥，改动后已加密的附件将无法还原 */
    private static final byte[] XOR_KEY = {
        (byte) 0x7C, (byte) 0xA7, (byte) 0x3F, (byte) 0xAC, (byte) 0x1D, (byte) 0xAD, (byte) 0x35, (byte) 0xA6,
        (byte) 0x92, (byte) 0x38, (byte) 0xF8, (byte) 0x53, (byte) 0x78, (byte) 0x82, (byte) 0x51, (byte) 0xFB
    };

    /**
     * Read chunk size only; the key position is tracked separately, so any buffer size gives the
     * same output bytes.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * 只提供静态方法
     */
    private FileBytesXorUtils() {
    }

    /**
     * 把上传的文件加密后存到 根目录/datePath/attachmentId（开启 attachment.path.join.filesuffix 时文件名再加后缀，
     * 与明文存储一致）
     *
     * @param file 上传的文件
     * @param datePath 相对附件根目录的目录
     * @param attachmentId 附件id
     * @throws IOException 读写失败
     */
    public static void xorFileAndSaveToDisk(CommonsMultipartFile file, String datePath,
            String attachmentId) throws IOException {
        String fileName = attachmentId;
        if (PropertyGetter.getBoolean("attachment.path.join.filesuffix", false)) {
            fileName = attachmentId + AttachmentUtils.getFileSuffix(file.getOriginalFilename());
        }
        File targetFile = prepareTarget(datePath, fileName);
        // The upload stream is closed by this try block; xorCopy closes only the file it writes.
        try (InputStream in = file.getInputStream()) {
            xorCopy(in, targetFile);
        }
    }

    /**
     * 把磁盘文件加密后存到 根目录/datePath/attachmentId，源文件不变
     *
     * @param sourceFile 源文件
     * @param datePath 相对附件根目录的目录
     * @param attachmentId 附件id，即目标文件名
     * @throws FileNotFoundException 源文件不存在
     * @throws IOException 读写失败
     */
    public static void xorFileAndSaveToDisk(File sourceFile, String datePath,
            String attachmentId) throws IOException {
        // This overload never reads the file-suffix property, so the target name is exactly
        // attachmentId.
        try (InputStream in = new FileInputStream(sourceFile)) {
            xorCopy(in, prepareTarget(datePath, attachmentId));
        }
    }

    /**
     * 生成附件的可用副本：密文解密，明文直接复制。副本为 path/附件id/附件文件名，已存在时覆盖。
     *
     * @param attachmentId 附件id
     * @param path 存放副本的目录
     * @return 副本的绝对路径
     * @throws FileNotFoundException 附件记录或磁盘文件不存在
     * @throws IOException 读写失败
     */
    public static String attachmentApply(String attachmentId, String path) throws IOException {
        CommonDao commonDao = SpringUtils.getBean(CommonDao.class);
        Attachment attachment = StringUtils.isBlank(attachmentId)
                ? null : commonDao.findById(Attachment.class, attachmentId);
        // A blank id skips the lookup and is reported the same way as a missing record or a record
        // without a path.
        if (attachment == null || attachment.getPath() == null) {
            throw new FileNotFoundException("附件不存在，attachmentId：" + attachmentId);
        }
        File source = new File(AttachmentUtils.getRootPath() + attachment.getPath());
        if (!source.isFile()) {
            throw new FileNotFoundException("附件文件不存在，path：" + source.getPath());
        }

        // Each attachment gets its own subfolder named by id, so two attachments with the same
        // name do not overwrite each other under path.
        File folder = new File(path, attachment.getId());
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("无法创建目录，path：" + folder.getPath());
        }
        File applyFile = new File(folder, applyFileName(attachment));

        // Any occurrence of ENCRYPT_DIRECTORY in the stored path marks the disk file as
        // ciphertext; decoding reuses xorCopy because XOR with the same key bytes restores the
        // plaintext.
        if (attachment.getPath().indexOf(AttachmentConstants.ENCRYPT_DIRECTORY) != -1) {
            try (InputStream in = new FileInputStream(source)) {
                xorCopy(in, applyFile);
            }
        }
        else {
            Files.copy(source.toPath(), applyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return applyFile.getAbsolutePath();
    }

    /**
     * 副本文件名：附件名去掉其中的目录部分；无名称时为 id 加后缀
     */
    private static String applyFileName(Attachment attachment) {
        String name = attachment.getName();
        if (name != null) {
            // Keeps the text after the last / or \; with neither present lastIndexOf gives -1 and
            // the whole name is kept. Example: dir\sub/report.doc becomes report.doc.
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        }
        // Names left blank, . or .. would point at the folder itself or its parent, so the id is
        // used instead; e.g. id 42 with suffix pdf gives 42.pdf, and without a suffix the name is
        // just 42.
        if (StringUtils.isBlank(name) || ".".equals(name) || "..".equals(name)) {
            name = attachment.getId();
            if (StringUtils.isNotBlank(attachment.getSuffix())) {
                name = name + "." + attachment.getSuffix();
            }
        }
        return name;
    }

    /**
     * 目标文件 根目录/datePath/fileName，目录不存在时创建
     */
    private static File prepareTarget(String datePath, String fileName) throws IOException {
        File targetFolder = new File(AttachmentUtils.getRootPath() + File.separator + datePath);
        if (!targetFolder.exists() && !targetFolder.mkdirs()) {
            throw new IOException("无法创建目录，path：" + targetFolder.getPath());
        }
        return new File(targetFolder, fileName);
    }

    /**
     * 逐字节与密钥异或，写入目标文件（覆盖）
     */
    private static void xorCopy(InputStream in, File targetFile) throws IOException {
        try (OutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            // Absolute offset in the file across reads, so a read that returns fewer bytes than
            // the buffer does not shift the key alignment.
            long position = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                for (int i = 0; i < len; i++) {
                    // The key byte for file offset n is XOR_KEY[n % 16]; e.g. offset 17 uses index
                    // 1, the same as offset 1. position is a long, so offsets past 2 GB still
                    // index correctly.
                    buffer[i] = (byte) (buffer[i] ^ XOR_KEY[(int) ((position + i) % XOR_KEY.length)]);
                }
                out.write(buffer, 0, len);
                position += len;
            }
        }
    }
}
