/*
 * Spring integration tests for the indiDocx service. Each test builds small Word files with POI,
 * then calls the service to fill templates, insert tables, or store and update attachments. It
 * then reopens the stored results through AttachmentService and CommonDao to check their content,
 * size and group membership. Helpers turn short string specs into documents, request parameters,
 * and files placed either under or outside the attachment root.
 */
package com.fenbenix.common.indiDocx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenix.common.indiDocx.service.IndiDocxService;
import com.fenbenix.common.indiDocx.util.entity.WordTableSign;
import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentGroupRelation;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class IndiDocxServiceTest {
	@Autowired
	private IndiDocxService service;
	@Autowired
	private AttachmentService attachmentService;
	@Autowired
	private CommonDao commonDao;

	/** Lines with "|" are rows of a table (cells split at "|"), other lines are paragraphs (runs split at "^"). */
	private static String docx(String... lines) throws Exception {
		// Paragraphs and tables are added in the order of the lines, so markers and tables keep
		// the positions the caller gives them.
		XWPFDocument doc = new XWPFDocument();
		XWPFTable table = null;
		for (String line : lines) {
			if (!line.contains("|")) {
				XWPFParagraph paragraph = doc.createParagraph();
				// Each "^" piece becomes its own run, so "Hi ${w^ho}!" splits the placeholder
				// across two runs that the service must join.
				for (String run : line.split("\\^")) {
					paragraph.createRun().setText(run);
				}
				// Clearing the current table means the next "|" line after any paragraph starts a
				// new table, which lets one file hold several marked tables.
				table = null;
				continue;
			}
			// String.split drops trailing empty strings, so "N|" gives a single cell and builds a
			// one-column row.
			String[] cells = line.split("\\|");
			// A table's first row is created with as many columns as its line has cells; each
			// later "|" line appends a row to that same table.
			XWPFTableRow row = table == null ? (table = doc.createTable(1, cells.length)).getRow(0) : table.createRow();
			for (int i = 0; i < cells.length; i++) {
				row.getCell(i).setText(cells[i]);
			}
		}
		// The document goes to a temp file and only its path is returned, since the service takes
		// template paths.
		File file = tmp(".docx");
		try (FileOutputStream out = new FileOutputStream(file)) {
			doc.write(out);
		}
		return file.getPath();
	}

	private static File tmp(String suffix) throws Exception {
		File file = File.createTempFile("indiDocx-", suffix);
		// The file is deleted when the JVM exits, not when the test ends.
		file.deleteOnExit();
		return file;
	}

	/**
	 * Joins each row's cell texts with "|", the same form docx() takes, so expected rows read like
	 * the input lines.
	 */
	private static List<String> rows(XWPFTable table) {
		List<String> rows = new ArrayList<String>();
		for (XWPFTableRow row : table.getRows()) {
			StringBuilder sb = new StringBuilder();
			for (XWPFTableCell cell : row.getTableCells()) {
				sb.append(sb.length() > 0 ? "|" : "").append(cell.getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Keys and values alternate. An odd count fails with an index error, and a repeated key
		// keeps its last value.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static MockHttpServletRequest req(String... kv) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Each entry becomes a request parameter with a single value.
		request.setParameters(map(kv));
		return request;
	}

	private static MockMultipartFile multipart(String name, String content) {
		// The form field is named "file", no content type is set, and the bytes use the platform
		// charset.
		return new MockMultipartFile("file", name, null, content.getBytes());
	}

	private static File write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), content.getBytes()).toFile();
	}

	private static File underRoot(String content) throws Exception {
		// A random name under edit/ inside the attachment root gives a file that the save methods
		// accept, unlike tmp() files, which lie outside the root.
		return write(new File(AttachmentUtils.getRootPath(), "edit/" + UUID.randomUUID() + ".txt"), content);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static File file(Attachment attachment) {
		// Attachment paths are relative to the root and are appended to it unchanged.
		return new File(AttachmentUtils.getRootPath() + attachment.getPath());
	}

	private static XWPFDocument open(Attachment attachment) throws Exception {
		// The stream can be closed on return because the document has already been read from it.
		try (FileInputStream in = new FileInputStream(file(attachment))) {
			return new XWPFDocument(in);
		}
	}

	private Attachment only(String groupId) {
		// The true flag limits the lookup to valid attachments, so this also checks that the new
		// attachment was stored as valid.
		List<Attachment> attachments = attachmentService.getAttachmentByGroupId(groupId, true);
		assertEquals(1, attachments.size());
		return attachments.get(0);
	}

	private List<Object> named(String name) {
		return commonDao.find("from Attachment a where a.name=?", name);
	}

	/** A save request that cannot be carried out must fail, not pass as done. */
	private static void refused(Runnable save) {
		// fail() throws AssertionError, which is not a RuntimeException, so a save that returns
		// normally still fails the test; any RuntimeException counts as a refusal.
		try {
			save.run();
			fail();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * The template holds a split placeholder, an image marker and the table marker. The table
	 * file's header "K|V" is kept, and its sample row "x|y" gives way to one row per map, in key
	 * order k then v. The map with no "v" leaves an empty cell, which gives "b|".
	 */
	@Test
	public void createTableToWordFillsTheTemplateTableAndStoresTheDocumentInANewGroup() throws Exception {
		File png = tmp(".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		String emptyGroup = UUID.randomUUID().toString();
		String group = service.createTableToWord(emptyGroup, "r.docx", "creator", docx("Hi ${w^ho}!", "${logo}", "${t}"),
				docx("K|V", "x|y"), "t", new String[] { "k", "v" },
				Arrays.<Object>asList(map("k", "a", "v", "1"), map("k", "b")), map("who", "Bo"), map("logo", png.getPath()));

		// A new random group id is passed in, but the service must return a different, newly made
		// group.
		assertTrue(!group.equals(emptyGroup));
		Attachment attachment = only(group);
		XWPFDocument doc = open(attachment);
		assertEquals(Arrays.asList("K|V", "a|1", "b|"), rows(doc.getTables().get(0)));
		assertEquals("Hi Bo!", doc.getParagraphs().get(0).getText());
		assertEquals(1, doc.getAllPictures().size());
		// Size is stored as a decimal string and must equal the byte length of the written file.
		assertEquals(file(attachment).length() + "", attachment.getSize());
	}

	/**
	 * With several signs, each marker takes its own table from the table file. Keys name bean
	 * properties, so File /d/a gives name "a" and parent "/d".
	 */
	@Test
	public void createTableToWordWithSeveralSignsFillsTheTableOfEachSign() throws Exception {
		WordTableSign s1 = new WordTableSign();
		s1.setTableSign("t1");
		s1.setDataKeyName(new String[] { "name", "parent" });
		s1.setDataList(Arrays.asList(new File("/d/a"), new File("/d/b")));
		WordTableSign s2 = new WordTableSign();
		s2.setTableSign("t2");
		s2.setDataKeyName(new String[] { "name" });
		s2.setDataList(Arrays.asList(new File("/c")));
		// t2's template has one row only: it is kept as the header and the data rows follow it
		String group = service.createTableToWord(null, "r.docx", "creator", docx("${t1}", "${t2}"),
				docx("${t2}", "N|", "${t1}", "N|P", "x|y"), Arrays.asList(s1, s2), null, null);

		// A null group, text map and image map are all accepted, and a new group is still made.
		Attachment attachment = only(group);
		List<XWPFTable> tables = open(attachment).getTables();
		assertEquals(Arrays.asList("N|P", "a|/d", "b|/d"), rows(tables.get(0)));
		assertEquals(Arrays.asList("N", "c"), rows(tables.get(1)));
		assertEquals(file(attachment).length() + "", attachment.getSize());
	}

	@Test
	public void insertTableToWordPutsTheTableOfAnAttachmentAtTheMarkerInTheSameGroup() throws Exception {
		MockMultipartFile tableDoc = new MockMultipartFile("f", "t.docx", null,
				Files.readAllBytes(new File(docx("T|U", "1|2")).toPath()));
		// The table document is first stored as an attachment in a new group of its own.
		String group = service.createAndSaveAttachment(tableDoc, null);
		Attachment table = only(group);

		// Insertion must return the same group and add its result next to the source attachment.
		assertEquals(group, service.insertTableToWord(group, "i.docx", "creator", docx("x", "${t}"), table.getId(), "t"));
		List<Attachment> attachments = attachmentService.getAttachmentByGroupId(group, true);
		assertEquals(2, attachments.size());
		// No order is assumed: the made document is whichever attachment's id differs from the
		// table's.
		Attachment made = attachments.get(attachments.get(0).getId().equals(table.getId()) ? 1 : 0);
		assertEquals(Arrays.asList("T|U", "1|2"), rows(open(made).getTables().get(0)));
		assertEquals(file(made).length() + "", made.getSize());
		assertTrue(file(table).exists());
	}

	/**
	 * Both replies are JSON string arrays. The path reply holds the root plus the stored path,
	 * then the name. The info reply holds the name, size, two timestamps, a download URL and a
	 * type code.
	 */
	@Test
	public void fileWebPathAndFileInfoDescribeTheStoredAttachment() throws Exception {
		// The explicit "x.docx" replaces the multipart's own name "a", and the five bytes of
		// "12345" give size "5".
		Attachment attachment = only(service.createAndSaveAttachment(multipart("a", "12345"), "x.docx", null));
		ObjectMapper json = new ObjectMapper();
		String[] path = json.readValue(service.getFileWebPath(req(), attachment.getId()), String[].class);
		assertEquals(Arrays.asList(AttachmentUtils.getRootPath() + attachment.getPath(), "x.docx"), Arrays.asList(path));

		String[] info = json.readValue(service.indiDocxFileInfo(req(), attachment.getId()), String[].class);
		assertEquals(Arrays.asList("x.docx", "5", "BUSINESS"), Arrays.asList(info[0], info[1], info[5]));
		assertTrue(info[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && info[3].equals(info[2]));
		// A default MockHttpServletRequest reports http, localhost, port 80 and an empty context
		// path, which gives this prefix; the t= value is not checked.
		assertTrue(info[4].startsWith("http://localhost:80/common/indiDocx/IndiDocxController/indiDocxdownload?attachmentId="
				+ attachment.getId() + "&t="));
	}

	/**
	 * Covers three overloads: a multipart keeping its own name, a multipart with an explicit name,
	 * and a local path under the root, which is named after the file.
	 */
	@Test
	public void createAndSaveAttachmentStoresMultipartAndLocalFilesInNewGroups() throws Exception {
		Attachment a = only(service.createAndSaveAttachment(multipart("a.txt", "A"), null));
		Attachment b = only(service.createAndSaveAttachment(multipart("a.txt", "B"), "b.txt", null));
		File local = underRoot("L");
		Attachment l = only(service.createAndSaveAttachment(local.getPath(), null));
		assertEquals(Arrays.asList("a.txt", "A", "b.txt", "B", local.getName(), "L"),
				Arrays.asList(a.getName(), read(file(a)), b.getName(), read(file(b)), l.getName(), read(file(l))));
	}

	@Test
	public void createAndSaveAttachmentWithTheSuffixSettingStoresTheFileWhereItsPathPoints() throws Exception {
		// The system property is set only for this test and cleared in finally so later tests get
		// the default path form; the suffix is appended without a dot.
		System.setProperty("attachment.path.join.filesuffix", "true");
		try {
			Attachment a = only(service.createAndSaveAttachment(multipart("a", "S"), "s.docx", null));
			assertTrue(a.getPath().endsWith(a.getId() + "docx"));
			assertEquals("S", read(file(a)));
		} finally {
			System.clearProperty("attachment.path.join.filesuffix");
		}
	}

	@Test
	public void saveIndiDocxFilesCopiesFilesUnderTheRootOverTheAttachments() throws Exception {
		Attachment attachment = only(service.createAndSaveAttachment(multipart("a.txt", "1"), null));
		// A path under the root is copied over the file of the attachment named in ids.
		service.saveIndiDocxFiles(req("paths", underRoot("2").getPath(), "ids", attachment.getId()), null);
		assertEquals("2", read(file(attachment)));

		File outside = write(tmp(".txt"), "3");
		// A file outside the root is refused and leaves the content "2".
		refused(() -> service.saveIndiDocxFiles(req("paths", outside.getPath(), "ids", attachment.getId()), null));
		assertEquals("2", read(file(attachment)));
		// Missing paths are refused, and so are two ";"-separated paths for a single id.
		refused(() -> service.saveIndiDocxFiles(req("ids", attachment.getId()), null));
		String twoPaths = underRoot("4").getPath() + ";" + underRoot("5").getPath();
		refused(() -> service.saveIndiDocxFiles(req("paths", twoPaths, "ids", attachment.getId()), null));
	}

	@Test
	public void saveNewOrUpdateIndiDocxFilesCreatesWithoutGroupIdAndUpdatesWithIt() throws Exception {
		File local = underRoot("N");
		File outside = write(tmp(".txt"), "O");
		// With no groupId, a blank ids value creates one attachment named after the local file.
		service.saveNewOrUpdateIndiDocxFiles(req("paths", local.getPath(), "ids", ""), null);
		refused(() -> service.saveNewOrUpdateIndiDocxFiles(req("paths", outside.getPath(), "ids", ""), null));
		// The refused outside file must leave no attachment row with its name.
		assertEquals(0, named(outside.getName()).size());
		refused(() -> service.saveNewOrUpdateIndiDocxFiles(req("ids", ""), null));
		List<Object> created = named(local.getName());
		assertEquals(1, created.size());

		Attachment attachment = (Attachment) created.get(0);
		// With a groupId and an existing id, the call rewrites that attachment's file in place.
		service.saveNewOrUpdateIndiDocxFiles(req("groupId", "g", "paths", underRoot("U").getPath(), "ids",
				attachment.getId()), null);
		assertEquals("U", read(file(attachment)));
	}

	/**
	 * Only the attachment with type code "0" and a valid relation to the group is listed. The
	 * group's first upload has type BUSINESS and must be left out.
	 */
	@Test
	public void selectAttachmentsFromIndiDocxByGroupIdListsTheGroupsAttachmentsOfTypeCode0() throws Exception {
		String group = service.createAndSaveAttachment(multipart("a.txt", "A"), null);
		AttachmentType type = new AttachmentType();
		type.setCode("0");
		commonDao.merge(type);
		Attachment attachment = new Attachment();
		attachment.setAttachmentTypeId(type.getId());
		commonDao.merge(attachment);
		AttachmentGroupRelation relation = new AttachmentGroupRelation();
		relation.setGroupId(group);
		relation.setAttachmentId(attachment.getId());
		relation.setValid(true);
		commonDao.merge(relation);

		List<Map<String, Object>> found = service.selectAttachmentsFromIndiDocxByGroupId(group);
		assertEquals(1, found.size());
		// Rows come back as maps keyed by the upper-case column name ID.
		assertEquals(attachment.getId(), found.get(0).get("ID"));
	}
}
