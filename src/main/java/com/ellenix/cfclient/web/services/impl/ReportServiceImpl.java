package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IReportService;
import com.ellenix.wfapplication.util.AppUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * Request report: the search form (processes and search period) and the list of requests of a
 * process whose finish date (FINISHED_DT) or accepted date (ACCEPTED_DT) lies in the period. The
 * Excel export shows the same list.
 */
public class ReportServiceImpl extends AbstractService implements IReportService {

	/**
	 * Search form: the active processes and the search conditions (by default the last month).
	 */
	public String getProcessData(HttpServletRequest request, HttpServletResponse response, HashMap param) {
		try {
			param.put("WfprocModels", AppUtil.getWfprocModel());
			setSearchParam(request, param);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Request list for the search conditions SEL_PROC_ID (empty: every process), SEL_DATE_GUBUN
	 * (FINISHED_DT or ACCEPTED_DT) and SEL_INST_DT_FROM / SEL_INST_DT_TO; the rows go to
	 * dataList.
	 */
	public String getRequestReportList(HttpServletRequest request, HttpServletResponse response, HashMap param) {
		QueryHelper qHelper = null;
		try {
			HashMap inHash = setSearchParam(request, param);

			String queryKey = "com.ellenix.cfclient.web.services.impl.ReportServiceImpl.getRequestReportList";
			HashMap where = new HashMap();
			// The date column is one of two fixed expressions; the values are bound as parameters.
			// The accepted date is compared by its day (yyyyMMdd), the finish time as a whole.
			if ("FINISHED_DT".equals(inHash.get("DATE_GUBUN"))) {
				where.put("DATE_COLUMN", "A.INST_FINISHED_DT");
			} else {
				where.put("DATE_COLUMN", "SUBSTR(B.ACCEPTED_DT, 1, 8)");
			}

			qHelper = new QueryHelper();
			ResultSet rs = qHelper.executeQuery(QueryService.getInstance().getSQL(queryKey, where),
					DBAssistant.createParam(queryKey, inHash));
			CacheResultSet crs = new CacheResultSet(rs);
			List dataList = new ArrayList();
			while (crs.next()) {
				dataList.add(new HashMap(crs.getMap()));
			}

			param.put("dataList", dataList);
			param.put("totalCount", String.valueOf(dataList.size()));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			if (qHelper != null) {
				try {
					qHelper.close();
				} catch (Exception ignore) {
				}
			}
		}
		return null;
	}

	/**
	 * Reads the search conditions into the model (dates as yyyy-MM-dd) and returns the query
	 * values: PROC_ID (null for every process), DATE_GUBUN, DT_FROM and DT_TO. For FINISHED_DT the
	 * day bounds are widened to the whole day of the yyyyMMddHHmmss finish time.
	 */
	private HashMap setSearchParam(HttpServletRequest request, HashMap model) throws Exception {
		String today = DateHelper.currentTime("yyyyMMdd");
		String fromday = DateHelper.format(DateHelper.addMonth(new Date(), -1), "yyyyMMdd");

		String procId = getWrapper(request).getString("SEL_PROC_ID", "");
		String dateGubun = getWrapper(request).getString("SEL_DATE_GUBUN", "FINISHED_DT");
		if (!"ACCEPTED_DT".equals(dateGubun)) {
			dateGubun = "FINISHED_DT";
		}
		String dtFrom = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_FROM"), fromday).replaceAll("-", "");
		String dtTo = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_TO"), today).replaceAll("-", "");

		model.put("SEL_PROC_ID", procId);
		model.put("SEL_DATE_GUBUN", dateGubun);
		model.put("SEL_INST_DT_FROM", DateHelper.format(dtFrom, "yyyyMMdd", "yyyy-MM-dd"));
		model.put("SEL_INST_DT_TO", DateHelper.format(dtTo, "yyyyMMdd", "yyyy-MM-dd"));

		HashMap inHash = new HashMap();
		inHash.put("PROC_ID", StringHelper.isNull(procId) ? null : procId);
		inHash.put("DATE_GUBUN", dateGubun);
		if ("FINISHED_DT".equals(dateGubun)) {
			inHash.put("DT_FROM", dtFrom + "000000");
			inHash.put("DT_TO", dtTo + "999999");
		} else {
			inHash.put("DT_FROM", dtFrom);
			inHash.put("DT_TO", dtTo);
		}
		return inHash;
	}
}
