/* Stand-in for the missing interface com.ellenix.cf.rt.deploy.IDeployHook: a deploy plug-in found by class name (a build whose
   BUILD_TYPE is H names its class in HOOK_CLASS), written from its implementation MainFrameDeploy. */
package com.ellenix.cf.rt.deploy;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;

public interface IDeployHook {

	public HashMap executeHook(CommonDAO commonDAO, HashMap inHash) throws Exception;

	public boolean isTarget(CommonDAO dao, HashMap rscInfo) throws Exception;
}
