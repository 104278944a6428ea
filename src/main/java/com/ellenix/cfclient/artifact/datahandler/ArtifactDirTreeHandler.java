/*
 * Builds one level of an artifact directory tree as grid records. It reads the first configured
 * collect ID and then takes one of two paths. One path lists the business's collects as expandable
 * nodes. The other lists the artifact types found for the instance, task and collect as leaf
 * nodes. Every record carries BIZ_ID, COLLECT_ID and a URL-encoded ARTIFACT_TYPE, and any failure
 * is rethrown as a ServletException.
 */
package com.ellenix.cfclient.artifact.datahandler;

import com.ellenix.cf.datahandler.IDataHandler;
import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.artifact.ArtifactManager;
import com.nitobi.server.handler.GetHandler;
import com.nitobi.server.tools.Record;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

/**
 * 成果物文件目录树handler
 * 
 */
public class ArtifactDirTreeHandler implements IDataHandler {

	public GetHandler getHandler(HttpServletRequest req) throws Exception {
		String instId = req.getParameter("INST_ID");
		String bizId = req.getParameter("BIZ_ID");
		String taskId = req.getParameter("TASK_ID");
		String artifactType = req.getParameter("ARTIFACT_TYPE"); // 成果物类型
		String sName = null;
		CacheResultSet crset=null;
		try {
			// Starts as an empty string rather than null, so the collect-list branch below runs
			// only when the first configured value is itself null.
			String collectId = "";
			// 取第一个配置的收集ID
			ArrayList collectIdList=CodeServiceUtil.findCodeValueList("ARTIFACT_COLLECT_IDS");
			// A non-null but empty list makes get(0) throw, and that surfaces as a
			// ServletException.
			if(collectIdList !=null){
				collectId=(String) collectIdList.get(0);
			}
			// The incoming type is URL-decoded before it is used as a query filter; a null or
			// empty value passes through unchanged.
			if (artifactType != null && !"".equals(artifactType)) {
				artifactType = URLDecoder.decode(artifactType, "UTF-8");
			}		
			// 构造返回数据
			GetHandler artifactTreeGetHandler = new GetHandler();
			artifactTreeGetHandler.defineField("id");
			artifactTreeGetHandler.defineField("label");
			artifactTreeGetHandler.defineField("nodetype");
			artifactTreeGetHandler.defineField("haschildren");
			artifactTreeGetHandler.defineField("BIZ_ID");
			artifactTreeGetHandler.defineField("COLLECT_ID");
			artifactTreeGetHandler.defineField("ARTIFACT_TYPE");
			HashMap inHash=new HashMap();
			if(collectId==null){
				inHash.put("BIZ_ID", bizId);
				crset=(new BizManager()).findCollectListByBizId(inHash);
				// Each collect becomes an expandable node whose id is the collect ID plus "/" and
				// whose ARTIFACT_TYPE is "/" URL-encoded, which is "%2F".
				while (crset.next()) {	
					Record curRecord=artifactTreeGetHandler.createNewRecord(bizId);
					curRecord.setField("BIZ_ID", bizId);
					curRecord.setField("COLLECT_ID",crset.getString("COLLECT_ID"));
					curRecord.setField("ARTIFACT_TYPE",URLEncoder.encode("/", "UTF-8"));
					curRecord.setField("id",crset.getString("COLLECT_ID") +"/");				
					curRecord.setField("label",crset.getString("COLLECT_NAME"));
					curRecord.setField("nodetype", "node");
					curRecord.setField("haschildren", "true");
					artifactTreeGetHandler.addRecord(curRecord); 
				}
				return artifactTreeGetHandler;
			}
			inHash.put("INST_ID", instId);
			inHash.put("BIZ_ID", bizId);
			inHash.put("TASK_ID", taskId);
			inHash.put("COLLECT_ID",collectId);
			inHash.put("ARTIFACT_TYPE",artifactType);
			// 获取数据
			List artifactTypeList = (new ArtifactManager()).findArtifactTypesByInstIdNTaskId(inHash);
			// 构数据
			HashMap childHash = null;
			// A null result returns the handler with its fields defined but no records.
			if (artifactTypeList != null) {
				for (int i = 0; i < artifactTypeList.size(); i++) {
					childHash = (HashMap) artifactTypeList.get(i);
					Record curRecord = artifactTreeGetHandler.createNewRecord(bizId);
					curRecord.setField("BIZ_ID", bizId);
					curRecord.setField("COLLECT_ID",collectId);
					// The raw type goes into the id while the URL-encoded form goes into
					// ARTIFACT_TYPE; for collect "C1" and type "a b", the id is "C1/a b" and
					// ARTIFACT_TYPE is "a+b".
					artifactType=StringHelper.evl(childHash.get("ARTIFACT_TYPE"), "");
					if(artifactType !=null && !"".equals(artifactType)){
						artifactType=URLEncoder.encode(artifactType, "UTF-8");
					}
					curRecord.setField("ARTIFACT_TYPE",artifactType);
					curRecord.setField("id",collectId +"/" +StringHelper.evl(childHash.get("ARTIFACT_TYPE"), ""));				
					curRecord.setField("label",StringHelper.evl(childHash.get("ARTIFACT_NM"), ""));
					curRecord.setField("nodetype", "node");
					// Type nodes are leaves here, since haschildren is set to "false" for each of
					// them.
					curRecord.setField("haschildren", "false");
					artifactTreeGetHandler.addRecord(curRecord);
				}
				return artifactTreeGetHandler;
			} 
			else {
				return artifactTreeGetHandler;
			}
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
		finally{
			// crset is assigned only in the collect-list branch, so the type branch reaches this
			// with it still null.
			DBHelper.release(crset);
		}
	}

}
