/*
 * Stores files as attachments: the bytes go to a dated folder under AttachmentUtils.getRootPath(),
 * or under ENCRYPT_DIRECTORY through FileBytesXorUtils when encryption is asked for. An Attachment
 * row and an AttachmentGroupRelation row tie each file to a group id. Upload and batch paths
 * resolve or create an AttachmentType, write the file, then call saveAttachmentInfoToDB. Copy
 * methods clone rows with BeanUtils and give each clone a new id; most also give it its own file
 * via copyPhysicalFile and nioCopy. The property attachment.path.join.filesuffix, read at call
 * time, decides whether disk names and stored paths end with the file suffix, so both must agree.
 */
package com.fenbenix.components.attachment.service.impl;

import com.fenbenix.common.indiDocx.dao.IndiDocxDao;
import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.DateUtil;
import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.commons.util.SpringUtils;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.dao.AttachmentDao;
import com.fenbenix.components.attachment.dao.AttachmentGroupRelationDao;
import com.fenbenix.components.attachment.dao.AttachmentOrgDao;
import com.fenbenix.components.attachment.dao.AttachmentTypeDao;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentDownload;
import com.fenbenix.components.attachment.entity.AttachmentGroupRelation;
import com.fenbenix.components.attachment.entity.AttachmentOrg;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.util.AttachmentUtils;
import com.fenbenix.components.attachment.util.FileBytesXorUtils;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Service
@Transactional
public class AttachmentServiceImpl implements AttachmentService {

    @Resource
    private AttachmentDao attachmentDao;

    @Resource
    private AttachmentTypeDao attachmentTypeDao;

    /**
     * Holds the org record (org code and name) attached to an attachment; used by the BUSINESSBKB
     * copy and by updateOrgAttach.
     */
    @Resource
    private AttachmentOrgDao attachmentOrgDao;

    @Resource
    private AttachmentGroupRelationDao attachmentGroupRelationDao;

    /**
     * Returns raw column maps for a group and a type id; wrapAttachmentList turns them into
     * Attachment objects.
     */
    @Resource
    private IndiDocxDao indiDocxDao;

    /**
     * Generic persistence used for every insert and update here: findById and findByIds for reads,
     * merge for new and changed rows, and persist for download records.
     */
    @Resource
    private CommonDao commonDao;

    /**
     * Replaces the file of an existing attachment in place or, when attachmentId matches no row,
     * creates a new attachment in groupId. Returns the id of the attachment written in either
     * case.
     */
    public String saveEdited(CommonsMultipartFile file, String attachmentId,
            String creatorId, String groupId, String catNum)
        throws AttachmentException {
    	Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
    	if(attachment != null) {
    		String path;
    		// Stored paths end in the disk name (the id, plus the suffix when the property is on),
    		// so removing that last segment leaves the folder relative to the root. For example,
    		// "/yyyy/MMdd/ID" becomes "/yyyy/MMdd", and the file is rewritten under its old name.
    		boolean pathAddSuffix = PropertyGetter
                    .getBoolean("attachment.path.join.filesuffix", false);
    		if(pathAddSuffix) {
    			 String attachmentSuffixId = attachmentId + attachment.getSuffix();
    		     path = attachment.getPath().replace(File.separator + attachmentSuffixId, ""); 
    		}
    		else
    		{
    			path = attachment.getPath().replace(File.separator + attachmentId, ""); 
    		}	
    		try {
    	        // A stored path containing ENCRYPT_DIRECTORY marks a file in the encrypted area,
    	        // so the replacement is written the same way as the other files there, via
    	        // FileBytesXorUtils.
    	        if(path.indexOf(AttachmentConstants.ENCRYPT_DIRECTORY) != -1){
    	            FileBytesXorUtils.xorFileAndSaveToDisk(file, path, attachmentId);
    	        } else {
    	            writeToDisk(file, path, attachmentId);
    	        }

    	        // Only the size is refreshed; name, suffix, type and path keep their old values
    	        // even when the new upload has a different name.
    	        attachment.setSize(String.valueOf(file.getSize()));
    	        commonDao.merge(attachment);   
    	    } 
    	    catch (IOException e) {
    	        throw new AttachmentException("上传文件时存入到服务器磁盘发生异常，path：" + path, e);
    	    }
    		
    	}
    	else
    	{
    		// No row for attachmentId: the given id is not reused, and a new id from
    		// getAttachmentGroupId becomes the attachment id and the return value.
    		attachment = new Attachment();
            attachment.setId(AttachmentUtils.getAttachmentGroupId());
            attachment.setName(file.getOriginalFilename());
            attachment.setSize(file.getSize() + "");
            attachment.setSuffix(AttachmentUtils.getFileSuffix(file.getOriginalFilename()));
            // catNum values "0" to "-5" pick a fixed description, used as the type name if the
            // type has to be created; any other value leaves it empty.
            String description = "";
            if("0".equals(catNum)){
            	description = "indiDocx附件";
            }
            if("-1".equals(catNum)){
            	description = "indiDocx正文";
            }
            if("-2".equals(catNum)){
            	description = "indiDocx手写批示";
            }
            if("-3".equals(catNum)){
            	description = "indiDocx痕迹稿";
            }
            if("-4".equals(catNum)){
            	description = "indiDocx原始稿";
            }
            if("-5".equals(catNum)){
            	description = "indiDocx意见";
            }
            // The three-argument lookup never throws for a missing type; it creates one with code
            // catNum for this creator.
            AttachmentType attachmentType = getAttachmentType(creatorId,catNum,description);
            attachment.setAttachmentTypeId(attachmentType.getId());

            // The pattern yields "yyyy-MMdd"; swapping the dash for File.separator gives two
            // folder levels, year then month-day, e.g. "yyyy/MMdd" on Unix.
            String datePath = DateUtil
                .formatByPattern(new Date(), "yyyy-MMdd")
                .replace("-", File.separator);

            // The stored path is separator, date folders, separator and id, plus the suffix when
            // the property is on, which is the same name writeToDisk gives the file.
            attachment.setPath(File.separator + datePath + File.separator
                    + attachment.getId() + (PropertyGetter.getBoolean("attachment.path.join.filesuffix", false) ? AttachmentUtils.getFileSuffix(file.getOriginalFilename()) : ""));
            attachment.setType(file.getContentType());

            // Rows are merged before the bytes are written, and the new relation is always valid.
            commonDao.merge(attachment);

            AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
            atahGroupRel.setGroupId(groupId);
            atahGroupRel.setAttachmentId(attachment.getId());
            atahGroupRel.setValid(true);
            commonDao.merge(atahGroupRel);

            try {
                // writeToDisk appends the suffix itself when the property is on, so the file name
                // matches the path stored above.
                writeToDisk(file, datePath, attachment.getId());
            }
            catch (IOException e) {
                throw new AttachmentException("上传文件时存入到服务器磁盘发生异常，path：" + datePath, e);
            }
    	}
    	return attachment.getId();
    }

    /**
     * Plain upload: the type must already exist unless typeCode is the business code, the file
     * name is stored unchanged, and no encryption is offered.
     */
    public Attachment upload(CommonsMultipartFile file, String groupId,
            String creatorId, String typeCode, boolean validImmediately)
        throws AttachmentException {
        String datePath = DateUtil.formatByPattern(new Date(), "yyyy-MMdd").replace("-",
                File.separator);
        // One generated value serves both as the attachment id and as the file name on disk.
        String attachmentId = AttachmentUtils.getAttachmentGroupId();
        try {
            AttachmentType attachmentType = getAttachmentType(creatorId, typeCode);
            // The file is written before any row is saved, so a failed write leaves no rows
            // behind.
            writeToDisk(file, datePath, attachmentId);
            return saveAttachmentInfoToDB(groupId, attachmentId, file.getOriginalFilename(),
            		datePath, String.valueOf(file.getSize()), attachmentType.getId(), validImmediately);
        }
        catch (FileNotFoundException e) {
            // The FileNotFoundException catch must stay before the IOException catch, since it is
            // a subclass.
            throw new AttachmentException(
                    "上传文件生成目标文件发生异常，详细信息如下：", e);
        }
        catch (IOException e) {
            throw new AttachmentException(
                    "上传文件时存入到服务器磁盘发生异常，详细信息如下：", e);
        }
    }
    
    /**
     * Variant that creates the type under typeName when it is missing and can store the file
     * encrypted under ENCRYPT_DIRECTORY.
     */
    public Attachment upload(CommonsMultipartFile file, String groupId,
            String creatorId, String typeCode, boolean validImmediately, boolean encrypt, String typeName)
        throws AttachmentException {
        String datePath = DateUtil.formatByPattern(new Date(), "yyyy-MMdd").replace("-",
                File.separator);
        String attachmentId = AttachmentUtils.getAttachmentGroupId();
        try {
            AttachmentType attachmentType = getAttachmentType(creatorId, typeCode, typeName);
            if(encrypt){
            	// The prefix becomes part of the stored path, which saveEdited, copyPhysicalFile
            	// and attachQingGao check to treat the file as encrypted.
            	datePath = AttachmentConstants.ENCRYPT_DIRECTORY + File.separator + datePath ;
                FileBytesXorUtils.xorFileAndSaveToDisk(file, datePath, attachmentId);
            } else {
            	writeToDisk(file, datePath, attachmentId);
            }           
            // Apostrophes and commas in the stored name are swapped for the full-width ‘ and ，.
            // For example, "a,b's.doc" is saved as "a，b‘s.doc". The suffix and MIME type are then
            // taken from the changed name.
            return saveAttachmentInfoToDB(groupId, attachmentId,
            		file.getOriginalFilename().replaceAll("'", "‘").replaceAll(",", "，"), 
            		datePath, String.valueOf(file.getSize()), attachmentType.getId(), validImmediately);
        }
        catch (FileNotFoundException e) {
            throw new AttachmentException(
                    "上传文件生成目标文件发生异常，详细信息如下：", e);
        }
        catch (IOException e) {
            throw new AttachmentException(
                    "上传文件时存入到服务器磁盘发生异常，详细信息如下：", e);
        }
    }
    
    /**
     * Looks the type up by creator and code. When none exists, only the business code is created
     * on the fly; any other code fails with AttachmentException. A null typeCode with no match
     * throws NullPointerException from equals.
     */
    @Override
    public AttachmentType getAttachmentType(String creatorId, String typeCode)
            throws AttachmentException {
        AttachmentType attachmentType = attachmentTypeDao.getAttachmentTypeByCreatorAndCode(creatorId, typeCode);
        if(attachmentType == null){
            if(!typeCode.equals(AttachmentConstants.ATAH_TYPE_BUSINESS_CODE)){
                throw new AttachmentException("上传文件发生异常：未找到相应的附件类别！");
            }else{
                attachmentType = new AttachmentType();
                // The id is the UUID's high 64 bits written in decimal, so it can start with a
                // minus sign.
                attachmentType.setId(UUID.randomUUID().getMostSignificantBits()+"");
                attachmentType.setCode(typeCode);
                attachmentType.setCreatorId(creatorId);
                attachmentType.setName(AttachmentConstants.ATAH_TYPE_BUSINESS_NAME);
                commonDao.merge(attachmentType);
            }
        }
        return attachmentType;
    }
    
    /**
     * Unlike the public overload, this never throws for a missing type: the business code gets the
     * fixed business name, and any other code gets typeName, which may be null or empty.
     */
    private AttachmentType getAttachmentType(String creatorId, String typeCode, String typeName)
            throws AttachmentException {
        AttachmentType attachmentType = attachmentTypeDao.getAttachmentTypeByCreatorAndCode(creatorId, typeCode);
        if(attachmentType == null){
            if(typeCode.equals(AttachmentConstants.ATAH_TYPE_BUSINESS_CODE)){
                attachmentType = new AttachmentType();
                attachmentType.setId(UUID.randomUUID().getMostSignificantBits()+"");
                attachmentType.setCode(typeCode);
                attachmentType.setCreatorId(creatorId);
                attachmentType.setName(AttachmentConstants.ATAH_TYPE_BUSINESS_NAME);
                commonDao.merge(attachmentType);
            }else{
                attachmentType = new AttachmentType();
                attachmentType.setId(UUID.randomUUID().getMostSignificantBits()+"");
                attachmentType.setCode(typeCode);
                attachmentType.setCreatorId(creatorId);
                attachmentType.setName(typeName);
                commonDao.merge(attachmentType);
            }
        }
        return attachmentType;
    }

    /**
     * Creates the target folder when needed and writes the upload to root/datePath/attachmentId,
     * appending the file suffix to the name when the property is on. The empty file made by
     * createNewFile is then filled by transferTo.
     */
    private void writeToDisk(CommonsMultipartFile file, String datePath,
            String attachmentId) throws IOException {
        String targetPath = AttachmentUtils.getRootPath() + File.separator + datePath;
        File targetFolder = new File(targetPath);
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        boolean pathAddSuffix = PropertyGetter
                .getBoolean("attachment.path.join.filesuffix", false);
        if(pathAddSuffix) {
             attachmentId = attachmentId + AttachmentUtils.getFileSuffix(file.getOriginalFilename());
        }
        String targetFilePath = targetPath + File.separator + attachmentId;
        File targetFile = new File(targetFilePath);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        
        file.transferTo(targetFile);
    }

    /**
     * Copies a server-side file to root/datePath/attachmentId. Unlike the multipart overload, it
     * adds no suffix, so callers must pass the final disk name.
     */
    private void writeToDisk(File sourcefile, String datePath,
            String attachmentId) throws IOException,AttachmentException {
        String targetPath = AttachmentUtils.getRootPath() + File.separator + datePath;
        File targetFolder = new File(targetPath);
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        String targetFilePath = targetPath + File.separator + attachmentId;
        File targetFile = new File(targetFilePath);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        AttachmentUtils.copyFile(sourcefile.getPath(), targetFilePath, true);
    }

    /**
     * Builds and merges the Attachment row and its group relation. The path must name the same
     * file that writeToDisk or FileBytesXorUtils produced, which is why the suffix rule is
     * repeated here.
     */
    private Attachment saveAttachmentInfoToDB(String groupId, String attachmentId,
            String fileName, String datePath, String fileSize, String attachmentTypeId, boolean validImmediately) {
        Attachment attachment = new Attachment();
        attachment.setId(attachmentId);
        attachment.setName(fileName);
        boolean pathAddSuffix = PropertyGetter
                .getBoolean("attachment.path.join.filesuffix", false);
        if(pathAddSuffix) {
            String attachmentSuffixId = attachmentId + AttachmentUtils.getFileSuffix(fileName);
             attachment.setPath(File.separator + datePath + File.separator
                     + attachmentSuffixId);
        }
        else
        {
        	 attachment.setPath(File.separator + datePath + File.separator
                     + attachmentId);
        }	
        // The suffix is the text after the last dot, e.g. "a.b.pdf" gives "pdf". With no dot,
        // lastIndexOf returns -1, so the whole name is kept.
        attachment.setSuffix(fileName.substring(fileName.lastIndexOf('.') + 1));
        attachment.setSize(fileSize);
        attachment.setType(AttachmentUtils.getMIMEType(fileName));
        attachment.setAttachmentTypeId(attachmentTypeId);
        attachment.setCreateTime(new Date());
        commonDao.merge(attachment);

        AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
        atahGroupRel.setGroupId(groupId);
        atahGroupRel.setAttachmentId(attachmentId);
        // validImmediately decides the relation's valid flag; changeValidState can flip it later.
        atahGroupRel.setValid(validImmediately);
        commonDao.merge(atahGroupRel);
        
        return attachment;
    }

    @Override
    public void changeValidState(String groupId, String[] attachmentIdArray, boolean valid) {
        attachmentGroupRelationDao.changeValidState(groupId, attachmentIdArray,
                valid);
    }

    @Override
    public List<Attachment> getAttachmentByGroupId(String groupId, Boolean valid) {
        return attachmentDao.getAttachmentByGroupId(groupId, valid);
    }

    /**
     * Copies only the database rows of the group's attachments (queried with valid=true) into a
     * new group. BeanUtils also copies the path, so every copy points at the source's file on
     * disk. Returns null when the query finds nothing.
     */
    public String copyAttachmentByGroupId(String groupId) {
        List<Attachment> attachmentList = attachmentDao.getAttachmentByGroupId(
                groupId, true);
        String newGroupId = null;
        if(attachmentList != null && attachmentList.size()>0){
            newGroupId = AttachmentUtils.getAttachmentGroupId();
            for(Attachment attachment:attachmentList){
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                attachCopy.setId(AttachmentUtils.getAttachmentGroupId());
                commonDao.merge(attachCopy);

                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }
        return newGroupId;
    }

    /**
     * Like copyAttachmentByGroupId, but each copy also gets its own file in today's folder.
     * copyPhysicalFile sets the new path and must run before merge so the stored path is the new
     * one.
     */
    public String copyAttachmentPhysicalByGroupId(String groupId) throws AttachmentException
    {
        List<Attachment> attachmentList = attachmentDao.getAttachmentByGroupId(
                groupId, true);
        String newGroupId = null;
        if(attachmentList != null && attachmentList.size()>0){
            newGroupId = AttachmentUtils.getAttachmentGroupId();
            for(Attachment attachment:attachmentList){
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                // Copies use a random UUID string as id, while uploads use getAttachmentGroupId.
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);

                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }
        return newGroupId;
    }

    /**
     * Copies a group, but keeps attachments of type BUSINESSBKB only when their org record's code
     * equals orgCode, ignoring case. Those with no org record, no code or another code are left
     * out. Each kept one gets an org record on its copy.
     */
    public String copyAttachmentBkbByGroupId(String groupId,String orgCode) throws AttachmentException
    {
        List<Attachment> attachmentList = attachmentDao.getAttachmentByGroupId(
                groupId, true);
        String newGroupId = null;
        String orgName = null;
        Map<String,Attachment> bkbMap = new HashMap<String,Attachment>();

        if(attachmentList != null && attachmentList.size()>0){
            // 处理部门备考簿
            // 获取备考簿附件类型
            AttachmentType attachType = attachmentTypeDao.getAttachmentTypeByCode("BUSINESSBKB");
            // If no BUSINESSBKB type exists, nothing is filtered out and no org records are
            // written.
            if(attachType != null){
                // 查找当前文种不同部门的备考簿附件，并把这些附件从要拷贝的附件列表中清除
                List<Attachment> bkbNCList = new ArrayList<Attachment>();
                for(Attachment attachment:attachmentList){
                    if(StringUtils.isNotBlank(attachment.getAttachmentTypeId())
                                   && attachment.getAttachmentTypeId().equalsIgnoreCase(attachType.getId())){

                        AttachmentOrg attachOrg = attachmentOrgDao.selectAttachOrgByAttachmentId(attachment.getId());
                        if(attachOrg==null || attachOrg.getOrgCode()==null
                                || !attachOrg.getOrgCode().equalsIgnoreCase(orgCode)){
                            // 添加至不复制的的附件列表
                            bkbNCList.add(attachment);
                        }else{
                            // With several matching attachments, orgName ends as the last one's
                            // name, and every copy gets that name.
                            orgName = attachOrg.getOrgName();
                            // 添加至要记录部门的附件列表
                            bkbMap.put(attachment.getId(), attachment);
                        }
                    }
                }
                // 移除不复制的的附件列表
                attachmentList.removeAll(bkbNCList);
            }

            // The new group id is created even when filtering left the list empty, so the caller
            // can get a group with no members.
            newGroupId = AttachmentUtils.getAttachmentGroupId();
            for(Attachment attachment:attachmentList){
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);

                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);

                // 为复制出的部门备考簿记录部门信息
                if(bkbMap.get(attachment.getId())!=null){
                    // bkbMap is keyed by the source id, which is why the check uses the source
                    // attachment; updateOrgAttach then writes the record for the copy's new id.
                    updateOrgAttach(newAttachId,orgCode,orgName);
                }
            }
        }
        return newGroupId;
    }

    /**
     * Copies the listed attachments (ids split by ID_SEPARATOR), with their files, into a new
     * group. The new group id is generated first and returned even when attachIds is blank and
     * nothing is copied.
     */
    public String copyAttachmentsByIds(String attachIds) throws AttachmentException
    {
        String newGroupId = AttachmentUtils.getAttachmentGroupId();
        if(StringUtils.isNotBlank(attachIds))
        {
            List<Attachment> attachmentList = commonDao.findByIds(Attachment.class,attachIds.split(AttachmentConstants.ID_SEPARATOR)) ;
            for (Attachment attachment : attachmentList)
            {
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);
                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }
        return newGroupId;
    }

    /**
     * Works like the one-argument copy, but also copies the rows of groupId that indiDocxDao
     * returns for type "-1". An attachment that is both listed and of that type is copied twice.
     */
    public String copyAttachmentsByIds(String groupId,String attachIds) throws AttachmentException {
        String newGroupId = AttachmentUtils.getAttachmentGroupId();
        if(StringUtils.isNotBlank(attachIds)) {
            List<Attachment> attachmentList = commonDao.findByIds(Attachment.class,attachIds.split(AttachmentConstants.ID_SEPARATOR));
            // wrapAttachmentList always returns a list, so an empty query simply adds nothing.
            List<Attachment> textAttachList = wrapAttachmentList(indiDocxDao.selectAttachmentByGroupIdTypeId(groupId, "-1"));
            if(attachmentList != null){
                if(textAttachList != null && textAttachList.size() > 0){
                    attachmentList.addAll(textAttachList);
                }
            }else{
                if(textAttachList != null && textAttachList.size() > 0){
                    attachmentList = textAttachList;
                }
            }

            for (Attachment attachment : attachmentList)
            {
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);
                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }else{
            // Blank attachIds: only the type "-1" rows of groupId are copied, and an empty result
            // still returns the new group id.
            List<Attachment> attachmentList = wrapAttachmentList(indiDocxDao.selectAttachmentByGroupIdTypeId(groupId, "-1"));

            for (Attachment attachment : attachmentList) {
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);
                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }

        return newGroupId;
    }

    /**
     * Copies the group's type "0" and type "-1" rows, with their files, into a new group; other
     * types in the group are not copied. Returns null when both queries are empty.
     */
    public String copyAttachmentNoTraceByGroup(String groupId) throws AttachmentException{
        // 先查出正文
        List<Attachment> textAttachList = wrapAttachmentList(indiDocxDao.selectAttachmentByGroupIdTypeId(groupId, "-1"));
        // 查出附件
        List<Attachment> attachmentList = wrapAttachmentList(indiDocxDao.selectAttachmentByGroupIdTypeId(groupId, "0"));
        if(attachmentList != null){
            if(textAttachList != null && textAttachList.size() > 0){
                // The "-1" rows are appended after the "0" rows, so they are copied last.
                attachmentList.addAll(textAttachList);
            }
        }else{
            if(textAttachList != null && textAttachList.size() > 0){
                attachmentList = textAttachList;
            }
        }


        String newGroupId = null;
        if(attachmentList != null && attachmentList.size()>0){
            newGroupId = AttachmentUtils.getAttachmentGroupId();
            for(Attachment attachment:attachmentList){
                Attachment attachCopy = new Attachment();
                BeanUtils.copyProperties(attachment, attachCopy);
                String newAttachId = UUID.randomUUID().toString();
                attachCopy.setId(newAttachId);
                copyPhysicalFile(attachment,attachCopy);
                commonDao.merge(attachCopy);

                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setGroupId(newGroupId);
                atahGroupRel.setAttachmentId(attachCopy.getId());
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }
        return newGroupId;
    }

    /**
     * 封装查询出的附件列表
     * @param attachMapList
     * @return
     */
    private List<Attachment> wrapAttachmentList(List<Map<String,Object>> attachMapList){
        // Each map must use the upper-case column names below. A row without ID is dropped, and a
        // null column leaves its field unset. The casts need the text columns, FILE_SIZE included,
        // to be Strings and the two times to be java.util.Date values (a java.sql.Timestamp
        // qualifies); otherwise a ClassCastException is thrown.
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        if(attachMapList != null && attachMapList.size() > 0){
            for(Map<String,Object> attachMap:attachMapList){
                Object id = attachMap.get("ID");
                Object name = attachMap.get("FILE_NAME");
                Object suffix = attachMap.get("FILE_SUFFIX");
                Object type = attachMap.get("FILE_TYPE");
                Object size = attachMap.get("FILE_SIZE");
                Object path = attachMap.get("FILE_PATH");
                Object iconPath = attachMap.get("ICON_PATH");
                Object attachmentTypeId = attachMap.get("ATAH_TYPE_ID");
                Object createTime = attachMap.get("CREATE_TIME");
                Object modifyTime = attachMap.get("MODIFY_TIME");
                Attachment attach = new Attachment();
                if(id != null){

                    // Only ID goes through toString, so a numeric id column is accepted too.
                    attach.setId(id.toString());
                    if(name != null){
                        attach.setName((String)name);
                    }
                    if(suffix != null){
                        attach.setSuffix((String) suffix);
                    }
                    if(type != null){
                        attach.setType((String)type);
                    }
                    if(size != null){
                        attach.setSize((String)size);
                    }
                    if(path != null){
                        attach.setPath((String)path);
                    }
                    if(iconPath != null){
                        attach.setIconPath((String)iconPath);
                    }
                    if(attachmentTypeId != null){
                        attach.setAttachmentTypeId((String)attachmentTypeId);
                    }
                    if(createTime != null){
                        attach.setCreateTime((Date)createTime);
                    }
                    if(modifyTime != null){
                        attach.setModifyTime((Date) modifyTime);
                    }
                    attachmentList.add(attach);
                }

            }
        }

        return attachmentList;

    }

    /**
     * Copies the source file to a new file named by the copy's id and sets attachCopy's path. A
     * null source does nothing and leaves the copy with the path it already had.
     */
    private void copyPhysicalFile(Attachment attachment,
            Attachment attachCopy) throws AttachmentException
    {
        if(attachment != null){
            // Stored paths start with a separator, so root plus path is the full source path.
            String srcFile = AttachmentUtils
                    .getRootPath() + attachment.getPath();

            String datePath = DateUtil
                    .formatByPattern(new Date(), "yyyy-MMdd")
                    .replace("-", File.separator);
            // A source under ENCRYPT_DIRECTORY is copied byte for byte into the encrypted area, so
            // the copy keeps the same format and location rule.
            if(attachment.getPath().indexOf(AttachmentConstants.ENCRYPT_DIRECTORY) != -1){
                datePath = AttachmentConstants.ENCRYPT_DIRECTORY + File.separator + datePath;
            }
            // The copy goes into today's date folder (under ENCRYPT_DIRECTORY when the source is
            // encrypted) under the copy's id, whatever the source's folder was.
            String copyPath = File.separator + datePath + File.separator
                    + attachCopy.getId();
            attachCopy.setPath(copyPath);

            String destPath = AttachmentUtils.getRootPath() + File.separator
                    + datePath;
            String destFile = AttachmentUtils.getRootPath() + copyPath;
            try {
                nioCopy(srcFile, destPath, destFile);
            }
            catch (IOException e) {
                throw new AttachmentException("拷贝附件文件时存入到服务器磁盘发生异常，"
                        + "path：" + destFile, e);
            }
        }
    }

    /**
     * Creates the root (one level only) and the destination folders, then copies the bytes from
     * src to dest through file channels. FileOutputStream truncates an existing dest, and
     * try-with-resources closes all four handles even when the copy fails.
     */
    private void nioCopy(String src, String destPath, String dest)
            throws IOException
    {
        File root = new File(AttachmentUtils.getRootPath());
        File destPathFile = new File(destPath);
        if (!root.exists())
        {
            root.mkdir();
        }
        if (!destPathFile.exists())
        {
            destPathFile.mkdirs();
        }
        try (FileInputStream in = new FileInputStream(src);
                FileOutputStream out = new FileOutputStream(dest);
                FileChannel srcChannel = in.getChannel();
                FileChannel dstChannel = out.getChannel()) {
            // Copies from position 0 for the source length measured at this moment.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        }
    }

    @Override
    public void deleteInvalidAttachments() {
        // Both DAO deletes share the class-level transaction, with relations deleted before
        // attachment rows.
        attachmentGroupRelationDao.deleteInvalidAttachmentGroupRelation();
        attachmentDao.deleteInvalidAttachment();
    }

    /**
     * Puts existing attachment ids under a fresh group id, each with a valid relation. A null
     * array fails Assert.notNull with IllegalArgumentException. No arguments returns "" and writes
     * nothing. A repeated id gets one relation per occurrence.
     */
    @Override
    public String createNewGroupRelations(String... attachmentId) {
        Assert.notNull(attachmentId,"附件Id不能为空!");
        String groupId = "";
        if(attachmentId.length>0) {
            groupId = AttachmentUtils.getAttachmentGroupId();
            for(int i=0;i<attachmentId.length;i++){
                AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
                atahGroupRel.setAttachmentId(attachmentId[i]);
                atahGroupRel.setGroupId(groupId);
                atahGroupRel.setValid(true);
                commonDao.merge(atahGroupRel);
            }
        }

        return groupId;
    }

    /**
     * Resizes a stored image in place: first to a square whose side is the shorter edge (flag
     * true), then to 300 by 300 (flag false). For example, 800x600 gives a side of 600, then
     * 300x300. Unknown ids and non-images are left alone.
     */
    public void filledToSquares(String attachmentId) throws Exception {
    	Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
        if(attachment!=null){
        	String filePath = AttachmentUtils
                    .getRootPath() + attachment.getPath();
        	// 判断是否是图片
        	if(AttachmentUtils.isImage(filePath)){
        		Image img = ImageIO.read(new File(filePath));
        		int targetWidth = img.getWidth(null);
                if(img.getHeight(null)<targetWidth){
                    targetWidth = img.getHeight(null);
                }
                AttachmentUtils.resizeImage(filePath, filePath, targetWidth, targetWidth,true);
                AttachmentUtils.resizeImage(filePath, filePath, 300, 300,false);
        	}
        }
    }

    /**
     * Adds one download record stamped with the current time; persist fits because the record is
     * always new.
     */
    public void saveDownloadRecord(String attachmentId, String sysUserId, String userName){
        AttachmentDownload attachmentDownload = new AttachmentDownload();
        attachmentDownload.setAttachmentId(attachmentId);
        attachmentDownload.setUserId(sysUserId);
        attachmentDownload.setUserName(userName);
        attachmentDownload.setDownLoadTime(new Date());
        commonDao.persist(attachmentDownload);
    }

    /**
     * Saves server-side files (key = source path, value = file name) into a newly generated group
     * and returns saveAttachmentDbAndFile's map with "success", "fail" and "groupId". The params
     * keys "valid", "encrypt" and "deleteScFile" override the defaults true, false and true. Files
     * are always placed in the dated system folder.
     */
    public Map<String, Object> createAndGetAttachmentsGroupId(
               Map<String, String> filepaths, String creatorId,
               Map<String, Object> params) throws AttachmentException {
        //生成唯一groupId
        String groupId = AttachmentUtils.getAttachmentGroupId();
        // filepaths.values() is evaluated before the checks run, so the map must not be null here.
        validateEmpty(filepaths, filepaths.values(), creatorId);
        boolean valid = true;
        boolean mvToSysDir = true;
        boolean encrypt = false;
        boolean deleteSourceFile = true;
        if(!AttachmentUtils.isBlank(params)){
            valid = getMapValue(params, "valid", valid);
            encrypt = getMapValue(params, "encrypt", encrypt);
            deleteSourceFile =getMapValue(params, "deleteScFile", deleteSourceFile);
        }
        Map<String, Object> rslt = saveAttachmentDbAndFile(
                filepaths, creatorId, groupId, valid, mvToSysDir, encrypt);

        if(!AttachmentUtils.isBlank(rslt)){
            List<String> sucFilePaths = null;
            if(!AttachmentUtils.isBlank(rslt.get("success"))){
                sucFilePaths =(List<String>) rslt.get("success");

                // Only successfully stored source files are deleted; failed ones stay where they
                // were.
                if(deleteSourceFile) {
                    AttachmentUtils.deleteScFile(sucFilePaths);
                }
            }
        }
        return rslt;
    }

    public Map<String, Object> createAndGetAttachmentsGroupId(
            Map<String, String> filepaths, String creator) throws AttachmentException {
         // Null params keeps every default.
         return createAndGetAttachmentsGroupId(filepaths, creator, null);
    }

    /**
     * Single-file form: returns the new group id only when the file was stored and null otherwise.
     * A storage failure does not raise an exception here; only validation does.
     */
    public String createAndGetAttachmentsGroupId(String filepath,
            String fileFullName, String creator, Map<String, Object> params)
            throws AttachmentException {
        String groupId = null;
        validateEmpty(filepath, fileFullName, creator);
        Map<String,String> filepaths = new HashMap<String,String>(1);
        filepaths.put(filepath, fileFullName);
        Map<String, Object> rslt = createAndGetAttachmentsGroupId(filepaths, creator, params);
        if(!AttachmentUtils.isBlank(rslt)
                && !AttachmentUtils.isBlank(rslt.get("groupId"))
                && !AttachmentUtils.isBlank(rslt.get("success")))
        {
            groupId = rslt.get("groupId").toString();
        }
        return groupId;
    }

    public String createAndGetAttachmentGroupId(String filepath,
                    String fileFullName, String creator) throws AttachmentException {
        return createAndGetAttachmentsGroupId(filepath, fileFullName, creator, null);
    }

    public Map<String, List<String>> saveAttachmentsByGroupId(
            Map<String, String> filepaths, String creator, String groupId) throws AttachmentException {
        // Null params keeps every default.
        return saveAttachmentsByGroupId(filepaths, creator, groupId, null);
    }

    public boolean saveAttachmentByGroupId(String filepath, String fileFullName,
            String creator, String groupId) throws AttachmentException {
        return saveAttachmentByGroupId(filepath, fileFullName,
                creator, groupId, null);
    }

    /**
     * Adds server-side files to an existing group and returns "success" and "fail" lists. Each key
     * is present only when AttachmentUtils.isBlank does not reject its list. Params keys and
     * defaults are the same as in createAndGetAttachmentsGroupId.
     */
    public Map<String, List<String>> saveAttachmentsByGroupId(
            Map<String, String> filepaths, String creatorId,
            String groupId, Map<String, Object> params)
            throws AttachmentException{
        // 校验参数
        validateEmpty(filepaths, filepaths == null ? null : filepaths.values(), creatorId, groupId);
        Map<String, List<String>> rslt = null;
        boolean valid = true;
        boolean mvToSysDir = true;
        boolean encrypt = false;
        boolean deleteSourceFile = true;
        if(!AttachmentUtils.isBlank(params)){
            valid = getMapValue(params, "valid", valid);
            encrypt = getMapValue(params, "encrypt", encrypt);
            deleteSourceFile = getMapValue(params, "deleteScFile", deleteSourceFile);
        }
        Map<String, Object> dataMap = saveAttachmentDbAndFile(filepaths, creatorId,
                                                  groupId, valid, mvToSysDir, encrypt);

        if(!AttachmentUtils.isBlank(dataMap)){
            rslt = new HashMap<String, List<String>>();
            if(!AttachmentUtils.isBlank(dataMap.get("success"))){
                List<String> sucFilePaths = (List<String>) dataMap.get("success");
                rslt.put("success", sucFilePaths);
                if(deleteSourceFile) {
                    AttachmentUtils.deleteScFile(sucFilePaths);
                }
            }
            if(!AttachmentUtils.isBlank(dataMap.get("fail"))){
                rslt.put("fail", (List<String>)dataMap.get("fail"));
            }
        }
        return rslt;
    }

    /**
     * Stores each file in the map: writes it, plain or through FileBytesXorUtils, under the
     * attachment root, then saves its rows in groupId with the business type. Errors for one file
     * are caught and recorded as "path;error:" plus a message, so the other files still run.
     */
    private Map<String,Object> saveAttachmentDbAndFile(Map<String, String> filepaths,
            String creatorId, String groupId, boolean valid, boolean mvToSysDir, boolean encrypt) throws AttachmentException {
        Map<String,Object> rslt = new HashMap<String,Object>();
        List<String> sucs = new ArrayList<String>();
        List<String> fails = new ArrayList<String>();
        // With the business code the type is created if it is missing, so this lookup does not
        // fail for a missing type.
        AttachmentType attachmentType = getAttachmentType(creatorId,
                AttachmentConstants.ATAH_TYPE_BUSINESS_CODE);
        String destFileName = null;
        for(String filepath:filepaths.keySet()){
            // Each file gets its own new id, used as the file name on disk (plus the suffix when
            // attachment.path.join.filesuffix is on) and as the attachment id.
            destFileName = AttachmentUtils.getAttachmentGroupId();
            // With the property on, id ID and name "plan.docx" give the disk name ID plus
            // getFileSuffix("plan.docx"). saveAttachmentInfoToDB builds the same name into the
            // stored path.
            String diskName = PropertyGetter.getBoolean("attachment.path.join.filesuffix", false) ? destFileName + AttachmentUtils.getFileSuffix(filepaths.get(filepath)) : destFileName;
            File sourceFile = new File(filepath);
            if(mvToSysDir){
                // 移动文件到附件指定系统目录
                String datePath = DateUtil
                        .formatByPattern(new Date(),"yyyy-MMdd")
                        .replace("-", File.separator);

                try{
                    if(encrypt){
                        datePath = AttachmentConstants.ENCRYPT_DIRECTORY + File.separator + datePath;
                        FileBytesXorUtils.xorFileAndSaveToDisk(sourceFile, datePath,
                                diskName);
                    } else {
                        writeToDisk(sourceFile, datePath, diskName);
                    }
                    // The row is saved only after the write succeeded, and the size is read from
                    // the source path after the copy.
                    saveAttachmentInfoToDB(groupId, destFileName,
                            filepaths.get(filepath), datePath,
                            String.valueOf(AttachmentUtils.getFileByte(filepath)),
                            attachmentType.getId(), valid);
                    sucs.add(filepath);
                }catch (FileNotFoundException e) {
                    fails.add(filepath + ";error:" +
                            "文件生成目标文件发生异常，详细信息如下：");
                }
                catch (IOException e) {
                    fails.add(filepath + ";error:" +
                            "文件时存入到服务器磁盘发生异常，详细信息如下："+ e.getMessage());
                }catch(AttachmentException e){
                    fails.add(filepath + ";error:" +
                    "文件时存入到服务器磁盘发生异常，详细信息如下："+ e.getMessage());
                }
                continue;
            }else{
                // 不移动文件到附件指定路径
                String parentPath = sourceFile.getParentFile().getPath();
                String rootPath = AttachmentUtils.getRootPath();
                // The folder recorded for the file is its parent path relative to the root: the
                // getStringReg value of the parent replaces that of the root, the root prefix is
                // removed, and the rest is joined with File.separator. The file is then still
                // written to that folder under the root.
                String separator = AttachmentUtils.getStringReg(parentPath);
                String rplSeparator = AttachmentUtils.getStringReg(rootPath);
                String datePath = parentPath.replace(separator, rplSeparator);
                datePath = (datePath.replace(rootPath + rplSeparator, "")).
                        replace(rplSeparator,File.separator);
                try{
                    // In this branch the size is read before the file is written.
                    String fileSize = String.valueOf(AttachmentUtils.getFileByte(filepath));
                    if(encrypt){
                        datePath = AttachmentConstants.ENCRYPT_DIRECTORY + File.separator + datePath ;
                        // 加密文件并保存到系统指定目录下
                        FileBytesXorUtils.xorFileAndSaveToDisk(sourceFile, datePath,
                                diskName);
                    } else {
                        // 复制文件到系统指定路径下
                        writeToDisk(sourceFile, datePath, diskName);
                    }
                    saveAttachmentInfoToDB(groupId, destFileName, filepaths.get(filepath),
                            datePath, fileSize, attachmentType.getId(), valid);
                    sucs.add(filepath);
                }catch (FileNotFoundException e) {
                    fails.add(filepath + ";error:" +
                            "文件生成目标文件发生异常，详细信息如下：");
                }
                catch (IOException e) {
                    fails.add(filepath + ";error:" +
                            "文件时存入到服务器磁盘发生异常，详细信息如下："+ e.getMessage());
                }catch(AttachmentException e){
                    fails.add(filepath + ";error:" +
                    "文件时存入到服务器磁盘发生异常，详细信息如下："+ e.getMessage());
                }
            }
        }
        // groupId is returned even when every file failed.
        rslt.put("success", sucs);
        rslt.put("fail", fails);
        rslt.put("groupId", groupId);
        return rslt;
    }

    /**
     * Returns true when the single file was stored. Storage failures show as false rather than as
     * an exception; only validation errors throw.
     */
    public boolean saveAttachmentByGroupId(String filepath,
            String fileFullName, String creator, String groupId,
            Map<String, Object> params) throws AttachmentException {
        // 校验参数
        validateEmpty(filepath, fileFullName, creator, groupId);
        Map<String, String> files = new HashMap<String, String>();
        files.put(filepath, fileFullName);
        Map<String, List<String>> rslt = saveAttachmentsByGroupId(
                files, creator, groupId, params );
        if(!AttachmentUtils.isBlank(rslt)
                && !AttachmentUtils.isBlank(rslt.get("success"))){
            return true;
        }
        return false;
    }

    /**
     * 参数校验
     * @param filepath
     * @param fileFullName
     * @param creator
     * @param groupId
     * @throws AttachmentException
     */
    private void validateEmpty(Object filepath, Object fileFullName, String creator,String groupId) throws AttachmentException {
        // Path, name and creator are checked before groupId, so when several are blank, the first
        // of those is reported.
        validateEmpty(filepath, fileFullName, creator);
        if(AttachmentUtils.isBlank(groupId)){
            throw new AttachmentException("附件组ID不能为空，groupId：" + groupId);
        }
    }

    private void validateEmpty(Object filepath, Object fileFullName,
            String creator) throws AttachmentException {
        if(AttachmentUtils.isBlank(filepath)){
            throw new AttachmentException("附件路径不能为空");
        }
        if(AttachmentUtils.isBlank(fileFullName)){
            throw new AttachmentException("附件名称不能为空，fileFullName：" + fileFullName);
        }
        if(AttachmentUtils.isBlank(creator)){
            throw new AttachmentException("创建人不能为空，creator：" + creator);
        }
    }

    /**
     * 获取map中的布尔值，值为defalut取反时返回取反值，否则返回defalut
     * @param params
     * @param key
     * @param defalut
     * @return
     */
    private boolean getMapValue(Map<String, Object> params,
                String key, boolean defalut){
        // The default flips only when the value's text equals the opposite boolean, ignoring case.
        // For example, default true with "FALSE" gives false, but with "no" or "0" it stays true.
        Object obj = params.get(key);
        if(!AttachmentUtils.isBlank(obj)
            && obj.toString().equalsIgnoreCase(String.valueOf(!defalut))){
            defalut = !defalut;
        }
        return defalut;
    }

    public File getAttachmentForApply(String attachmentId, String path)
            throws IOException {
        // A null or empty path falls back to java.io.tmpdir. The returned File wraps the path that
        // FileBytesXorUtils.attachmentApply reports for the id in that folder.
        String folder =  System.getProperty("java.io.tmpdir");
        if(path == null || "".equals(path)){
            path = folder;
        }
        String applyFilePath = FileBytesXorUtils.attachmentApply(attachmentId, path);
        return new File(applyFilePath);
    }

    public File[] getAttachmentsForApply(String groupId, String path)
            throws IOException {
        // The service is fetched from the Spring context by bean name instead of calling this
        // instance directly, so the call goes through the container's bean.
        AttachmentService attachmentService =
                (AttachmentService) SpringUtils.getBean("attachmentServiceImpl");
        List<Attachment> attachments = attachmentService.getAttachmentByGroupId(groupId, true);
        String folder =  System.getProperty("java.io.tmpdir");
        if(path == null || "".equals(path)){
            path = folder;
        }
        String applyFilePath = null;
        // A missing or empty group returns null, not an empty array.
        if(attachments==null || attachments.size()== 0){
            return null;
        }
        File[] files = new File[attachments.size()];
        for(int i=0;i<attachments.size();i++){
            applyFilePath = FileBytesXorUtils.attachmentApply(attachments.get(i).getId(), path);
            files[i] = new File(applyFilePath);
        }
        return files;
    }

    /**
     * Calls attachmentApply once per id, keeping the ids' order in the returned array. A null or
     * empty id array returns null.
     */
    public File[] attachmentsForApply(String[] attachmentIds, String path)
            throws IOException {
        String folder =  System.getProperty("java.io.tmpdir");
        if(path == null || "".equals(path)){
            path = folder;
        }
        String decryptFilePath = null;

        if(attachmentIds != null && attachmentIds.length != 0){
            File[] applyFiles = new File[attachmentIds.length];
            for(int i=0; i<attachmentIds.length; i++){
                decryptFilePath = FileBytesXorUtils.attachmentApply(attachmentIds[i], path);
                applyFiles[i] = new File(decryptFilePath);
            }
            return applyFiles;
        }
        return null;
    }

    public List<AttachmentType> getAttachmentAllType() throws IOException {
        return attachmentTypeDao.getAttachmentAllType();
    }

    /**
     * Creates an org record for the attachment only if it has none. An existing record is kept
     * unchanged, even with a different orgCode. New records get type "0".
     */
    public void updateOrgAttach(String attachmentId, String orgCode, String orgName) {
        AttachmentOrg attachOrg = attachmentOrgDao.selectAttachOrgByAttachmentId(attachmentId);
        if(attachOrg==null){
            attachOrg = new AttachmentOrg();
            attachOrg.setId(UUID.randomUUID().getMostSignificantBits()+"");
            attachOrg.setOrgCode(orgCode);
            attachOrg.setAttachmentId(attachmentId);
            attachOrg.setType("0");
            attachOrg.setOrgName(orgName);
            commonDao.merge(attachOrg);
        }
    }

    public AttachmentOrg validOrgAttach(String attachmentId) {
        return attachmentOrgDao.selectAttachOrgByAttachmentId(attachmentId);
    }

    /**
     * Creates a copy named "痕迹_" plus the original name in groupId, with type BUSINESSQGHJ
     * (created as 正文清稿痕迹 if missing). The file is copied into today's folder, under
     * ENCRYPT_DIRECTORY when the source lives there. Size, suffix, type and icon path come from
     * the source.
     */
    public Attachment attachQingGao(String creatorId, String attachmentId, String groupId){
        Attachment attachmentNew =new Attachment();
        try {
            Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
            attachmentNew.setId(AttachmentUtils.getAttachmentGroupId());
            attachmentNew.setName("痕迹_"+attachment.getName());
            attachmentNew.setIconPath(attachment.getIconPath());
            String datePath = DateUtil
              .formatByPattern(new Date(), "yyyy-MMdd")
              .replace("-", File.separator);
            if(attachment.getPath().indexOf(AttachmentConstants.ENCRYPT_DIRECTORY) != -1){
                datePath = AttachmentConstants.ENCRYPT_DIRECTORY + File.separator + datePath;
            }
            
            boolean pathAddSuffix = PropertyGetter
                    .getBoolean("attachment.path.join.filesuffix", false);
            // With the property on, the stored suffix is appended as it is. The disk name passed
            // below is taken from this path, so file name and stored path agree.
            if(pathAddSuffix) {			
              attachmentNew.setPath(File.separator + datePath + File.separator
                      + attachmentNew.getId() + attachment.getSuffix());
            }
            else
            {
            	attachmentNew.setPath(File.separator + datePath + File.separator
                        + attachmentNew.getId());
            }	
            attachmentNew.setSize(attachment.getSize());
            attachmentNew.setSuffix(attachment.getSuffix());
            attachmentNew.setType(attachment.getType());
            AttachmentType attachmentType = getAttachmentType(creatorId, "BUSINESSQGHJ", "正文清稿痕迹");
            attachmentNew.setAttachmentTypeId(attachmentType.getId());
            
            // Rows are saved before the file is copied. A failed copy rolls them back.
            commonDao.merge(attachmentNew);

            AttachmentGroupRelation atahGroupRel = new AttachmentGroupRelation();
            atahGroupRel.setGroupId(groupId);
            atahGroupRel.setAttachmentId(attachmentNew.getId());
            atahGroupRel.setValid(true);
            commonDao.merge(atahGroupRel);
            
            String attachPath = AttachmentUtils
                    .getRootPath() + attachment.getPath();
            File file = new File(attachPath);
            
            // Passing the last path segment as the disk name keeps the file name equal to the
            // stored path, with or without the suffix.
            writeToDisk(file, datePath, new File(attachmentNew.getPath()).getName());
        } catch (IOException e) {
            // IOException and AttachmentException are rethrown unchecked, so the transaction rolls
            // back and no attachment without a file is returned. A missing source record also
            // raises an exception out of the method.
            throw new RuntimeException(e);
        } catch (AttachmentException e) {
            throw new RuntimeException(e);
        }
        return attachmentNew;
    }
    
     /**
      * Changes only the stored name, not the file on disk. Returns null in every case, and an
      * unknown id fails with NullPointerException.
      */
     public String attachmentReName(String attachmentId, String newName){
    	 Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
    	 attachment.setName(newName);
    	 commonDao.merge(attachment);
    	 return null;
     }
}
