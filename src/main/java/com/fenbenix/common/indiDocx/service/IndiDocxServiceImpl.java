/*
 * Stores document files under the attachment root, records them in the database, and builds Word
 * documents from templates that are then saved as attachments. For the request-driven paths, paths
 * and ids are split on ';' and paired by index. Each file is copied under the root by
 * saveAttachment and, when creating, recorded by createAttachment with a new id and group
 * relation. Uploaded multipart files take another route: writeToDisk stores the bytes under a
 * year/month-day folder, and saveAttachmentInfoToDB records the type, the attachment and a group
 * relation. The Word methods render a .docx into that same kind of folder, drop the extension so
 * the file name equals the attachment id, and register the file under the supplied group id or a
 * freshly generated one.
 */
package com.fenbenix.common.indiDocx.service;

import com.fenbenix.common.indiDocx.dao.IndiDocxDao;
import com.fenbenix.common.indiDocx.util.WordTableUtil;
import com.fenbenix.common.indiDocx.util.entity.WordTableSign;
import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.DateUtil;
import com.fenbenix.commons.util.JacksonUtils;
import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentGroupRelation;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class IndiDocxServiceImpl implements IndiDocxService {
	Logger logger = LoggerFactory.getLogger(this.getClass());
	@Resource
	private CommonDao commonDao;
	@Resource
	private AttachmentService attachmentService;
	@Resource
	private IndiDocxDao indiDocxDao;
	
	/**
	 * Size in bytes (16 KiB) of both buffered streams and of the copy buffer used by
	 * saveAttachment.
	 */
	private final static int BUFFER_SIZE = 16384;
	
	/**
	 * 获取附件在磁盘相关路径
	 */
	@Override
	public String getFileWebPath(HttpServletRequest request,String attachmentId) {
		Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
		// The JSON array holds two strings: the absolute disk path, with backslashes turned into
		// forward slashes, and the attachment's display name.
		String realPath = (AttachmentUtils.getRootPath() + attachment.getPath()).replaceAll("\\\\", "/");
		return JacksonUtils.toJson(new String[]{realPath, attachment.getName()});
	}
	
	/**
	 * 查看附件的文件信息及下载地址
	 */
	@Override
	public String indiDocxFileInfo(HttpServletRequest request,String attachmentId) {
		StringBuilder stb = new StringBuilder();
		// The download URL is rebuilt from the incoming request's scheme, host, port and context
		// path. The t parameter carries the current time in milliseconds, so each returned URL
		// differs.
		stb.append(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort());
		stb.append(request.getContextPath());
		Map<String,Object> attachMap = indiDocxDao.selectAttachmentInfoById(attachmentId);
		stb.append("/common/indiDocx/IndiDocxController/indiDocxdownload?attachmentId=");
		stb.append(attachmentId);
		stb.append("&t=" + new Date().getTime());
		 // Returns a six-element JSON array in this order: file name, size, creation time,
		 // modification time (both as yyyy-MM-dd HH:mm:ss), download URL and type code.
		 return JacksonUtils.toJson(new String[]{attachMap.get("file_name").toString(),attachMap.get("file_size").toString(),
				 			DateUtil.formatByPattern((Date) attachMap.get("create_time"), "yyyy-MM-dd HH:mm:ss"), 
							DateUtil.formatByPattern((Date) attachMap.get("modify_time"), "yyyy-MM-dd HH:mm:ss"),
							stb.toString(),attachMap.get("type_code").toString()});
	}
	/**
	 * 保存
	 */
	@Override
	public void saveIndiDocxFiles(HttpServletRequest request, HttpServletResponse resp) {
		try {
			String paths = URLDecoder.decode(request.getParameter("paths"), "UTF-8");
			String ids = request.getParameter("ids");
			// Ids and paths are paired by position, so ids needs at least as many ';'-separated
			// entries as paths. String.split drops trailing empty entries: "a;b" paired with "x;"
			// yields one id, and the second path fails with an index error.
			String[]idsInfo = ids.split(";");
			String [] pathInfos = paths.split(";");
			for (int i = 0; i < pathInfos.length; i++) {
				if(pathInfos[i] != null) {
				// This update route only overwrites file contents under the attachment root; it
				// creates no attachment record or group relation.
				saveAttachment(pathInfos[i],idsInfo[i]);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("创建文件异常", e);
			// Any failure, including a path rejected by isUnderRootPath, is logged and rethrown
			// unchecked, and files copied before the failing entry stay written.
			throw new RuntimeException("创建文件异常", e);
		}
	}
	/**
	 * 根据附件id确定目标路径，附件不存在时在磁盘上创建空文件
	 * @param fileName
	 * @param idsInfo
	 * @param datePath
	 * @param attachmentId
	 * @return
	 * @throws IOException
	 */
	private String saveAttachment(MultipartFile fileName,String idsInfo,String datePath,String attachmentId) throws IOException {
		Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
		String targetFilePath = null;
		String targetPath = AttachmentUtils.getRootPath() + File.separator + datePath;
		// When a record with this id exists, only its path is computed and null is returned; a new
		// empty file is created on disk only when no record exists.
		if (attachment != null) {
			 targetPath = AttachmentUtils.getRootPath() + attachment.getPath().replaceAll("\\\\", "/");
		}else {
			File targetFolder = new File(targetPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}
			targetFilePath = targetPath + File.separator +fileName.getOriginalFilename();
			File targetFile = new File(targetFilePath);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
		}
		return targetFilePath;
	}
	/**
	 *根据附件路径，从磁盘中读取相应的附件 
	 * @param fileName
	 * @param idsInfo
	 * @return
	 * @throws IOException
	 */
	private String saveAttachment(String fileName,String idsInfo) throws IOException {
		//保存附件
				File file = new File(fileName);
				// The source must resolve, after canonicalization, to a location inside the
				// attachment root; otherwise nothing is read or written.
				if (!isUnderRootPath(file)) {
					throw new IOException("文件不在附件目录内: " + fileName);
				}
				InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
				byte buffer[] = new byte[BUFFER_SIZE];
				
				String uid = "";
				// An empty id, or the literal string "null", falls back to a fresh 32-character
				// hex UUID with the dashes removed.
				if (idsInfo != null && !idsInfo.equals("") && !idsInfo.equals("null")) {
					uid = idsInfo;
				}else {
					uid = UUID.randomUUID().toString().replace("-", ""); 
				}
				Attachment attachment = commonDao.findById(Attachment.class, uid);
				String realPath =  AttachmentUtils.getRootPath() + "/" ;
				// A known id reuses its stored path, so the copy overwrites that attachment's file
				// in place.
				if (attachment != null) {
					realPath = AttachmentUtils.getRootPath() + attachment.getPath().replaceAll("\\\\", "/");
				}
				else if (fileName != null) {
					int index = fileName.lastIndexOf("/");
					//如果路径中有“/”,则直接使用原始名称
					if(index != -1) {
						// The substring keeps the leading slash, so a source ending in
						// /report.docx gives root + "/" + "/report.docx" as the target. A source
						// with no slash is stored under the uid instead.
						realPath = realPath + fileName.substring(fileName.lastIndexOf("/"));
					//如果路径中没有“/”,则使用生成好的uid名称
					}else {
						realPath = realPath + uid;
					}
				}
				
				realPath =  realPath.replaceAll("\\\\", "/");
				File file2 = new File(realPath);
				// An existing target is deleted, and a missing one is created empty; either way,
				// the FileOutputStream below creates or truncates it before writing.
				if (file2.exists()) {
					file2.delete();
				}else {
					file2.createNewFile();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file2), BUFFER_SIZE);

				int len = 0;
				try {
					// Copies in chunks of up to BUFFER_SIZE bytes until read returns -1. The
					// finally block flushes and closes both streams even when a read or write
					// fails.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} catch (IOException e) {
					logger.error("IO异常", e);
					throw e;
				} finally {
						out.flush();
						in.close();
						out.close();
				}
				
				// Returns the forward-slash target path, which createAndSaveAttachment passes on
				// to createAttachment.
				return realPath;
	}
	/**
	 * 判断文件是否位于附件根目录下
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean isUnderRootPath(File file) throws IOException {
		// Both sides are canonicalized, so ".." segments and symbolic links are resolved before
		// comparing. The loop walks from the file up through each parent and succeeds if the file
		// itself or any ancestor equals the root.
		File root = new File(AttachmentUtils.getRootPath()).getCanonicalFile();
		for (File p = file.getCanonicalFile(); p != null; p = p.getParentFile()) {
			if (p.equals(root)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 根据路径为附件创建附件信息，并将附件保存到数据库中
	 * @param filepath
	 * @param attachmentId
	 * @param datePath
	 * @return
	 */
	private String createAttachment(String filepath,String attachmentId,String datePath) {
		// The attachment.maxSize value is compared as a byte count against File.length. A larger
		// file gets no records, and the method returns null.
		Long fileSize = PropertyGetter.getLong("attachment.maxSize");
		File file = new File(filepath);
		Long fileRealSize = file.length();
		//判断附件大小是否超出允许的上限
		if (fileRealSize <= fileSize) {
			
			AttachmentType type = new AttachmentType();
			type.setCode(AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
			type.setName(AttachmentConstants.ATAH_TYPE_BUSINESS_NAME);
			type.setCreatorId("-1871128035804033167");
			commonDao.merge(type);

			Attachment attachment = new Attachment();
			attachment.setId(attachmentId);
			attachment.setName(file.getName());
			attachment.setType(AttachmentUtils.getMIMEType(file.getName()));
			attachment.setSize(file.length()+"");
			// The suffix is everything after the last dot. A name without a dot gives lastIndexOf
			// of -1, so the whole name becomes the suffix.
			attachment.setSuffix(file.getName().substring(file.getName().lastIndexOf('.')+1));
			// Only the part from the last '/' onward is stored as the path; for example,
			// ".../report.docx" gives "/report.docx". This path is relative to the attachment
			// root, like the paths read back in getFileWebPath.
			attachment.setPath(filepath.substring(filepath.lastIndexOf("/")));
			attachment.setAttachmentTypeId(type.getId());

			commonDao.merge(attachment);
			
		 // Returns whatever createNewGroupRelations yields for the single new attachment id.
		 return attachmentService.createNewGroupRelations(new String[] {attachment.getId()});
		}
		return null;
	}
	
	/**
	 * 新建或编辑后的保存接口：有groupId时更新，否则新建
	 */
	@Override
	public void saveNewOrUpdateIndiDocxFiles(HttpServletRequest request, HttpServletResponse response) 
	{
		// The groupId parameter decides the branch. A missing or blank value means new files that
		// get records; any other value means overwriting files already on disk.
		String attachmentId = request.getParameter("groupId");
		if (attachmentId == null || attachmentId.trim().equals("")) {
			createAttachment(request, response);
		} else {
			saveIndiDocxFiles(request, response);
		}

	}
	
	/**
	 * 保存附件的信息
	 * @param groupId
	 * @param attachmentId
	 * @param fileName
	 * @param datePath
	 * @param fileSize
	 * @param attachmentTypeId
	 * @param validImmediately
	 * @return
	 */
	private String saveAttachmentInfoToDB(String groupId, String attachmentId,
			String fileName, String datePath, String fileSize, String attachmentTypeId, boolean validImmediately) {
		AttachmentType attachmentType = new AttachmentType();
		// The type id is the UUID's most significant 64 bits written as a decimal string, so it
		// can be negative.
		attachmentType.setId(UUID.randomUUID().getMostSignificantBits()+"");
		attachmentType.setCode(AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
		attachmentType.setCreatorId("1871128035804033167");
		attachmentType.setName(AttachmentConstants.ATAH_TYPE_BUSINESS_NAME);
		commonDao.merge(attachmentType);

		Attachment attachment = new Attachment();
		attachment.setId(attachmentId);
		attachment.setName(fileName);
		// With attachment.path.join.filesuffix on, the stored path ends in the id plus the file's
		// suffix. createAndSaveAttachment writes the disk file under the same name, so the two
		// must stay in step.
		boolean pathAddSuffix = PropertyGetter.getBoolean("attachment.path.join.filesuffix", false);
		if(pathAddSuffix){
			String attachmentSuffixId = attachmentId + AttachmentUtils.getFileSuffix(fileName);
			attachment.setPath(File.separator + datePath + File.separator + attachmentSuffixId);
		}else{
			attachment.setPath(File.separator + datePath + File.separator + attachmentId);
		}
		// As in createAttachment, a name with no dot yields the whole name as the suffix.
		attachment.setSuffix(fileName.substring(fileName.lastIndexOf('.')+1));
		attachment.setSize(fileSize);
		attachment.setType(AttachmentUtils.getMIMEType(fileName));
		attachment.setAttachmentTypeId(attachmentType.getId());
		attachment.setCreateTime(new Date());
		commonDao.merge(attachment);
		
		AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
		atahGroupRel.setGroupId(groupId);
		atahGroupRel.setAttachmentId(attachmentId);
		// This flag sets whether the group relation counts at once; the DAO's group query only
		// returns relations with is_valid=1.
		atahGroupRel.setValid(validImmediately);
		commonDao.merge(atahGroupRel);
		
		return groupId;
	}
	
	/**
	 * 写附件到磁盘中
	 * @param file
	 * @param datePath
	 * @param attachmentId
	 * @throws IOException
	 */
	private void writeToDisk(MultipartFile file, String datePath, String attachmentId) throws IOException{
		String targetPath = AttachmentUtils.getRootPath() + File.separator + datePath;
		File targetFolder = new File(targetPath);
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		// The disk file name is exactly the passed name; no suffix is added here.
		String targetFilePath = targetPath + File.separator + attachmentId;
		File targetFile = new File(targetFilePath);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		// transferTo replaces the empty file created above with the upload's content.
		file.transferTo(targetFile);
	}
	
	/**
	 * 新建时批量保存文件
	 * @param request
	 * @param response
	 */
	private void createAttachment(HttpServletRequest request, HttpServletResponse response)  {
		
		try {
			String paths = URLDecoder.decode(request.getParameter("paths"), "UTF-8");
			String ids = request.getParameter("ids");
			String[]idsInfo = ids.split(";");
			// Paths and ids are paired by index, as in saveIndiDocxFiles. Each path is copied and
			// then recorded with a fresh attachment id.
			String [] pathInfos = paths.split(";");
			for (int i = 0; i < pathInfos.length; i++) 
			{
				if(pathInfos[i] != null) {
				createAndSaveAttachment(pathInfos[i],idsInfo[i]);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("创建附件异常", e);
			throw new RuntimeException("创建附件异常", e);
		}
	}
	
	@Override
	public String createAndSaveAttachment(MultipartFile file,String fileName,String idInfo) throws IOException {
		// The datePath is the year, then month and day, as two folder levels joined by the
		// platform separator, e.g. yyyy/MMdd.
		String datePath = DateUtil.formatByPattern(new Date(),"yyyy-MMdd").replace("-", File.separator);
		String attachmentId = AttachmentUtils.getAttachmentGroupId();
				
		//开启attachment.path.join.filesuffix时，磁盘文件名与saveAttachmentInfoToDB保存的路径一样加上后缀
		writeToDisk(file,datePath,PropertyGetter.getBoolean("attachment.path.join.filesuffix", false)
				? attachmentId + AttachmentUtils.getFileSuffix(fileName) : attachmentId);
		// Each upload gets its own new group id, which is the return value, so callers must keep
		// it to find the file again.
		String groupId = AttachmentUtils.getAttachmentGroupId();
		
		return saveAttachmentInfoToDB(groupId,attachmentId,fileName,datePath,String.valueOf(file.getSize()),
				"12321344567879809323",true);
	}
	
	@Override
	public String createAndSaveAttachment(MultipartFile file,String idInfo) throws IOException{
		// Uses the client-supplied original file name for both the record name and the suffix.
		return createAndSaveAttachment(file,file.getOriginalFilename(),idInfo);
	}
	/**
	 * 根据路径为附件创建附件信息，并将附件保存到数据库中
	 * @param fileName
	 * @param idInfo
	 * @return
	 */
	@Override
	public String createAndSaveAttachment(String fileName,String idInfo) throws IOException {
		String datePath = DateUtil.formatByPattern(new Date(),"yyyy-MMdd").replace("-", File.separator);
		// The record's id comes from getAttachmentGroupId and is independent of idInfo; idInfo
		// only picks the file name on disk in saveAttachment.
		String attachmentId = AttachmentUtils.getAttachmentGroupId();
			
		String attachmentPath = saveAttachment(fileName,idInfo);
		// Returns null when the copied file exceeds attachment.maxSize, and the copy is not
		// removed from disk.
		return createAttachment(attachmentPath,attachmentId,datePath);
	}
	public List<Map<String,Object>> selectAttachmentsFromIndiDocxByGroupId(String groupId){
		return indiDocxDao.selectAttachmentByGroupIdTypeId(groupId, "0");
	}

	/**
	 * 根据模板生成带表格的word文档并保存为附件
	 */
	@Override
	public String createTableToWord(String groupId, String fileName, String creatorId,String docPath, 
			String tmpPath,String tableSign, String[] dataKeyName, List<Object> dataList,Map<String,String> textMap,Map<String,String> picMap) {
		try {
		//如果没有生成groupId，那么为每个附件生成一个新的groupId
			List<Attachment> attList = attachmentService.getAttachmentByGroupId(groupId, null);
			// A group id with no attachments is replaced by a new one, so callers must use the
			// returned group id rather than the one they passed.
			if (attList.size() == 0) {
				groupId = AttachmentUtils.getAttachmentGroupId();
			}
			String datePath = DateUtil.formatByPattern(new Date(),"yyyy-MMdd").replace("-", File.separator);
			String attachmentId = AttachmentUtils.getAttachmentGroupId();
			String outPath = AttachmentUtils.getRootPath() + File.separator + datePath;
			File targetFolder = new File(outPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}
			outPath = outPath + File.separator + attachmentId;
			// The document is generated with a .docx extension and then renamed to the bare id,
			// matching the extension-less path stored in the record.
			String fileOutPath = outPath+".docx";
			//创建表格
			WordTableUtil.createTableToDocFromTmp(docPath, tmpPath, tableSign, 
					dataKeyName, dataList,textMap,picMap,fileOutPath);
			
			File file = new File(fileOutPath);
			file.renameTo(new File(outPath));
			
			Attachment attachment = new Attachment();
			attachment.setId(attachmentId);
			attachment.setName(fileName);
			attachment.setPath(File.separator + datePath + File.separator + attachmentId);
			// The size is read from the renamed file, so it reflects the generated document.
			attachment.setSize(new File(outPath).length()+"");
			attachment.setSuffix("docx");
			attachment.setType("application/octet-stream");
			//按creatorId获取类别为BUSINESS的附件类型
			AttachmentType atahType = attachmentService.getAttachmentType(creatorId, AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
			attachment.setAttachmentTypeId(atahType.getId());
			commonDao.merge(attachment);
			
			AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
			atahGroupRel.setGroupId(groupId);
			atahGroupRel.setAttachmentId(attachmentId);
			atahGroupRel.setValid(true);
			commonDao.merge(atahGroupRel);
		} catch (AttachmentException e) {
			// An AttachmentException is only printed; the group id is still returned even though
			// the records may not have been saved.
			e.printStackTrace();
		}
		return groupId;
	}
	/**
	 * 根据自行组装的表格对象列表，从模板生成word文档并保存为附件
	 */
	@Override
	public String createTableToWord(String groupId, String fileName, String creatorId,String docPath, String tmpPath,
			List<WordTableSign> wordTableSignList, Map<String, String> textMap, Map<String, String> picMap) {
		try {
			List<Attachment> attList = attachmentService.getAttachmentByGroupId(groupId, null);
			// The same group-id replacement rule applies as in the other createTableToWord.
			if (attList.size() == 0) {
				groupId = AttachmentUtils.getAttachmentGroupId();
			}
			String datePath = DateUtil.formatByPattern(new Date(),"yyyy-MMdd").replace("-", File.separator);
			String attachmentId = AttachmentUtils.getAttachmentGroupId();
			String outPath = AttachmentUtils.getRootPath() + File.separator + datePath;
			File targetFolder = new File(outPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}
			outPath = outPath + File.separator + attachmentId;
			String fileOutPath = outPath+".docx";
			//创建表格
			WordTableUtil.createTableToDocFromTmp(docPath, tmpPath, wordTableSignList,
					textMap, picMap,outPath);
			
			File file = new File(fileOutPath);
			file.renameTo(new File(outPath));
			
			Attachment attachment = new Attachment();
			attachment.setId(attachmentId);
			attachment.setName(fileName);
			attachment.setPath(File.separator + datePath + File.separator + attachmentId);
			attachment.setSize(new File(outPath).length()+"");
			attachment.setSuffix("docx");
			attachment.setType("application/octet-stream");
			//按creatorId获取类别为BUSINESS的附件类型
			AttachmentType atahType = attachmentService.getAttachmentType(creatorId, AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
			attachment.setAttachmentTypeId(atahType.getId());
			commonDao.merge(attachment);
			
			AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
			atahGroupRel.setGroupId(groupId);
			atahGroupRel.setAttachmentId(attachmentId);
			atahGroupRel.setValid(true);
			commonDao.merge(atahGroupRel);
		} catch (AttachmentException e) {
			// As above, an AttachmentException is only printed, and the possibly new group id is
			// returned.
			e.printStackTrace();
		}
		return groupId;
	}

	/**
	 * 插入表格
	 */
	@Override
	public String insertTableToWord(String groupId, String fileName,String creatorId, String docPath, String tableWordAttahId, String tableSign) {
		try {
			List<Attachment> attList = attachmentService.getAttachmentByGroupId(groupId, null);
			if (attList.size() == 0) {
				groupId = AttachmentUtils.getAttachmentGroupId();
			}
			String datePath = DateUtil.formatByPattern(new Date(),"yyyy-MMdd").replace("-", File.separator);
			String attachmentId = AttachmentUtils.getAttachmentGroupId();
			String outPath = AttachmentUtils.getRootPath() + File.separator + datePath;
			File targetFolder = new File(outPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}
			
			outPath = outPath + File.separator + attachmentId;
			String fileOutPath = outPath+".docx";
			// The table document is looked up by attachment id, and its stored path is relative to
			// the attachment root.
			Attachment tableAtt = commonDao.findById(Attachment.class, tableWordAttahId);
			
			//临时给表格文档加上.docx后缀，插入完成后改回原名
			String tableDocPath = AttachmentUtils.getRootPath() + tableAtt.getPath();
			File tableFile = new File(tableDocPath);
			File xTableFile = new File(tableDocPath+".docx");
			tableFile.renameTo(xTableFile);
			try {
				WordTableUtil.insertTableToDoc(docPath, tableDocPath+".docx", tableSign, outPath);
			} finally {
				// The finally block restores the original name even when the insert throws, so the
				// table attachment's stored path stays valid.
				xTableFile.renameTo(new File(tableDocPath));
			}
			File file = new File(fileOutPath);
			// As in createTableToWord, the output is renamed from .docx to the bare attachment id.
			file.renameTo(new File(outPath));
			
			Attachment attachment = new Attachment();
			attachment.setId(attachmentId);
			attachment.setName(fileName);
			attachment.setPath(File.separator + datePath + File.separator + attachmentId);
			attachment.setSize(new File(outPath).length()+"");
			attachment.setSuffix("docx");
			attachment.setType("application/octet-stream");
			//按creatorId获取类别为BUSINESS的附件类型
			AttachmentType atahType = attachmentService.getAttachmentType(creatorId, AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
			attachment.setAttachmentTypeId(atahType.getId());
			commonDao.merge(attachment);
			
			AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
			atahGroupRel.setGroupId(groupId);
			atahGroupRel.setAttachmentId(attachmentId);
			atahGroupRel.setValid(true);
			commonDao.merge(atahGroupRel);
		} catch (AttachmentException e) {
			e.printStackTrace();
		}
		// The returned group id may be newly generated, as with createTableToWord.
		return groupId;
	}

}
