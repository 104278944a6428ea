/*
 * Runs participant changes on workflow work items: moving all work from one user to another,
 * changing, adding and deleting participants, deleting instances, and returning a document to a
 * previous step. After each change it sends per-user counts of pending work to an optional portal
 * integration. The add, change and delete participant methods open their own DAO, begin a
 * transaction, and call optional site hooks before and after the WorkService call. Any exception
 * rolls the transaction back and is rethrown. For the portal, sendDataToPortal loads the portal
 * class named in a code table, collects user or work IDs, runs a count query, and hands the
 * resulting map to the portal.
 */
package com.ellenix.site.manager.wfenigne;

import com.ellenix.cf.interfaces.portal.IPortalInterface;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.StringUtil;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cfclient.run.deploy.RunIFClassFactory;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.DateUtil;
import com.ellenix.site.dao.wfengine.WfEngineDAO;
import com.itplus.common.server.ClassFactory;
import com.itplus.wf.internal.dao.wfprocinstance.WfprocworklistDAO;
import com.itplus.wf.internal.dao.wfprocinstance.WfworkparticipantDAO;
import com.itplus.wf.work.WorkItem;
import com.itplus.wf.work.WorkService;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

public class WfEngineManager {

	// 全件送付
	public int sendAllDoc(
			final long old_participant_id, final long new_participant_id)
			throws Exception {

		DBAssistant dba = new WfEngineDAO().getDBAssistant();
		try {

			// 全件送付
			int result = WorkService.getInstance().changeAllParticipant(dba,
					new_participant_id, old_participant_id);

			//Portalへの連携
			if (result > 0) {
				// The portal is told only when at least one assignment moved; the array holds the
				// new and then the old participant, so both users' counts are refreshed.
				sendDataToPortal(dba, "chg_participant",
						new String[] { new_participant_id + "",
								old_participant_id + "" });
			}

			return result;
		} finally {
			// The assistant is closed whether or not the change succeeds.
			if (dba != null) dba.close();
		}
	}

	public void deleteWfDoc(CFCommonDAO dao, WSParam param) throws Exception {

		//未完了の参加者のリストを取得する
		WfworkparticipantDAO dao1 = new WfworkparticipantDAO(dao.getDBAssistant());
		// The unfinished participants are read before deleteInstance runs, so the list reflects
		// the instance as it was before deletion.
		CacheResultSet rs = WorkService.getInstance().findNotFinishedParticipants(dao1, StringUtil.toBigDecimal(param.getParameter("INST_ID")));
		dao1.close();
		
		String[] currentUsers = null;
		// A null result leaves currentUsers null, so no portal call is made; an empty result gives
		// an empty array and the portal is still called.
		if(rs != null){
			currentUsers = new String[rs.getRowCount()];
			int i = 0;
			while(rs.next()){
				currentUsers[i++] = rs.getString("PARTICIPANT_ID");
			}
		}
		
		WorkService.getInstance().deleteInstance(dao.getDBAssistant(), param);

		if (currentUsers != null) {
			sendDataToPortal(dao.getDBAssistant(),
					"delete", currentUsers);
		}

	}

	public void deleteParticipant(WSParam wsParam, String locale) throws Exception {

		IWF4Participant site = getWF4Site();

		WfworkparticipantDAO pdao = new WfworkparticipantDAO();
		try {

			pdao.begin();

			// These parameters are parsed before any change; a missing or non-numeric value
			// throws, and the catch below rolls back.
			BigDecimal instId = new BigDecimal(wsParam.getParameter("INST_ID"));
			BigDecimal workId = new BigDecimal(wsParam.getParameter("WORK_ID"));
			WorkItem item = WorkService.getInstance().getProcWork().getWorkItemByWorkId(workId.intValue());
			BigDecimal deleteUserId = new BigDecimal(wsParam.getParameter("DELETE_USER_ID"));

			// The before hook, engine delete, check-out cancellation and after hook all share
			// pdao's assistant, so a failure in any of them undoes the whole delete.
			if (site != null)
				site.onBeforeParticipantDelete(pdao.getDBAssistant(), wsParam, item, deleteUserId);

			WorkService.getInstance().deleteParticipant(pdao, wsParam, locale, instId, workId, deleteUserId);

			deleteDevList(pdao.getDBAssistant(), item, deleteUserId, locale);

			if (site != null) 
				site.onAfterParticipantDelete(pdao.getDBAssistant(), wsParam, item, deleteUserId);

			pdao.commit();

		} catch (Exception e) {
			pdao.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			pdao.close();
		}
		
	}
	
	/**
	 * A null return, also given when the factory throws, means no site hooks are called.
	 */
	protected IWF4Participant getWF4Site(){
		try {
			return RunIFClassFactory.getInstance().getWF4Participant();
		} catch (Exception e) {
			return null;
		}
	}

	public int addParticipant(int instId, int workId, String[] participantId) throws Exception {

		WorkService workService = WorkService.getInstance();
		WorkItem item = workService.getProcWork().getWorkItemByWorkId(workId);

		// A null or empty list returns 0 without opening a transaction; the work item lookup above
		// has already run.
		if (participantId == null || participantId.length == 0)
			return 0;

		IWF4Participant site = getWF4Site();
		
		WfEngineDAO dba = new WfEngineDAO();
		try {
			dba.begin();
			for (int i = 0; i < participantId.length; i++) {

				// A non-numeric ID throws and rolls back every participant added earlier in this
				// call.
				long participant_id = Long.parseLong(participantId[i]);

				if (site != null)
					site.onBeforeParticipantAdd(dba.getDBAssistant(), item, new BigDecimal(participantId[i])); 

				// A result of -1 undoes all earlier additions in the loop and returns -1 without
				// notifying the portal.
				if (workService.setActiveParticipant(dba.getDBAssistant(),
						workId, participant_id, 0, 0) == -1) {
					dba.rollback();
					return -1;
				}

				if (site != null) 
					site.onAfterParticipantAdd(dba.getDBAssistant(), item, new BigDecimal(participantId[i])); 
			}

			// The portal is notified once for the whole batch; the return value is the number of
			// IDs given, for example 3 for three IDs.
			sendDataToPortal(dba.getDBAssistant(), "chg_participant",
					participantId);

			dba.commit();
			return participantId.length;
		}catch(Exception e) {
			dba.rollback();
			throw e;
		} finally {
			if (dba != null)
				dba.close();
		}

	}

	protected boolean deleteDevList(DBAssistant assistant, WorkItem workItem, BigDecimal deleteUserId, String langType) throws Exception{
		String stepType = workItem.getActModel().getAttribute("STEP_TYPE");
		String[] devStepTypes = StringHelper.split(CodeServiceUtil.findCode("STEP_FUNC_MAP", "CHECK_IN"));
		// The step counts as a check-in step when its STEP_TYPE is in the list stored under code
		// STEP_FUNC_MAP / CHECK_IN.
		if(StringHelper.indexOf(devStepTypes, stepType) >= 0){
			//チェックアウトをキャンセル
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", workItem.getInstId());
			inHash.put("USER_ID", deleteUserId);
			CacheResultSet rs = CFAppInit.getResourceManager().findResourcesByInstIdNWriter(inHash);
			ResourceRunner runner = new ResourceRunner();
			ResourceDAO dao = new ResourceDAO(assistant);
			// These are the IDs of the resources the deleted user has in this instance; the method
			// returns true for a check-in step even when none are found.
			String[] checkResId = new String[rs.getRowCount()];
			int i = 0;
			while(rs.next()){
				checkResId[i++] = rs.getString("RES_ID");
			}
			runner.cancelMappingCR(dao, workItem.getInstId(), null, deleteUserId, langType, checkResId, false);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns true only for a check-in step where the old participant still has at least one
	 * resource in the instance.
	 */
	protected boolean isDevWorked(DBAssistant assistant, int workId, long old_participant_id) throws Exception{
		WorkItem workItem = WorkService.getInstance().getProcWork().getWorkItemByWorkId(workId);
		String stepType = workItem.getActModel().getAttribute("STEP_TYPE");
		String[] devStepTypes = StringHelper.split(CodeServiceUtil.findCode("STEP_FUNC_MAP", "CHECK_IN"));
		if(StringHelper.indexOf(devStepTypes, stepType) >= 0){
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", workItem.getInstId());
			inHash.put("USER_ID", new BigDecimal(old_participant_id));
			CacheResultSet rs = CFAppInit.getResourceManager().findResourcesByInstIdNWriter(inHash);
			if(rs.next()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	// 担当者変更
	// workId workitemID
	// participant_id新担当者 old_participant_id旧担当者
	public int changeParticipant(int instId, int workId, long old_participant_id, long participant_id, String locale)
			throws Exception {

		WfEngineDAO dba = new WfEngineDAO();
		try {
			dba.begin();
			
			// A participant who still holds resources cannot be replaced; message B180 is thrown
			// and the transaction rolls back.
			if(isDevWorked(dba.getDBAssistant(), workId, old_participant_id)){
				throw new Exception(MessageHelper.getInstance().getMessage("B180", locale ));
			}
			
			IWF4Participant site = getWF4Site();

			WorkItem item = WorkService.getInstance().getProcWork().getWorkItemByWorkId(workId);
			
			if (site != null) 
				site.onBeforeParticipantChange(dba.getDBAssistant(), item, new BigDecimal(old_participant_id), new BigDecimal(participant_id));

			// 担当者変更
			int result = WorkService.getInstance().changeParticipant(
					dba.getDBAssistant(), workId, participant_id, 0, 0,
					old_participant_id);
			// A result of 0 means no assignment matched, so it is raised as B168 and nothing is
			// committed.
			if (result == 0) {
				throw new Exception(MessageHelper.getInstance().getMessage("B168", locale));
			}
			
			if (site != null) 
				site.onAfterParticipantChange(dba.getDBAssistant(), item, new BigDecimal(old_participant_id), new BigDecimal(participant_id));
			
			sendDataToPortal(dba.getDBAssistant(), "chg_participant",
					new String[] { participant_id + "", old_participant_id + "" });

			dba.commit();
			return result;

		} catch(Exception e) {
			dba.rollback();
			throw e;
		} finally {
			if (dba != null)
				dba.close();
		}

	}

	//nextUserIdsが必ずsetされている場合のみ使用可能
	public void sendDataToPortal(DBAssistant dba, String kubun, String userId,
			String[] nextUserIds) throws Exception {

		// nextUserIds must not be null. For userId "5" and nextUserIds {"7","9"}, the array
		// becomes {"5","7","9"}.
		String[] userIds = new String[nextUserIds.length + 1];
		userIds[0] = userId;
		System.arraycopy(nextUserIds, 0, userIds, 1, nextUserIds.length);
		sendDataToPortal(dba, kubun, userIds);

	}

	public void sendDataToPortal(DBAssistant dba, String kubun,
			String[] userIds) throws Exception {
		
		IPortalInterface portal = getPortalInterface();
		
		// With no portal configured, no count query is run.
		if (portal != null) {
			HashMap result = getUserCntByUserIds(dba, userIds);

			portal.sendData(dba, kubun, result);
		}

	}

	public void sendDataToPortal(DBAssistant dba, String kubun,
			HashMap inHash, Object[] nextWorkIds) throws Exception {

		IPortalInterface portal = getPortalInterface();

		if (portal != null) {

			// 対象データ収集
			WfprocworklistDAO wdao = new WfprocworklistDAO(dba);
			CacheResultSet rs = wdao.findNotFinishedWorkIdByInstId(inHash);

			// The array is sized for both sources: the next work IDs come first, then the
			// instance's unfinished work. For example, 2 next IDs and 3 rows fill indexes 0–1,
			// then 2–4.
			String[] workIds = new String[rs.getRowCount() + nextWorkIds.length];

			int i = 0;
			for (i = 0; i < nextWorkIds.length; i++) {
				workIds[i] = nextWorkIds[i].toString();
			}

			while (rs.next()) {
				workIds[i++] = rs.getString("WORK_ID");
			}

			HashMap result = getUserCntByWorkIds(dba, workIds);
			portal.sendData(dba, kubun, result);

		}
	}

	public HashMap getUserCntByWorkIds(DBAssistant dba, String[] workIds)
			throws Exception {

		HashMap param = new HashMap();

		String queryKey = "cf.WfEngineManager.getWFCountByWorkIds";

		// All IDs are joined into one WORK_IDS parameter of the named SQL; column 1 becomes the
		// map key and column 2 the count.
		param.put("WORK_IDS", StringHelper.join(workIds));
		String query = QueryService.getInstance().getSQL(queryKey, param);

		ResultSet rs = dba.executeQueryUsingId(queryKey, query);

		HashMap result = new HashMap();
		while (rs.next()) {
			result.put(rs.getObject(1), rs.getObject(2));
		}

		return result;
	}

	public HashMap getUserCntByUserIds(DBAssistant dba, String[] userIds)
			throws Exception {

		HashMap param = new HashMap();

		String queryKey = "cf.WfEngineManager.getWFCountByUserIds";

		// 職務代務者対応
		if (ClassFactory.getInstance().getOffDutyHandler().getType() == 2) {
			ClassFactory.getInstance().getOffDutyHandler()
					.getOffDutyMapByOffUserId();

			for (int i = 0; i < userIds.length; i++) {
				Object agentId = ClassFactory.getInstance()
						.getOffDutyHandler().getAgentByOffUserId(new BigDecimal(userIds[i]));

				if (agentId != null) {
					userIds[i] = agentId.toString();
				}
			}
		}

		param.put("USER_IDS", StringHelper.join(userIds));
		String query = QueryService.getInstance().getSQL(queryKey, param);
		ResultSet rs = dba.executeQueryUsingId(queryKey, query);

		HashMap result = new HashMap();
		while (rs.next()) {
			result.put(rs.getObject(1), rs.getObject(2));
		}

		// 対象者リストにて、カウントが０件のものは作成
		for (int i = 0; i < userIds.length; i++) {
			BigDecimal id = new BigDecimal(userIds[i]);
			if (result.get(id) == null) {
				result.put(id, new BigDecimal(0));
			}
		}

		return result;
	}

	// ポータルI/Fオブジェクト取得
	public IPortalInterface getPortalInterface() {

		// The class is named by CF_OPTIONS / PORTAL_INF_CLASS and a new instance is made on each
		// call; any reflection failure returns null, which turns portal notification off.
		String portalClass = CodeServiceUtil.findCode("CF_OPTIONS", "PORTAL_INF_CLASS");

		if (portalClass != null) {
			try {
				return (IPortalInterface) Class.forName(portalClass)
						.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	public HashMap executeReGetDoc(HashMap inHash) throws Exception {
		HashMap returnMap = new HashMap();

		String INST_ID = (String) inHash.get("INST_ID");
		String PAR_INST_ID = (String) inHash.get("PAR_INST_ID");
		String USER_ID = (String) inHash.get("USER_ID");
		String WORK_ID = (String) inHash.get("WORK_ID");
		String userName = (String) inHash.get("USER_NM");
		String loginId = (String) inHash.get("LOGIN_ID");
		String langCd = (String) inHash.get("LANG_CD");
		String checkPerformer = (String) inHash.get("CHECK_PERFORMER_YN");

		CFCommonDAO dao = new CFCommonDAO();
		try {

			// These are parsed outside the inner try, so a bad number throws NumberFormatException
			// rather than the B147 message.
			int parInstId = Integer.parseInt(PAR_INST_ID);
			int instId = Integer.parseInt(INST_ID);
			int workId = Integer.parseInt(WORK_ID);
			int userId = Integer.parseInt(USER_ID);

			try {
				dao.begin();
				// The returned IDs are the work items made active again; they drive both the
				// history rows and the portal update.
				Object[] regetWorkIds = WorkService.getInstance()
						.returnsToPrev(dao.getDBAssistant(), parInstId, instId,
								workId, checkPerformer.equals("Y"), 0, 0,
								userId, userName, loginId);

				insertRegetHistory(dao, regetWorkIds, inHash);

				dao.commit();

				// This runs after the commit, so a portal failure also reaches the catch and is
				// reported as B147 even though the workflow change is already committed.
				sendDataToPortal(dao.getDBAssistant(),
						"reget", inHash, regetWorkIds);
			} catch (Exception e) {
				// The original exception is replaced by the localized B147 message.
				dao.rollback();
				throw new Exception(
						MessageHelper.getInstance().getMessage("B147", langCd ));
			}

		} finally {
			dao.close();
		}

		returnMap.put("MESSAGE", "SUCCESS");

		return returnMap;
	}

	protected void insertRegetHistory(CFCommonDAO dao, Object[] regetWorkIds,
			HashMap inHash) throws Exception {

		try {
			// Built on the same connection as dao, so the history inserts join its transaction.
			MCommonDAO mdao = new MCommonDAO(dao.getQueryHelper()
					.getConnection());

			// inHash is changed in place: after the loop WORK_ID holds the last reactivated ID,
			// and executeReGetDoc then passes this same map to the portal query.
			inHash.put("TODAY", DateUtil.getCurrentTime());
			for (int i = 0; i < regetWorkIds.length; i++) {

				inHash.put("WORK_ID", regetWorkIds[i]);
				mdao.executeUpdate(
						"com.ellenix.wfclient.work.reGetRequest", inHash);

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
}
