/*
 * Writes files into the folder of connection REMOTE-TGT, pulls them with
 * RemoteFileManager.remoteFileSendRepository using a request made by pull, and checks which files
 * land in a repository folder and which REMOTE_FILE_SEND_HIST rows are written. A second pull
 * without a port must copy nothing.
 */
package com.ellenix.cfclient.deploy;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.test.WebTestSupport;

/** Sources pulled from a server (the connection folder REMOTE-TGT) into a repository folder, with their send history. */
public class RemoteFileManagerTest extends WebTestSupport {

	private static final String CONN = "REMOTE-TGT";

	/**
	 * Builds the pull request. A null port leaves TARGET_PORT out entirely, and INCLUDE_EXTENSION
	 * lists the kinds to copy separated by ';'. Here that is java and xml, so readme.txt is
	 * excluded.
	 */
	private static HashMap pull(String repo, String port) {
		HashMap in = new HashMap();
		in.put("CONNECT_ID", CONN);
		in.put("TARGET_IP", "rf67-host");
		if (port != null) in.put("TARGET_PORT", port);
		in.put("TARGET_PATH", "/export");
		in.put("REPO_PATH", repo);
		in.put("INCLUDE_EXTENSION", "java;xml");
		return in;
	}

	@Test
	public void filesOfTheIncludedKindsAreCopied() throws Exception {
		File dir = ConnectorFactory.getConnectDir(CONN);
		FileTransfer.writeFile(new File(dir, "export/A.java"), "class A {}".getBytes());
		FileTransfer.writeFile(new File(dir, "export/readme.txt"), "text".getBytes());
		FileTransfer.writeFile(new File(dir, "export/sub/B.xml"), "<b/>".getBytes());
		File repo = new File(ConnectorFactory.getDataDir(), "repository/rf67");

		// The count is 2 for A.java and sub/B.xml, and B.xml keeps its subfolder under the
		// repository.
		assertEquals(2, new RemoteFileManager().remoteFileSendRepository(pull(repo.getPath(), "21")));
		assertEquals("class A {}", new String(FileTransfer.readFile(new File(repo, "A.java"))));
		assertEquals("<b/>", new String(FileTransfer.readFile(new File(repo, "sub/B.xml"))));
		assertFalse(new File(repo, "readme.txt").exists());
		// There is one history row per copied file, matched by repository prefix. B.xml's
		// REPO_PATH is its subfolder, not the repository root.
		assertEquals("2", value("SELECT COUNT(*) FROM REMOTE_FILE_SEND_HIST WHERE CONNECT_ID = ? AND REPO_PATH LIKE ?", CONN, repo.getPath() + "%"));
		assertEquals(repo.getPath() + "/sub", value("SELECT REPO_PATH FROM REMOTE_FILE_SEND_HIST WHERE CONNECT_ID = ? AND FILE_NAME = 'B.xml'", CONN));

		// without the server's port nothing is taken
		File other = new File(ConnectorFactory.getDataDir(), "repository/rf67-noport");
		new RemoteFileManager().remoteFileSendRepository(pull(other.getPath(), null));
		assertFalse(new File(other, "A.java").exists());
		// Either the repository folder was never created or it was left empty.
		assertTrue(!other.exists() || other.list().length == 0);
	}
}
