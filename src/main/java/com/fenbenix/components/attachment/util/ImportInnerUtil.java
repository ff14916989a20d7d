/*
 * Reads an XML import configuration from the classpath folder importXML, checks the first sheet of
 * an uploaded Excel workbook against it, turns each data row into a bean built by reflection, and
 * passes the bean list to a method on a Spring bean. importExcel is the entry point: it checks its
 * arguments, has getXmlInfo build a list whose first map holds sheet-wide settings and whose later
 * maps each describe one column, then calls readXls. readXls picks the HSSF (.xls) or XSSF (.xlsx)
 * reader by file extension and falls back to the other format when the library rejects the bytes.
 * It runs checkExcelBefore or checkExcelAfter over the whole sheet and parses rows only when no
 * error was found. Errors are thrown as ImportException; otherwise invokeMethod calls the
 * configured service and shifts the row numbers of its messages by startRow.
 */
package com.fenbenix.components.attachment.util;

import com.fenbenix.components.attachment.entity.ImportMessage;
import com.fenbenix.components.attachment.exception.ImportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.POIXMLException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ResourceUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.xml.sax.SAXException;

/**
 * Static helpers only; every step shares the configuration list, whose index 0 is the settings map
 * and whose indexes 1 and up are column maps, so that layout must be kept.
 */
public class ImportInnerUtil {
	private static Logger logger = LoggerFactory.getLogger(ImportInnerUtil.class);
	/**
	 * The private constructor keeps this static-only class from being instantiated.
	 */
	private ImportInnerUtil() {
		
	}
	/** 日期格式 */
	public static final String DATE_OUTPUT_PATTERNS="yyyy-MM-dd";
	/**
	 * 读取导入xml
	 * 
	 * @param xmlFileName
	 * @return
	 * @throws DocumentException
	 * @throws NumberFormatException
	 * @throws FileNotFoundException 
	 */
	private static List<Map<String, String>> getXmlInfo(
			String xmlFileName) throws DocumentException,
			NumberFormatException, FileNotFoundException {

		// 定义一个List集合，存放xml的内容
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Spring resolves the classpath folder to a File, which works only when the folder exists
		// on the file system; otherwise FileNotFoundException leaves this method.
		File baseDir = ResourceUtils.getFile("classpath:importXML");
		// The caller passes the name without extension, e.g. "user" becomes <importXML
		// folder>/user.xml.
		String filePath = baseDir.getAbsolutePath() + File.separator + xmlFileName + ".xml";
		File xmlFile = new File(filePath);
		// isInsideDir compares canonical paths, so a name such as "../other" that resolves outside
		// importXML is refused; a refused or missing file yields an empty list, which importExcel
		// turns into null.
		if(isInsideDir(baseDir, xmlFile) && xmlFile.exists()){
			//1、通过new SAXReader().read()方式获取xmlDoc树
			//2、通过getRootElement()获取根元素
			//3、通过element()或elements()获取某个结点对象
			
			// xml表精点map
			Map<String, String> eleMap = new HashMap<String, String>();
			Document doc = null;

			Iterator<Element> itr = null;

			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading files or URLs named in a DOCTYPE; a SAXException from setFeature is
				// wrapped so callers see only the declared DocumentException.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				throw new DocumentException(e);
			}
			// The root must contain start-row, pojo-type and an interface element with name and
			// method children: dom4j's element() returns null for a missing tag, so the
			// getStringValue calls below would throw NullPointerException.
			doc = reader.read(xmlFile);
			// 获取根元素
			Element rootElt = doc.getRootElement();

			// start-row
			// trim()去除空格
			eleMap.put("startRow", rootElt.element("start-row").getStringValue()
					.trim());

			// pojo-type
			eleMap.put("pojoType", rootElt.element("pojo-type").getStringValue()
					.trim());
			// interface 接口配置  name  method
			eleMap.put("serviceName", rootElt.element("interface").element("name")
					.getStringValue().trim());

			// The interface name is later looked up as a Spring bean name, and the method name
			// must match a public method taking (List, HttpServletRequest).
			eleMap.put("methodName", rootElt.element("interface")
					.element("method").getStringValue().trim());

			// 标题行（选填,如果不写，就是 标题行在start-row的上一行！）
			if (rootElt.element("title-row") != null) {
				// Without title-row the checks skip the header comparison, and data is read from
				// start-row onward.
				eleMap.put("titleRow", rootElt.element("title-row")
						.getStringValue().trim());
			}
			

			// The settings map is added before any param map, which keeps it at index 0, where
			// every reader of the list looks for it while iterating columns from index 1.
			list.add(eleMap);
			// param  获取所有param的结点
			itr = rootElt.elementIterator("param");
			// 遍历param
			while (itr.hasNext()) {
				Element childElement = itr.next();
				// Each param element becomes its own map, so the order of param elements in the
				// XML is the order in which columns are checked and set.
				Map<String, String> elesMap = new HashMap<String, String>();
				// param-name is the bean property to set; param-col is a 1-based column number,
				// e.g. "3" selects cell index 2.
				elesMap.put("paramName", childElement.element("param-name")
						.getStringValue().trim());
				elesMap.put("paramCol", childElement.element("param-col")
						.getStringValue().trim());
				// 标题内容（选填）
				if (childElement.element("param-col-title") != null) {
					// When given, the title must equal the header cell text exactly; when absent,
					// any non-empty header is reported as a mismatch naming paramName.
					elesMap.put("paramColTitle", childElement
							.element("param-col-title").getStringValue().trim());
				}
				// 是否必填（选填,默认none）--true 必填--else 选填
				if (childElement.element("param-col-requre") != null) {
					// Only the exact text "true" marks a column as required; any other value or a
					// missing tag means optional.
					elesMap.put("paramColRequre", childElement
							.element("param-col-requre").getStringValue().trim());
				}
				//校验数据类型--string,int,double,date
				if(childElement.element("param-col-datatype")!=null){
					// getValue recognises int, double, date and datetime, ignoring case; any other
					// value leaves the text unchanged.
					elesMap.put("paramColDataType", childElement.element("param-col-datatype").getStringValue().trim());
				}
				list.add(elesMap);
			}
		}
		return list;
	}

	/**
	 * 判断文件是否位于指定目录之内
	 * 
	 * @param baseDir
	 * @param file
	 * @return
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		// Canonical paths resolve "." and ".." segments and symbolic links, so the comparison is
		// made on the real locations.
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				// Appending the separator stops a sibling such as ".../importXML2/x.xml" from
				// matching the prefix ".../importXML".
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// When a canonical path cannot be computed the file is treated as outside the folder.
			return false;
		}
	}

	/**
	 * 通过类名和反射创建相应对象
	 * 
	 * @param className
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	private static Object getNewObject(String className)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// The pojo-type class must be on the classpath and have an accessible no-argument
		// constructor.
		return Class.forName(className).newInstance();
	}

	/**
	 * 功能：读取excel文件并导入
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws NoSuchMethodException 
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 * @throws SecurityException 
	 */
	private static List<ImportMessage> readXls(File file,
			List<Map<String, String>> list, HttpServletRequest request, String excelName)
			throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException, SecurityException, InvocationTargetException, IllegalArgumentException, NoSuchMethodException {
		// Stays empty unless a check method replaces it, so an unrecognised path reaches the error
		// check with nothing to report.
		List<ImportMessage> errorList = new ArrayList<ImportMessage>();
		InputStream fis = null;

		// 用于存放通过反射得到的对象
		List<Object> objList = new ArrayList<Object>();

		Map<String, String> paraMap = list.get(0);
		// Parsed here only to offset row numbers in invokeMethod; a non-numeric start-row throws
		// NumberFormatException before the file is opened.
		int startRow = Integer.parseInt(paraMap.get("startRow"));

		// The extension is trimmed and lower-cased, so "Data.XLS " is read with HSSF first.
		if (excelName.trim().toLowerCase().endsWith(".xls"))// 2003 - 2007
															// ===>HSSFWorkbook
		{
			try {
				fis = new FileInputStream(file);
				// HSSF throws OfficeXmlFileException when the bytes are in the newer OOXML format,
				// which sends control to the XSSF attempt below.
				HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fis);
				HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(0);
				// A null sheet ends the import with null, and the service is not called.
				if (hssfSheet == null) {
					return null;
				}

				// Validation covers the whole sheet before any bean is created, so one bad cell
				// stops every row from being imported.
				errorList = checkExcelBefore(list, hssfSheet);

				if (errorList.size() == 0) {
					// The stream is passed along, but the parse method reads only from the sheet
					// object.
					objList = parseExcel2003BeforeFile(fis, list, hssfSheet);
				}
			} catch (OfficeXmlFileException e) { // 若2003 - 2007 无法读取，则尝试使用ooxml(2007 ↑) ===>XSSFWorkbook
				// A new stream is opened from the file for the XSSF attempt, and the finally block
				// below closes it.
				try {
					fis = new FileInputStream(file);
					XSSFWorkbook xssfWorkbook = new XSSFWorkbook(fis);
					XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(0);
					if (xssfSheet == null) {
						return null;
					}

					errorList = checkExcelAfter(list, xssfSheet);

					if (errorList.size() == 0) {
						objList = parseExcel2003AfterFile(fis, list, xssfSheet);
					}
				} catch (Exception ex) {
					// Any other failure is rethrown, so the service is not called with no rows.
					throw new RuntimeException(ex);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}

			} catch (Exception e) {
				// Any other failure from opening, checking or parsing is wrapped in
				// RuntimeException, so callers see an unchecked exception.
				throw new RuntimeException(e);
			} finally {
				// Closes whichever stream fis refers to last.
				if (fis != null) {
					fis.close();
				}
			}
		} else if (excelName.trim().toLowerCase().endsWith(".xlsx")) // 2007 ↑
																		// ===>XSSFWorkbook
		{
			try {
				fis = new FileInputStream(file);
				// XSSF throws POIXMLException or NotOfficeXmlFileException when the bytes are not
				// OOXML, e.g. an old binary workbook renamed to .xlsx, which sends control to the
				// HSSF attempt.
				XSSFWorkbook xssfWorkbook = new XSSFWorkbook(fis);
				XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(0);
				if (xssfSheet == null) {
					return null;
				}

				errorList = checkExcelAfter(list, xssfSheet);

				if (errorList.size() == 0) {
					objList = parseExcel2003AfterFile(fis, list, xssfSheet);
				}
			} catch (POIXMLException | NotOfficeXmlFileException e) { // 若2007
											// ↑无法读取，则尝试使用(2003 - 2007) ===>HSSFWorkbook
				try {
					// A new stream is opened from the file for the HSSF attempt.
					fis = new FileInputStream(file);
					HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fis);
					HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(0);
					if (hssfSheet == null) {
						return null;
					}

					errorList = checkExcelBefore(list, hssfSheet);

					if (errorList.size() == 0) {
						objList = parseExcel2003BeforeFile(fis, list,
								hssfSheet);
					}
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		} else {
			// Any other extension is not read, and the service is not called.
			return null;
		}
		// A parse method returns null when a column has an empty param-name; the import then
		// returns null without calling the service.
		if(objList == null) {
			return null;
		}
		// objList stays an empty list when errors exist, because parsing was skipped, so this
		// check is what reports them.
		if (errorList.size() != 0) {
			// 存在数据错误时抛出异常
			throw new ImportException(errorList);
		}

		String interfaceName = paraMap.get("serviceName");
		String methodName = paraMap.get("methodName");

		// startRow goes with the call so that row numbers in the service's messages can be shifted
		// into sheet rows.
		return invokeMethod(objList, interfaceName, methodName, request,
				startRow);
	}
	/**
	 * 核查每一行的问题值
	 * 
	 * @param list
	 * @param hssfSheet
	 * @return 2003-2007 验证参数
	 * @throws Exception
	 */
	public static List<ImportMessage> checkExcelBefore(
			List<Map<String, String>> list, HSSFSheet hssfSheet) throws Exception {
		// Holds the current cell's text between iterations; each column resets it before the
		// required check.
		String val = "";// 值
		List<ImportMessage> errorList = new ArrayList<ImportMessage>();

		// 获取配置项
		Map<String, String> paraMap = list.get(0);

		// 判断标题行
		if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
			// 获取标题行
			int titleRow = Integer.parseInt(paraMap.get("titleRow"));

			// title-row is 1-based while getRow is 0-based, so title-row 2 reads index 1; a
			// missing row counts as blank.
			HSSFRow hssfTitleRow = hssfSheet.getRow(titleRow - 1);

			// 判断excel有没有标题
			boolean blankRow = isBlankRow(hssfTitleRow);
			// A blank or missing header row produces one template error with row -1, and no column
			// is compared.
			if (blankRow) {
				ImportMessage importMessage = new ImportMessage();
				importMessage.setRowNum(-1);
				importMessage.setColName("");
				importMessage.setMessage("导入模板错误！");
				errorList.add(importMessage);
			} else {
				// 判断excel每列标题和xmI配置项标题是否一致
				for (int i = 1; i < list.size(); i++) {
					// 获取参数项
					Map<String, String> paraMaps = list.get(i);

					// A header cell must hold text: getStringCellValue throws for numeric cells,
					// and the exception leaves this method.
					HSSFCell hssfCellTitle = hssfTitleRow.getCell(Integer
							.parseInt(paraMaps.get("paramCol")) - 1);
					String titleVal = "";
					if (hssfCellTitle != null) {
						titleVal = String.valueOf(hssfCellTitle
								.getStringCellValue());
					}

					String paramName = paraMaps.get("paramName");
					String paramCol = paraMaps.get("paramCol");

					String paramColTitle = paraMaps.get("paramColTitle");

					int tNum = titleRow;
					// An empty header cell is reported at the 1-based title row with the
					// configured title, or paramName when no title is set.
					if ("".equals(titleVal) || titleVal == null) {
						ImportMessage importMessage = new ImportMessage();
						if (StringUtils.isNotBlank(paramColTitle)) {
							importMessage.setColName(paramColTitle);
						} else {
							importMessage.setColName(paramName);
						}
						importMessage
								.setMessage("excel中第" + tNum + "行" + "第" + paramCol
										+ "列为标题列，不能为空！");
						importMessage.setRowNum(tNum);
						errorList.add(importMessage);
					} else {

						// Exact comparison: with title "Name" configured, a header "Name "
						// differs; with no title configured, paramColTitle is null and any text
						// differs.
						if (!titleVal.equals(paramColTitle)) {
							ImportMessage importMessage = new ImportMessage();

							if (StringUtils.isNotBlank(paramColTitle)) {
								importMessage.setColName(paramColTitle);

								importMessage
										.setMessage("excel中第" + tNum + "行"
												+ "第" + paramCol
												+ "列与模板要求不一致！列名应该是"
												+ paramColTitle);
							} else {
								importMessage.setColName(paramName);
								importMessage.setMessage("excel中第" + tNum + "行"
										+ "第" + paramCol + "列与模板要求不一致！列名应该是"
										+ paramName);
							}
							importMessage.setRowNum(tNum);
							errorList.add(importMessage);
						}
					}
				}
			}

		}

		// Data rows are checked only when the header passed, so a template error returns alone.
		if (errorList.size() == 0) {
			// First data row, 1-based: title-row plus one when title-row is set, else start-row;
			// e.g. title-row 2 gives 3, read at index 2, and start-row is ignored.
			int titleRow = 0;
			// 标题行处理
			if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
				// 获取标题行
				titleRow = Integer.parseInt(paraMap.get("titleRow")) + 1;
			} else {
				titleRow = Integer.parseInt(paraMap.get("startRow"));
			}

			// 表的行数
			for (int rowNum = titleRow - 1; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
				HSSFRow hssfRow = hssfSheet.getRow(rowNum);
				// 判断当前行是否为空 为空跳出循环
				boolean blankRow = isBlankRow(hssfRow);
				if (blankRow) {
					break;
				} else {
					// 获得参数个数
					for (int i = 1; i < list.size(); i++) {
						// 获取参数项
						Map<String, String> paraMaps = list.get(i);
						// hssfRow is non-null here because isBlankRow returns true for null.
						HSSFCell hssfCell = hssfRow.getCell(Integer
								.parseInt(paraMaps.get("paramCol")) - 1);
						String paramName = paraMaps.get("paramName");
						String paramColTitle = paraMaps.get("paramColTitle");
						String paramColRequre = paraMaps
								.get("paramColRequre");
						String paramColDataType = paraMaps
								.get("paramColDataType");
						String paramCol = paraMaps.get("paramCol");
						// A missing cell counts as empty text, which the required check below
						// reports.
						if (hssfCell == null) {
							val = "";
						} else {
							try {
								// Conversion throws for bad input, e.g. "12.5" in an int column
								// fails Integer.valueOf and becomes a data type error.
								val = getValue(hssfCell, paramColDataType);
								if (val == null || val.length() < 1) {
									val = "";
								}
							} catch (Exception e) {
								// The cell holds a value that does not convert, so the required
								// check below neither sees the previous column's value nor reports
								// this cell as empty.
								val = null;
								ImportMessage importMessage = new ImportMessage();
								if (StringUtils.isNotBlank(paramColTitle)) {
									importMessage.setColName(paramColTitle);
								} else {
									importMessage.setColName(paramName);
								}
								int tNum = rowNum + 1;
								importMessage.setMessage("excel中第" + tNum + "行"
										+ "第" + paramCol + "列数据类型有误！");
								importMessage.setRowNum(tNum);
								errorList.add(importMessage);
							}
						}

						// Compared with "true" first so a missing paramColRequre never throws; a
						// null val after a type error does not match "".
						if ("true".equals(paramColRequre) && "".equals(val)) {
							ImportMessage importMessage = new ImportMessage();
							if (StringUtils.isNotBlank(paramColTitle)) {
								importMessage.setColName(paramColTitle);
							} else {
								importMessage.setColName(paramName);
							}
							int tNum = rowNum + 1;
							importMessage.setMessage("excel中第" + tNum + "行"
									+ "第" + paramCol + "列为必填项，但实际为空！");
							importMessage.setRowNum(tNum);
							errorList.add(importMessage);
						}
					}
				}

			}
			return errorList;
		} else {
			return errorList;
		}
	}

	/**
	 * 核查每一行的问题值
	 * 
	 * @param list
	 * @param xssfSheet
	 * @return 2007 以上参数
	 * @throws Exception
	 */
	public static List<ImportMessage> checkExcelAfter(
			List<Map<String, String>> list, XSSFSheet xssfSheet)
			throws Exception {
		// Same checks as checkExcelBefore, for XSSF sheets; a change to the rules must be made in
		// both methods.
		String val = "";// 值
		List<ImportMessage> errorList = new ArrayList<ImportMessage>();

		// 获取配置项
		Map<String, String> paraMap = list.get(0);

		// 判断标题行
		if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
			// 获取标题行
			int titleRow = Integer.parseInt(paraMap.get("titleRow"));

			// title-row is 1-based; getRow takes a 0-based index, and a missing row counts as
			// blank.
			XSSFRow xssfTitleRow = xssfSheet.getRow(titleRow - 1);

			// 判断excel有没有标题
			boolean blankRow = isBlankRow(xssfTitleRow);

			if (blankRow) {
				ImportMessage importMessage = new ImportMessage();
				importMessage.setRowNum(-1);
				importMessage.setColName("");
				importMessage.setMessage("导入模板错误！");
				errorList.add(importMessage);
			} else {
				// 判断excel每列标题和xmI配置项标题是否一致
				for (int i = 1; i < list.size(); i++) {
					// 获取参数项
					Map<String, String> paraMaps = list.get(i);

					XSSFCell xssfCellTitle = xssfTitleRow
							.getCell(Integer.parseInt(paraMaps.get("paramCol")) - 1);
					String titleVal = "";
					if (xssfCellTitle != null) {
						titleVal = String.valueOf(xssfCellTitle
								.getStringCellValue());
					}

					String paramName = paraMaps.get("paramName");
					String paramCol = paraMaps.get("paramCol");

					String paramColTitle = paraMaps.get("paramColTitle");

					int tNum = titleRow;
					if ("".equals(titleVal) || titleVal == null) {
						ImportMessage importMessage = new ImportMessage();
						if (StringUtils.isNotBlank(paramColTitle)) {
							importMessage.setColName(paramColTitle);
						} else {
							importMessage.setColName(paramName);
						}
						importMessage
								.setMessage("excel中第" + tNum + "行" + "第" + paramCol
										+ "列为标题列，不能为空！");
						importMessage.setRowNum(tNum);
						errorList.add(importMessage);
					} else {
						if (!titleVal.equals(paramColTitle)) {
							ImportMessage importMessage = new ImportMessage();

							if (StringUtils.isNotBlank(paramColTitle)) {
								importMessage.setColName(paramColTitle);

								importMessage
										.setMessage("excel中第" + tNum + "行"
												+ "第" + paramCol
												+ "列与模板要求不一致！列名应该是"
												+ paramColTitle);
							} else {
								importMessage.setColName(paramName);
								importMessage.setMessage("excel中第" + tNum + "行"
										+ "第" + paramCol + "列与模板要求不一致！列名应该是"
										+ paramName);
							}

							importMessage.setRowNum(tNum);
							errorList.add(importMessage);
						}
					}
				}
			}

		}

		// The data rows start as in checkExcelBefore: title-row plus one, or start-row when no
		// title row is set.
		if (errorList.size() == 0) {
			int titleRow = 0;
			// 标题行处理
			if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
				// 获取标题行
				titleRow = Integer.parseInt(paraMap.get("titleRow")) + 1;
			} else {
				titleRow = Integer.parseInt(paraMap.get("startRow"));
			}
			// 表的行数
			for (int rowNum = titleRow - 1; rowNum <= xssfSheet.getLastRowNum(); rowNum++) {
				XSSFRow xssfRow = xssfSheet.getRow(rowNum);
				// 判断当前行是否为空 为空跳出循环
				boolean blankRow = isBlankRow(xssfRow);
				if (blankRow) {
					break;
				} else {
					// 获得参数个数
					for (int i = 1; i < list.size(); i++) {
						// 获取参数项
						Map<String, String> paraMaps = list.get(i);
						// The 0-based index goes through Short.valueOf, so param-col must give a
						// value that fits a short; e.g. "1" becomes "0" and index 0.
						XSSFCell xssfCell = xssfRow
								.getCell(Short
										.valueOf(String.valueOf(Integer
												.parseInt(paraMaps
														.get("paramCol")) - 1)));

						String paramName = paraMaps.get("paramName");
						String paramColTitle = paraMaps.get("paramColTitle");
						String paramColRequre = paraMaps
								.get("paramColRequre");
						String paramColDataType = paraMaps
								.get("paramColDataType");
						String paramCol = paraMaps.get("paramCol");
						if (xssfCell == null) {
							val = "";
						} else {
							try {
								// Same conversion as the HSSF path; a value that cannot convert is
								// recorded as a data type error with its 1-based row.
								val = getValue(xssfCell, paramColDataType);
								if (val == null || val.length() < 1) {
									val = "";
								}
							} catch (Exception e) {
								// 记录数据类型错误
								val = null;
								ImportMessage importMessage = new ImportMessage();
								if (StringUtils.isNotBlank(paramColTitle)) {
									importMessage.setColName(paramColTitle);
								} else {
									importMessage.setColName(paramName);
								}
								int tNum = rowNum + 1;
								importMessage.setMessage("excel中第" + tNum + "行"
										+ "第" + paramCol + "列数据类型有误！");
								importMessage.setRowNum(tNum);
								errorList.add(importMessage);
							}
						}

						if ("true".equals(paramColRequre) && "".equals(val)) {
							ImportMessage importMessage = new ImportMessage();
							if (StringUtils.isNotBlank(paramColTitle)) {
								importMessage.setColName(paramColTitle);
							} else {
								importMessage.setColName(paramName);
							}
							int tNum = rowNum + 1;
							importMessage.setMessage("excel中第" + tNum + "行"
									+ "第" + paramCol + "列为必填项，但实际为空！");
							importMessage.setRowNum(tNum);
							errorList.add(importMessage);
						}
					}
				}

			}
			return errorList;
		} else {
			return errorList;
		}
	}

	/**
	 * 2007以上解析文件
	 * 
	 * @param inputStream
	 * @param list
	 * @param xssfSheet
	 * @return
	 * @throws Exception
	 */
	public static List<Object> parseExcel2003AfterFile(InputStream inputStream,
			List<Map<String, String>> list, XSSFSheet xssfSheet)
			throws Exception {
		// Builds one bean per non-blank row, starting at the same first data row as the checks and
		// stopping at the first blank row.
		String val = "";// 值

		// 用于存放通过反射得到的对象
		List<Object> objList = new ArrayList<Object>();

		// 获取配置项
		Map<String, String> paraMap = list.get(0);
		// 起始行
		@SuppressWarnings("unused")
		int startRow = Integer.parseInt(paraMap.get("startRow"));

		// 获取javabean路径
		String pojoType = paraMap.get("pojoType");

		// Same row arithmetic as checkExcelAfter, so checked rows and parsed rows match.
		int titleRow = 0;
		// 标题行处理
		if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
			// 获取标题行
			titleRow = Integer.parseInt(paraMap.get("titleRow")) + 1;
		} else {
			titleRow = Integer.parseInt(paraMap.get("startRow"));
		}
		// 表的行数
		for (int rowNum = titleRow - 1; rowNum <= xssfSheet.getLastRowNum(); rowNum++) {
			XSSFRow xssfRow = xssfSheet.getRow(rowNum);

			// 判断当前行是否为空 为空跳出循环
			boolean blankRow = isBlankRow(xssfRow);
			if (blankRow) {
				break;
			} else {
				// 反射创建对象
				Object obj = getNewObject(pojoType);

				for (int i = 1; i < list.size(); i++) {
					// 获取参数项
					Map<String, String> paraMaps = list.get(i);

					XSSFCell xssfCell = xssfRow
							.getCell(Short.valueOf(String.valueOf(Integer
									.parseInt(paraMaps.get("paramCol")) - 1)));
					
					String paramName = paraMaps.get("paramName");

					// An empty param-name makes the whole parse return null, dropping beans
					// already built.
					if (paramName != null && paramName.length() >= 1) {
						if (xssfCell == null) {
							val = "";
						} else {
							// No data type is applied here: values are set as read, e.g. a
							// date-formatted number as yyyy-MM-dd and other numbers as their text,
							// so the datatype affects validation only.
							val = getValue(xssfCell);
							if (val == null || val.length() < 1) {
								val = "";
							}
						}
						// The bean needs a public setter taking String for every param-name.
						setObjectParam(obj, paramName, val);
					} else {
						return null;
					}
				}
				objList.add(obj);
			}
		}
		return objList;
	}

	/**
	 * 判断2007 行是否为空
	 * 
	 * @param row
	 * @return
	 */
	public static boolean isBlankRow(XSSFRow row) {
		if (row == null)
			return true;
		// POI gives -1 for both first and last cell numbers on a row with no cells, so the loop
		// then runs zero times and the row is blank; getLastCellNum is one past the last index.
		for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
			XSSFCell hcell = row.getCell(i);
			// A row is blank only when every cell in its range is missing or yields empty text.
			boolean blancCell = isBlankCell(hcell);
			if (!blancCell)
				return false;
		}
		return true;
	}
	/**
	 * 判断2003 行是否为空
	 * 
	 * @param row
	 * @return
	 */
	public static boolean isBlankRow(HSSFRow row) {
		if (row == null)
			return true;
		for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
			HSSFCell hcell = row.getCell(i);
			boolean blancCell = isBlankCell(hcell);
			if (!blancCell)
				return false;
		}
		return true;
	}

	/**
	 * 判断2007单元格是否为空
	 * 
	 * @param cell
	 * @return
	 */
	public static boolean isBlankCell(XSSFCell cell) {
		if (cell == null)
			return true;
		// getValue is called twice; for a non-date numeric cell the first call already switches
		// the cell to a string cell, so later reads of that cell see text.
		if (getValue(cell) == null || getValue(cell).length() < 1)
			return true;
		return false;
	}
	/**
	 * 判断2003单元格是否为空
	 * 
	 * @param cell
	 * @return
	 */
	public static boolean isBlankCell(HSSFCell cell) {
		if (cell == null)
			return true;
		if (getValue(cell) == null || getValue(cell).length() < 1)
			return true;
		return false;
	}

	/**
	 * 2007以下解析excel表数据
	 * 
	 * @param inputStream
	 * @param list
	 * @param hssfSheet
	 * @return
	 * @throws Exception
	 */
	public static List<Object> parseExcel2003BeforeFile(InputStream inputStream,
			List<Map<String, String>> list, HSSFSheet hssfSheet)
			throws Exception {
		// HSSF counterpart of parseExcel2003AfterFile, with the same row range and the same null
		// return for an empty param-name.
		String val = "";// 值

		// 用于存放通过反射得到的对象
		List<Object> objList = new ArrayList<Object>();

		// 获取配置项
		Map<String, String> paraMap = list.get(0);
		// 起始行
		@SuppressWarnings("unused")
		int startRow = Integer.parseInt(paraMap.get("startRow"));

		// 获取javabean路径
		String pojoType = paraMap.get("pojoType");

		// Same row arithmetic as checkExcelBefore, so checked rows and parsed rows match.
		int titleRow = 0;
		// 标题行处理
		if (StringUtils.isNotBlank(paraMap.get("titleRow"))) {
			// 获取标题行
			titleRow = Integer.parseInt(paraMap.get("titleRow")) + 1;
		} else {
			titleRow = Integer.parseInt(paraMap.get("startRow"));
		}

		// IMPORT 执行
		// 表的行数
		for (int rowNum = titleRow - 1; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
			HSSFRow hssfRow = hssfSheet.getRow(rowNum);

			// 判断当前行是否为空 为空跳出循环
			boolean blankRow = isBlankRow(hssfRow);
			if (blankRow) {
				break;
			} else {
				// 反射创建对象
				Object obj = getNewObject(pojoType);

				for (int i = 1; i < list.size(); i++) {
					// 获取参数项
					Map<String, String> paraMaps = list.get(i);

					// The cell index is param-col minus one, e.g. param-col "2" reads index 1.
					HSSFCell hssfCell = hssfRow.getCell(Integer.parseInt(paraMaps.get("paramCol")) - 1);
					String paramName = paraMaps.get("paramName");

					if (paramName != null && paramName.length() >= 1) {
						if (hssfCell == null) {
							val = "";
						} else {
							// Raw value without datatype conversion, as in the XSSF parse.
							val = getValue(hssfCell);
							if (val == null || val.length() < 1) {
								val = "";
							}
						}
						// Each column is set through the bean's String setter named after
						// param-name.
						setObjectParam(obj, paramName, val);
					} else {
						return null;
					}
				}
				objList.add(obj);
			}
		}
		return objList;
	}

	/**
	 * 调用接口，获得返回错误信息
	 * 
	 * @param list
	 * @param interfaceName
	 * @param methodName
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	@SuppressWarnings("unchecked")
	private static List<ImportMessage> invokeMethod(List<Object> list,
			String interfaceName, String methodName,
			HttpServletRequest request, int rownum) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		// The Spring context is found through the request's servlet context;
		// getRequiredWebApplicationContext throws IllegalStateException when no web context is
		// registered.
		ApplicationContext ac1 = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession()
						.getServletContext());

		// The interface name from the XML is used as a Spring bean name.
		Object obj = ac1.getBean(interfaceName);

		// The method is looked up on the bean's runtime class and must be public with exactly the
		// parameters (List, HttpServletRequest).
		Method m = obj.getClass().getMethod(methodName,
				new Class<?>[] { List.class, HttpServletRequest.class });

		try {
			List<ImportMessage> tmpList = (List<ImportMessage>) m.invoke(obj,
					new Object[] { list, request });
			List<ImportMessage> resultList = new ArrayList<ImportMessage>();
			for (ImportMessage tempImport : tmpList) {
				// Messages with state below 1 get startRow added to their row number, e.g. row 2
				// with startRow 3 becomes 5; messages with state 1 or more keep their row number.
				if (tempImport.getState() < 1) {
					tempImport.setRowNum(tempImport.getRowNum() + rownum);
				}
				resultList.add(tempImport);
			}
			return resultList;
		} catch (InvocationTargetException e) {
			// An ImportException thrown inside the service is unwrapped and rethrown, so callers
			// see the same type as for validation errors. Any other failure is logged and rethrown,
			// so it is not taken for a missing configuration.
			if (e.getCause() instanceof ImportException) {
				// A new ImportException carries the same messages, so callers catch one type for
				// both sheet errors and service errors.
				throw new ImportException(((ImportException) e.getCause()).getImportMessages());
			}
			logger.error("调用接口获取导入结果发生异常：", e);
			throw e;
		} catch (Exception e) {
			logger.error("调用接口获取导入结果发生异常：", e);
			throw e;
		}
	}

	/**
	 * 处理输入的值
	 * 
	 * @param hssfCell
	 *            输入的值
	 * @return 返回String类型的值
	 */
	@SuppressWarnings("deprecation")
	private static String getValue(HSSFCell hssfCell) {
		// Turns any cell into text, and checks, blank detection and parsing all read through it.
		if (hssfCell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			// 返回布尔类型的值
			return String.valueOf(hssfCell.getBooleanCellValue());
		} else if (hssfCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			// Date-formatted numeric cells come back as yyyy-MM-dd, e.g. a cell showing a date in
			// any display format.
			if(DateUtil.isCellDateFormatted(hssfCell)){
				java.util.Date theDate = hssfCell.getDateCellValue();
                SimpleDateFormat simpleDateFormat =new SimpleDateFormat(DATE_OUTPUT_PATTERNS);
                return simpleDateFormat.format(theDate);
			} else {
			// Switching the cell to string type makes POI render the number as text, e.g. 12 gives
			// "12" rather than "12.0"; this changes the cell in the loaded workbook.
			hssfCell.setCellType(Cell.CELL_TYPE_STRING);
				return String.valueOf(hssfCell.getStringCellValue());
			}
		} else if (hssfCell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			// 返回公式的结果：文本结果取文本，否则取数值
			if (hssfCell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
				return hssfCell.getStringCellValue();
			}
			return String.valueOf(hssfCell.getNumericCellValue());
		} else {
			// 返回字符串类型的值
			return String.valueOf(hssfCell.getStringCellValue());
		}
	}

	/**
	 * 处理输入的值
	 * 
	 * @param hssfCell
	 *            输入的值
	 * @return 返回String类型的值
	 */
	@SuppressWarnings("deprecation")
	private static String getValue(HSSFCell hssfCell, String valclass) {
		// Starts from the plain text and then applies the configured datatype; a null datatype
		// returns the text unchanged.
		String value = getValue(hssfCell);
		if (valclass == null || value == null) {
			return value;
		}
		// Integer.valueOf normalises the text, e.g. "007" becomes "7"; "12.5" or "abc" throws
		// NumberFormatException, which callers record as a data type error.
		if (valclass.equalsIgnoreCase("int")) {
			return Integer.valueOf(value).toString();
		} else if (valclass.equalsIgnoreCase("double")) {
			// Double normalises integers too, e.g. "12" becomes "12.0".
			return Double.valueOf(value).toString();
		} else if (valclass.equalsIgnoreCase("date")) {
			// Formats the cell's own date value instead of its text; a cell holding text makes
			// getDateCellValue throw, which callers report as a data type error.
			java.util.Date theDate = hssfCell.getDateCellValue();
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat(DATE_OUTPUT_PATTERNS);
            return simpleDateFormat.format(theDate);
		} else if (valclass.equalsIgnoreCase("datetime")) {
			// Includes the time part, e.g. "2020-01-31 08:30:00" in this pattern.
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.format(hssfCell.getDateCellValue());
		}
		// Unrecognised datatypes such as "string" return the text unchanged.
		return value;
	}

	/**
	 * 处理输入的值
	 * 
	 * @param xssfCell
	 *            输入的值
	 * @return 返回String类型的值
	 */
	private static String getValue(XSSFCell xssfCell, String valclass) {
		// XSSF counterpart of the HSSF overload, with the same datatype rules and the same
		// exceptions.
		String value = getValue(xssfCell);

		if (valclass == null || value == null) {
			return value;
		}
		if (valclass.equalsIgnoreCase("int")) {
			return Integer.valueOf(value).toString();
		} else if (valclass.equalsIgnoreCase("double")) {
			return Double.valueOf(value).toString();
		} else if (valclass.equalsIgnoreCase("date")) {
			java.util.Date theDate = xssfCell.getDateCellValue();
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat(DATE_OUTPUT_PATTERNS);
            return simpleDateFormat.format(theDate);
		} else if (valclass.equalsIgnoreCase("datetime")) {
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.format(xssfCell.getDateCellValue());
		}

		return value;
	}

	/**
	 * 处理输入的值
	 * 
	 * @param xssfCell
	 *            输入的值
	 * @return 返回String类型的值
	 */
	@SuppressWarnings("deprecation")
	private static String getValue(XSSFCell xssfCell) {
		// XSSF counterpart of the HSSF getValue, with the same rules for boolean, date, numeric,
		// formula and text cells.
		if (xssfCell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			// 返回布尔类型的值
			return String.valueOf(xssfCell.getBooleanCellValue());
		} else if (xssfCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			if(DateUtil.isCellDateFormatted(xssfCell)){
				java.util.Date theDate = xssfCell.getDateCellValue();
                SimpleDateFormat simpleDateFormat =new SimpleDateFormat(DATE_OUTPUT_PATTERNS);
                return simpleDateFormat.format(theDate);
			} else {
				// As in the HSSF version, the cell is switched to string type so the number is
				// read as text, and the loaded workbook changes.
				xssfCell.setCellType(Cell.CELL_TYPE_STRING);
				return String.valueOf(xssfCell.getStringCellValue());
				
			}
		} else if (xssfCell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			// 返回公式的结果：文本结果取文本，否则取数值
			if (xssfCell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
				return xssfCell.getStringCellValue();
			}
			return String.valueOf(xssfCell.getNumericCellValue());
		} else {
			// 返回字符串类型的值
			return String.valueOf(xssfCell.getStringCellValue());
		}
	}

	/**
	 * 给对象的参数赋值
	 * 
	 * @param obj
	 * @param fieldName
	 *            属性名称
	 * @param value
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	private static void setObjectParam(Object obj, String fieldName,
			String value) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Derives the setter from the property name, e.g. "userName" becomes "setUserName"; the
		// callers ensure fieldName is non-empty before calling.
		Class clazz = obj.getClass();
		// 创建set键，通过反射调用方法
		String methodName = "set"
				+ fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
		// 获取方法
		Method setterMethod = clazz.getMethod(methodName, String.class);
		// 运行方法，给对象的参数赋值
		if (setterMethod != null) {
			// getMethod throws NoSuchMethodException when no public setter taking String exists,
			// so a misspelt param-name stops the import.
			setterMethod.invoke(obj, value);
		}

	}

	/**
	 * 实现一个通用的方法
	 * 
	 * @param excelFile
	 *            导入文件
	 * @param xmlFileName
	 *            xml的文件名
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws IOException
	 * @throws DocumentException
	 * @throws SecurityException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 */
	public static List<ImportMessage> importExcel(String version,
			String xmlFileName, File excelFile, HttpServletRequest request,
			String excelName) throws DocumentException, IOException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException, SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException {

		// Missing input yields null instead of an exception, and the caller must handle null.
		if (excelFile == null || !excelFile.exists()) {
			return null;
		} else {
			// version is only checked for being non-empty and is not passed further.
			if (version == null || version.length() < 1) {
				return null;
			} else {
				if (xmlFileName == null || xmlFileName.length() < 1) {
					return null;
				} else {
					List<Map<String, String>> list = getXmlInfo(xmlFileName);

					// Fewer than two entries means the XML was missing, outside importXML, or had
					// no param elements, so the sheet is not read.
					if (list == null || list.size() < 2) {
						return null;
					} else {
						return readXls(excelFile, list, request,excelName);
					}
				}
			}
		}
	}

}
