/*
 * Handles a workflow step submission according to its flag. Delete removes the instance; every
 * other flag saves attachments, writes the form tables, records user history, stores the next
 * approval line and updates the instance status. execute builds a map with one value per parameter
 * name and stores it on params as WSPARAM_ONEMAP. The history queries, the table delete in
 * insertUpdate and DefaultDeleteApp all read that map. Attachment handling runs before the table
 * write, so file paths and their _SEQ numbers are already parameters when super.execute stores the
 * fields.
 */
package com.ellenix.wfapplication.filters.common.post;

import com.ellenix.cf.process.IWorkFlowData;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.express.util.DateUtil;
import com.ellenix.wfapplication.dao.next.ReqApproveLineDAO;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.ProcessDefService;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.table.WfField;
import com.itplus.wf.def.table.WftableModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.inst.app.impl.DefaultTableInsertUpdateApp;
import com.itplus.wf.inst.app.impl.TableInsertUpdateHelper;
import com.itplus.wf.work.WorkParam;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.http.MultipartRequest;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

/**
 * 테이블 데이터 Insert/Update
 * 
 */
public class CFTableInsertUpdateApp extends DefaultTableInsertUpdateApp
{
	
	/**
	 * Returns "success" once every step finishes; any exception from a query, an upload or a
	 * delegated application propagates to the caller.
	 */
	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception
	{
		/* common param */
		String flag = params.getParameter("flag");
		SessionHelper helper = new SessionHelper(params.getRequest().getSession());

		params.setParameter("SESS_USER_ID", helper.getUserId());
		params.setParameter("SESS_DEP_ID", helper.getDeptId());
		params.setParameter("SESS_LANG_TYPE", helper.getLangType());
		params.setParameter("TODAY", DateUtil.getCurrentTime());

		// Built after the session values and TODAY are set, so the history and delete queries can
		// bind them from this map.
		HashMap oneMap = params.toOneParameterMap();
		params.setAttribute("WSPARAM_ONEMAP", oneMap);

		String workStatusCd = null;
		WorkParam wp = new WorkParam(params);

		/* SET WORK STATUS CD */
		if ("save".equals(flag))
		{
			// 임시저장
			workStatusCd = "ACTIVE";
		}
		else if ("reject".equals(flag))
		{
			// 조치요청
			// type 별로 params 어떻게 해야 할지 결정 해야 함.
			params.setParameter("com_itplus_wf_def_lane_NEXT_PARTICIPANT_ID", params.getParameterValues("NEXT_USER_ID"));
			workStatusCd = "RETURNED";
		}
		else if ("delete".equals(flag))
		{
			workStatusCd = "DELETED";
		}
		else
		{
			// Any other flag, including "approve" or a missing flag, records FINISHED.
			workStatusCd = "FINISHED";
		}
		
		if ("delete".equals(flag))
		{
			// The process may name its own delete application; DefaultDeleteApp is used when it
			// names none.
			String deleteApp = ProcessInstService.getInstance().getProc(wp.getProcId()).getAttribute("DELETE_APP");

			if (StringHelper.isNull(deleteApp))
			{
				deleteApp = DefaultDeleteApp.class.getName();
			}

			IApplication app = (IApplication) Class.forName(deleteApp).newInstance();
			app.execute(dba, params, model);
			
			wp.setAppReturnValue("success");
			
		} else{

			/* approvalCd attatch file Path check */
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS", "WF_UPLOAD_SIZE", "50")) * 1024 * 1024;
			// With the default option of "50", the limit is 50 * 1024 * 1024 = 52,428,800 bytes.
			MultipartRequest req = new MultipartRequest(params.getRequest(), uploadFileSize);
			checkAttatch(req, wp, params, oneMap);

			/* Data Insert or Update */
			if (!"approve".equals(flag))
			{
				// Every flag except approve writes without the not-null field checks, so a
				// temporary save can hold incomplete data.
				setNotNullCheckSkip(params);
			}

			if ("approve".equals(flag) || "save".equals(flag))
			{
				super.execute(dba, params, model);
			}
			else
			{
				// 조치 완료
				params.setAttribute("WORK_STATUS_CD", "FINISHED");
				// Flags other than approve and save do not rewrite the form tables; they only mark
				// the work as finished for the engine.
				params.setAttribute("wf.work.WFEngine.APP_RETURN_VALUE", "success");
			}

			/* CF_USER_HISTORY Update */
			MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());

			if (oneMap.get("OPINION") == null)
			{
				oneMap.put("OPINION", "");
			}

			// GUBUN_CODE carries the status chosen from the flag; REJECT_CODE is blanked for every
			// flag but reject, which keeps whatever the request sent.
			oneMap.put("GUBUN_CODE", workStatusCd);
			
			if (!"reject".equals(flag))
			{
				oneMap.put("REJECT_CODE", "");
			}
			
			// status update
			int row = dao.executeUpdate("com.ellenix.wfclient.work.update.CF_USER_HISTORY", oneMap);

			// status insert
			if (row == 0)
			{
				// Reached only when the update matched no row, so the history row is inserted only
				// when no existing row was found.
				dao.executeUpdate("com.ellenix.wfclient.work.insert.CF_USER_HISTORY", oneMap);
			}

			/* SAVE APPROVAL LINE */
			saveApprovalLine(dba, req, helper.getUserId(), params.getParameter("INST_ID"));

			/* APPROVE STATUS Update */
			if ("approve".equals(flag))
			{
				oneMap.put("STATUS", "ACTIVE");
				// Approval sets the instance status to ACTIVE before any APPROVE_APP runs; when
				// the process names no APPROVE_APP, nothing further happens.
				dao.executeUpdate("com.ellenix.wfclient.work.updateInstStatus", oneMap);

				String approveApp = ProcessInstService.getInstance().getProc(wp.getProcId()).getAttribute("APPROVE_APP");

				if (!StringHelper.isNull(approveApp))
				{
					IApplication app = (IApplication) Class.forName(approveApp).newInstance();
					app.execute(dba, params, model);
				}
			}
			else if ("reject".equals(flag))
			{
				oneMap.put("STATUS", workStatusCd);

				dao.executeUpdate("com.ellenix.wfclient.work.updateInstStatus", oneMap);
				String rejectApp = ProcessInstService.getInstance().getProc(wp.getProcId()).getAttribute("REJECT_APP");

				if (StringHelper.isNull(rejectApp))
				{
					rejectApp = DefaultRejectApp.class.getName();
				}

				// Unlike approval, rejection always runs an application, falling back to
				// DefaultRejectApp when the process names no REJECT_APP.
				IApplication app = (IApplication) Class.forName(rejectApp).newInstance();
				app.execute(dba, params, model);
			}
		}

		// Set on every path, delete included, so the request carries the status chosen at the top.
		params.getRequest().setAttribute("WORK_STATUS_CD", workStatusCd);

		return "success";
	}

	/**
	 * 기존 테이블에 존재하는 값은 모두 지우고 다시 insert.
	 */
	protected int insertUpdate(QueryHelper qHelper, WftableModel table, TableInsertUpdateHelper helper, WSParam params) throws Exception
	{
		// Child tables are emptied for this work before the parent's insert, so resubmitted rows
		// replace earlier ones instead of adding to them. The main table, and repeat fields of a
		// multi type with hidden set to Y, skip the delete.
		if (!table.isMainTable())
		{
			WfField tblCol = helper.getField(table.getTablename());
			boolean isDelete = true;
			// REPEAT
			if (tblCol != null && tblCol.getFieldinstpcd().startsWith("multi") && "Y".equals(tblCol.getHiddenYn()))
			{
				isDelete = false;
			}

			// A table without a database table gets no rows below, so there is nothing to
			// delete (and no delete query for it).
			if (isDelete && !StringHelper.isNull(table.getDbTablename()))
			{
				MCommonDAO dao = new MCommonDAO(qHelper.getConnection());

				try
				{
					// The query id is built from the table name; for example, a table named ITEMS
					// uses RequestInfoGetAction.deleteByWork.ITEMS.
					dao.executeUpdate("RequestInfoGetAction.deleteByWork." + table.getTablename(), (HashMap) params.getAttribute("WSPARAM_ONEMAP"));
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}
		return super.insertUpdate(qHelper, table, helper, params);
	}

	protected void checkAttatch(MultipartRequest req, WorkParam wp, WSParam params, HashMap input) throws Exception
	{
		// Loads every field the table definition lists for the activity named in the one-value
		// map, and handles only fields of type "file".
		ArrayList list = ProcessDefService.getInstance().getTableDef().getAllFieldByActivity(input);

		for (int i = 0; i < list.size(); i++)
		{
			WfField field = (WfField) list.get(i);

			if (field.getFieldinstpcd().equals("file"))
			{
				String[][] attachFilePath = checkAttach(req, wp, field);

				// Parameters are replaced only when at least one path is kept; with none, the
				// request's own value for the field stays as it was.
				if (attachFilePath != null && attachFilePath[0] != null && attachFilePath[0].length > 0)
				{
					// 파일 업로드 한경우 무조건 삭제 후 추가해야 함.
					params.setParameter(field.getDbFieldName(), attachFilePath[0]);
					String[] seqs = new String[attachFilePath[0].length];
					
					for (int j = 0; j < seqs.length; j++)
					{
						// Sequence numbers start at 1 and follow the path order, so three kept
						// files get 1, 2 and 3.
						seqs[j] = (j + 1) + "";
					}
					
					params.setParameter(field.getDbFieldName() + "_SEQ", seqs);

				}
			}
		}
	}

	/**
	 * request.getParameter 는 저장한 파일명 포함 
	 * return string 2차열 [0] : path [1] : uploadDate
	 */
	protected String[][] checkAttach(MultipartRequest req, WorkParam wp, WfField field) throws Exception
	{
		// Saves new uploads sent under the field name plus _NEW, then merges them with the kept
		// older files.
		String prefix = field.getDbFieldName();
		// 첨부되어 있는 파일들을 파일시스템에 저장한다.
		String[] realFilePath = AttachFileHelper.saveFiles(req, "REQUEST_SITE", prefix + "_NEW", wp.getInstId() + "", field.getDbFieldName(),
				wp.getUserId() + "");

		return checkAttach(req, prefix, realFilePath, wp.getInstId() + "", wp.getUserId() + "");
	}

	/**
	 * Walks the _NEW values slot by slot. A non-empty name takes the next saved path with today's
	 * date; an empty one keeps the _OLD path at that slot, with its _DATE_OLD. For example, _NEW
	 * {"a.txt", "", ""} with _OLD {"", "b.txt", ""} gives the paths {first saved path, "b.txt"},
	 * and the third slot, having neither, is dropped. Returns null when no _NEW values were sent.
	 */
	private String[][] checkAttach(HttpRequestWrapper req, String prefix, String[] realFilePath, String instId, String userId) throws Exception
	{
		String[] saveFileName = req.getParameterValues(prefix + "_NEW");

		if (saveFileName == null) return null;

		String[] REQUEST_ATTACH_OLD = req.getParameterValues(prefix + "_OLD");
		String[] REQUEST_ATTACH_DATE_OLD = req.getParameterValues(prefix + "_DATE_OLD");

		int cnt = 0;
		int idx = 0;
		ArrayList list = new ArrayList();
		ArrayList dateList = new ArrayList();
		String today = DateUtil.getCurrentTime();
		if (saveFileName != null && saveFileName.length > 0)
		{

			for (int y = 0; y < saveFileName.length; y++)
			{
				// 신규 파일 체크
				if (saveFileName[y].length() > 0)
				{

					// A named new file with no saved path means the upload produced nothing, so
					// the request fails.
					if (realFilePath == null) throw new Exception("File Size 0");

					// idx advances only for new files, so saved paths are matched in order to the
					// non-empty _NEW slots.
					list.add(realFilePath[idx++]);
					dateList.add(today);
				}
				else
				{
					// 삭제 되지 않는 기존 파일 체크
					if (!StringHelper.isNull(REQUEST_ATTACH_OLD[y]))
					{
						list.add(REQUEST_ATTACH_OLD[y]); // 기존 파일 path
						// 이전
						String oldDate = REQUEST_ATTACH_DATE_OLD[y];

						// Only the first eight characters of the dates are compared. A file from
						// another date is copied into the current directory, and its date must be
						// all digits before it is used to build a path.
						if (!oldDate.substring(0, 8).equals(today.substring(0, 8)))
						{
							// 업로드 날짜가 오늘과 다르면 오늘 경로로 copy
							if (!isDigits(oldDate.substring(0, 8))) throw new Exception("Invalid upload date");
							String oldFilePath = childPath(AttachFileHelper.getSaveFilePath("REQUEST_SITE", prefix, instId, userId, oldDate.substring(0, 4),
									oldDate.substring(4, 8)), REQUEST_ATTACH_OLD[y]);
							String newFilePath = childPath(AttachFileHelper.getSaveFilePath("REQUEST_SITE", prefix, instId, userId),
									REQUEST_ATTACH_OLD[y]);
							FileManager.copyFile(oldFilePath, newFilePath);
						}

						dateList.add(REQUEST_ATTACH_DATE_OLD[y]);

					}
				}
			}
		}
		// Paths and dates are added in pairs, so both rows have the same length.
		String[][] result = new String[2][list.size()];
		list.toArray(result[0]);
		dateList.toArray(result[1]);
		return result;
	}

	/**
	 * Resolves name under dir and throws unless it lands strictly inside dir, so a name such as
	 * ../x, or an empty name, is refused. The returned string joins the uncanonicalized dir and
	 * name.
	 */
	private static String childPath(String dir, String name) throws Exception
	{
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator))
		{
			throw new Exception("Invalid file name");
		}
		return dir + "/" + name;
	}

	/**
	 * Returns true for an empty string; the only caller passes exactly eight characters.
	 */
	private static boolean isDigits(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			if (!Character.isDigit(value.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * Collects one approval-line entry for each non-blank user listed under NEXT_USER_ID_<activity
	 * id>, for every id in NEXT_ACT_ID_LIST. For example, ids {"10","20"} with NEXT_USER_ID_10
	 * {"u1", ""} and no NEXT_USER_ID_20 give a single entry, for activity 10 and user u1.
	 */
	protected void saveApprovalLine(DBAssistant dba, MultipartRequest req, BigDecimal userId, String instId) throws Exception
	{
		IWorkFlowData iWorkFlowData = null;
		HashMap nextUserMap = new HashMap();
		String[] nextActIds = req.getParameterValues("NEXT_ACT_ID_LIST");

		// Without an activity list nothing is stored, whereas an empty collected list still
		// reaches the insert below.
		if( nextActIds == null ) return;
		
		int size = nextActIds.length;

		ArrayList repApproveLineList = new ArrayList();
		for (int i = 0; i < size; i++)
		{
			String[] nextUserIds = req.getParameterValues("NEXT_USER_ID_" + nextActIds[i]);
			if (nextUserIds != null)
			{
				for (int k = 0; k < nextUserIds.length; k++)
				{
					if (!StringHelper.isNull(nextUserIds[k]))
					{
						HashMap tempMap = new HashMap();
						tempMap.put("ACT_ID", nextActIds[i]);
						tempMap.put("APPROVE_USER_ID", nextUserIds[k]);
						tempMap.put("INST_ID", instId);
						tempMap.put("WRITE_USER_ID", userId);
						repApproveLineList.add(tempMap);
					}
				}
			}
		}
		nextUserMap.put("APPROVAL_USER_LIST", repApproveLineList);
		nextUserMap.put("INST_ID", instId);
		nextUserMap.put("WRITE_USER_ID", userId);
		iWorkFlowData = new ReqApproveLineDAO(dba);
		iWorkFlowData.insert(dba.getQueryHelper(), nextUserMap);
	}
}
