/*
 * Builds docx files with POI by editing a target document in memory and writing it to a new path.
 * The template entry points first replace ${key} placeholders in the target. Then, for each
 * WordTableSign, they find its marker paragraph, copy the matching template table and its styles
 * in front of it, and fill rows from the data. The table-only entry point copies a table without
 * either of those steps. Most edits work on the XML beneath POI's wrappers. The only state shared
 * between calls is the static atomic picture id counter.
 */
package com.fenbenix.common.indiDocx.util;

import com.fenbenix.common.indiDocx.util.entity.WordTableSign;
import com.fenbenix.commons.util.DateUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BodyElementType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

/**
 * 按模板生成带表格的 word（docx）文档。
 * <ul>
 * <li>占位符写作 ${名称}：正文、表格、页眉页脚中的 ${key} 换成 textMap 中 key 的文字，或 picMap 中 key 对应路径的图片
 * （png、jpg、gif、bmp，按原尺寸，宽于正文时等比缩小）；值为空时占位符去掉。</li>
 * <li>表格标记 tableSign：目标文档中文字只有 ${tableSign} 的一段为放表格的位置（正文或表格单元格中），表格放在该段之前，
 * 该段文字清空。模板文档（tmpPath、tableDocPath）中，正文里文字只有 ${tableSign} 的一段之后的第一个表格为该标记的表格；
 * 模板中没有这样的段时取其第一个表格。模板表格中只应有文字（其中的图片、超链接等不会带过来），所用样式会复制到目标文档。</li>
 * <li>填充数据：模板表格有两行以上时，最后一行为数据行的样式行，每个数据项复制一行，填完后去掉样式行；只有一行时该行为表头保留，
 * 数据行照它复制。第 i 列填数据项的 dataKeyName[i] 属性（Map 取键，其他按 bean 属性），没有对应属性名的列为空；
 * 日期按 yyyy-MM-dd HH:mm:ss，文字中的换行成为单元格中的换行。</li>
 * </ul>
 * 读写失败抛出 UncheckedIOException，找不到标记或表格、图片格式不支持时抛出 IllegalArgumentException。
 */
public class WordTableUtil {

	/**
	 * 图片最大宽度：约 14.6 厘米（A4 纸默认页边距下的正文宽度）
	 */
	private static final int MAX_PICTURE_WIDTH = Units.toEMU(415);

	/**
	 * 插入图片的绘图 id，从较大的数起，避开文档原有的编号
	 */
	private static final AtomicInteger PICTURE_ID = new AtomicInteger(10000);

	private WordTableUtil() {
	}

	/**
	 * 以 docPath 为底，在 ${tableSign} 处放入由 tmpPath 中模板表格填充 dataList 得到的表格，替换文字和图片占位符，写到 outPath
	 */
	public static void createTableToDocFromTmp(String docPath, String tmpPath, String tableSign,
			String[] dataKeyName, List<?> dataList, Map<String, String> textMap, Map<String, String> picMap,
			String outPath) {
		WordTableSign sign = new WordTableSign();
		sign.setTableSign(tableSign);
		sign.setDataKeyName(dataKeyName);
		sign.setDataList(dataList);
		createTableToDocFromTmp(docPath, tmpPath, Collections.singletonList(sign), textMap, picMap, outPath);
	}

	/**
	 * 同上，一次生成多个表格，每个 WordTableSign 一个
	 */
	public static void createTableToDocFromTmp(String docPath, String tmpPath, List<WordTableSign> wordTableSignList,
			Map<String, String> textMap, Map<String, String> picMap, String outPath) {
		// An IOException from reading, writing or closing becomes UncheckedIOException;
		// IllegalArgumentException from the helpers passes through unchanged.
		try (XWPFDocument doc = open(docPath); XWPFDocument tmp = open(tmpPath)) {
			// 先替换占位符，填入的数据不再当作占位符处理
			replacePlaceholders(doc, textMap, picMap);
			// Every table comes from the same template, so one template can hold several tables,
			// each after its own ${sign} paragraph.
			for (WordTableSign sign : wordTableSignList) {
				// A textMap key equal to a table sign would replace the marker before this lookup,
				// and the lookup then fails with IllegalArgumentException.
				XWPFParagraph marker = findMarker(doc, sign.getTableSign());
				// Tables are copied after the placeholder pass, so ${key} text inside a template
				// table stays as written.
				XWPFTable table = insertTable(doc, marker, tmp, findTable(tmp, sign.getTableSign()));
				fillRows(table, sign.getDataKeyName(), sign.getDataList());
			}
			write(doc, outPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 将 tableDocPath 中的表格原样放到 docPath 的 ${tableSign} 处，写到 outPath
	 */
	public static void insertTableToDoc(String docPath, String tableDocPath, String tableSign, String outPath) {
		try (XWPFDocument doc = open(docPath); XWPFDocument tableDoc = open(tableDocPath)) {
			insertTable(doc, findMarker(doc, tableSign), tableDoc, findTable(tableDoc, tableSign));
			write(doc, outPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static XWPFDocument open(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return new XWPFDocument(in);
		}
	}

	/**
	 * Missing parent folders are created, and an existing file at outPath is overwritten.
	 */
	private static void write(XWPFDocument doc, String outPath) throws IOException {
		File outFile = new File(outPath);
		if (outFile.getParentFile() != null) {
			outFile.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(outFile)) {
			doc.write(out);
		}
	}

	private static String placeholder(String key) {
		return "${" + key + "}";
	}

	/**
	 * 正文（含各层表格单元格）中文字只有 ${tableSign} 的段
	 */
	private static XWPFParagraph findMarker(XWPFDocument doc, String tableSign) {
		// Body paragraphs are checked before any paragraph in a table cell, so a body marker wins
		// even when a cell marker comes first on the page. Headers and footers are not searched.
		List<XWPFParagraph> paragraphs = new ArrayList<XWPFParagraph>();
		collectParagraphs(doc.getParagraphs(), doc.getTables(), paragraphs);
		String text = placeholder(tableSign);
		for (XWPFParagraph paragraph : paragraphs) {
			if (text.equals(paragraph.getText().trim())) {
				return paragraph;
			}
		}
		throw new IllegalArgumentException("Table sign not found in document: " + text);
	}

	/**
	 * 正文中 ${tableSign} 段之后的第一个表格，没有该段时为第一个表格
	 */
	private static XWPFTable findTable(XWPFDocument doc, String tableSign) {
		String text = placeholder(tableSign);
		boolean afterSign = false;
		// Only top-level body elements are walked, so a marker or a table inside a cell of the
		// template is never matched.
		for (IBodyElement element : doc.getBodyElements()) {
			if (element.getElementType() == BodyElementType.PARAGRAPH) {
				if (text.equals(((XWPFParagraph) element).getText().trim())) {
					afterSign = true;
				}
			} else if (afterSign && element.getElementType() == BodyElementType.TABLE) {
				return (XWPFTable) element;
			}
		}
		// A marker with no table after it fails rather than falling back to the first table. With
		// no marker the first table is used, and a template with no tables at all fails.
		if (afterSign || doc.getTables().isEmpty()) {
			throw new IllegalArgumentException("No table found for table sign: " + text);
		}
		return doc.getTables().get(0);
	}

	/**
	 * 将 source 的表格复制到 marker 段之前并清空 marker 段的文字，返回新表格。
	 * 段保留下来，使相邻的两个表格不会连成一个。
	 */
	private static XWPFTable insertTable(XWPFDocument doc, XWPFParagraph marker, XWPFDocument source,
			XWPFTable template) {
		copyStyles(source, doc, template);

		XmlCursor from = template.getCTTbl().newCursor();
		XmlCursor to = marker.getCTP().newCursor();
		// copyXml writes the copy just before the marker's w:p, so the marker's previous sibling,
		// read below, is the new table.
		from.copyXml(to);
		from.dispose();
		to.dispose();

		XmlCursor cursor = marker.getCTP().newCursor();
		cursor.toPrevSibling();
		CTTbl ctTbl = (CTTbl) cursor.getObject();
		cursor.dispose();

		for (XWPFRun run : marker.getRuns()) {
			setText(run, "");
		}
		return new XWPFTable(ctTbl, marker.getBody());
	}

	/**
	 * 目标文档缺少的表格样式与单元格段落样式（连同其所基于的样式）从模板文档复制过去
	 */
	private static void copyStyles(XWPFDocument source, XWPFDocument target, XWPFTable template) {
		XWPFStyles sourceStyles = source.getStyles();
		if (sourceStyles == null) {
			return;
		}
		Set<String> styleIds = new LinkedHashSet<String>();
		styleIds.add(template.getStyleID());
		for (XWPFTableRow row : template.getRows()) {
			for (XWPFTableCell cell : row.getTableCells()) {
				// Only paragraphs directly in cells are read, so styles used only in nested tables
				// are not collected.
				for (XWPFParagraph paragraph : cell.getParagraphs()) {
					styleIds.add(paragraph.getStyleID());
				}
			}
		}
		XWPFStyles targetStyles = target.getStyles() != null ? target.getStyles() : target.createStyles();
		for (String styleId : styleIds) {
			XWPFStyle style = styleId == null ? null : sourceStyles.getStyle(styleId);
			if (style == null || targetStyles.styleExist(styleId)) {
				continue;
			}
			// An id the target already has keeps the target's definition. The used-style list
			// holds the style and the styles it refers to, and each is added only when absent.
			for (XWPFStyle used : sourceStyles.getUsedStyleList(style)) {
				if (!targetStyles.styleExist(used.getStyleId())) {
					targetStyles.addStyle(used);
				}
			}
		}
	}

	/**
	 * 每个数据项按样式行复制一行并填值（规则见类说明）
	 */
	private static void fillRows(XWPFTable table, String[] dataKeyName, List<?> dataList) {
		CTTbl ctTbl = table.getCTTbl();
		int rowCount = ctTbl.sizeOfTrArray();
		if (rowCount == 0) {
			return;
		}
		boolean headerOnly = rowCount == 1;
		// Example: with three rows the pattern is row 2. Inserts at 2 and 3 push it to 4, which is
		// pos, and it is removed below. With one row, row 0 stays as the header and inserts start
		// at 1.
		CTRow pattern = ctTbl.getTrArray(rowCount - 1);
		int pos = headerOnly ? rowCount : rowCount - 1;
		if (dataList != null) {
			for (Object item : dataList) {
				CTRow ctRow = ctTbl.insertNewTr(pos++);
				ctRow.set(pattern);
				XWPFTableRow row = new XWPFTableRow(ctRow, table);
				// A copy of a header row marked to repeat would also repeat on each page, so the
				// flag is cleared on data rows.
				if (row.isRepeatHeader()) {
					row.setRepeatHeader(false);
				}
				List<XWPFTableCell> cells = row.getTableCells();
				for (int i = 0; i < cells.size(); i++) {
					// Cells without a key are written empty, so no text from the pattern row
					// survives.
					boolean hasKey = dataKeyName != null && i < dataKeyName.length;
					setCellText(cells.get(i), hasKey ? getValue(item, dataKeyName[i]) : "");
				}
			}
		}
		if (!headerOnly) {
			// With a null or empty dataList, pos is still the pattern's own index, so only the
			// rows above it remain.
			ctTbl.removeTr(pos);
		}
	}

	private static String getValue(Object item, String key) {
		Object value;
		if (item == null || key == null) {
			value = null;
		} else if (item instanceof Map) {
			value = ((Map<?, ?>) item).get(key);
		} else {
			try {
				// A missing property or a failing getter becomes IllegalArgumentException naming
				// the key and the class.
				value = PropertyUtils.getProperty(item, key);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot read property '" + key + "' of " + item.getClass().getName(), e);
			}
		}
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return DateUtil.formatByPattern((Date) value, "yyyy-MM-dd HH:mm:ss");
		}
		// Other values use toString, so a Double 10000000.0 shows as 1.0E7.
		return value.toString();
	}

	/**
	 * 单元格只留第一段的第一个文字块（保留其格式），写入文字，换行符成为换行
	 */
	private static void setCellText(XWPFTableCell cell, String text) {
		for (int i = cell.getParagraphs().size() - 1; i > 0; i--) {
			cell.removeParagraph(i);
		}
		XWPFParagraph paragraph = cell.getParagraphs().isEmpty() ? cell.addParagraph() : cell.getParagraphs().get(0);
		List<XWPFRun> runs = paragraph.getRuns();
		// Later runs stay but lose their text, so only the first run's formatting shows.
		for (int i = 1; i < runs.size(); i++) {
			setText(runs.get(i), "");
		}
		XWPFRun run = runs.isEmpty() ? paragraph.createRun() : runs.get(0);
		CTR ctr = run.getCTR();
		// Old breaks and tabs would add to the new line breaks, so they are removed first.
		for (int i = ctr.sizeOfBrArray() - 1; i >= 0; i--) {
			ctr.removeBr(i);
		}
		for (int i = ctr.sizeOfTabArray() - 1; i >= 0; i--) {
			ctr.removeTab(i);
		}
		setText(run, "");
		// CRLF is tried first so it counts as one break. The limit -1 keeps trailing empty lines,
		// so "a" plus a line feed gives ["a", ""] and ends the cell with a break.
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				run.addBreak();
			}
			// The run holds i text nodes at this point, so position i appends a new w:t after the
			// break just added.
			run.setText(lines[i], i);
		}
	}

	/**
	 * 文字块中全部 w:t 的文字
	 */
	private static String getText(XWPFRun run) {
		StringBuilder sb = new StringBuilder();
		// getTArray, not getTList: the slim schema jar of POI lacks the list classes
		for (CTText t : run.getCTR().getTArray()) {
			sb.append(t.getStringValue());
		}
		return sb.toString();
	}

	/**
	 * 以一个 w:t 取代文字块中全部 w:t
	 */
	private static void setText(XWPFRun run, String text) {
		CTR ctr = run.getCTR();
		for (int i = ctr.sizeOfTArray() - 1; i >= 0; i--) {
			ctr.removeT(i);
		}
		if (text.length() > 0) {
			run.setText(text, 0);
		}
	}

	private static void collectParagraphs(List<XWPFParagraph> paragraphs, List<XWPFTable> tables,
			List<XWPFParagraph> result) {
		result.addAll(paragraphs);
		for (XWPFTable table : tables) {
			for (XWPFTableRow row : table.getRows()) {
				for (XWPFTableCell cell : row.getTableCells()) {
					collectParagraphs(cell.getParagraphs(), cell.getTables(), result);
				}
			}
		}
	}

	private static void replacePlaceholders(XWPFDocument doc, Map<String, String> textMap,
			Map<String, String> picMap) throws IOException {
		if ((textMap == null || textMap.isEmpty()) && (picMap == null || picMap.isEmpty())) {
			return;
		}
		List<XWPFParagraph> paragraphs = new ArrayList<XWPFParagraph>();
		collectParagraphs(doc.getParagraphs(), doc.getTables(), paragraphs);
		// Headers and footers are included here, unlike in the marker search.
		for (XWPFHeader header : doc.getHeaderList()) {
			collectParagraphs(header.getParagraphs(), header.getTables(), paragraphs);
		}
		for (XWPFFooter footer : doc.getFooterList()) {
			collectParagraphs(footer.getParagraphs(), footer.getTables(), paragraphs);
		}
		for (XWPFParagraph paragraph : paragraphs) {
			if (!paragraph.getText().contains("${")) {
				continue;
			}
			// All text keys run before any picture key, so a key in both maps is replaced as text
			// and the picture entry then finds nothing.
			if (textMap != null) {
				for (Map.Entry<String, String> entry : textMap.entrySet()) {
					replace(paragraph, placeholder(entry.getKey()), entry.getValue(), false);
				}
			}
			if (picMap != null) {
				for (Map.Entry<String, String> entry : picMap.entrySet()) {
					replace(paragraph, placeholder(entry.getKey()), entry.getValue(), true);
				}
			}
		}
	}

	/**
	 * 替换段中每一处 placeholder，占位符可跨多个文字块（Word 常把一段文字拆开保存）。
	 * 文字替换后留在占位符起始的文字块中，沿用其格式；图片放在紧接其后的新文字块中。
	 */
	private static void replace(XWPFParagraph paragraph, String placeholder, String value, boolean picture)
			throws IOException {
		// A null text value just removes the placeholder. So does a picture key, whose image goes
		// into a run of its own.
		String text = picture || value == null ? "" : value;
		int from = 0;
		while (true) {
			// Runs and offsets are rebuilt on each pass because the last replacement changed run
			// texts and may have added runs.
			List<XWPFRun> runs = paragraph.getRuns();
			int[] ends = new int[runs.size()];
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < runs.size(); i++) {
				all.append(getText(runs.get(i)));
				// ends[i] is the offset just past run i. Example: runs "Dear ${na" and "me}!" give
				// ends [9, 13]. ${name} starts at 5 and ends at 12, so first is 0, last is 1,
				// before is "Dear " and after is "!".
				ends[i] = all.length();
			}
			int start = all.indexOf(placeholder, from);
			if (start < 0) {
				return;
			}
			int end = start + placeholder.length();
			int first = runIndex(ends, start);
			int last = runIndex(ends, end - 1);
			XWPFRun firstRun = runs.get(first);
			String firstText = getText(firstRun);
			int firstStart = first == 0 ? 0 : ends[first - 1];
			String before = firstText.substring(0, start - firstStart);
			String lastText = getText(runs.get(last));
			int lastStart = last == 0 ? 0 : ends[last - 1];
			String after = lastText.substring(end - lastStart);

			for (int i = first + 1; i < last; i++) {
				setText(runs.get(i), "");
			}
			if (first == last) {
				setText(firstRun, before + text + (picture ? "" : after));
			} else {
				setText(firstRun, before + text);
				setText(runs.get(last), after);
			}
			if (picture) {
				// The trailing text moves to a new run first. The picture run is then inserted at
				// the same index ahead of it, giving the order before, picture, after.
				if (first == last && after.length() > 0) {
					setText(newRunAfter(paragraph, first, firstRun), after);
				}
				if (StringUtils.isNotBlank(value)) {
					addPicture(newRunAfter(paragraph, first, firstRun), value);
				}
			}
			// Resuming the search past the inserted value stops a value that holds its own
			// placeholder, such as key a with value ${a}, from being replaced again without end.
			from = start + text.length();
		}
	}

	/**
	 * 字符位置所在文字块的下标
	 */
	private static int runIndex(int[] ends, int position) {
		int i = 0;
		// position lies inside the found placeholder, so it is below the last end; ends [9, 13]
		// with position 11 give 1.
		while (ends[i] <= position) {
			i++;
		}
		return i;
	}

	/**
	 * 在第 index 个文字块之后插入新文字块，沿用 format 的文字格式
	 */
	private static XWPFRun newRunAfter(XWPFParagraph paragraph, int index, XWPFRun format) {
		XWPFRun run = paragraph.insertNewRun(index + 1);
		if (format.getCTR().isSetRPr()) {
			run.getCTR().setRPr(format.getCTR().getRPr());
		}
		return run;
	}

	private static void addPicture(XWPFRun run, String path) throws IOException {
		File file = new File(path);
		int pictureType = getPictureType(file.getName());
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IllegalArgumentException("Unsupported picture: " + path);
		}
		// At 9525 EMU per pixel, a 1000 x 500 image is 9,525,000 x 4,762,500 EMU. Against the
		// maximum of 5,270,500 the height becomes 2,635,250. The product is taken as long because
		// 4,762,500 x 5,270,500 overflows int.
		int width = Units.pixelToEMU(image.getWidth());
		int height = Units.pixelToEMU(image.getHeight());
		if (width > MAX_PICTURE_WIDTH) {
			height = (int) ((long) height * MAX_PICTURE_WIDTH / width);
			width = MAX_PICTURE_WIDTH;
		}
		try (InputStream in = new FileInputStream(file)) {
			run.addPicture(in, pictureType, file.getName(), width, height);
			// POI gives every picture the drawing id 0; Word expects the ids to differ
			CTDrawing[] drawings = run.getCTR().getDrawingArray();
			// The mask keeps the id non-negative if the counter wraps; the first id handed out is
			// 10001.
			drawings[drawings.length - 1].getInlineArray(0).getDocPr()
					.setId(PICTURE_ID.incrementAndGet() & Integer.MAX_VALUE);
		} catch (InvalidFormatException e) {
			throw new IllegalArgumentException("Unsupported picture: " + path, e);
		}
	}

	private static int getPictureType(String fileName) {
		// photo.JPG gives jpg; a name without a dot is compared whole.
		String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		if ("png".equals(suffix)) {
			return Document.PICTURE_TYPE_PNG;
		}
		if ("jpg".equals(suffix) || "jpeg".equals(suffix)) {
			return Document.PICTURE_TYPE_JPEG;
		}
		if ("gif".equals(suffix)) {
			return Document.PICTURE_TYPE_GIF;
		}
		if ("bmp".equals(suffix)) {
			return Document.PICTURE_TYPE_BMP;
		}
		throw new IllegalArgumentException("Unsupported picture type: " + fileName);
	}
}
