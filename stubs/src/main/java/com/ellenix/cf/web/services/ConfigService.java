/* Stand-in for the missing class com.ellenix.cf.web.services.ConfigService: configuration lists read from the settings
   (property tables cf.schedule.type and cf.status), written from its callers. */
package com.ellenix.cf.web.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.property.PropertyService;

public class ConfigService {

	private static ConfigService instance = new ConfigService();

	public static ConfigService getInstance() {
		return instance;
	}

	/** rows {KEY, VALUE} of a property table */
	private List list(String group) {
		List list = new ArrayList();
		String[][] rows = PropertyService.getInstance().getPropertyList(group);
		for (int i = 0; rows != null && i < rows.length; i++) {
			HashMap map = new HashMap();
			map.put("KEY", rows[i][0]);
			map.put("VALUE", rows[i][1]);
			list.add(map);
		}
		return list;
	}

	public List getScheduleTypeList() {
		return list("cf.schedule.type");
	}

	public List getStatusList() {
		return list("cf.status");
	}
}
