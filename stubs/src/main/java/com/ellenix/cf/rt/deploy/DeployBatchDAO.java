/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployBatchDAO: the DAO of the batch deploy confirmations
   (DEPLOY_BATCH_CONFIRM), written from its callers (it is opened, handed to DeployManager and released). */
package com.ellenix.cf.rt.deploy;

import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;

public class DeployBatchDAO extends CFCommonDAO {

	public DeployBatchDAO() throws Exception {
		super();
	}

	public DeployBatchDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
}
