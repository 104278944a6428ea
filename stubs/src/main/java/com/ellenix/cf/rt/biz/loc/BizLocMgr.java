/* Stand-in for the missing class com.ellenix.cf.rt.biz.loc.BizLocMgr: business-location management, written from its callers. */
package com.ellenix.cf.rt.biz.loc;

import java.util.HashMap;

import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.RepoDB;

public class BizLocMgr {

	/** deletes a business location (BIZ_LOC_ID) with what hangs on it: its builds (with their parameters and hooks)
	    and its build object locations (with their copy targets) */
	public void deleteWithChild(HashMap inHash) throws Exception {
		BizLocDAO dao = new BizLocDAO();
		try {
			dao.begin();
			QueryHelper qh = dao.getQueryHelper();
			Object id = RepoDB.num(inHash.get("BIZ_LOC_ID"));
			RepoDB.update(qh, "DELETE FROM BUILD_PARAM WHERE BUILD_ID IN (SELECT BUILD_ID FROM BUILD WHERE BIZ_LOC_ID = ?)", RepoDB.p(id));
			RepoDB.update(qh, "DELETE FROM DEPLOY_HOOK WHERE BUILD_ID IN (SELECT BUILD_ID FROM BUILD WHERE BIZ_LOC_ID = ?)", RepoDB.p(id));
			RepoDB.update(qh, "DELETE FROM BUILD WHERE BIZ_LOC_ID = ?", RepoDB.p(id));
			RepoDB.update(qh, "DELETE FROM EXTRA_DEPLOY_LOC_TARGET WHERE EXTRA_DEPLOY_LOC_ID IN "
					+ "(SELECT EXTRA_DEPLOY_LOC_ID FROM EXTRA_DEPLOY_LOC WHERE BIZ_LOC_ID = ?)", RepoDB.p(id));
			RepoDB.update(qh, "DELETE FROM EXTRA_DEPLOY_LOC WHERE BIZ_LOC_ID = ?", RepoDB.p(id));
			dao.delete(inHash);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}
}
