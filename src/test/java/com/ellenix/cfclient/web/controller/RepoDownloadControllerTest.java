/*
 * Tests zip downloads from the repository: /repoDownload.do packs selected files or a whole folder
 * into a zip, and DownLoadServlet sends it. setUp switches to data folders before signing in and
 * creating a fixture collect, into which each test checks in the files it needs. download runs the
 * servlet on the controller's request and returns the bytes, and entries lists the names of the
 * zip entries.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import com.ellenix.cfclient.web.servlet.DownLoadServlet;
import com.ellenix.test.WebTestSupport;

/** Repository files and folders downloaded as a zip through /repoDownload.do and /DownLoadServlet. */
public class RepoDownloadControllerTest extends WebTestSupport {

	private MockHttpSession session;
	private ResourceFixture fx;

	@Before
	public void setUp() throws Exception {
		// The data folders are switched first, so the fixture and every download in the test use
		// them.
		ResourceFixture.useDataFolders();
		session = signIn("admin", "admin1234");
		fx = ResourceFixture.create("S");
	}

	/**
	 * Reads the zip with ZipInputStream and collects only entry names, in archive order, without
	 * reading contents.
	 */
	private static List entries(byte[] zip) throws Exception {
		List names = new ArrayList();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName());
		in.close();
		return names;
	}

	private byte[] download(MvcResult result) throws Exception {
		// The model's MESSAGE is used as the failure text, so a refused download shows why.
		assertEquals(String.valueOf(result.getModelAndView().getModel().get("MESSAGE")), "/DownLoadServlet", result.getModelAndView().getViewName());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new DownLoadServlet().service(result.getRequest(), response);
		return response.getContentAsByteArray();
	}

	@Test
	public void selectedFilesComeAsOneZip() throws Exception {
		String a = fx.checkIn("/web/", "a.jsp", "A");
		String b = fx.checkIn("/web/", "b.jsp", "B");
		// downName FILE selects individual files. fileName joins the values returned by checkIn
		// with "^".
		MvcResult result = mvc.perform(post("/repoDownload.do").session(session).param("downName", "FILE").param("filePath", "/web/")
				.param("fileName", a + "^" + b).param("collectId", fx.collectId).param("bizId", fx.bizId)).andReturn();
		List names = entries(download(result));
		assertEquals(2, names.size());
		// Entry names keep the full repository path of each file.
		assertTrue(names.toString(), names.contains("/web/a.jsp"));
	}

	@Test
	public void aFolderComesAsAZipNamedAfterTheCollect() throws Exception {
		fx.checkIn("/web/", "c.jsp", "C");
		fx.checkIn("/lib/", "d.txt", "D");
		// A filePath of the collect id followed by a folder asks for that folder, and fileName is
		// not used to pick files here.
		MvcResult result = mvc.perform(post("/repoDownload.do").session(session).param("filePath", fx.collectId + "/web")
				.param("fileName", "x").param("collectId", fx.collectId).param("bizId", fx.bizId)).andReturn();
		List names = entries(download(result));
		assertEquals(names.toString(), 2, names.size());
		// The FILENAME attribute starts with "Collect" and the collect id.
		assertTrue(String.valueOf(result.getRequest().getAttribute("FILENAME")).startsWith("Collect " + fx.collectId));
		// the collect's own folder, a path without a "/"
		result = mvc.perform(post("/repoDownload.do").session(session).param("filePath", fx.collectId)
				.param("fileName", "x").param("collectId", fx.collectId).param("bizId", fx.bizId)).andReturn();
		assertEquals(2, entries(download(result)).size());
	}
}
