/*
 * Exercises the download service's single-file send and its zip downloads against a real Spring
 * context, using temporary folders. Tests read the saved name from the UTF-8 filename in
 * Content-Disposition and the sent zip through unzip. After each zip download, leftOver checks
 * that no temporary folder or zip named after the destination stays under ZipUtil's temp path.
 * They also check path-climbing rejection, empty input, name clashes with other requests or
 * siblings, and cleanup after a failed send.
 */
package com.fenbenix.components.download;

import static org.junit.Assert.*;

import com.fenbenix.components.download.service.DownloadService;
import com.fenbenix.components.download.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.mock.web.DelegatingServletOutputStream;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DownloadServiceTest {
	@Resource(name = "downloadServiceImpl")
	private DownloadService downloads;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A plain request serves every call here; the tests do not depend on its values.
	 */
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * Each file holds its own relative path upper-cased, such as "sub/b.txt" holding "SUB/B.TXT",
	 * so zip contents show which source each entry came from; parent folders are created as
	 * needed.
	 */
	private File dir(String... files) throws Exception {
		File dir = tmp.newFolder();
		for (String f : files) {
			FileUtils.writeStringToFile(new File(dir, f), f.toUpperCase(), StandardCharsets.UTF_8);
		}
		return dir;
	}

	/** The name a browser takes from filename*=UTF-8''... */
	private static String savedName(MockHttpServletResponse response) throws Exception {
		String header = response.getHeader("Content-Disposition");
		assertTrue(header, header.startsWith("attachment;"));
		// Adding 7, the length of "UTF-8''", skips to the encoded name, which may hold only
		// URL-safe characters and percent escapes before decoding.
		String value = header.substring(header.indexOf("UTF-8''") + 7);
		assertTrue(header, value.matches("[\\w.%~-]+"));
		return URLDecoder.decode(value, "UTF-8");
	}

	private static String unzip(MockHttpServletResponse response) throws Exception {
		// A TreeMap sorts the entries by name, so the printed map is stable whatever order the zip
		// uses; folder entries map to "".
		Map<String, String> entries = new TreeMap<>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			entries.put(e.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
		}
		return entries.toString();
	}

	private static String dest() {
		// A random suffix keeps each test's temp folder and zip name from clashing with other
		// runs.
		return "pack" + UUID.randomUUID();
	}

	/** Whether a temp folder or zip named dest is left in the temp path or in a folder there. */
	private static boolean leftOver(String dest) {
		// Only the temp path and its direct subfolders are checked, for an entry starting with
		// dest or a nested dest folder or zip.
		for (File f : new File(ZipUtil.getTempPath()).listFiles()) {
			if (f.getName().startsWith(dest) || new File(f, dest).exists() || new File(f, dest + ".zip").exists()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void downloadFileSendsTheBytesUnderTheSaveNameWithTheFileExtensionAndDeletesWhenAsked() throws Exception {
		File file = new File(dir("x.zip"), "x.zip");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The save name "报告" has no extension, so ".zip" is taken from the file; false keeps the
		// file afterwards.
		downloads.downloadFile("报告", file, false, request, response);
		assertEquals("X.ZIP", response.getContentAsString());
		assertEquals("报告.zip", savedName(response));
		assertTrue(file.exists());

		response = new MockHttpServletResponse();
		// The path overload with true deletes the source once it is sent.
		downloads.downloadFile("report", file.getPath(), true, request, response);
		assertEquals("report.zip", savedName(response));
		assertEquals("X.ZIP", response.getContentAsString());
		assertFalse(file.exists());
	}

	@Test
	public void compressDownloadZipsFilesAndFoldersUnderTheirRenamesAndRemovesTheTempFiles() throws Exception {
		File base = dir("a.txt", "sub/b.txt", "c.txt");
		String dest = dest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Renames apply by position: "a.txt" becomes "说明.txt" (its extension kept), the folder
		// "sub" becomes "资料", and "c.txt" has none, so it keeps its name.
		downloads.compressDownload(dest, new String[] { "a.txt", "sub", "c.txt" }, new String[] { "说明", "资料" },
				base.getPath(), request, response);
		assertEquals(dest + ".zip", savedName(response));
		assertEquals("{" + dest + "/=, " + dest + "/c.txt=C.TXT, " + dest + "/说明.txt=A.TXT, " + dest + "/资料/=, "
				+ dest + "/资料/b.txt=SUB/B.TXT}", unzip(response));
		assertFalse(leftOver(dest));

		// Another request with the same name is under way: its folder and zip are neither mixed in nor removed.
		File other = new File(ZipUtil.getTempPath(), dest + "/other.txt");
		File otherZip = new File(ZipUtil.getTempPath(), dest + ".zip");
		FileUtils.writeStringToFile(other, "OTHER", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(otherZip, "ZIP", StandardCharsets.UTF_8);
		response = new MockHttpServletResponse();
		downloads.compressDownload(dest, new String[] { "c.txt" }, null, base.getPath(), request, response);
		assertEquals("{" + dest + "/=, " + dest + "/c.txt=C.TXT}", unzip(response));
		assertTrue(other.exists());
		assertTrue(otherZip.exists());
		// These leftovers were made by the test itself, so it removes them.
		ZipUtil.deleteFile(other.getParent());
		ZipUtil.deleteFile(otherZip.getPath());
	}

	@Test
	public void compressDownloadRejectsClimbingPathsAndNamesAndSendsNothingForNoFiles() throws Exception {
		File base = dir("a.txt");
		// Each case puts ".." in one place: the source path, the rename or the destination name.
		String[][] cases = { { "../a.txt", "x", dest() }, { "a.txt", "../x", dest() }, { "a.txt", "x", "../" + dest() } };
		for (String[] c : cases) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			try {
				downloads.compressDownload(c[2], new String[] { c[0] }, new String[] { c[1] }, base.getPath(), request,
						response);
				fail(String.join(",", c));
			} catch (IllegalArgumentException expected) {
			}
			// Nothing may be sent for a rejected path, and neither temp files nor anything outside
			// the temp path may be written.
			assertEquals(0, response.getContentAsByteArray().length);
			assertFalse(leftOver(c[2]));
		}
		assertFalse(new File(ZipUtil.getTempPath(), "x.txt").exists());
		assertFalse(new File(new File(ZipUtil.getTempPath()).getParentFile(), cases[2][2] + ".zip").exists());

		MockHttpServletResponse response = new MockHttpServletResponse();
		// With no files there is no Content-Disposition header and no body.
		downloads.compressDownload(dest(), new String[0], null, base.getPath(), request, response);
		assertNull(response.getHeader("Content-Disposition"));
		assertEquals(0, response.getContentAsByteArray().length);
	}

	@Test
	public void compressDownloadOfAFolderZipsItUnderDestFileNameOrItsOwnAndKeepsItsName() throws Exception {
		File folder = dir("f.txt");
		// The Chinese prefix makes the saved name need percent-encoding.
		String dest = "汇总" + UUID.randomUUID();
		MockHttpServletResponse response = new MockHttpServletResponse();
		downloads.compressDownload(dest, folder, request, response);
		assertEquals(dest + ".zip", savedName(response));
		assertEquals("{" + dest + "/=, " + dest + "/f.txt=F.TXT}", unzip(response));
		assertTrue(new File(folder, "f.txt").exists());
		// The folder is zipped under the dest name, but afterwards no folder of that name exists
		// beside it and the original still holds f.txt.
		assertFalse(new File(folder.getParentFile(), dest).exists());
		assertFalse(leftOver(dest));

		response = new MockHttpServletResponse();
		// A blank name " " falls back to the folder's own name.
		downloads.compressDownload(" ", folder, request, response);
		assertEquals(folder.getName() + ".zip", savedName(response));
		assertEquals("{" + folder.getName() + "/=, " + folder.getName() + "/f.txt=F.TXT}", unzip(response));

		// A sibling that already has the name is neither sent nor changed.
		File sibling = new File(folder.getParentFile(), dest);
		FileUtils.writeStringToFile(new File(sibling, "s.txt"), "S", StandardCharsets.UTF_8);
		response = new MockHttpServletResponse();
		downloads.compressDownload(dest, folder, request, response);
		assertEquals("{" + folder.getName() + "/=, " + folder.getName() + "/f.txt=F.TXT}", unzip(response));
		assertEquals("[s.txt]", Arrays.toString(sibling.list()));
		assertTrue(new File(folder, "f.txt").exists());
	}

	@Test
	public void compressDownloadThatFailsToSendLeavesNoTempFilesAndRestoresTheFolderName() throws Exception {
		// Every write throws, so the send fails after the zip has been built.
		MockHttpServletResponse aborted = new MockHttpServletResponse() {
			@Override
			public ServletOutputStream getOutputStream() {
				return new DelegatingServletOutputStream(new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						throw new IOException("aborted");
					}
				});
			}
		};
		String dest = dest();
		File folder = dir("f.txt");
		try {
			downloads.compressDownload(dest, new String[] { "f.txt" }, null, folder.getPath(), request, aborted);
			fail();
		} catch (IOException expected) {
		}
		// Even when sending fails, the temp folder and zip are removed.
		assertFalse(leftOver(dest));
		try {
			downloads.compressDownload(dest, folder, request, aborted);
			fail();
		} catch (IOException expected) {
		}
		// After the failed folder download, f.txt still sits in the folder under its original
		// name.
		assertTrue(new File(folder, "f.txt").exists());
		assertFalse(leftOver(dest));
	}
}
