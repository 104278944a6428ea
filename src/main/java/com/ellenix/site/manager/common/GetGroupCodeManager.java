/*
 * Loads group codes as a list of row maps, choosing the ordered or plain query from the input.
 */
package com.ellenix.site.manager.common;

import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.site.dao.common.GetGroupCodeDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;

/**
 * The Class GetGroupCodeManager.<br>
 */
public class GetGroupCodeManager {

	public List getGroupCode(HashMap input) throws Exception {

		List list = new ArrayList();
		GetGroupCodeDAO dao = new GetGroupCodeDAO();
		CacheResultSet rs = null;

		try {
			// Any non-null ORDER_BY value selects the ordered query; its contents are not checked
			// here.
			if (input.get("ORDER_BY") != null) {
				rs = dao.selectGroupCodeOrderBy(input);
			} else {
				rs = dao.selectGroupCode(input);
			}

			while (rs.next()) {
				list.add(rs.getMap());
			}

			return list;
			
		} catch (Exception e) {
			throw e;
		} finally {
			// Releases the result set and the DAO whether the loop finished or threw.
			DBHelper.release(rs);
			DBHelper.release(dao);
		}
	}
}
