package com.fenbenix.components.attachment.tag;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttachmentZWTagTest {
	@Test
	public void writesTheTemplateWithTheGivenOrAGeneratedGroupId() throws Exception {
		AttachmentZWTag tag = new AttachmentZWTag();
		tag.setAttachmentId("g1");
		tag.setPrintBtn("false");
		String html = AttachmentTagTest.render(tag);
		assertTrue(html, html.contains("id=\"attachment\" name=\"attachment\" value=\"g1\""));
		assertTrue(html, html.matches("(?s).*id=\"printBtn\\w{32}\" value=\"false\".*"));

		html = AttachmentTagTest.render(new AttachmentZWTag());
		assertTrue(html, html.matches("(?s).*id=\"attachment\" name=\"attachment\" value=\"\\w{32}\".*"));
	}
}
