package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import com.ellenix.cf.util.PathHelper;
import com.ellenix.cfclient.web.servlet.DownLoadServlet;
import com.ellenix.test.WebTestSupport;

/** An attached file downloaded through /download.do and /DownLoadServlet. */
public class DownloadControllerTest extends WebTestSupport {

	@Test
	public void aFileIsSentUnderItsDownloadName() throws Exception {
		File dir = new File(PathHelper.findAttachRoot(), "dl-test");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "log.txt"));
		out.write("build ok".getBytes("UTF-8"));
		out.close();
		MockHttpSession session = signIn("admin", "admin1234");
		MvcResult result = mvc.perform(post("/download.do").session(session).param("filePath", dir.getPath())
				.param("fileName", "log.txt").param("downName", "build.log")).andReturn();
		assertEquals("/DownLoadServlet", result.getModelAndView().getViewName());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new DownLoadServlet().service(result.getRequest(), response);
		assertEquals("build ok", response.getContentAsString());
		assertEquals("attachment;filename=\"build.log\"", response.getHeader("Content-Disposition"));
	}

	@Test
	public void aPathOutsideTheFolderIsNotSent() throws Exception {
		File dir = new File(PathHelper.findAttachRoot(), "dl-test2");
		dir.mkdirs();
		MockHttpSession session = signIn("admin", "admin1234");
		MvcResult result = mvc.perform(post("/download.do").session(session).param("filePath", dir.getPath())
				.param("fileName", "../../../cf.properties")).andReturn();
		assertEquals("download_page", result.getModelAndView().getViewName());
		assertEquals("File Not Found", result.getModelAndView().getModel().get("MESSAGE"));
	}

	@Test
	public void anAttachmentIsFoundByItsInstanceDateAndWriter() throws Exception {
		String dir = com.ellenix.cf.util.AttachFileHelper.getFilePath("REQUEST_SITE", "20260105", "880001", "REQ", "1");
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "spec.txt"));
		out.write("spec".getBytes("UTF-8"));
		out.close();
		MockHttpSession session = signIn("admin", "admin1234");
		MvcResult result = mvc.perform(post("/download.do").session(session).param("method", "buildLogView").param("INST_ID", "880001")
				.param("WRITE_DATE", "20260105").param("USER_ID", "1").param("KUBUN", "REQ").param("fileName", "spec.txt")).andReturn();
		assertEquals("/DownLoadServlet", result.getModelAndView().getViewName());
		assertEquals(new File(dir, "spec.txt"), result.getRequest().getAttribute("SRC"));
	}
}
