/*
 * Static helpers over the PropertyService singleton: one turns a named property list into maps
 * with KEY and VALUE entries, the other fetches a single keyed value. Both reject a blank property
 * name with a plain Exception, print any failure's stack trace and rethrow it.
 */
package com.ellenix.cfclient.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

public class PropertyServiceUtil {
	
	/**
	 * propertyName 에 해당되는 propertyList를 리턴한다.
	 * @param propertyName ( [ EX ]  DEV_AUTH_STMT_KEY, STOP_OBJS )
	 * @return List : [ KEY, VALUE ]
	 */
	public static List getProperties(String propertyName) throws Exception {
		List propertyList = null;

		try {

			if(StringHelper.isNull(propertyName)) {
				throw new Exception("property name is null");
			}

			String[][] properties	= PropertyService.getInstance().getPropertyList(propertyName);
			// A null list from PropertyService makes the method return null, while a list with no
			// usable rows returns an empty ArrayList.
			if(properties != null) {
				propertyList = new ArrayList();
				for( int i = 0; i < properties.length; i++ ) {
					// Rows that are null or lack a key or a value are skipped;
					// {{"A","1"},{"B",null}} yields one map with KEY A and VALUE 1.
					if(properties[i] == null || properties[i][0] == null || properties[i][1] == null) continue;
					HashMap propertyMap = new HashMap();
					propertyMap.put("KEY", properties[i][0]);
					propertyMap.put("VALUE", properties[i][1]);
					propertyList.add(propertyMap);
				}
			}

			return propertyList;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * propertyName 의 stmtKey 에 해당되는 값을 리턴한다.
	 */
	public static String getPropertyName(String propertyName, String stmtKey) throws Exception {
		try {
			if(StringHelper.isNull(propertyName)) {
				throw new Exception("property name is null");
			}
			// stmtKey is passed unchecked, so what a null or unknown key returns is decided by
			// PropertyService.
			return PropertyService.getInstance().getProperty(propertyName, stmtKey);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
