/*
 * Renders ImportTag twice: with an XML file set, it defaults to Excel file types, the import URL
 * and the converted button width. With no settings, it allows all types and an empty process URL.
 */
package com.fenbenix.components.attachment.tag;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImportTagTest {
	@Test
	public void anExcelImportDefaultsToExcelTypesAndTheImportUrl() throws Exception {
		ImportTag tag = new ImportTag();
		tag.setXmlFile("userImport");
		tag.setBtnWidth("40px");
		String html = AttachmentTagTest.render(tag);
		// Setting xmlFile alone selects "*.xls;*.xlsx" and the ImportController URL; "40px" is
		// again written as 46.
		assertTrue(html, html.contains("'file_types' : '*.xls;*.xlsx'"));
		assertTrue(html, html.contains("value=\"/component/ImportController/importExcel\""));
		assertTrue(html, html.contains("'button_width' : 46,"));

		html = AttachmentTagTest.render(new ImportTag());
		// With no xmlFile the types are "*.*" and the processUrl input, whose id carries a
		// generated suffix, is empty.
		assertTrue(html, html.contains("'file_types' : '*.*'"));
		assertTrue(html, html.matches("(?s).*id=\"processUrl\\w+\" value=\"\".*"));
	}
}
