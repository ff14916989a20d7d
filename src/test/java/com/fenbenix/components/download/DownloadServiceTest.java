package com.fenbenix.components.download;

import static org.junit.Assert.*;

import com.fenbenix.components.download.service.DownloadService;
import com.fenbenix.components.download.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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

	private final MockHttpServletRequest request = new MockHttpServletRequest();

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
		String value = header.substring(header.indexOf("UTF-8''") + 7);
		assertTrue(header, value.matches("[\\w.%~-]+"));
		return URLDecoder.decode(value, "UTF-8");
	}

	private static String unzip(MockHttpServletResponse response) throws Exception {
		Map<String, String> entries = new TreeMap<>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			entries.put(e.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
		}
		return entries.toString();
	}

	private static String dest() {
		return "pack" + UUID.randomUUID();
	}

	@Test
	public void downloadFileSendsTheBytesUnderTheSaveNameWithTheFileExtensionAndDeletesWhenAsked() throws Exception {
		File file = new File(dir("x.zip"), "x.zip");
		MockHttpServletResponse response = new MockHttpServletResponse();
		downloads.downloadFile("报告", file, false, request, response);
		assertEquals("X.ZIP", response.getContentAsString());
		assertEquals("报告.zip", savedName(response));
		assertTrue(file.exists());

		response = new MockHttpServletResponse();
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
		downloads.compressDownload(dest, new String[] { "a.txt", "sub", "c.txt" }, new String[] { "说明", "资料" },
				base.getPath(), request, response);
		assertEquals(dest + ".zip", savedName(response));
		assertEquals("{" + dest + "/=, " + dest + "/c.txt=C.TXT, " + dest + "/说明.txt=A.TXT, " + dest + "/资料/=, "
				+ dest + "/资料/b.txt=SUB/B.TXT}", unzip(response));
		assertFalse(new File(ZipUtil.getTempPath(), dest).exists());
		assertFalse(new File(ZipUtil.getTempPath(), dest + ".zip").exists());
	}

	@Test
	public void compressDownloadRejectsClimbingPathsAndNamesAndSendsNothingForNoFiles() throws Exception {
		File base = dir("a.txt");
		String[][] cases = { { "../a.txt", "x", dest() }, { "a.txt", "../x", dest() }, { "a.txt", "x", "../" + dest() } };
		for (String[] c : cases) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			try {
				downloads.compressDownload(c[2], new String[] { c[0] }, new String[] { c[1] }, base.getPath(), request,
						response);
				fail(String.join(",", c));
			} catch (IllegalArgumentException expected) {
			}
			assertEquals(0, response.getContentAsByteArray().length);
			ZipUtil.deleteFile(ZipUtil.getTempPath() + "/" + c[2]);
		}
		assertFalse(new File(ZipUtil.getTempPath(), "x.txt").exists());
		assertFalse(new File(new File(ZipUtil.getTempPath()).getParentFile(), cases[2][2] + ".zip").exists());

		MockHttpServletResponse response = new MockHttpServletResponse();
		downloads.compressDownload(dest(), new String[0], null, base.getPath(), request, response);
		assertNull(response.getHeader("Content-Disposition"));
		assertEquals(0, response.getContentAsByteArray().length);
	}

	@Test
	public void compressDownloadOfAFolderZipsItUnderDestFileNameOrItsOwnAndKeepsItsName() throws Exception {
		File folder = dir("f.txt");
		String dest = "汇总" + UUID.randomUUID();
		MockHttpServletResponse response = new MockHttpServletResponse();
		downloads.compressDownload(dest, folder, request, response);
		assertEquals(dest + ".zip", savedName(response));
		assertEquals("{" + dest + "/=, " + dest + "/f.txt=F.TXT}", unzip(response));
		assertTrue(new File(folder, "f.txt").exists());
		assertFalse(new File(folder.getParentFile(), dest).exists());
		assertFalse(new File(ZipUtil.getTempPath(), dest + ".zip").exists());

		response = new MockHttpServletResponse();
		downloads.compressDownload(" ", folder, request, response);
		assertEquals(folder.getName() + ".zip", savedName(response));
		assertEquals("{" + folder.getName() + "/=, " + folder.getName() + "/f.txt=F.TXT}", unzip(response));
	}
}
