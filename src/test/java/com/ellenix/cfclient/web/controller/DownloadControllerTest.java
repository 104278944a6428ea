/*
 * Tests file download: /download.do checks and resolves a file, then names the /DownLoadServlet
 * view, and the servlet streams the bytes. A file is given either by folder and name or by the
 * instance, date, kind and writer of an attachment. Paths that climb out of the folder or point
 * outside the download area come back on download_page with "File Not Found". A request attachment
 * is refused until the signed-in user takes part in the request's worklist.
 */
package com.ellenix.cfclient.web.controller;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cfclient.web.servlet.DownLoadServlet;
import com.ellenix.test.WebTestSupport;

/** A build log and an attached file downloaded through /download.do and /DownLoadServlet. */
public class DownloadControllerTest extends WebTestSupport {

	@Test
	public void aFileIsSentUnderItsDownloadName() throws Exception {
		// The file is written under the build result root, because the second test shows that a
		// folder outside the download area is refused.
		File dir = new File(PathHelper.findBuildResultRoot(), "dl-test");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "log.txt"));
		out.write("build ok".getBytes("UTF-8"));
		out.close();
		MockHttpSession session = signIn("admin", "admin1234");
		// downName sets the name the browser saves the file under, separate from the stored
		// fileName.
		MvcResult result = mvc.perform(post("/download.do").session(session).param("filePath", dir.getPath())
				.param("fileName", "log.txt").param("downName", "build.log")).andReturn();
		assertEquals("/DownLoadServlet", result.getModelAndView().getViewName());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The servlet is run by hand on the same request object, which still carries the
		// attributes the controller set, so the streamed bytes can be checked.
		new DownLoadServlet().service(result.getRequest(), response);
		assertEquals("build ok", response.getContentAsString());
		// The header carries downName ("build.log"), not the stored name "log.txt".
		assertEquals("attachment;filename=\"build.log\"", response.getHeader("Content-Disposition"));
	}

	@Test
	public void aPathOutsideTheFolderIsNotSent() throws Exception {
		File dir = new File(PathHelper.findBuildResultRoot(), "dl-test2");
		dir.mkdirs();
		MockHttpSession session = signIn("admin", "admin1234");
		MvcResult result = mvc.perform(post("/download.do").session(session).param("filePath", dir.getPath())
				.param("fileName", "../../../cf.properties")).andReturn();
		assertEquals("download_page", result.getModelAndView().getViewName());
		assertEquals("File Not Found", result.getModelAndView().getModel().get("MESSAGE"));
		// A file that does exist (web.xml) is also refused, because its folder lies outside the
		// download area.
		result = mvc.perform(post("/download.do").session(session).param("filePath", new File("src/main/webapp/WEB-INF").getAbsolutePath())
				.param("fileName", "web.xml")).andReturn();
		assertEquals("File Not Found", result.getModelAndView().getModel().get("MESSAGE"));
	}

	@Test
	public void aRequestAttachmentIsSentOnlyToThoseWhoTakePartInTheRequest() throws Exception {
		// The attachment folder is derived from site, write date, instance id, kind and writer id,
		// and the request parameters below must repeat those same values.
		String dir = com.ellenix.cf.util.AttachFileHelper.getFilePath("REQUEST_SITE", "20260106", "880002", "REQ", "1");
		FileTransfer.writeFile(new File(dir, "plan.txt"), "plan".getBytes("UTF-8"));
		MockHttpServletRequestBuilder download = post("/download.do").session(signIn("user1", "user1234")).param("INST_ID", "880002")
				.param("WRITE_DATE", "20260106").param("USER_ID", "1").param("KUBUN", "REQ").param("fileName", "plan.txt");
		// The refusal surfaces as an exception from MockMvc whose cause mentions "no permission",
		// not as a view.
		try {
			mvc.perform(download);
			fail("user1 has no part in the request");
		} catch (Exception e) {
			assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("no permission"));
		}
		// The work id comes from the sequence so that it cannot clash with existing worklist rows.
		String work = value("SELECT WF_WORK_SEQ.NEXTVAL FROM DUAL");
		sql("INSERT INTO WF_INST (INST_ID, PROC_ID) VALUES (880002, 1)");
		sql("INSERT INTO WF_WORKLIST (WORK_ID, INST_ID, ACT_ID) VALUES (?, 880002, 1)", work);
		// Participant 2 is added to the request. The passing download that follows shows this
		// makes user1 a participant.
		sql("INSERT INTO WF_WORKPARTICIPANT (WORK_ID, PARTICIPANT_ID) VALUES (?, 2)", work);
		// The same request builder is performed again, so only the added worklist rows differ
		// between the refusal and the success.
		assertEquals("/DownLoadServlet", mvc.perform(download).andReturn().getModelAndView().getViewName());
	}

	@Test
	public void anAttachmentIsFoundByItsInstanceDateAndWriter() throws Exception {
		String dir = com.ellenix.cf.util.AttachFileHelper.getFilePath("REQUEST_SITE", "20260105", "880001", "REQ", "1");
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "spec.txt"));
		out.write("spec".getBytes("UTF-8"));
		out.close();
		MockHttpSession session = signIn("admin", "admin1234");
		// Even with method buildLogView, the instance, date, writer and kind parameters are enough
		// to locate the attachment.
		MvcResult result = mvc.perform(post("/download.do").session(session).param("method", "buildLogView").param("INST_ID", "880001")
				.param("WRITE_DATE", "20260105").param("USER_ID", "1").param("KUBUN", "REQ").param("fileName", "spec.txt")).andReturn();
		assertEquals("/DownLoadServlet", result.getModelAndView().getViewName());
		// The SRC request attribute holds the resolved file, which is what the servlet streams.
		assertEquals(new File(dir, "spec.txt"), result.getRequest().getAttribute("SRC"));
	}
}
