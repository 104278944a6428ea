/*
 * Sets up project 954400 through the fixture and adds a module mapped to source 954401, with a
 * make location and a deploy location on CONN. It then registers a deploy for instance 954400 and
 * checks its DEPLOY_RES and DEPLOY_MODULE rows.
 */
package com.ellenix.cfclient.run.deploy;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import com.ellenix.cfclient.web.controller.DeployFixture;

/** A deploy request registered for an instance (as the workflow and the web service do) takes its resources, its modules and their deploy places. */
public class RegisterDeployRunTest extends DeployFixture {

	@Test
	public void theRequestGetsTheModulesAndTheirDeployPlaces() throws Exception {
		project(954400, CONN);
		sql("INSERT INTO CF_MODULE (MODULE_ID, BIZ_ID, MODULE_NAME, MODULE_TYPE) VALUES (954400, 954400, 'deploy-mod-954400', '01')");
		sql("INSERT INTO CF_MODULE_RES_MAP (MODULE_ID, SRC_ID) VALUES (954400, 954401)");
		// CF_MODULE_LOC gives the module's make location, while CF_MODULE_DEPLOY_LOC gives where
		// it is deployed. Both use SYS_TYPE R, matching the request.
		sql("INSERT INTO CF_MODULE_LOC (MODULE_ID, SYS_TYPE, CONNECT_ID, MODULE_PATH, MAKE_PATH) VALUES (954400, 'R', ?, '/mk954400', '/mk954400')", CONN);
		sql("INSERT INTO CF_MODULE_DEPLOY_LOC (MODULE_ID, SYS_TYPE, CONNECT_ID, DEPLOY_PATH) VALUES (954400, 'R', ?, '/mod954400')", CONN);
		HashMap in = new HashMap();
		in.put("INST_ID", "954400");
		in.put("CRE_ID", "1");
		in.put("UPD_ID", "1");
		in.put("DEPLOY_NAME", "deploy registered 954400");
		in.put("SYS_TYPE", "R");
		// The run does not return the new deploy's id.
		new RegisterDeployRun().run(in);
		// Because the id is not returned, MAX(DEPLOY_ID) for the instance picks the newest deploy.
		String deployId = value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = 954400");
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY_RES WHERE DEPLOY_ID = ?", deployId));
		// The MODULE_TYPE D row carries the path and connection from CF_MODULE_DEPLOY_LOC, and a
		// separate MODULE_TYPE M row stands for the module itself.
		assertEquals("/mod954400", value("SELECT DEPLOY_PATH FROM DEPLOY_MODULE WHERE DEPLOY_ID = ? AND MODULE_TYPE = 'D' AND MODULE_ID = 954400", deployId));
		assertEquals(CONN, value("SELECT CONNECT_ID FROM DEPLOY_MODULE WHERE DEPLOY_ID = ? AND MODULE_TYPE = 'D'", deployId));
		assertEquals("1", value("SELECT COUNT(*) FROM DEPLOY_MODULE WHERE DEPLOY_ID = ? AND MODULE_TYPE = 'M' AND MODULE_ID = 954400", deployId));
	}
}
