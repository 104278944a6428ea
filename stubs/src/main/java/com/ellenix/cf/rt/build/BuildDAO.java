/* Stand-in for the missing class com.ellenix.cf.rt.build.BuildDAO: the DAO of the build scripts (BUILD, BUILD_PARAM,
   BUILD_FILE_HISTORY, BUILD_LOG), written from its callers. */
package com.ellenix.cf.rt.build;

import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class BuildDAO extends CFCommonDAO {

	static final String SELECT = "SELECT B.BUILD_ID, B.BIZ_ID, B.BIZ_LOC_ID, B.CONNECT_ID, NVL(B.TARGET_IP, N.TARGET_IP) AS TARGET_IP, "
			+ "B.BUILD_NAME, B.BUILD_LOC, B.BUILD_TEXT, B.BUILD_TYPE, B.HOOK_CLASS, B.JOB_GROUP, B.CALL_YN, B.DISTINCT_YN, B.BEFORE_YN, B.BUILD_ORDER, "
			+ "NVL(B.MACHINE_TYPE, N.MACHINE_TYPE) AS MACHINE_TYPE, B.UPD_ID, B.UPD_DT, N.CONNECT_TYPE, N.CONNECT_NAME, N.TARGET_PORT, "
			+ "L.COLLECT_ID, L.TARGET_PATH AS LOC_TARGET_PATH "
			+ "FROM BUILD B LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = B.CONNECT_ID LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = B.BIZ_LOC_ID ";

	public BuildDAO() throws Exception {
		super();
	}

	public BuildDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/** The build BUILD_ID. */
	public CacheResultSet findObj(Map inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE B.BUILD_ID = ?", RepoDB.p(RepoDB.num(inHash.get("BUILD_ID"))));
	}
}
