/*
 * Creates a new BoardSvl for each request and serves mock requests through it, reading the page
 * each one forwards to. A LIST request yields the list page. A hand-built multipart INSERT stores
 * a post with an attachment, and a DELETE removes it. BoardMgr is called directly to check the
 * stored posts and attachments. Further tests cover a request with no MODE and a NEXT_URL outside
 * the board.
 */
package com.ellenix.cfclient.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.ellenix.test.WebTestSupport;

/** The board servlet at /BoardSvl: LIST, INSERT (multipart, with an attachment) and DELETE forward to their page. */
public class BoardSvlTest extends WebTestSupport {

	/**
	 * The same boundary string is used in the Content-Type header and to separate the parts of the
	 * body, so the two must match.
	 */
	private static final String BOUNDARY = "----boardSvlBoundary";

	private MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		BoardSvl svl = new BoardSvl();
		// Each request gets a servlet newly initialised on the test's servlet context. The result
		// is read as the forwarded URL of the mock response.
		svl.init(new MockServletConfig(context.getServletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		svl.service(request, response);
		return response;
	}

	private MockHttpServletRequest request(MockHttpSession session, String method) {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), method, "/BoardSvl");
		request.setSession(session);
		return request;
	}

	private static List posts(String bbsId) {
		HashMap in = new HashMap();
		in.put("BBS_ID", bbsId);
		in.put("SEARCH_STRING", "");
		// ORDER_BY is passed as a SQL fragment sorting the posts by BBS_NO.
		in.put("ORDER_BY", "ORDER BY C.BBS_NO");
		return (List) new BoardMgr().getList(in).get("RETURN_LIST");
	}

	@Test
	public void insertsListsAndDeletesAPost() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// A unique board id keeps the post count below at one for each run.
		String bbsId = "SVL" + System.nanoTime();

		MockHttpServletRequest list = request(session, "GET");
		list.addParameter("MODE", "LIST");
		list.addParameter("BBS_ID", bbsId);
		String page = run(list).getForwardedUrl();
		assertTrue(page, page.endsWith("/bbs/bbsList.jsp"));

		MockHttpServletRequest insert = request(session, "POST");
		// The mock request does not parse a multipart body into parameters. MODE is therefore
		// added as a plain parameter, while NEXT_URL is carried only in the query string.
		insert.setQueryString("MODE=INSERT&NEXT_URL=" + page);
		insert.addParameter("MODE", "INSERT");
		insert.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Form fields in name/value pairs. WRITE_DATE is sent empty.
		String[] fields = {"BBS_ID", bbsId, "TITLE", "servlet", "WRITER", "1", "WRITE_DATE", ""};
		for (int i = 0; i < fields.length; i += 2) {
			// Each part is a boundary line, a Content-Disposition header naming the field, a blank
			// line, then the value followed by CRLF.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		// The attachment part carries a filename. The closing boundary ends with "--" to mark the
		// end of the body.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"BBS_ATTACH\"; filename=\"log.txt\"\r\n\r\nline\r\n--"
				+ BOUNDARY + "--\r\n").getBytes("UTF-8"));
		insert.setContent(body.toByteArray());
		String next = run(insert).getForwardedUrl();
		// After the insert, the servlet forwards to the list page with the submitted fields in the
		// query, for example "TITLE=servlet".
		assertTrue(next, next.startsWith(page + "?") && next.contains("TITLE=servlet"));

		List posts = posts(bbsId);
		assertEquals(1, posts.size());
		String bbsNo = ((HashMap) posts.get(0)).get("BBS_NO").toString();
		HashMap key = new HashMap();
		key.put("BBS_NO", bbsNo);
		// getView by BBS_NO lists the post's attachments, and the stored name is the uploaded
		// "log.txt".
		List attach = (List) new BoardMgr().getView(key).get("BBS_ATTACH_LIST");
		assertEquals("log.txt", ((HashMap) attach.get(0)).get("BBS_ATTACH"));

		MockHttpServletRequest delete = request(session, "POST");
		delete.addParameter("MODE", "DELETE");
		delete.addParameter("BBS_NO", bbsNo);
		delete.addParameter("NEXT_URL", page + "?BBS_ID=" + bbsId);
		// The delete forwards to NEXT_URL exactly as given and leaves the board with no posts.
		assertEquals(page + "?BBS_ID=" + bbsId, run(delete).getForwardedUrl());
		assertEquals(0, posts(bbsId).size());
	}

	@Test
	public void withoutAModeTheListIsShown() throws Exception {
		String page = run(request(signIn("admin", "admin1234"), "GET")).getForwardedUrl();
		// A request without MODE still forwards to the list page.
		assertTrue(page, page != null && page.endsWith("/bbs/bbsList.jsp"));
	}

	@Test
	public void aNextPageOutsideTheBoardGivesTheList() throws Exception {
		MockHttpServletRequest list = request(signIn("admin", "admin1234"), "GET");
		list.addParameter("MODE", "LIST");
		list.addParameter("NEXT_URL", "/changeflow/error.jsp");
		// A NEXT_URL outside the board is not followed, and the list page is shown instead.
		assertEquals("/changeflow/bbs/bbsList.jsp", run(list).getForwardedUrl());
	}
}
