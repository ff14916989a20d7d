/*
 * Checks one large attachment's full lifecycle through the service against a real Spring context.
 * It first checks the MD5 is unknown, then uploads a record under a fresh group and confirms the
 * MD5 is now taken. It then toggles the record's valid state and runs the cleanup after each
 * change, reading the row back through the DAO once it should be gone.
 */
package com.fenbenix.components.attachment;

import static org.junit.Assert.*;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.attachment.entity.LargeAttachment;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.LargeAttachmentService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class LargeAttachmentServiceTest {
	@Autowired
	LargeAttachmentService service;
	@Autowired
	CommonDao dao;

	@Test
	public void uploadListValidateAndCleanUp() throws Exception {
		// Random UUIDs keep the MD5 and group unused by earlier data, so the first check can
		// expect true; the same string is passed as the uploader argument.
		String md5 = UUID.randomUUID().toString(), group = UUID.randomUUID().toString(), me = md5;
		assertTrue(service.agtCheckMD5(md5));
		LargeAttachment a = new LargeAttachment();
		a.setMd5Code(md5);
		service.upload(a, group, false, "BUSINESS", me);
		assertFalse(service.agtCheckMD5(md5));
		assertEquals(md5, service.getAttachmentByGroupId(group, null).get(0).getMd5Code());
		// The upload passed false as the valid flag, so a query for valid attachments in the group
		// finds none yet.
		assertEquals(0, service.getAttachmentByGroupId(group, true).size());

		service.changeValidState(group, new String[] {a.getId()}, true);
		// After marking the record valid, the cleanup must leave it, so the valid query then
		// returns one row.
		service.deleteInvalidAttachments();
		assertEquals(1, service.getAttachmentByGroupId(group, true).size());
		service.changeValidState(group, new String[] {a.getId()}, false);
		service.deleteInvalidAttachments();
		// Once marked invalid, the same cleanup deletes it, and the DAO lookup by id returns null.
		assertNull(dao.findById(LargeAttachment.class, a.getId()));
		try {
			// An unknown type name makes the upload throw AttachmentException, and fail() catches
			// the case where it does not.
			service.upload(new LargeAttachment(), group, true, "NO_SUCH", me);
			fail();
		} catch (AttachmentException expected) {
		}
	}
}
