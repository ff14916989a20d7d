/*
 * Stores and maintains large attachments, each linked to a group through a separate relation row
 * that carries a validity flag. upload resolves the attachment type for the creator, saves the
 * attachment under a fresh id and then records its group relation as valid at once or pending.
 * changeValidState later flips relations, and deleteInvalidAttachments removes invalid relations
 * and attachments. The class-level annotation runs every public method in a Spring transaction.
 */
package com.fenbenix.components.attachment.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.dao.AttachmentTypeDao;
import com.fenbenix.components.attachment.dao.LargeAttachmentDao;
import com.fenbenix.components.attachment.dao.LargeAttachmentGroupRelationDao;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.entity.LargeAttachment;
import com.fenbenix.components.attachment.entity.LargeAttachmentGroupRelation;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.LargeAttachmentService;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LargeAttachmentServiceImpl implements LargeAttachmentService{
	@Resource
	private LargeAttachmentDao largeAttachmentDao;
	@Resource
	private LargeAttachmentGroupRelationDao largeAttachmentGroupRelationDao;
	@Resource
	private CommonDao commonDao;
	@Resource
	private AttachmentTypeDao attachmentTypeDao;
	
	/**
	 * Returns true when no stored large attachment has this MD5 code, and false when at least one
	 * does.
	 */
	public boolean agtCheckMD5(String MD5Code){
		List<LargeAttachment> atts = largeAttachmentDao.getAttachmentByMd5(MD5Code);
		if(atts.size()>0){
			return false;
		}else{
			return true;
		}
	}
	

	@Override
	public void upload(LargeAttachment largeAttachment, String groupId, boolean validImmediately, String typeCode, String creatorId) throws AttachmentException {
		//处理附件类别
		AttachmentType attachmentType = getAttachmentType(creatorId, typeCode);
		// For a type code that is neither found nor the business code, getAttachmentType has
		// already thrown, so neither row is written.
		largeAttachment.setAttachmentTypeId(attachmentType.getId());
		//保存文件信息
		String attachmentId = AttachmentUtils.getAttachmentGroupId();
		// The generated id replaces any id already set on the passed object and is reused as the
		// relation's attachment id.
		largeAttachment.setId(attachmentId);			
		largeAttachmentDao.addAttachmentInfo(largeAttachment);
		LargeAttachmentGroupRelation atahGroupRel = new LargeAttachmentGroupRelation();
		atahGroupRel.setGroupId(groupId);
		atahGroupRel.setAttachmentId(attachmentId);
		atahGroupRel.setValid(validImmediately);
		largeAttachmentGroupRelationDao.addRelationInfo(atahGroupRel);	
	}
	
	/**
	 * Looks the type up by creator and code; only the business type is created on demand, and any
	 * other code must already exist.
	 */
	private AttachmentType getAttachmentType(String creatorId, String typeCode) throws AttachmentException {
		AttachmentType attachmentType = attachmentTypeDao.getAttachmentTypeByCreatorAndCode(creatorId, typeCode);
		if (attachmentType == null) {
			if (typeCode.equals(AttachmentConstants.ATAH_TYPE_BUSINESS_CODE)) {
				attachmentType = new AttachmentType();
				// The id is the UUID's most significant 64 bits as a signed decimal string, so it
				// may start with a minus sign.
				attachmentType.setId( (UUID.randomUUID().getMostSignificantBits() + "") );
				attachmentType.setCode(typeCode);
				attachmentType.setCreatorId(creatorId);
				attachmentType.setName(AttachmentConstants.ATAH_TYPE_BUSINESS_NAME);
				commonDao.merge(attachmentType);
			} else {
				throw new AttachmentException("上传文件发生异常：未找到相应的附件类别！");
			}
		}
		return attachmentType;
	}	

	@Override
	public void changeValidState(String groupId, String[] attachmentIdArray, boolean valid) {
		largeAttachmentGroupRelationDao.changeValidState(groupId, attachmentIdArray, valid);
	}
	
	@Override
	public void deleteInvalidAttachments() {
		largeAttachmentGroupRelationDao.deleteInvalidAttachmentGroupRelation();
		largeAttachmentDao.deleteInvalidAttachment();
	}	
	
	public List<LargeAttachment> getAttachmentByGroupId(String groupId, Boolean valid) {
		return largeAttachmentDao.getAttachmentByGroupId(groupId, valid);
	}
}
