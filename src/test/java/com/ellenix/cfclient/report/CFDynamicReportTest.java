/*
 * Seeds business, workflow instance, request and RIMS rows, runs each report template through
 * ReportRunner.main with CFDynamicReport as the report class, and parses the XML it prints. run
 * asserts that every call filled result_info col1, so templates whose rows are not counted are
 * still checked for having run their query. The second test checks that the delay report counts an
 * unfinished request as of today.
 */
package com.ellenix.cfclient.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import itplus.reportCenter.custom.ReportRunner;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The report server's runner asks CFDynamicReport for each template's statistics over the database. */
public class CFDynamicReportTest extends WebTestSupport {

	/**
	 * Lays out the runner's arguments as class name, template, sheet and then the template
	 * parameters. For example, run("CF_REQUEST_BIZ", "1", "ACCEPTED_DT", from, to) passes {class,
	 * "CF_REQUEST_BIZ", "1", "ACCEPTED_DT", from, to}.
	 */
	private static Element run(String template, String sheet, String... params) throws Exception {
		String[] args = new String[params.length + 3];
		args[0] = CFDynamicReport.class.getName();
		args[1] = template;
		args[2] = sheet;
		System.arraycopy(params, 0, args, 3, params.length);
		// The report is printed to System.out, so that stream is swapped for a UTF-8 buffer. The
		// finally block restores the original even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ReportRunner.main(args);
		} finally {
			System.setOut(out);
		}
		// The whole printed output is parsed as one XML document, so anything else printed during
		// the run would break the parse.
		Document doc = new SAXBuilder().build(new StringReader(printed.toString("UTF-8")));
		Element root = doc.getRootElement();
		// An empty col1 in result_info means the template ran no query, and the message names the
		// template and sheet.
		assertNotNull(template + ":" + sheet + " ran no query", root.getChild("result_info").getAttributeValue("col1"));
		return root;
	}

	private static List results(Element root) {
		// Returns the result elements in document order, so get(0) is the report's first row.
		return root.getChildren("result");
	}

	@Test
	public void everyTemplateAnswersItsStatistics() throws Exception {
		WorkHost.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (95601, 'Report business')");
		WorkHost.update("INSERT INTO WF_INST (INST_ID, PROC_ID, PROC_VER_ID, INST_NAME, INST_STATUS_CD, START_USER_ID, START_DT, END_DT) VALUES (95601, 1, 1, 'r1', 'FINISHED', 2, '19980301100000', '19980303100000')");
		WorkHost.update("INSERT INTO WF_INST (INST_ID, PROC_ID, PROC_VER_ID, INST_NAME, INST_STATUS_CD, START_USER_ID, START_DT) VALUES (95602, 1, 1, 'r2', 'ACTIVE', 2, '19980302100000')");
		WorkHost.update("INSERT INTO CF_USER_REQUEST (INST_ID, PROC_ID, CHANGE_TITLE, BIZ_ID, STATUS, WRITE_USER_ID, WRITE_DEP_ID, WRITE_DT, ACCEPTED_DT) VALUES (95601, 1, 'First 95601', 95601, 'FINISHED', 2, 1, '19980301100000', '19980301')");
		WorkHost.update("INSERT INTO CF_USER_REQUEST (INST_ID, PROC_ID, CHANGE_TITLE, BIZ_ID, STATUS, WRITE_USER_ID, WRITE_DEP_ID, WRITE_DT, ACCEPTED_DT) VALUES (95602, 1, 'Second 95601', 95601, 'ACTIVE', 2, 1, '19980302100000', '19980302')");
		WorkHost.update("INSERT INTO RIMS_CODE (MACODE, CDCODE, CDNAME) VALUES ('JAWONP', 'AC', 'Accounts')");
		WorkHost.update("INSERT INTO RIMS_RESOURCE_MASTER (rm_rsrcname, rm_syscd, rm_rsrccd, rm_lstver, rm_dsncd, rm_editor, rm_prjno, rm_qrycd, rm_cmpchk, rm_acptno, rm_PRCDATE, rm_acptdate) VALUES ('ACPGM01', 'AC', 'PGM', '0002', 'D1', 'kim', 'PRJ1', '04', '1', 'A0010101', DATE '1998-03-01', DATE '1998-03-01')");
		WorkHost.update("INSERT INTO RIMS_RESOURCE_MASTER (rm_rsrcname, rm_syscd, rm_rsrccd, rm_lstver, rm_dsncd, rm_editor, rm_prjno, rm_qrycd, rm_cmpchk, rm_acptno, rm_PRCDATE, rm_acptdate) VALUES ('ACPGM02', 'AC', 'PGM', '0000', 'D1', 'lee', 'PRJ1', '04', '0', 'A0010102', DATE '1998-03-02', DATE '1998-03-02')");
		WorkHost.update("INSERT INTO RIMS_RESOURCE_LOG (rm_acptno, rm_rsrcname, rm_editor, rm_acptdate) VALUES ('A0010101', 'ACPGM01', 'kim', DATE '1998-03-01')");

		// Both requests were accepted within the period, so the total sheet has two rows. col4
		// carries change_title, and the first request comes first.
		Element total = run("CF_REQUEST_TOTAL", "1", "1", "ACCEPTED_DT", "19980301", "19980331");
		assertEquals(2, results(total).size());
		assertEquals("change_title", total.getChild("result_info").getAttributeValue("col4"));
		assertEquals("First 95601", ((Element) results(total).get(0)).getAttributeValue("col4"));

		// Both requests belong to one business, so there is one row: col2 is its name, col3 is 2
		// and col4 is 1 over the two seeded requests.
		Element biz = run("CF_REQUEST_BIZ", "1", "ACCEPTED_DT", "19980301", "19980331");
		assertEquals(1, results(biz).size());
		Element row = (Element) results(biz).get(0);
		assertEquals("Report business", row.getAttributeValue("col2"));
		assertEquals("2", row.getAttributeValue("col3"));
		assertEquals("1", row.getAttributeValue("col4"));

		// By finish date only the finished one is in the period.
		assertEquals(1, results(run("CF_REQUEST_TOTAL", "1", "%", "FINISHED_DT", "19980301", "19980331")).size());
		assertEquals(1, results(run("CF_REQUEST_DEP", "1", "ACCEPTED_DT", "19980301", "19980331")).size());
		run("CF_REQUEST_DEP", "2", "ACCEPTED_DT", "19980301", "19980331");
		run("CF_REQUEST_DELAY", "1", "1", "ACCEPTED_DT", "19980301", "19980331");
		run("CF_PROGRAM_CHANGE_STATIC", "1", "%", "ACCEPTED_DT", "19980301", "19980331");
		run("CF_FP_TOTAL", "1", "ACCEPTED_DT", "19980301", "19980331");
		run("CF_FP_TOTAL", "2", "FINISHED_DT", "19980301", "19980331");
		// Sheet 3 of CF_FP_TOTAL returns two rows for the seeded data.
		assertEquals(2, results(run("CF_FP_TOTAL", "3", "ACCEPTED_DT", "19980301", "19980331")).size());
		run("CF_DAILY_RESOURCE_CHANGE", "1", "19980301", "19980331");

		// The single row's col1 comes from RIMS_CODE, where JAWONP/AC maps the masters' rm_syscd
		// AC to Accounts.
		Element rims = run("CF_RIMS_01", "1", "PAC", "PGM", "%", "2", "%");
		assertEquals(1, results(rims).size());
		assertEquals("Accounts", ((Element) results(rims).get(0)).getAttributeValue("col1"));
		assertEquals("1", ((Element) results(rims).get(0)).getAttributeValue("col3"));
		// Both resource masters have rm_dsncd D1, so filtering on D1 returns two rows.
		assertEquals(2, results(run("CF_RIMS_02", "1", "PAC", "%", "%", "1", "D1")).size());
		run("CF_RIMS_03", "1", "PAC", "kim", "%");
		run("CF_RIMS_04", "1", "%", "%", "%", "%");
		run("CF_RIMS_05", "1", "PRJ1", "%", "01", "%", "19980301", "19980331");
		run("CF_RIMS_05", "2", "%", "kim", "99", "AC", "%", "%");
		run("CF_RIMS_05", "3", "%", "%", "97", "%", "%", "%");
		// Filtering on the resource name ACPGM02 leaves exactly its own master row.
		assertEquals(1, results(run("CF_RIMS_06", "1", "ACPGM02", "%", "%")).size());
		run("CF_RIMS_07", "1", "19980301", "19980331");
		assertEquals(1, results(run("CF_RIMS_08", "1", "19980301", "19980331")).size());
		run("CF_RIMS_09", "1", "%", "%");
		assertEquals(1, results(run("CF_RIMS_10", "1", "04", "19980301", "19980331")).size());
		run("CF_RIMS_11", "1", "%", "%", "%");
		run("CF_RIMS_12", "1", "%", "%");
	}

	@Test
	public void anUnfinishedRequestCountsAsFinishingTodayInTheDelayReport() throws Exception {
		// The instance is ACTIVE with no END_DT. Its PROC_ID 95609 is what the report parameter
		// 95609 selects.
		WorkHost.update("INSERT INTO WF_INST (INST_ID, PROC_ID, PROC_VER_ID, INST_NAME, INST_STATUS_CD, START_USER_ID, START_DT) VALUES (95609, 95609, 1, 'r9', 'ACTIVE', 2, '20000102100000')");
		WorkHost.update("INSERT INTO CF_USER_REQUEST (INST_ID, PROC_ID, CHANGE_TITLE, BIZ_ID, STATUS, WRITE_USER_ID, WRITE_DEP_ID, WRITE_DT, ACCEPTED_DT) VALUES (95609, 95609, 'Open 95609', 1, 'ACTIVE', 2, 1, '20000102100000', '20000102')");
		// Today, formatted as yyyyMMdd, is both ends of the FINISHED_DT period, so the open
		// request can only appear if the report treats it as finishing today.
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		List rows = results(run("CF_REQUEST_DELAY", "1", "95609", "FINISHED_DT", today, today));
		assertEquals(1, rows.size());
		assertEquals("1", ((Element) rows.get(0)).getAttributeValue("col2"));
	}
}
