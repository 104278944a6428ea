/*
 * Drives the board of /board.do through MockMvc. Posts are written as real multipart bodies, so
 * attachments, repeated fields and client file names reach the controller as a browser form would
 * send them. Most tests take the list page returned by a write, find a post by its title with
 * bbsNo, and follow it into view, edit, download or delete. Board ids carry nanoTime, so each test
 * sees only its own posts.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;

/** The board through BoardController: write with attachments, list, view, download, replies, delete. */
public class BoardControllerTest extends WebTestSupport {

	/**
	 * Marks the part boundaries of the body and must match the boundary named in the Content-Type
	 * header.
	 */
	private static final String BOUNDARY = "----boardTestBoundary";

	/** A write as the form sends it: multipart/form-data; files are {field, client file name, content}. */
	private ModelAndView write(MockHttpSession session, String[] fields, String[][] files) throws Exception {
		// fields holds name and value pairs, and each pair becomes a form-data part in the given
		// order, so a name repeated in fields or files arrives as several values. Each file is a
		// {field, client file name, content} triple sent as text/plain. The closing boundary ends
		// in -- after the last part.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < files.length; i++) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + files[i][0] + "\"; filename=\"" + files[i][1]
					+ "\"\r\nContent-Type: text/plain\r\n\r\n" + files[i][2] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		// The write is posted with the session, and its ModelAndView goes back to the caller: the
		// list page on success, error_page on failure.
		return mvc.perform(post("/board.do?method=write").session(session).contentType("multipart/form-data; boundary=" + BOUNDARY)
				.content(body.toByteArray())).andReturn().getModelAndView();
	}

	/**
	 * Titles come in DATA_LIST order, which is the thread order the tests compare.
	 */
	private static List titles(ModelAndView mv) {
		List titles = new ArrayList();
		List rows = (List) mv.getModel().get("DATA_LIST");
		for (int i = 0; i < rows.size(); i++) titles.add(((HashMap) rows.get(i)).get("TITLE"));
		return titles;
	}

	/**
	 * Returns the BBS_NO of the first row with exactly that title, and fails the test when none
	 * matches.
	 */
	private static String bbsNo(ModelAndView list, String title) {
		List rows = (List) list.getModel().get("DATA_LIST");
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			if (title.equals(row.get("TITLE"))) return row.get("BBS_NO").toString();
		}
		throw new AssertionError("no post " + title);
	}

	@Test
	public void writesAPostWithAttachmentsThatListViewAndDownload() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		String bbsId = "BRDA" + System.nanoTime();
		// a browser that sends the whole client path: the files are saved and listed by their name
		ModelAndView list = write(session, new String[] {"BBS_ID", bbsId, "TITLE", "Release notes", "CONTENT", "see files",
				"WRITER", "1", "WRITE_DATE", "", "WRITER", "1", "WRITE_DATE", ""},
				new String[][] {{"BBS_ATTACH", "C:\\Temp\\a.txt", "alpha"}, {"BBS_ATTACH", "C:\\Temp\\b.txt", "beta"}});
		// WRITER and WRITE_DATE appear once per attachment, in the same order as the two
		// BBS_ATTACH parts.
		assertEquals("board_list_page", list.getViewName());
		assertEquals(bbsId, list.getModel().get("BBS_ID"));
		assertEquals("[Release notes]", titles(list).toString());

		ModelAndView view = handle(session, "/board.do", "method", "view", "BBS_ID", bbsId, "BBS_NO", bbsNo(list, "Release notes"));
		assertEquals("board_view_page", view.getViewName());
		assertEquals("true", view.getModel().get("IS_WRITER"));
		List attach = (List) view.getModel().get("ATTACH_LIST");
		assertEquals(2, attach.size());
		String[] expected = {"a.txt", "alpha", "b.txt", "beta"};
		for (int i = 0; i < 2; i++) {
			HashMap a = (HashMap) attach.get(i);
			// expected holds name and content pairs, so index i*2 is the name and i*2+1 the
			// content of attachment i.
			assertEquals(expected[i * 2], a.get("BBS_ATTACH"));
			// A download is addressed by the group BBS_SITE, the post number as INST_ID, and the
			// attachment's WRITE_DATE, writer and name. It forwards to /DownLoadServlet with the
			// file in request attribute SRC, whose bytes must equal the uploaded content.
			MvcResult down = mvc.perform(post("/download.do").session(session).param("ATTACH_GROUP", "BBS_SITE")
					.param("INST_ID", bbsNo(list, "Release notes")).param("WRITE_DATE", a.get("WRITE_DATE").toString())
					.param("USER_ID", a.get("WRITER").toString()).param("fileName", a.get("BBS_ATTACH").toString())).andReturn();
			assertEquals("/DownLoadServlet", down.getModelAndView().getViewName());
			assertEquals(expected[i * 2 + 1], new String(Files.readAllBytes(((File) down.getRequest().getAttribute("SRC")).toPath()), "UTF-8"));
		}
	}

	@Test
	public void anEditKeepsTheOldAttachmentsAndAddsNewOnes() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		String bbsId = "BRDE" + System.nanoTime();
		ModelAndView list = write(session, new String[] {"BBS_ID", bbsId, "TITLE", "v1", "WRITER", "1", "WRITE_DATE", ""},
				new String[][] {{"BBS_ATTACH", "a.txt", "alpha"}});
		String bbsNo = bbsNo(list, "v1");
		// The edit form supplies the stored WRITE_DATE of a.txt, which the edit sends back and the
		// view afterwards is expected to still show.
		HashMap old = (HashMap) ((List) handle(session, "/board.do", "method", "writeForm", "BBS_ID", bbsId, "BBS_NO", bbsNo)
				.getModel().get("ATTACH_LIST")).get(0);
		// the edit form: the kept file (no new file chosen in its input), then a new one
		list = write(session, new String[] {"BBS_ID", bbsId, "BBS_NO", bbsNo, "PAR_BBS_NO", bbsNo, "MY_REPLYST", "AAAAA", "TITLE", "v2",
				"BBS_ATTACH_OLD", "a.txt", "WRITER", "1", "WRITE_DATE", old.get("WRITE_DATE").toString(),
				"BBS_ATTACH_OLD", "", "WRITER", "1", "WRITE_DATE", ""},
				new String[][] {{"BBS_ATTACH", "", ""}, {"BBS_ATTACH", "c.txt", "gamma"}});
		// The edit updates the post in place, so the list holds v2 alone, and a.txt keeps its
		// original WRITE_DATE next to the new c.txt.
		assertEquals("[v2]", titles(list).toString());
		List attach = (List) handle(session, "/board.do", "method", "view", "BBS_ID", bbsId, "BBS_NO", bbsNo).getModel().get("ATTACH_LIST");
		assertEquals(2, attach.size());
		assertEquals("a.txt", ((HashMap) attach.get(0)).get("BBS_ATTACH"));
		assertEquals(old.get("WRITE_DATE"), ((HashMap) attach.get(0)).get("WRITE_DATE"));
		assertEquals("c.txt", ((HashMap) attach.get(1)).get("BBS_ATTACH"));
	}

	@Test
	public void repliesTakeTheirPlaceInTheThread() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		String bbsId = "BRDR" + System.nanoTime();
		ModelAndView list = write(session, new String[] {"BBS_ID", bbsId, "TITLE", "root", "CONTENT", "c"}, new String[0][]);
		String root = bbsNo(list, "root");
		// A reply gives the root's number and the REPLYST of the post it answers; r1 and r2 both
		// answer the root, AAAAA.
		write(session, new String[] {"BBS_ID", bbsId, "TITLE", "r1", "PAR_BBS_NO", root, "PAR_REPLYST", "AAAAA"}, new String[0][]);
		write(session, new String[] {"BBS_ID", bbsId, "TITLE", "r2", "PAR_BBS_NO", root, "PAR_REPLYST", "AAAAA"}, new String[0][]);
		// r1a and r1b answer BAAAA and are listed right after r1, so r1 holds BAAAA; as the second
		// answer to it, r1b is expected to get BCAAA.
		write(session, new String[] {"BBS_ID", bbsId, "TITLE", "r1a", "PAR_BBS_NO", root, "PAR_REPLYST", "BAAAA"}, new String[0][]);
		list = write(session, new String[] {"BBS_ID", bbsId, "TITLE", "r1b", "PAR_BBS_NO", root, "PAR_REPLYST", "BAAAA"}, new String[0][]);
		assertEquals("[root, r1, r1a, r1b, r2]", titles(list).toString());
		ModelAndView view = handle(session, "/board.do", "method", "view", "BBS_ID", bbsId, "BBS_NO", bbsNo(list, "r1b"));
		assertEquals("BCAAA", ((HashMap) view.getModel().get("DATA")).get("REPLYST"));
	}

	@Test
	public void aFailedWriteIsReported() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		String bbsId = "BRDF" + System.nanoTime();
		// A non-numeric VIEW_ORDER makes the write fail: the error page is shown and no post is
		// left in the list.
		ModelAndView mv = write(session, new String[] {"BBS_ID", bbsId, "TITLE", "bad order", "VIEW_ORDER", "first"}, new String[0][]);
		assertEquals("error_page", mv.getViewName());
		assertEquals(0, ((List) handle(session, "/board.do", "method", "list", "BBS_ID", bbsId).getModel().get("DATA_LIST")).size());
	}

	@Test
	public void deleteRefusesAPostWithRepliesAndAnotherUsersPost() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		String bbsId = "BRDD" + System.nanoTime();
		String root = bbsNo(write(admin, new String[] {"BBS_ID", bbsId, "TITLE", "root"}, new String[0][]), "root");
		String reply = bbsNo(write(admin, new String[] {"BBS_ID", bbsId, "TITLE", "reply", "PAR_BBS_NO", root, "PAR_REPLYST", "AAAAA"}, new String[0][]), "reply");

		// A post with replies is refused, and the view page comes back with the message.
		ModelAndView mv = handle(admin, "/board.do", "method", "delete", "BBS_ID", bbsId, "BBS_NO", root);
		assertEquals("board_view_page", mv.getViewName());
		assertEquals("The post has replies and cannot be deleted.", mv.getModel().get("ERROR_MESSAGE"));

		// user1 is refused on a post written by admin.
		mv = handle(signIn("user1", "user1234"), "/board.do", "method", "delete", "BBS_ID", bbsId, "BBS_NO", reply);
		assertEquals("Only the writer can change or delete this post.", mv.getModel().get("ERROR_MESSAGE"));

		// The writer deletes the reply, which has no replies of its own, and the list then holds
		// only root.
		mv = handle(admin, "/board.do", "method", "delete", "BBS_ID", bbsId, "BBS_NO", reply);
		assertEquals("board_list_page", mv.getViewName());
		assertTrue(titles(mv).equals(java.util.Arrays.asList("root")));
	}
}
