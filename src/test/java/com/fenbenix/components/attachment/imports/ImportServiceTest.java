/*
 * Drives Excel imports end to end: each test builds a workbook in memory, uploads it as an
 * attachment and runs the import definition "importTest" on it. The definition hands the parsed
 * rows to the Target bean, which records them in a static field and returns or throws
 * ImportMessage entries. Tests then check the AjaxValidate result, whose message lists errors as
 * HTML table cells of row, column title and text. Sheets are written both as .xls and .xlsx,
 * including files whose extension does not match their content.
 */
package com.fenbenix.components.attachment.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.attachment.entity.ImportMessage;
import com.fenbenix.components.attachment.exception.ImportException;
import com.fenbenix.components.attachment.service.AttachmentService;
import com.fenbenix.components.attachment.service.ImportService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.stereotype.Component;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/** The web context is the ROOT attribute of the request's servlet context, where the import finds its target bean. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class ImportServiceTest {
	@Autowired
	private ImportService importService;
	@Autowired
	private AttachmentService attachmentService;
	@Autowired
	private MockHttpServletRequest request;

	/**
	 * Every field is a String, so the assertions show how numbers, dates and empty cells are
	 * turned into text before the setters get them.
	 */
	public static class Person {
		String name, age, birthday;
		public void setName(String v) { name = v; }
		public void setAge(String v) { age = v; }
		public void setBirthday(String v) { birthday = v; }
	}

	/** The caller's target: rejects a sheet holding the name "reject", else reports the rows it got. */
	@Component("importTestTarget")
	public static class Target {
		/**
		 * Static, so a test can read the rows handed to whichever instance the import called; each
		 * test sets it to null first so a stale value cannot pass an assertion.
		 */
		static List<Person> got;
		public List<ImportMessage> save(List<Person> rows, HttpServletRequest request) {
			got = rows;
			ImportMessage m = new ImportMessage();
			// The message points at row 2, the name column, which is the cell the rejection test
			// then looks for in the HTML.
			m.setRowNum(2);
			m.setColName("姓名");
			m.setMessage("重复的姓名");
			if ("reject".equals(rows.get(0).name)) {
				throw new ImportException(Collections.singletonList(m));
			}
			// On success the message carries state 1 and the row count; two data rows give the
			// expected text "成功导入数据2行。".
			m.setState(1);
			m.setNum(rows.size());
			return Collections.singletonList(m);
		}
	}

	/**
	 * The header row the "importTest" definition expects, in column order: name, age, birthday.
	 */
	private static final Object[] TITLE = { "姓名", "年龄", "生日" };
	/**
	 * Each pair is a file name and an xlsx flag, where a non-empty second string means XSSF. The
	 * last two names give the wrong extension for their content, so both formats are also read
	 * from a mismatched name.
	 */
	private static final String[][] FILES = { { "p.xls", "" }, { "p.xlsx", "x" }, { "xlsx-inside.xls", "x" }, { "xls-inside.xlsx", "" } };

	/**
	 * Writes one sheet row per array and skips null entries, so no cell is created there. Dates
	 * get a yyyy-mm-dd style, Integers a numeric value, and strings starting with "=" become
	 * formulas. The bytes are then uploaded as attachment group "g", and the new attachment id is
	 * returned.
	 */
	private String upload(String fileName, boolean xlsx, Object[]... rows) throws Exception {
		Workbook book = xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		CellStyle date = book.createCellStyle();
		date.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd"));
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				if (v == null) {
					continue;
				}
				Cell cell = row.createCell(c);
				if (v instanceof Date) {
					cell.setCellValue((Date) v);
					cell.setCellStyle(date);
				} else if (v instanceof Integer) {
					cell.setCellValue((Integer) v);
					if (xlsx) { // as Excel stores a whole number: "30", where POI writes "30.0"
						((XSSFCell) cell).getCTCell().setV(v.toString());
					}
				} else if (((String) v).startsWith("=")) {
					cell.setCellFormula(((String) v).substring(1));
				} else {
					cell.setCellValue((String) v);
				}
			}
		}
		// Stores each formula's computed result in the file, so a reader that uses cached values
		// sees "李四" and not only the formula text.
		book.getCreationHelper().createFormulaEvaluator().evaluateAll();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		// The item is created with a 1 MiB (1 << 20) size threshold; these small workbooks are
		// written through its own output stream before it is wrapped.
		DiskFileItem item = new DiskFileItem("file", null, false, fileName, 1 << 20, null);
		try (OutputStream out = item.getOutputStream()) {
			out.write(bytes.toByteArray());
		}
		return attachmentService.upload(new CommonsMultipartFile(item), "g", "importTest", "BUSINESS", true).getId();
	}

	private AjaxValidate run(String id) throws Exception {
		return importService.importExcel(id, "importTest", request);
	}

	@Test
	public void goodSheetsOfEachFormatAreImportedAndCountedByTheTarget() throws Exception {
		Date day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02");
		for (String[] f : FILES) {
			Target.got = null;
			// The second row gives only a formula for the name; its empty age is expected to
			// arrive as "", not null.
			String id = upload(f[0], !f[1].isEmpty(), TITLE, new Object[] { "张三", 30, day },
					new Object[] { "=\"李\"&\"四\"", null, null });
			AjaxValidate result = run(id);
			assertTrue(f[0], result.isValid());
			assertEquals(id, result.getValue());
			assertEquals("成功导入数据2行。", result.getMessage());
			Person first = Target.got.get(0);
			// The numeric 30 must arrive as "30" and the date as "2020-01-02" in every format,
			// including the mismatched-extension files.
			assertEquals(f[0], "张三|30|2020-01-02", first.name + "|" + first.age + "|" + first.birthday);
			assertEquals("李四", Target.got.get(1).name);
			assertEquals("", Target.got.get(1).age);
		}
	}

	@Test
	public void aSheetThatCannotBeReadFailsWithoutCallingTheTarget() throws Exception {
		for (String[] f : FILES) {
			Target.got = null;
			// A Date in the title row is not text, so the import must throw before reaching the
			// target, leaving Target.got null.
			String id = upload(f[0], !f[1].isEmpty(), new Object[] { "姓名", new Date(), "生日" },
					new Object[] { "张三", 30, null });
			try {
				run(id);
				fail(f[0]);
			} catch (RuntimeException expected) {
				assertNull(f[0], Target.got);
			}
		}
	}

	@Test
	public void aWrongTitleOrBadCellsAreListedByRowAndColumn() throws Exception {
		for (boolean xlsx : new boolean[] { false, true }) {
			String name = xlsx ? "e.xlsx" : "e.xls";
			// "岁数" stands where "年龄" is required, so the error is reported at row 1, column 2,
			// with the expected title.
			AjaxValidate title = run(upload(name, xlsx, new Object[] { "姓名", "岁数", "生日" },
					new Object[] { "张三", 30, null }));
			assertFalse(title.isValid());
			assertTrue(name, title.getMessage().contains(
					"<td align='center'>1</td><td align='center'>年龄</td><td align='center'>excel中第1行第2列与模板要求不一致！列名应该是年龄</td>"));

			// Row 2 leaves the required name empty. Row 3 has non-numeric text "三十" for the age
			// and an impossible date string for the birthday, so each bad cell is listed by its
			// 1-based row and column.
			AjaxValidate cells = run(upload(name, xlsx, TITLE, new Object[] { null, 30, new Date() },
					new Object[] { "李四", "三十", "2020-13-45" }));
			assertFalse(cells.isValid());
			String m = cells.getMessage();
			assertTrue(name, m.contains("<td align='center'>2</td><td align='center'>姓名</td><td align='center'>excel中第2行第1列为必填项，但实际为空！</td>"));
			assertTrue(name, m.contains("<td align='center'>3</td><td align='center'>年龄</td><td align='center'>excel中第3行第2列数据类型有误！</td>"));
			assertTrue(name, m.contains("<td align='center'>3</td><td align='center'>生日</td><td align='center'>excel中第3行第3列数据类型有误！</td>"));
		}
	}

	@Test
	public void anUnknownAttachmentOrDefinitionImportsNothing() throws Exception {
		// An id with no attachment still returns a result, with no value and marked invalid.
		AjaxValidate unknown = run("no-such-attachment");
		assertNull(unknown.getValue());
		assertFalse(unknown.isValid());

		String id = upload("p.xlsx", true, TITLE, new Object[] { "张三", 30, null });
		// An existing file with an unknown definition name yields the "没有需要导入的内容。" message.
		AjaxValidate noDefinition = importService.importExcel(id, "noSuchDefinition", request);
		assertFalse(noDefinition.isValid());
		assertEquals("没有需要导入的内容。", noDefinition.getMessage());
	}

	@Test
	public void anImportExceptionOfTheTargetComesBackAsItsMessages() throws Exception {
		// The name "reject" makes the target throw ImportException, and its single message (row 2,
		// name column) appears in the returned HTML.
		AjaxValidate result = run(upload("r.xls", false, TITLE, new Object[] { "reject", 1, null }));
		assertFalse(result.isValid());
		assertTrue(result.getMessage().contains(
				"<td align='center'>2</td><td align='center'>姓名</td><td align='center'>重复的姓名</td>"));
	}
}
