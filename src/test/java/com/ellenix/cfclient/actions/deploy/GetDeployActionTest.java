package com.ellenix.cfclient.actions.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.DeployFixture;

/** The deploy lists a page asks for through the Express host: an instance's deploys by system type, deploys by id, batch runs. */
public class GetDeployActionTest extends DeployFixture {

	@Test
	public void listsDeploysBySystemTypeAndById() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954500, CONN);
		String d1 = createDeploy(session, 954500, CONN);
		String d2 = createDeploy(session, 954500, CONN);
		String action = GetDeployAction.class.getName();
		JSONArray rows = express(session, action, "CALL_TYPE", "DEPLOY_RESULT_BY_SYSTYPE", "INST_ID", "954500", "SYS_TYPE", "R").getJSONArray("DATA");
		assertEquals(2, rows.length());
		// without a system type the real (R) deploys are left out
		assertEquals(0, express(session, action, "CALL_TYPE", "DEPLOY_RESULT_BY_SYSTYPE", "INST_ID", "954500").getJSONArray("DATA").length());
		rows = express(session, action, "CALL_TYPE", "DEPLOY_LIST_BY_DEPLOY_IDS", "DEPLOY_IDS", d1 + "," + d2).getJSONArray("DATA");
		assertEquals(2, rows.length());
		sql("INSERT INTO DEPLOY_BATCH_LOG (DEPLOY_CONF_ID, BATCH_START_DT, SYS_TYPE, STATUS, RESULT) VALUES (954500, '20261202100000', 'R', 'A', 'F')");
		String out = express(session, action, "CALL_TYPE", "BDEPLOY_LOG_LIST", "STATUS", "").toString();
		assertTrue(out, out.contains("20261202100000"));
	}
}
