/* Stand-in for the missing portal's absence handler (the IOffDutyHandler that ClassFactory hands out), over
 * the absence table C_OFF_DUTY. An absence is current while DEL_YN = 'N', it is not finished
 * (OFF_DUTY_DUE_DT empty) and now lies between OFF_DUTY_START_DT and OFF_DUTY_EXPECT_DT (yyyyMMddHHmmss).
 * Its type comes from the setting cf.offduty.type (default 1). */
package com.itplus.common.server.user;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.itplus.common.dao.CommonDAO;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.property.PropertyService;

public class OffDutyHandler implements IOffDutyHandler {

	/** The current time as the absence table stores it. */
	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public int getType() throws Exception {
		String type = PropertyService.getInstance().getProperty("cf.offduty", "type");
		return type == null || type.trim().length() == 0 ? 1 : Integer.parseInt(type.trim());
	}

	public Object getAgentByOffUserId(BigDecimal offUserId) throws Exception {
		List list = getOffDutyMapByOffUserId(offUserId);
		return list.isEmpty() ? null : ((HashMap) list.get(0)).get("AGENT_USER_ID");
	}

	public List getOffDutyMapByOffUserId(Object offUserId) throws Exception {
		HashMap in = new HashMap();
		in.put("OFF_USER_ID", offUserId);
		in.put("NOW", now());
		ArrayList list = new ArrayList();
		CommonDAO dao = new CommonDAO();
		try {
			CacheResultSet rs = dao.executeQuery("common.OffDutyHandler.findCurrentByOffUserId", in);
			while (rs.next()) {
				list.add(new HashMap(rs.getMap()));
			}
		} finally {
			dao.close();
		}
		return list;
	}

	public HashMap getOffDutyMapByOffUserId() throws Exception {
		HashMap in = new HashMap();
		in.put("NOW", now());
		HashMap map = new HashMap();
		CommonDAO dao = new CommonDAO();
		try {
			CacheResultSet rs = dao.executeQuery("common.OffDutyHandler.findCurrent", in);
			while (rs.next()) {
				map.put(rs.getString("USER_ID"), rs.getBigDecimal("AGENT_USER_ID"));
			}
		} finally {
			dao.close();
		}
		return map;
	}
}
