/*
 * Spring integration tests for AttachmentService's copy operations and for turning local files
 * into attachments. Each test uploads into its own random group. Copies are compared by their
 * sorted file contents, so checks never depend on the order the service lists attachments. The
 * last tests cover the result maps of the save methods and the messages thrown for blank input.
 */
package com.fenbenix.components.attachment;

import static com.fenbenix.components.attachment.AttachmentServiceTest.*;
import static org.junit.Assert.*;

import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentOrg;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.commons.dao.CommonDao;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class AttachmentCopyTest {
	@Autowired
	AttachmentService service;
	@Autowired
	CommonDao dao;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for every test, so each test gets fresh creator and group ids.
	 */
	String me = UUID.randomUUID().toString();
	String group = UUID.randomUUID().toString();

	Attachment add(String creator, String code, String text) throws Exception {
		// Makes a valid, unencrypted upload whose content is also its base name, passing the type
		// code again as the type name.
		return service.upload(part(text + ".txt", text), group, creator, code, true, false, code);
	}

	List<Attachment> of(String groupId) {
		return service.getAttachmentByGroupId(groupId, true);
	}

	String texts(String groupId) throws Exception {
		// A TreeSet sorts the contents, so files holding "b" and "a" print as "[a, b]".
		TreeSet<String> s = new TreeSet<>();
		for (Attachment a : of(groupId)) {
			s.add(read(disk(a)));
		}
		return s.toString();
	}

	@Test
	public void copiesOfAGroupShareOrDuplicateTheFiles() throws Exception {
		Attachment a = add(me, "BUSINESS", "a");
		Attachment b = add(me, "BUSINESS", "b");
		// The plain group copy adds rows that point at the original files.
		String rows = service.copyAttachmentByGroupId(group);
		for (Attachment c : of(rows)) {
			assertTrue(c.getPath().equals(a.getPath()) || c.getPath().equals(b.getPath()));
		}
		assertEquals("[a, b]", texts(rows));

		// The physical copy writes new files whose paths end in the new ids.
		String physical = service.copyAttachmentPhysicalByGroupId(group);
		assertEquals("[a, b]", texts(physical));
		for (Attachment c : of(physical)) {
			assertTrue(c.getPath().endsWith(c.getId()));
		}
		// A group with no attachments gives null rather than an empty group.
		assertNull(service.copyAttachmentByGroupId(UUID.randomUUID().toString()));

		assertEquals("[a]", texts(service.copyAttachmentsByIds(a.getId())));
	}

	@Test
	public void copiesAreMadeInAYearWithNoUploadYet() throws Exception {
		// The root points at a temp folder so the year folder can be renamed without touching
		// shared data.
		System.setProperty("attachment.rootPath", tmp.getRoot().getPath());
		try {
			Attachment a = add(me, "BUSINESS", "old");
			// Stored paths are /yyyy/MMdd/id, so two levels up is the year folder.
			File year = disk(a).getParentFile().getParentFile();
			String last = String.valueOf(Integer.parseInt(year.getName()) - 1);
			// After the upload moves to the previous year and its path is updated, no folder
			// exists for the current year, so the physical copy must create one.
			assertTrue(year.renameTo(new File(tmp.getRoot(), last)));
			a.setPath(a.getPath().replace("/" + year.getName() + "/", "/" + last + "/"));
			dao.merge(a);
			assertEquals("[old]", texts(service.copyAttachmentPhysicalByGroupId(group)));
		} finally {
			System.clearProperty("attachment.rootPath");
		}
	}

	@Test
	public void bkbCopyKeepsOnlyTheMatchingOrgAndRecordsItForTheCopy() throws Exception {
		add(me, "BUSINESS", "plain");
		// Only BUSINESSBKB uploads are filtered by org. "plain" is kept, "mine" matches ORG1
		// against "org1" regardless of case, and "other" (ORG2) and "none" (no org) are dropped.
		service.updateOrgAttach(add("h3-bkb", "BUSINESSBKB", "mine").getId(), "ORG1", "n1");
		service.updateOrgAttach(add("h3-bkb", "BUSINESSBKB", "other").getId(), "ORG2", "n2");
		add("h3-bkb", "BUSINESSBKB", "none");
		String copy = service.copyAttachmentBkbByGroupId(group, "org1");
		assertEquals("[mine, plain]", texts(copy));
		for (Attachment c : of(copy)) {
			AttachmentOrg org = service.validOrgAttach(c.getId());
			// Only the copy of "mine" gets an org record, and that record stores the code as
			// passed, "org1".
			assertEquals(read(disk(c)).equals("mine"), org != null && "org1".equals(org.getOrgCode()));
		}
	}

	@Test
	public void indiDocxCopiesTakeBodiesAndAttachmentsButNoTraces() throws Exception {
		// In this test, type codes -1, 0 and -3 stand for the body, an attachment and a trace.
		add(me, "-1", "body");
		add(me, "0", "att");
		Attachment trace = add(me, "-3", "trace");
		// The no-trace copy drops code -3.
		assertEquals("[att, body]", texts(service.copyAttachmentNoTraceByGroup(group)));
		// Copying by ids keeps the -1 body plus only the listed ids, so an empty list copies the
		// body alone.
		assertEquals("[body, trace]", texts(service.copyAttachmentsByIds(group, trace.getId())));
		assertEquals("[body]", texts(service.copyAttachmentsByIds(group, "")));
	}

	@Test
	public void localFilesBecomeAttachmentsAndMissingOnesAreReported() throws Exception {
		File f = tmp.newFile("src1");
		Files.write(f.toPath(), "one".getBytes());
		Map<String, String> files = new HashMap<>();
		files.put(f.getPath(), "one.txt");
		files.put(tmp.getRoot() + "/missing", "two.txt");
		Map<String, Object> params = new HashMap<>();
		// valid "FALSE" stores the new attachments as not valid, so they are fetched with false.
		params.put("valid", "FALSE");
		Map<String, Object> r = service.createAndGetAttachmentsGroupId(files, me, params);
		// The result lists source paths under "success" or "fail", with failures written as
		// "path;error:...", and holds the new group under "groupId".
		assertEquals(Collections.singletonList(f.getPath()), r.get("success"));
		assertTrue(((List<?>) r.get("fail")).get(0).toString().startsWith(tmp.getRoot() + "/missing;error:"));
		// By default the source file is deleted once stored, which is why it is written again
		// below.
		assertFalse(f.exists());
		Attachment a = service.getAttachmentByGroupId((String) r.get("groupId"), false).get(0);
		assertEquals("one.txt", a.getName());
		assertEquals("3", a.getSize());

		Files.write(f.toPath(), "two".getBytes());
		params.put("encrypt", "true");
		// encrypt true stores the file under /ENCRYPT_DIRECTORY/, and deleteScFile false keeps the
		// source. The missing path still fails, so "fail" has one entry.
		params.put("deleteScFile", "false");
		files.put(f.getPath(), "two.txt");
		Map<String, List<String>> saved = service.saveAttachmentsByGroupId(files, me, group, params);
		assertEquals(1, saved.get("fail").size());
		assertTrue(f.exists());
		Attachment enc = service.getAttachmentByGroupId(group, false).get(0);
		assertTrue(enc.getPath().startsWith("/ENCRYPT_DIRECTORY/"));
		// Applying a copy of the encrypted attachment into the temp folder yields the plain text.
		assertEquals("two", read(service.getAttachmentsForApply(service.copyAttachmentsByIds(enc.getId()), tmp.getRoot().getPath())[0]));

		// The single-file save returns true, and its valid attachment is the only one the group
		// lists as valid.
		assertTrue(service.saveAttachmentByGroupId(f.getPath(), "three.txt", me, group));
		assertEquals("three.txt", of(group).get(0).getName());
		assertNotNull(service.createAndGetAttachmentGroupId(tmp.newFile().getPath(), "4.txt", me));
		// A missing local file gives null instead of a group id.
		assertNull(service.createAndGetAttachmentGroupId(tmp.getRoot() + "/missing", "5.txt", me));
	}

	/**
	 * A null name selects the map-based save; otherwise the single-file save runs with the map's
	 * first path. The message is checked by prefix.
	 */
	void rejects(String message, Map<String, String> files, String name, String creator, String groupId) {
		try {
			if (name == null) {
				service.saveAttachmentsByGroupId(files, creator, groupId);
			} else {
				service.saveAttachmentByGroupId(files.keySet().iterator().next(), name, creator, groupId);
			}
			fail();
		} catch (AttachmentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void blankPathNameCreatorOrGroupIsRejectedWithItsMessage() {
		Map<String, String> files = Collections.singletonMap("/x", "x.txt");
		rejects("附件路径不能为空", Collections.<String, String>emptyMap(), null, me, group);
		rejects("创建人不能为空", files, null, "", group);
		rejects("附件组ID不能为空", files, null, me, " ");
		rejects("附件名称不能为空", files, "", me, group);
	}
}
