/*
 * Checks a resource in for real through ResourceRunner, maps it to a new branch, and calls
 * FileDownUtil.getBranchDownloadDWR to get the path of a zip holding the branch's resources. A
 * second branch with no map rows shows the refusal. Both branches share collect 95001.
 */
package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.zip.ZipFile;

import org.junit.Test;

import com.ellenix.cf.rt.resources.run.ResourceBean;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The browser call of FileDownUtil (DWR) zips a branch's resources of a collect and answers the file. */
public class FileDownUtilTest extends WebTestSupport {

	@Test
	public void aBranchIsZippedAndAnEmptyOneIsRefused() throws Exception {
		WorkHost.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME) VALUES (95001, 'branchsrc')");
		ResourceBean bean = new ResourceBean();
		bean.setCollectId("95001");
		bean.setResPath("/src/");
		bean.setResName("Main95001.java");
		bean.setSource("class Main95001 {}".getBytes("UTF-8"));
		// The real check-in fills in the bean's resource id, which the branch map row needs.
		new ResourceRunner().checkInForReal(null, null, null, "1", "ko-KR", new ResourceBean[] { bean });
		WorkHost.update("INSERT INTO CF_BRANCH (BRANCH_ID, BRANCH_NAME) VALUES (95001, 'b95001')");
		// Maps the resource's version 1, the version the check-in just created.
		WorkHost.update("INSERT INTO CF_BRANCH_MAP (BRANCH_ID, SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (95001, ?, 1, 0)", bean.getResId());

		// The zip name carries both ids; here both are 95001.
		String zip = new FileDownUtil().getBranchDownloadDWR("95001", "95001");
		assertTrue(zip, zip.endsWith("BRANCH_95001_95001.zip"));
		ZipFile file = new ZipFile(zip);
		try {
			// One mapped resource gives exactly one entry, whose name ends with the resource path
			// and name.
			assertEquals(1, file.size());
			assertTrue(file.entries().nextElement().getName().endsWith("src/Main95001.java"));
		} finally {
			file.close();
		}

		WorkHost.update("INSERT INTO CF_BRANCH (BRANCH_ID, BRANCH_NAME) VALUES (95002, 'empty')");
		try {
			// Branch 95002 has no CF_BRANCH_MAP rows, so the call throws instead of returning a
			// path.
			new FileDownUtil().getBranchDownloadDWR("95002", "95001");
			fail("an empty branch has nothing to download");
		} catch (Exception expected) {
			// The message is compared exactly.
			assertEquals("The branch has no resource to download", expected.getMessage());
		}
	}
}
