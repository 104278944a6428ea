/* Stand-in for the missing interface com.ellenix.cf.rt.deploy.IDynaParam: a build parameter computed by a class named in the
   build parameter row (PARAM_CLASS), written from its implementations JavaParam and JavaAllParam. */
package com.ellenix.cf.rt.deploy;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;

public interface IDynaParam {

	public String getParam(CommonDAO dao, HashMap param) throws Exception;
}
