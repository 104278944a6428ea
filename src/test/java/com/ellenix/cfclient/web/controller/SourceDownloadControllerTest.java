/*
 * Downloads a version of a resource through /sourceDownload.do and, when no version is given,
 * checks the error page. The controller only answers the servlet path as its view, so the first
 * test runs DownLoadServlet itself on the same request to read the body and the
 * Content-Disposition header. The fixture checks two versions in first, which shows that the
 * requested version is sent rather than the latest.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import com.ellenix.cfclient.web.servlet.DownLoadServlet;
import com.ellenix.test.WebTestSupport;

/** A version of a resource downloaded through /sourceDownload.do and the /SourceDownLoadServlet it forwards to. */
public class SourceDownloadControllerTest extends WebTestSupport {

	@Test
	public void aVersionIsSentAsAFile() throws Exception {
		// The zip and temporary download folders are pointed at the test's data folder before
		// anything is downloaded.
		ResourceFixture.useDataFolders();
		ResourceFixture fx = ResourceFixture.create("S");
		String resId = fx.checkIn("/src/", "S.java", "first\n");
		fx.checkIn("/src/", "S.java", "second\n");
		MockHttpSession session = signIn("admin", "admin1234");
		MvcResult result = mvc.perform(post("/sourceDownload.do").session(session).param("RES_ID", resId)
				.param("VERSION_ID", "0").param("DEV_VERSION_ID", "1")).andReturn();
		assertEquals("/SourceDownLoadServlet", result.getModelAndView().getViewName());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The controller's request is passed on as it is, so the servlet sees what the controller
		// set on it.
		new DownLoadServlet().service(result.getRequest(), response);
		assertEquals("first\n", response.getContentAsString());
		// The file name is quoted in the header and is the resource's own name.
		assertEquals("attachment;filename=\"S.java\"", response.getHeader("Content-Disposition"));
	}

	@Test
	public void aMissingVersionIsAnError() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// RES_ID alone is sent, and a missing VERSION_ID gives the same message as the resource
		// source view.
		MvcResult result = mvc.perform(post("/sourceDownload.do").session(session).param("RES_ID", "1")).andReturn();
		assertEquals("error_page", result.getModelAndView().getViewName());
		assertEquals("Version Id is null or empty", result.getModelAndView().getModel().get("ERROR_MESSAGE"));
	}
}
