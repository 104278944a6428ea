/* Stand-in for the missing class com.ellenix.cf.rt.resources.ResourceDAO: DAO of resources, versions and check-outs, written from its callers. */
package com.ellenix.cf.rt.resources;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class ResourceDAO extends CFCommonDAO {

	public ResourceDAO() throws Exception {
		super();
	}

	public ResourceDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/** the checked-in sources of an instance (or of its development sub-processes) that go to the real repository (source collects) */
	public CacheResultSet findRealDeployedResourcesByInstId(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), RepoSQL.INST_MAP + "WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND M.DEV_VERSION_ID IS NOT NULL AND M.DEV_VERSION_ID > 0 "
				+ "AND NVL(M.COMPLETE_TYPE, 'READY') NOT IN ('COMPLETE', 'DELETE') AND NVL(C.REP_TYPE_CD, 'S') <> 'O' ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	/** the checked-in artifacts of an instance that go to the real repository (artifact collects) */
	public CacheResultSet findArtifactResourcesForRealCheckInByInstId(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), RepoSQL.INST_MAP + "WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND M.DEV_VERSION_ID IS NOT NULL AND M.DEV_VERSION_ID > 0 "
				+ "AND NVL(M.COMPLETE_TYPE, 'READY') NOT IN ('COMPLETE', 'DELETE') AND C.REP_TYPE_CD = 'O' ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	/** releases the check-outs held by an instance (or by its development sub-processes) */
	public int unLockByInstId(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_SRC SET IS_LOCK = 'N', LOCK_USER_ID = NULL, LOCK_INST_ID = NULL, LOCK_DT = NULL WHERE "
				+ "? IN (LOCK_INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = LOCK_INST_ID))",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	/** the resources a user holds in an instance */
	public List findObjsByInstIdnUserId(HashMap inHash) throws Exception {
		return RepoDB.list(getQueryHelper(), RepoSQL.INST_MAP + "WHERE M.INST_ID = ? AND M.USER_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("USER_ID"))));
	}
}
