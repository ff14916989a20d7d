/*
 * Renders AttachmentTagNew through the shared helper and checks its output HTML. One test shows
 * that the view, print, edit and mark flags keep their set value only when the personal-library
 * flag is "true". The other shows the max-number fallback when the setting is blank.
 */
package com.fenbenix.components.attachment.tag;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttachmentTagNewTest {
	/**
	 * All four flags are set to "true", so any "false" in the output comes from the tag forcing
	 * them off.
	 */
	private static String render(String isIndiDoc) throws Exception {
		AttachmentTagNew tag = new AttachmentTagNew();
		tag.setAttachmentId("g1");
		tag.setIsIndiDoc(isIndiDoc);
		tag.setViewable("true");
		tag.setPrintable("true");
		tag.setEditable("true");
		tag.setIsMarkable("true");
		return AttachmentTagTest.render(tag);
	}

	@Test
	public void outsideThePersonalLibraryTheFourFlagsAreForcedOff() throws Exception {
		String[] flags = {"viewable", "printable", "editable", "isMarkable"};
		// With isIndiDoc "false" every flag input renders value "false". With "true" the same
		// inputs keep "true", each input id being the flag name plus the group id "g1".
		String publicDoc = render("false");
		String indiDoc = render("true");
		for (String flag : flags) {
			assertTrue(publicDoc, publicDoc.contains("id=\"" + flag + "g1\" value=\"false\""));
			assertTrue(indiDoc, indiDoc.contains("id=\"" + flag + "g1\" value=\"true\""));
		}
	}

	@Test
	public void aBlankMaxNumSettingFallsBackTo50() throws Exception {
		AttachmentTagNew tag = new AttachmentTagNew();
		tag.setMaxNum("5");
		// With the attachment.maxNum property blank, an explicit maxNum of 5 is written, while a
		// tag without one gets 50.
		String html = AttachmentTagTest.render(tag, "attachment.maxNum", "");
		assertTrue(html, html.contains("'file_upload_limit' : 5,"));
		html = AttachmentTagTest.render(new AttachmentTagNew(), "attachment.maxNum", "");
		assertTrue(html, html.contains("'file_upload_limit' : 50,"));
	}
}
