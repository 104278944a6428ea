/* Stand-in for the missing framework interface com.ellenix.cf.interfaces.portal.IPortalInterface: the portal notifier named by code CF_OPTIONS/PORTAL_INF_CLASS, written from its caller WfEngineManager. */
package com.ellenix.cf.interfaces.portal;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public interface IPortalInterface {

	/** kubun: kind of workflow event; data: the per-user work counts collected by the caller. */
	public void sendData(DBAssistant dba, String kubun, HashMap data) throws Exception;
}
