/*
 * Web handlers for audit jobs: each method reads request parameters through the wrapper, calls a
 * service singleton (AuditService, AuditBatchService, ResourceService or FileService), and puts
 * what it finds into the model map. Each returns null on success; those with a try block print the
 * stack trace and return the exception message instead. getView builds the per-run diff folder
 * that doDiff and getSource later receive back as request parameters, and both of those check the
 * requested file against the canonical diff root before reading it.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.audit.AuditBatchService;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.util.diff.JDiff;
import com.ellenix.cf.util.diff.JDiffResult;
import com.ellenix.cf.web.services.AuditService;
import com.ellenix.cf.web.services.FileService;
import com.ellenix.cf.web.services.ResourceService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IAuditService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class AuditServiceImpl extends AbstractService implements IAuditService {
	
	@SuppressWarnings("unchecked")
	public String getAuditList(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			String AUDIT_NAME = getWrapper(request).getString("AUDIT_NAME", "");
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			// Paging defaults to page 1 with 20 rows, and both values go to the service as
			// strings.
			int viewPage		= getWrapper(request).getInt("viewPage", 1);
			int rowCount		= getWrapper(request).getInt("rowCount", 20);
			
			HashMap inHash = new HashMap();
			inHash.put("AUDIT_NAME", AUDIT_NAME);
			inHash.put("BIZ_ID", bizId);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			
			// 조회 조건에 대한 설정
			String condition = "";
			
			// 업무 조건이 있을 경우 조건 추가
			if (bizId.length() > 0) {
				// Doubling single quotes keeps the value inside the quoted literal, so O'Neil
				// becomes 'O''Neil'.
				condition = " AND C.BIZ_ID='" + bizId.replace("'", "''") + "'";
			}			
			
			// 제목 조건이 있을 경우 조건 추가
			if (AUDIT_NAME.length() > 0) {
				// Appends with += so a business filter and a name filter combine; both sides are
				// uppercased, so "abc" becomes like '%ABC%' and the match ignores case.
				condition += " AND UPPER(A.AUDIT_NAME) like '%" + AUDIT_NAME.toUpperCase().replace("'", "''") + "%'";
			}
			inHash.put("CONDITION", condition);
			// 입력된 값 정렬을 수행한다.
			inHash.put("ORDER_BY", "ORDER BY A.CRE_DT DESC");
			// 서비스 호출 및 결과 확인
			HashMap returnMap = AuditService.getInstance().getAuditList(inHash);
			List<HashMap> auditList = (List)returnMap.get("RETURN_LIST");
			// TOTAL_COUNT may come back as any type, so it goes through toString before parsing; a
			// missing key throws here and is caught below.
			int totalCount = Integer.parseInt(returnMap.get("TOTAL_COUNT").toString());
			
			// 배치 프로세스 조회
			AuditBatchService auditBatchService = AuditBatchService.getInstance();
			for (HashMap map : auditList) {
				// Each row gets the live batch status for its AUDIT_ID so the list can show runs
				// in progress.
				map.put("PROCESSING", auditBatchService.getStatus(map.get("AUDIT_ID").toString()));
			}
			
			// 페이징 처리
			setPagingParameter(viewPage, rowCount, totalCount, model);
			
			// 결과 표시
			model.put("auditList", auditList);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * 현재 등록 시간 세팅
	 */
	public String setCurrentTime(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		String startDt = DateHelper.currentTime("yyyyMMddHHmmss");
		// The 14-character stamp is cut at fixed offsets: characters 0-8 become the dashed day,
		// 8-10 the hour and 10-12 the minute.
		String startDay = startDt.substring(0, 4) + "-" + startDt.substring(4, 6) + "-" + startDt.substring(6, 8);
		String startHour = startDt.substring(8, 10);
		String startMinute = startDt.substring(10, 12);
		
		// 24 시간분 스트링
		String hourVal = "";
		String hourTmp = "";
		for (int i = 0; i < 24; i++) {
			hourTmp = new Integer(i).toString();
			// Zero-pads single digits, so 7 becomes "07" and the string reads "00;01;...;23;" with
			// a trailing semicolon.
			if (i < 10) { hourTmp = "0" + hourTmp; }
			hourVal += hourTmp + ";";
		}
		
		// 60 분 스트링
		String minuteVal = "";
		String minuteTmp = "";
		for (int i = 0; i < 60;  i++) {
			minuteTmp = new Integer(i).toString();
			if (i < 10) { minuteTmp = "0" + minuteTmp; }
			// Same padding for minutes, giving 60 entries from "00;" to "59;".
			minuteVal += minuteTmp + ";";
		}		
		
		model.put("START_DAY", startDay);
		model.put("START_HOUR", startHour);
		model.put("START_MINUTE", startMinute);
		model.put("HOUR_VALUE", hourVal);
		model.put("MINUTE_VALUE", minuteVal);
		return null;
	}
	
	public String createAudit(HttpServletRequest request,
			HttpServletResponse response) {
		HashMap auditMap = new HashMap();
		HttpRequestWrapper req = getWrapper(request);
		try {
			// request parameter를 audiet map으로 복사한다.
			WebHelper.req2HashMap(req, auditMap);
			
			// Any value other than "I" is treated as a scheduled start.
			String scheduleType = req.getString("SCHEDULE_TYPE", "I"); // I-즉시 수행, 그 외-스케줄링 등록
			String startDay    = req.getString("START_DAY", "");
			String startHour   = req.getString("START_HOUR", "");
			String startMinute = req.getString("START_MINUTE", "");
			String startDt 	   = null;
			String currentDt   = DateHelper.currentTime("yyyyMMddHHmmss");
			
			if (scheduleType.equals("I")) {
				// 즉시 수행
				startDt	= currentDt;
			} else {
				// 스케줄링 등록
				startDt = startDay.replaceAll("-", "") + startHour + startMinute + "00";
			}
			// One user id fills the creator, updater and user keys.
			String userId 		= getHelper(request).getUserId().toString();
			auditMap.put("START_DT", startDt);
			auditMap.put("CRE_ID", userId);
			auditMap.put("UPD_ID", userId);
			auditMap.put("USER_ID", userId);
			AuditService.getInstance().createAudit(auditMap);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	public String deleteAudit(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			HashMap auditMap = new HashMap();
			// The whole request is copied, so deleteAudit picks whatever keys it needs from it.
			WebHelper.req2HashMap(request, auditMap);
			AuditService.getInstance().deleteAudit(auditMap);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public String getView(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			String auditId = getWrapper(request).getString("AUDIT_ID", "");
			HashMap inHash = new HashMap();
			inHash.put("AUDIT_ID", auditId);
			HashMap auditMap = AuditService.getInstance().findAudit(inHash);
			List auditResults = AuditService.getInstance().findAuditResult(auditMap);
			// A missing COLLECT_ID or START_DT throws here and is caught below.
			String collectId = auditMap.get("COLLECT_ID").toString();
			String startDt = auditMap.get("START_DT").toString();
			// The folder for this audit run is the diff root, then the collect id, then the start
			// stamp.
			String diffRoot = PathHelper.findDiffRoot() + "/" + collectId + "/" + startDt;
			String devLastPath = PathHelper.getDevLastestFilePath(auditMap);
			
			// 배치 프로세스 상태를 구한다.
			auditMap.put("PROCESSING", AuditBatchService.getInstance().getStatus(auditId));
			
			// 반환할 데이터 셋팅
			model.put("COLLECT_ID", collectId);
			model.put("START_DT", startDt);
			model.put("DIFF_ROOT", diffRoot);
			model.put("DEV_LAST_PATH", devLastPath);
			model.put("AUDIT_MAP", auditMap);
			model.put("AUDIT_LIST", auditResults);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	public String doDiff(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			String startVersion   = getWrapper(request).getString("START_REV");
			String endVersionFile = getWrapper(request).getString("DIFF_PATH");
			String diffRoot       = getWrapper(request).getString("DIFF_ROOT");
			String changeType     = getWrapper(request).getString("changeType", "ALL");
			// The path is checked before any file is opened, so a rejected path reaches the catch
			// and returns its message.
			if (!isUnderDiffRoot(endVersionFile)) {
				throw new IllegalArgumentException("DIFF_PATH is not allowed: " + endVersionFile);
			}
			
			// START_REV holds three dot-separated parts, resource id, version id and dev version
			// id, such as "12.3.4"; fewer parts throw an index error that is caught below.
			String[] startVersionId = startVersion.split("\\.");

			HashMap inHash = new HashMap();
			inHash.put("RES_ID", startVersionId[0]);
			inHash.put("VERSION_ID", startVersionId[1]);
			inHash.put("DEV_VERSION_ID", startVersionId[2]);
			HashMap startVersionMap = ResourceService.getInstance().findVersion(inHash);
			ArrayList lines = null;
			String startVersionFile = PathHelper.getDevRepositoryFilePath(startVersionMap);
			try {
				lines = new JDiff(startVersionFile, endVersionFile, "euc-kr").doWork("euc-kr", true);
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown so the outer catch returns the message to the caller.
				throw e;
			}
			
			// 작업 파일 명과 리비전 정보 설정
			ArrayList names = new ArrayList();
			names.add(startVersionMap.get("RES_NAME") + " ["+ startVersionId[1] + "." + startVersionId[2]+ "]");
			// Strips the DIFF_ROOT prefix by length to show a relative name; a DIFF_ROOT longer
			// than DIFF_PATH makes substring throw.
			names.add(endVersionFile.substring(diffRoot.length()));

			// 실제 소스 비교 정보 셋팅
			int idx = 0;
			String bgColor = null;
			String state = null;
			ArrayList resultList = new ArrayList();
			for (int i = 0; i < lines.size(); i++) {
				HashMap map = new HashMap();
				JDiffResult line = (JDiffResult)lines.get(i);
				// Header1 carries the change code (A, C or D); null becomes "" and falls to the
				// white background.
				state = StringHelper.evl(line.getHeader1(), "");
				if (state.equalsIgnoreCase("A")) {
				    bgColor = "bgcolor=yellow";
				} else if (state.equalsIgnoreCase("C")) {
					bgColor = "bgcolor=lawngreen";
				} else if (state.equalsIgnoreCase("D")) {
					bgColor = "bgcolor=red";
				} else {
					bgColor = "white";
				}
				// 상태 코드에 대한 code value를 가져온다.
				if (state.length() > 0) {
					// Only non-empty codes are turned into their display text from the DIFF_CODE
					// group, so unchanged lines keep an empty STATE.
					state = CodeServiceUtil.findCode("DIFF_CODE", state);
				}
				map.put("STATE", state);
				map.put("BG_COLOR", bgColor);
				// Pre-increment makes the row numbers start at 1.
				map.put("IDX", String.valueOf(++idx));
				map.put("CONTENT1", line.getContent1().trim());
				map.put("CONTENT2", line.getContent2().trim());
				resultList.add(map);
			}
			
			// 반환할 데이터 셋팅
			model.put("LINES", resultList);
			model.put("NAMES", names);
			// changeType is passed through unchanged and defaults to ALL.
			model.put("CHANGE_TYPE", changeType);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	public String getSource(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			String diffPath = getWrapper(request).getString("DIFF_PATH", "");
			if (!isUnderDiffRoot(diffPath)) {
				throw new IllegalArgumentException("DIFF_PATH is not allowed: " + diffPath);
			}
			// 파일의 전체 내용을 읽는다.
			String source = StringHelper.evl(new String(
					FileService.getInstance().viewFile(diffPath), "euc-kr"), "");
			model.put("DIFF_PATH", diffPath);
			model.put("SOURCE", source);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	private static boolean isUnderDiffRoot(String path) throws Exception {
		// Canonical paths resolve ".." and links before the prefix test, and the trailing
		// separator means a sibling such as /data/diffX/a does not pass for root /data/diff, nor
		// does the root itself.
		String root = new File(PathHelper.findDiffRoot()).getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(root);
	}
	
	/**
	 * 작업을 즉시 수행으로 변경
	 */
	public String runAudit(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
			// Put after the request copy, so it overrides any SCHEDULE_TYPE sent and makes the job
			// run immediately.
			inHash.put("SCHEDULE_TYPE", "I");
			inHash.put("USER_ID", super.getUserId(request));
			// 작업 변경
			AuditBatchService.getInstance().update(inHash);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}	
}
