/*
 * Keeps a daily login counter in USER_LOGIN_LOG, keyed by the database's current date formatted as
 * YYYYMMDD.
 */
package com.ellenix.wfapplication.util;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class VisitUtil {
	protected static Logger log = LogService.getInstance().getLogger("cf.user.log");
	public static void insertUpdateLoginCount() {
		QueryHelper qHelper = null;
		boolean result = false;
		try {
			qHelper = new QueryHelper();
			String query = "UPDATE USER_LOGIN_LOG SET CNT=CNT+1 WHERE INSERT_DT=TO_CHAR(SYSDATE,'YYYYMMDD')";
			Object[] params = {};
			// Updates first and inserts only when no row for today exists, both in one
			// transaction. Example: the day's first login updates 0 rows and inserts CNT 1, and
			// the next login raises CNT to 2.
			qHelper.begin();
			int updateCnt = qHelper.executeUpdate(query, params);
			if(updateCnt == 0) {
				query = "INSERT INTO USER_LOGIN_LOG(INSERT_DT, CNT) VALUES(TO_CHAR(SYSDATE,'YYYYMMDD'), 1)";
				qHelper.executeUpdate(query, params);
			}
			qHelper.commit();
		} catch(Exception ex) {
			try {
				qHelper.rollback();
			} catch(Exception e) {
				log.println(1, "SiteVisitUtil.insertUpdateLoginCount = " + e.toString());
			}
			log.println(1, "SiteVisitUtil.insertUpdateLoginCount = " + ex.toString());
		} finally {
			if (qHelper != null) {
				try {
					qHelper.close();
				} catch (Exception ex) {
					log.println(1, "SiteVisitUtil.insertUpdateLoginCount = " + ex.toString());
				}
			}
		}
	}
}
