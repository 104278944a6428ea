/*
 * Checks the source sync of /baseline.do: files placed in the CM folder of a business's collect
 * are compared with the repository, and each sync is kept as a baseline. Running the sync twice,
 * with one file changed in between, shows how each file is classed, and the list then reports the
 * baselines.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.test.WebTestSupport;

/** Source sync from the CM folder into the repository, kept as baselines of the business. */
public class BaselineControllerTest extends WebTestSupport {

	/**
	 * Joins each row as path plus name, then =, then the sync type, separated by spaces and
	 * trimmed at the end; a row for /src/Main.java with type N gives /src/Main.java=N.
	 */
	private static String types(ModelAndView mv) {
		List rows = (List) mv.getModel().get("SYNC_RESULT_LIST");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			sb.append(row.get("RES_PATH")).append(row.get("RES_NAME")).append('=').append(row.get("SYNC_TYPE")).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * path must start with a slash, since it is appended straight after the collect id.
	 */
	private static void cmFile(long collectId, String path, String text) throws Exception {
		File f = new File(PathHelper.findCMRoot() + "/" + collectId + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void syncsTheCmSourcesAndListsTheBaselines() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'baseline biz')", RepoDB.p(new Long(bizId)));
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'baseline src', ?)", RepoDB.p(new Long(collectId), new Long(bizId)));
		cmFile(collectId, "/src/Main.java", "class Main {}\n");
		cmFile(collectId, "/src/Util.java", "class Util {}\n");

		ModelAndView mv = handle(session, "/baseline.do", "method", "source_sync_result", "BIZ_ID", String.valueOf(bizId));
		assertEquals("source_sync_page", mv.getViewName());
		assertEquals("RESULT", mv.getModel().get("MODE"));
		// First sync: both files are new (N).
		assertEquals("/src/Main.java=N /src/Util.java=N", types(mv));

		cmFile(collectId, "/src/Util.java", "class Util { int x; }\n");
		mv = handle(session, "/baseline.do", "method", "source_sync_result", "BIZ_ID", String.valueOf(bizId));
		// Second sync: Main.java is unchanged (S), and the edited Util.java is modified (M).
		assertEquals("/src/Main.java=S /src/Util.java=M", types(mv));

		mv = handle(session, "/baseline.do", "method", "list", "BIZ_ID", String.valueOf(bizId));
		assertEquals("baseline_list_page", mv.getViewName());
		// After two sync runs the list is expected to report SIZE 2.
		assertEquals("2", mv.getModel().get("SIZE"));
	}

	@Test
	public void syncWithoutABusinessIsAnError() throws Exception {
		// Without BIZ_ID the sync stops at error_page with the message BIZ_ID is null.
		ModelAndView mv = handle(signIn("admin", "admin1234"), "/baseline.do", "method", "source_sync_result");
		assertEquals("error_page", mv.getViewName());
		assertEquals("BIZ_ID is null", mv.getModel().get("ERROR_MESSAGE"));
	}
}
