/*
 * Renders tags into a mock response and checks the produced HTML for AttachmentTag in both upload
 * modes. The public render helper is shared with the other tag tests; the three-argument form sets
 * a system property only for one render. Tests cover how the allowed types, size, button width and
 * max count are written.
 */
package com.fenbenix.components.attachment.tag;

import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class AttachmentTagTest {
	/**
	 * The page context gets only a response, so the tag writes its HTML into the response body
	 * from doStartTag, and that body is returned as text.
	 */
	public static String render(TagSupport tag) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Setting UTF-8 makes getContentAsString decode the body as UTF-8, so Chinese text in tag
		// output compares correctly.
		response.setCharacterEncoding("UTF-8");
		tag.setPageContext(new MockPageContext(null, null, response));
		tag.doStartTag();
		return response.getContentAsString();
	}

	/** Renders with one setting given as a system property, then clears it. */
	static String render(TagSupport tag, String key, String value) throws Exception {
		// The property is cleared in finally, so a failed render cannot leak the setting into
		// later tests in the same JVM.
		System.setProperty(key, value);
		try {
			return render(tag);
		} finally {
			System.clearProperty(key);
		}
	}

	private static AttachmentTag tag(String uploadType) {
		AttachmentTag tag = new AttachmentTag();
		// Mixed case, a space and a bare "*" are expected to normalize to "*.doc;*.pdf", with "*"
		// dropped and the rest lower-cased.
		tag.setAllowType("DOC, pdf,*");
		tag.setMaxSize("5");
		// "40px" is expected to be written as the number 46 in both upload modes.
		tag.setBtnWidth("40px");
		tag.setAttachmentId("g1");
		tag.setUploadType(uploadType);
		return tag;
	}

	@Test
	public void swfUploadWritesTheNormalizedTypesSizeAndWidth() throws Exception {
		String html = render(tag("swfUpload"));
		assertTrue(html, html.contains("'file_size_limit':'5MB','file_types' : '*.doc;*.pdf'"));
		assertTrue(html, html.contains("'button_width' : 46,"));
		assertTrue(html, html.contains("id=\"attachment\" name=\"attachment\" value=\"g1\""));
	}

	@Test
	public void jQueryFileUploadWritesTheFormInputs() throws Exception {
		String html = render(tag("jQueryFileUpload"));
		// The jQuery mode writes its settings as hidden form inputs rather than script options,
		// with the mode value spelled "jQueryFileupload".
		assertTrue(html, html.contains("value=\"jQueryFileupload\""));
		assertTrue(html, html.contains("name=\"file_size_limit\" value=\"5MB\" /><input type=\"hidden\" name=\"file_types\" value=\"*.doc;*.pdf\""));
		assertTrue(html, html.contains("name=\"button_width\" value=\"46\""));
	}

	@Test
	public void aBlankMaxNumSettingFallsBackTo50() throws Exception {
		AttachmentTag tag = tag("swfUpload");
		tag.setMaxNum("5");
		// A blank attachment.maxNum property leaves an explicit maxNum of 5 in place, and without
		// one the limit falls back to 50.
		String html = render(tag, "attachment.maxNum", "");
		assertTrue(html, html.contains("'file_upload_limit' : 5,"));
		html = render(tag("swfUpload"), "attachment.maxNum", "");
		assertTrue(html, html.contains("'file_upload_limit' : 50,"));
	}
}
