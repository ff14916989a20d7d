/*
 * Renders DownloadTag through AttachmentTagTest.render in three setups and compares the exact
 * markup. Without an element id the tag writes its own anchor. With one it writes a jsRequire
 * input instead. Blank attributes are dropped and values are HTML-escaped.
 */
package com.fenbenix.components.download.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenix.components.attachment.tag.AttachmentTagTest;

import org.junit.Test;

public class DownloadTagTest {
	@Test
	public void writesTheDefaultAnchorWithoutElementIdOmitsBlankAttributesAndEscapesValues() throws Exception {
		DownloadTag tag = new DownloadTag();
		tag.setUrl("/d");
		tag.setFiles(" ");
		tag.setAttr("class=\"x\"");
		// The anchor's generated id is download_ followed by 32 word characters, and the hidden
		// input repeats it through the regex back-reference \1. The blank files value produces no
		// files attribute.
		String html = AttachmentTagTest.render(tag);
		assertTrue(html, html.matches(".*<a class=\"x\" id=\"(download_\\w{32})\" href=\"#\" notrans>下载</a>"
				+ "<input type=\"hidden\" class=\"GDownload\" url='/d'  elementId='\\1' />"));

		tag = new DownloadTag();
		tag.setElementId("e1");
		assertEquals("<input name=\"jsRequire\" type=\"hidden\" value=\"component/downloadInit\"/>"
				+ "<input type=\"hidden\" class=\"GDownload\" elementId='e1' />", AttachmentTagTest.render(tag));

		tag = new DownloadTag();
		tag.setElementId("e1");
		// The apostrophe becomes &#39; because these attribute values sit in single quotes.
		tag.setFiles("it's/<b>.txt");
		tag.setRenames("\"报表\" & 1");
		assertEquals("<input name=\"jsRequire\" type=\"hidden\" value=\"component/downloadInit\"/>"
				+ "<input type=\"hidden\" class=\"GDownload\" files='it&#39;s/&lt;b&gt;.txt'  renames='&quot;报表&quot; &amp; 1'  elementId='e1' />",
				AttachmentTagTest.render(tag));
	}
}
