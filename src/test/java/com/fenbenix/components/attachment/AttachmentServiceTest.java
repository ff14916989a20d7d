/*
 * Spring integration tests for AttachmentService's storage rules. They check where uploads land on
 * disk and how type codes, valid flags, encryption and the file-suffix setting shape the stored
 * file and rows. They also cover editing, traces, image squaring, orgs, downloads, grouping and
 * cleanup. The static helpers part, disk and read are reused by the other attachment tests.
 */
package com.fenbenix.components.attachment;

import static org.junit.Assert.*;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentDownload;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.exception.AttachmentException;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class AttachmentServiceTest {
	@Autowired
	AttachmentService service;
	@Autowired
	CommonDao dao;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String me = UUID.randomUUID().toString();

	static CommonsMultipartFile part(String name, String text) throws Exception {
		// The item is not a form field and starts empty; writing to its stream and closing it
		// fills it before it is wrapped.
		FileItem item = new DiskFileItemFactory().createItem("f", "text/plain", false, name);
		try (OutputStream out = item.getOutputStream()) {
			// Text is written as UTF-8 and read() decodes UTF-8, so the bytes match on both sides.
			out.write(text.getBytes("UTF-8"));
		}
		return new CommonsMultipartFile(item);
	}

	static File disk(Attachment a) {
		// Stored paths begin with "/" and are appended to the root unchanged.
		return new File(AttachmentUtils.getRootPath() + a.getPath());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Uploads "a.txt" with type code BUSINESS and the given valid flag.
	 */
	Attachment upload(String group, String text, boolean valid) throws Exception {
		return service.upload(part("a.txt", text), group, me, "BUSINESS", valid);
	}

	@Test
	public void uploadStoresFileUnderTheDateFolderWithTypeAndRelation() throws Exception {
		String group = UUID.randomUUID().toString();
		Attachment a = upload(group, "hello", false);
		// The path is /yyyy/MMdd/id for the upload day, with no suffix by default.
		String day = new SimpleDateFormat("yyyy/MMdd").format(new Date());
		assertEquals("/" + day + "/" + a.getId(), a.getPath());
		assertEquals("hello", read(disk(a)));
		// The suffix is stored without its dot, and the size as a decimal string.
		assertEquals("txt", a.getSuffix());
		assertEquals("5", dao.findById(Attachment.class, a.getId()).getSize());
		assertEquals(a.getAttachmentTypeId(), service.getAttachmentType(me, "BUSINESS").getId());

		// true lists only valid attachments, false only invalid ones, and null lists both.
		assertEquals(0, service.getAttachmentByGroupId(group, true).size());
		assertEquals(1, service.getAttachmentByGroupId(group, false).size());
		Attachment b = upload(group, "second", true);
		assertEquals(2, service.getAttachmentByGroupId(group, null).size());
		service.changeValidState(group, new String[] {a.getId()}, true);
		service.changeValidState(group, new String[] {b.getId()}, false);
		// Blank and null ids are skipped without error.
		service.changeValidState(group, new String[] {" ", null}, false);
		assertEquals(a.getId(), service.getAttachmentByGroupId(group, true).get(0).getId());
		assertEquals(b.getId(), service.getAttachmentByGroupId(group, false).get(0).getId());
	}

	@Test
	public void encryptedUploadIsXoredOnDiskEditedInPlaceAndAppliedBack() throws Exception {
		String group = UUID.randomUUID().toString();
		// Type code "X", valid, encrypted, with type name "x".
		Attachment a = service.upload(part("b.txt", "secret"), group, me, "X", true, true, "x");
		assertTrue(a.getPath().startsWith("/ENCRYPT_DIRECTORY/"));
		// The stored file has the same length as the text: its bytes change on disk, but their
		// count does not.
		assertEquals(6, disk(a).length());
		assertNotEquals("secret", read(disk(a)));
		assertEquals("x", dao.findById(AttachmentType.class, a.getAttachmentTypeId()).getName());
		// Applying decrypts a copy into the given folder; a null folder is accepted as well.
		File copy = service.getAttachmentForApply(a.getId(), tmp.getRoot().getPath());
		assertEquals("secret", read(copy));
		assertEquals("secret", read(service.getAttachmentsForApply(group, null)[0]));

		// Saving an edit keeps the id and updates the size, here 7 for "edited!".
		assertEquals(a.getId(), service.saveEdited(part("b.txt", "edited!"), a.getId(), me, "g", "0"));
		assertEquals("7", dao.findById(Attachment.class, a.getId()).getSize());
		assertEquals("edited!", read(service.attachmentsForApply(new String[] {a.getId()}, null)[0]));
	}

	@Test
	public void unknownTypeCodeThrowsAndWritesNoFile() throws Exception {
		File root = new File(AttachmentUtils.getRootPath());
		// Every entry under the root is counted before and after, so any file or folder left by
		// the failed upload would show.
		long before = Files.walk(root.toPath()).count();
		try {
			service.upload(part("c.txt", "x"), "g", me, "NO_SUCH", true);
			fail();
		} catch (AttachmentException e) {
			assertEquals(before, Files.walk(root.toPath()).count());
		}
	}

	@Test
	public void suffixSettingAppendsTheSuffixToFileAndPathAlike() throws Exception {
		// With the setting on, the suffix is appended after the id without a dot, and edits,
		// traces, created edits and local files all follow it.
		System.setProperty("attachment.path.join.filesuffix", "true");
		try {
			String group = UUID.randomUUID().toString();
			Attachment a = upload(group, "v1", true);
			assertTrue(a.getPath().endsWith(a.getId() + "txt"));
			service.saveEdited(part("a.txt", "v2"), a.getId(), me, group, "0");
			assertEquals("v2", read(disk(a)));
			// The edit overwrites the same file rather than adding a second file starting with the
			// id.
			assertEquals(1, disk(a).getParentFile().list((d, n) -> n.startsWith(a.getId())).length);

			// The trace copies the current content, is named with the "痕迹_" prefix, gets type code
			// BUSINESSQGHJ and joins the group as valid.
			Attachment trace = service.attachQingGao(me, a.getId(), group);
			assertEquals("痕迹_a.txt", trace.getName());
			assertEquals("v2", read(disk(trace)));
			assertEquals("BUSINESSQGHJ", dao.findById(AttachmentType.class, trace.getAttachmentTypeId()).getCode());
			assertEquals(2, service.getAttachmentByGroupId(group, true).size());

			// An unknown id makes saveEdited create a new attachment and return its id.
			String id = service.saveEdited(part("n.txt", "n"), "unknown", me, group, "0");
			assertEquals("n", read(disk(dao.findById(Attachment.class, id))));
			Attachment local = service.getAttachmentByGroupId(
					service.createAndGetAttachmentGroupId(tmp.newFile().getPath(), "l.txt", me), true).get(0);
			assertTrue(local.getPath().endsWith("txt") && disk(local).isFile());
		} finally {
			System.clearProperty("attachment.path.join.filesuffix");
		}
	}

	@Test
	public void saveEditedWithUnknownIdCreatesAnAttachmentTypedByCatNum() throws Exception {
		String group = UUID.randomUUID().toString();
		// catNum "-1" gives a type with code -1 and the name "indiDocx正文".
		String id = service.saveEdited(part("d.docx", "body"), "unknown", me, group, "-1");
		Attachment a = service.getAttachmentByGroupId(group, true).get(0);
		assertEquals(id, a.getId());
		assertEquals("d.docx", a.getName());
		assertEquals("docx", a.getSuffix());
		assertEquals("body", read(disk(a)));
		AttachmentType type = dao.findById(AttachmentType.class, a.getAttachmentTypeId());
		assertEquals("-1", type.getCode());
		assertEquals("indiDocx正文", type.getName());
	}

	@Test
	public void attachQingGaoOfAMissingFileFailsAndKeepsNoRows() throws Exception {
		String group = UUID.randomUUID().toString();
		Attachment a = upload(group, "gone", true);
		// The file is removed so the trace cannot be made; afterwards the group must still hold
		// only the original.
		assertTrue(disk(a).delete());
		try {
			service.attachQingGao(me, a.getId(), group);
			fail();
		} catch (RuntimeException expected) {
			assertEquals(1, service.getAttachmentByGroupId(group, true).size());
		}
	}

	@Test
	public void filledToSquaresScalesImagesAndLeavesOtherFiles() throws Exception {
		File png = tmp.newFile("p.png");
		// An 800x600 image is rescaled in place to a 300x300 square; a text file is left as it is.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		Attachment img = service.getAttachmentByGroupId(
				service.createAndGetAttachmentGroupId(png.getPath(), "p.png", me), true).get(0);
		service.filledToSquares(img.getId());
		BufferedImage square = ImageIO.read(disk(img));
		assertEquals(300, square.getWidth());
		assertEquals(300, square.getHeight());

		Attachment txt = upload("g", "plain", true);
		service.filledToSquares(txt.getId());
		assertEquals("plain", read(disk(txt)));
	}

	@Test
	public void orgRenameDownloadRelationsAndTypes() throws Exception {
		Attachment a = upload("g", "o", true);
		assertNull(service.validOrgAttach(a.getId()));
		service.updateOrgAttach(a.getId(), "ORG1", "n1");
		// After a second org update, the first record stays the valid one.
		service.updateOrgAttach(a.getId(), "ORG2", "n2");
		assertEquals("ORG1", service.validOrgAttach(a.getId()).getOrgCode());

		service.attachmentReName(a.getId(), "new.txt");
		assertEquals("new.txt", dao.findById(Attachment.class, a.getId()).getName());

		service.saveDownloadRecord(a.getId(), me, "user");
		List<AttachmentDownload> downloads = dao.find("from AttachmentDownload d where d.attachmentId = ?", a.getId());
		assertEquals(me, downloads.get(0).getUserId());

		// The same id passed twice still makes two relations; passing no ids returns an empty
		// string.
		String group = service.createNewGroupRelations(a.getId(), a.getId());
		assertEquals(2, service.getAttachmentByGroupId(group, true).size());
		assertEquals("", service.createNewGroupRelations());

		assertTrue(service.getAttachmentAllType().stream().anyMatch(t -> t.getId().equals(a.getAttachmentTypeId())));
	}

	@Test
	public void deleteInvalidAttachmentsRemovesUnusedBusinessFilesAndRows() throws Exception {
		// One invalid and one valid upload, in separate groups. Cleanup must remove the invalid
		// one's file, row and relations, and keep the valid one.
		Attachment gone = upload(UUID.randomUUID().toString(), "gone", false);
		Attachment kept = upload(UUID.randomUUID().toString(), "kept", true);
		service.deleteInvalidAttachments();
		assertFalse(disk(gone).exists());
		assertNull(dao.findById(Attachment.class, gone.getId()));
		assertEquals(0, dao.find("from AttachmentGroupRelation r where r.attachmentId = ?", gone.getId()).size());
		assertTrue(disk(kept).exists());
		assertNotNull(dao.findById(Attachment.class, kept.getId()));
	}
}
