/*
 * Renders AttachmentZWTag and checks that its HTML carries the given group id or a generated
 * 32-character one. It also checks the tag can load its template through the thread's context
 * class loader when the class folder's path contains a space.
 */
package com.fenbenix.components.attachment.tag;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttachmentZWTagTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesTheTemplateWithTheGivenOrAGeneratedGroupId() throws Exception {
		AttachmentZWTag tag = new AttachmentZWTag();
		tag.setAttachmentId("g1");
		tag.setPrintBtn("false");
		String html = AttachmentTagTest.render(tag);
		assertTrue(html, html.contains("id=\"attachment\" name=\"attachment\" value=\"g1\""));
		// The print-button input id ends in 32 word characters, so it is distinct per render, and
		// it carries the value "false" that was set.
		assertTrue(html, html.matches("(?s).*id=\"printBtn\\w{32}\" value=\"false\".*"));

		// Without an attachment id the tag fills the hidden input with a generated 32-character
		// id.
		html = AttachmentTagTest.render(new AttachmentZWTag());
		assertTrue(html, html.matches("(?s).*id=\"attachment\" name=\"attachment\" value=\"\\w{32}\".*"));
	}

	@Test
	public void findsTheTemplateUnderAClassFolderWhosePathHasASpace() throws Exception {
		// The space in "web app" makes the folder's URL percent-encoded, which the template lookup
		// must still resolve to a file.
		File root = temp.newFolder("web app");
		File template = new File(root, "tag/tmpl/attachmentZW_tmpl/attachmentZW-tmpl.html");
		template.getParentFile().mkdirs();
		template.createNewFile();
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// A null parent means only this folder is searched, so the empty template made above is
		// the one found; the old loader is restored in finally.
		thread.setContextClassLoader(new URLClassLoader(new URL[] {root.toURI().toURL()}, null));
		try {
			String html = AttachmentTagTest.render(new AttachmentZWTag());
			assertTrue(html, html.contains("class=\"attachmentZW\""));
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
