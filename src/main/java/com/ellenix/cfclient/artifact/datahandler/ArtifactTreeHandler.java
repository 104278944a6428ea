/*
 * Answers each expansion of an artifact resource tree with one level of grid records, chosen by
 * the IS_BRANCH and IS_ROOT request flags. Collect nodes, the fixed ROOT and Branches nodes,
 * branch nodes and directory children all fill the same thirteen defined fields. The flags written
 * into each record line up with the dispatch: collects carry IS_ROOT "Y", the Branches node
 * carries IS_BRANCH "Y", and ROOT and directory children carry IS_BRANCH "N". Directory contents
 * come from the resource manager, with the file's checkout user deciding CAN_HANDLE, and errors
 * become a ServletException.
 */
package com.ellenix.cfclient.artifact.datahandler;

import com.ellenix.cf.datahandler.IDataHandler;
import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.rt.resources.IResourceManager;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BranchService;
import com.itplus.common.server.user.SessionHelper;
import com.nitobi.server.handler.GetHandler;
import com.nitobi.server.tools.Record;

import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

/**
 * 成果物文件树
 * 
 */
public class ArtifactTreeHandler implements IDataHandler {

	/**
	 * Serves one level of the lazily loaded artifact tree per call. With IS_BRANCH "N" and an id,
	 * it lists a directory's children. With IS_BRANCH "Y", it lists the branches. With IS_ROOT not
	 * "Y", it lists the collects. With IS_ROOT "Y", it returns the fixed ROOT and Branches nodes
	 * of one collect.
	 */
	public GetHandler getHandler(HttpServletRequest req) throws Exception {
		String bizId = req.getParameter("BIZ_ID");
		String collectId = req.getParameter("COLLECT_ID");
		String id = req.getParameter("id");
		String isRoot = req.getParameter("IS_ROOT");
		String isBranch = req.getParameter("IS_BRANCH");
		String fileType = null;
		String resPath = null;
		CacheResultSet crset=null;
		try {
			// 构造返回数据
			GetHandler artifactTreeGetHandler = new GetHandler();
			artifactTreeGetHandler.defineField("id");
			artifactTreeGetHandler.defineField("label");
			artifactTreeGetHandler.defineField("nodetype");
			artifactTreeGetHandler.defineField("haschildren");
			artifactTreeGetHandler.defineField("RES_ID");
			artifactTreeGetHandler.defineField("RES_PATH");
			artifactTreeGetHandler.defineField("COLLECT_ID");
			artifactTreeGetHandler.defineField("FILE_TYPE");
			artifactTreeGetHandler.defineField("LASTEST_PATH");
			artifactTreeGetHandler.defineField("IS_LOCK");
			artifactTreeGetHandler.defineField("CAN_HANDLE");
			artifactTreeGetHandler.defineField("IS_ROOT");
			artifactTreeGetHandler.defineField("IS_BRANCH");
			HashMap inHash=new HashMap();
			inHash.put("BIZ_ID", bizId);
			// The directory listing runs only when an id is present and IS_BRANCH is exactly "N";
			// any other combination falls to the flag checks below.
			if(id !=null && "N".equals(isBranch)){
				// id 形如 "文件类型|.../路径"，取第二个 "/" 起的部分作为资源路径
				if(id.indexOf("|")>-1){
					fileType=id.substring(0,id.indexOf("|"));
					resPath=id.substring(id.indexOf("/",id.indexOf("/")+1));
				}
				else{
					fileType="DIR";
					resPath="/";
				}
				IResourceManager resourceMgr=CFAppInit.getResourceManager();
				inHash.put("RES_PATH", resPath);
				inHash.put("COLLECT_ID",collectId);
				SessionHelper sessionHelper = new SessionHelper(req.getSession());
				String userId = sessionHelper.getUserId().toString();
				// A fileType other than "DIR" skips the listing and falls through to the final
				// return with no records.
				if("DIR".equals(fileType)){
					//获取数据
					HashMap[] childList = (resourceMgr).findChildResourcesByParentNode(inHash); 
					//构数据
					int size=childList.length;
					HashMap childHash = null;
					String canHandle="N";
					String checkOutUserId=null;
					// KEY, RES_NAME, RES_ID, FILE_TYPE, RES_PATH and COLLECT_ID are read with
					// toString, so a null value fails the whole request; IS_LOCK and USER_ID
					// default to empty.
					for(int i=0;i<size;i++){
						childHash=childList[i];
						Record curRecord=artifactTreeGetHandler.createNewRecord(bizId);
						// Reset for each record so that one checked-out file does not mark later
						// siblings.
						canHandle="N";
						curRecord.setField("id",childHash.get("KEY").toString());				
						curRecord.setField("label",childHash.get("RES_NAME").toString());
						curRecord.setField("IS_ROOT","N");
						curRecord.setField("IS_BRANCH","N");
						curRecord.setField("RES_ID",childHash.get("RES_ID").toString());
						// Anything whose FILE_TYPE is not "DIR" is shown as a FILE leaf with its
						// latest path and lock flag.
						if(childHash.get("FILE_TYPE").toString().equals("DIR")){
							curRecord.setField("nodetype", "node");
							curRecord.setField("haschildren", "true");
							curRecord.setField("RES_PATH",childHash.get("RES_PATH").toString());
							curRecord.setField("COLLECT_ID",childHash.get("COLLECT_ID").toString());
							curRecord.setField("FILE_TYPE","DIR");
							curRecord.setField("LASTEST_PATH","");
							curRecord.setField("IS_LOCK","");
							curRecord.setField("CAN_HANDLE",canHandle);
						}else{
							curRecord.setField("nodetype", "leaf");
							curRecord.setField("haschildren", "false");
							curRecord.setField("RES_PATH",childHash.get("RES_PATH").toString());
							curRecord.setField("COLLECT_ID",childHash.get("COLLECT_ID").toString());
							curRecord.setField("FILE_TYPE","FILE");
							curRecord.setField("LASTEST_PATH",PathHelper.getDevLastestFilePath(childHash));			
							curRecord.setField("IS_LOCK",StringHelper.evl(childHash.get("IS_LOCK"), ""));
							checkOutUserId=StringHelper.evl(childHash.get("USER_ID"), "");
							// CAN_HANDLE becomes "Y" only when the file's checkout USER_ID equals
							// the session user; directories always keep "N".
							if(checkOutUserId.equals(userId)){
								canHandle="Y";
							}
							curRecord.setField("CAN_HANDLE",canHandle);
						}
						artifactTreeGetHandler.addRecord(curRecord); 
					}			
					return artifactTreeGetHandler;	
				}					
			} 
			else {
				// An opened Branches node (IS_BRANCH "Y") lists the branches of the business.
				if("Y".equals(isBranch)){
					// For collect "C1" and a branch with id 7 and name "dev", the node id is
					// "C1/Branches/7" and RES_PATH is "/Branches/dev". Branch nodes are not
					// expandable.
					List branchList=(List)BranchService.getInstance().getBranchList(inHash).get("RETURN_LIST");
					for(int i=0;i<branchList.size();i++){
						HashMap branchHash=(HashMap)branchList.get(i);
						Record curRecord=artifactTreeGetHandler.createNewRecord(bizId);
						curRecord.setField("id",collectId +"/" +"Branches/" +branchHash.get("BRANCH_ID"));
						curRecord.setField("label",StringHelper.evl(branchHash.get("BRANCH_NAME"), ""));
						curRecord.setField("RES_ID","-1");
						curRecord.setField("nodetype", "node");
						curRecord.setField("haschildren", "false");
						curRecord.setField("RES_PATH","/Branches/" +StringHelper.evl(branchHash.get("BRANCH_NAME"), ""));
						curRecord.setField("COLLECT_ID",collectId);
						curRecord.setField("FILE_TYPE","DIR");
						curRecord.setField("LASTEST_PATH","");
						curRecord.setField("IS_LOCK","");
						curRecord.setField("CAN_HANDLE","N");
						curRecord.setField("IS_ROOT","N");
						curRecord.setField("IS_BRANCH","N");
						artifactTreeGetHandler.addRecord(curRecord);
					}
					return artifactTreeGetHandler;
				}
				else if(!"Y".equals(isRoot)){
					// The request's collect ID is overwritten for each row. Each collect node gets
					// RES_PATH "/", IS_ROOT "Y" and an empty IS_BRANCH, so a request carrying
					// these flags reaches the ROOT/Branches branch.
					crset=(new BizManager()).findCollectListByBizId(inHash);
					String canHandle="N";
					while (crset.next()) {	
						Record curRecord=artifactTreeGetHandler.createNewRecord(bizId);
						canHandle="N";
						collectId=crset.getString("COLLECT_ID");
						curRecord.setField("id",collectId);				
						curRecord.setField("label",crset.getString("COLLECT_NAME"));
						curRecord.setField("RES_ID","-1");	
						curRecord.setField("nodetype", "node");
						curRecord.setField("haschildren", "true");
						curRecord.setField("RES_PATH","/");
						curRecord.setField("COLLECT_ID",collectId);
						curRecord.setField("FILE_TYPE","DIR");
						curRecord.setField("LASTEST_PATH","");
						curRecord.setField("IS_LOCK","");
						curRecord.setField("CAN_HANDLE",canHandle);
						curRecord.setField("IS_BRANCH","");
						curRecord.setField("IS_ROOT","Y");
						artifactTreeGetHandler.addRecord(curRecord); 
					}				
					return artifactTreeGetHandler;
				}
				else{
					// Both fixed nodes use RES_ID "-1". ROOT's IS_BRANCH "N" and its id without
					// "|" lead into the directory listing at "/", and Branches' IS_BRANCH "Y"
					// leads to the branch list.
					String canHandle="N";
					Record curRecord=artifactTreeGetHandler.createNewRecord(bizId);
					curRecord.setField("id",collectId +"/" +"ROOT");				
					curRecord.setField("label","ROOT");
					curRecord.setField("RES_ID","-1");	
					curRecord.setField("nodetype", "node");
					curRecord.setField("haschildren", "true");
					curRecord.setField("RES_PATH","/ROOT");
					curRecord.setField("COLLECT_ID",collectId);
					curRecord.setField("FILE_TYPE","DIR");
					curRecord.setField("LASTEST_PATH","");
					curRecord.setField("IS_LOCK","");
					curRecord.setField("CAN_HANDLE",canHandle);
					curRecord.setField("IS_ROOT","N");
					curRecord.setField("IS_BRANCH","N");
					artifactTreeGetHandler.addRecord(curRecord); 
					
					curRecord=artifactTreeGetHandler.createNewRecord(bizId);
					curRecord.setField("id",collectId +"/" +"Branches");				
					curRecord.setField("label","Branches");
					curRecord.setField("RES_ID","-1");	
					curRecord.setField("nodetype", "node");
					curRecord.setField("haschildren", "true");
					curRecord.setField("RES_PATH","/Branches");
					curRecord.setField("COLLECT_ID",collectId);
					curRecord.setField("FILE_TYPE","DIR");
					curRecord.setField("LASTEST_PATH","");
					curRecord.setField("IS_LOCK","");
					curRecord.setField("CAN_HANDLE",canHandle);
					curRecord.setField("IS_ROOT","N");
					curRecord.setField("IS_BRANCH","Y");
					artifactTreeGetHandler.addRecord(curRecord); 
					return artifactTreeGetHandler;
				}
			}
		// Reached only when the directory branch sees a file type other than "DIR".
		return artifactTreeGetHandler;
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
		finally{
			// crset is set only by the collect query, so every other path reaches this with it
			// still null.
			DBHelper.release(crset);
		}
	}

}
