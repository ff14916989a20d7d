/*
 * Runs two native SQL queries over the attachment tables through the injected EntityManager and
 * returns rows as maps keyed by column label rather than as entities. One fetches a single
 * attachment joined with its type. The other lists the attachments linked to a group, filtered by
 * a type code.
 */
package com.fenbenix.common.indiDocx.dao.impl;

import com.fenbenix.common.indiDocx.dao.IndiDocxDao;
import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.entity.Attachment;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository
public class IndiDocxDaoImpl extends GenericDaoImpl<Attachment> implements IndiDocxDao{
	
	@PersistenceContext
	protected EntityManager em;
	
	@Override
	public Map<String,Object> selectAttachmentInfoById(String attachmentId) {
		String sql = "select a.id attachmentId,a.file_name,a.file_suffix,a.file_type,a.file_size,a.file_path,a.icon_path,a.atah_type_id,"
				+ "b.type_code,b.type_name,b.creator_id,a.create_time,a.modify_time from comp_atah a,comp_atah_type b where a.atah_type_id=b.id "
				+ "and a.id=?";
		Query query = em.createNativeQuery(sql);
		query.setParameter(1, attachmentId);
		// Unwrapping to Hibernate's SQLQuery lets ALIAS_TO_ENTITY_MAP turn each row into a map, so
		// callers read values by alias, such as file_name or type_code.
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		List<Map<String,Object>> data = query.getResultList();
		// An unknown id yields null rather than an empty map, so callers must check for it.
		if(data.size()==0){
			return null;
		}
		return data.get(0);
	}

	@Override
	public List<Map<String, Object>> selectAttachmentByGroupIdTypeId(
			String groupId, String code) {
		// Only relations flagged is_valid=1 count, and the parameters bind in this order: type
		// code first, then group id.
		String sql = "select a.* from COMP_ATAH a,COMP_ATAH_TYPE b,COMP_ATAH_GROUP_RELATION c where a.atah_type_id=b.id "
				+ "and c.atah_id=a.id and b.type_code=? and c.group_id=? and c.is_valid=1";
		Query query = em.createNativeQuery(sql);
		query.setParameter(1, code);
		query.setParameter(2, groupId);
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return query.getResultList();
	}

}
