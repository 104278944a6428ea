/*
 * Handles the branch list, detail and delete requests: each reads its parameters from the wrapped
 * request, calls the BranchService singleton, and puts the results into the model map. Every
 * handler returns null on success and the exception message when it catches one.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.web.services.BranchService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IBranchService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

public class BranchServiceImpl extends AbstractService implements IBranchService {

	public String getBranchList(HttpServletRequest req, HttpServletResponse res, HashMap map)
	{
		try
		{
			String bizId = getWrapper( req ).getString ("BIZ_ID");
			// When viewPage or rowCount is missing or not numeric, it defaults to 1 and 10 rows
			// per page.
			int viewPage = StringHelper.parseInt(getWrapper( req ).getParameter("viewPage"),1);
			int rowCount = StringHelper.parseInt(getWrapper( req ).getParameter("rowCount"),10);

			HashMap inMap = new HashMap();
			inMap.put("BIZ_ID", bizId);
			inMap.put("VIEW_PAGE", String.valueOf(viewPage));
			inMap.put("ROW_COUNT", String.valueOf(rowCount));

			HashMap returnMap = BranchService.getInstance().getBranchList(inMap);
			int totalCount = 0;
			// TOTAL_COUNT must be in the result, or toString throws and the handler returns the
			// error.
			totalCount = StringHelper.parseInt(returnMap.get("TOTAL_COUNT").toString());
			List branch_list = (List)returnMap.get("RETURN_LIST");
			setPagingParameter(viewPage,rowCount,totalCount,map);
			map.put("BRANCH_LIST",branch_list);
			map.put("BIZ_ID",bizId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	public String getBranchInfo(HttpServletRequest req, HttpServletResponse res, HashMap map)
	{
		try
		{
			String branchId = getWrapper( req ).getString ("BRANCH_ID");

			HashMap inMap = new HashMap();
			inMap.put("BRANCH_ID", branchId);
			HashMap returnMap = BranchService.getInstance().getBranch(inMap);
			map.put("BRANCH", returnMap);

			// BIZ_ID and the paging parameters are echoed back unchanged, possibly null, so the
			// detail page can link back to the same list page.
			map.put("BIZ_ID", getWrapper( req ).getString ("BIZ_ID"));
			map.put("BRANCH_ID", branchId);
			map.put("viewPage", getWrapper( req ).getParameter("viewPage"));
			map.put("rowCount", getWrapper( req ).getParameter("rowCount"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	public String branchDelete(HttpServletRequest req, HttpServletResponse res, HashMap map)
	{
		try
		{
			String branchId = getWrapper( req ).getString ("BRANCH_ID");
			HashMap inMap = new HashMap();
			inMap.put("BRANCH_ID", branchId);
			// The delete result is not checked, and the model is left unchanged; only an exception
			// produces an error return.
			BranchService.getInstance().deleteBranch(inMap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

}
