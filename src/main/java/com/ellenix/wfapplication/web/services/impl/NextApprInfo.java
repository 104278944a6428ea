/*
 * Builds the next-approver choices for the current activity. setNextApprInfo picks candidate
 * activities through NextActUtil according to the APPROVE_STEP attribute. getActNextUserList turns
 * each one into a map of display fields and users, and the maps are stored as a list under
 * WF_ACT_MODELS. Users come from saved selections for that activity, or failing that from a
 * default query per step type, and absent users get their agent's name appended.
 */
package com.ellenix.wfapplication.web.services.impl;

import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.wfapplication.util.NextActUtil;
import com.ellenix.wfapplication.web.services.INextApprInfo;
import com.itplus.common.server.ClassFactory;
import com.itplus.wf.def.act.WfactModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextApprInfo implements INextApprInfo {

	@Override
	public void setNextApprInfo(MCommonDAO dao, HashMap model, WfactModel actModel) throws Exception {
		String step=actModel.getAttribute("APPROVE_STEP");
		NextActUtil util = new NextActUtil();	
		// A null or empty APPROVE_STEP, or INPUT or INPUT_MULTI, adds nothing; NEXT_ACT uses the
		// next activities by lane, and any other value the approval line for that step.
		if(step!=null && !step.equals("")){
			if(step.equals("NEXT_ACT")){
				WfactModel[] wfactModel =  util.getNextActsByLane(model, actModel);
				List nextUserList = util.getSavedNextUsers(model, wfactModel);
				model.put("WF_ACT_MODELS", getActNextUserList(dao,model,wfactModel,nextUserList));
			}else if (step.equals("INPUT") || step.equals("INPUT_MULTI")){
				
			}else{
				WfactModel[] wfactModel =  util.getApprovalLineByApproveStep( model );
				List nextUserList = util.getSavedNextUsers(model, wfactModel);
				model.put("WF_ACT_MODELS",getActNextUserList(dao,model,wfactModel,nextUserList));
			}
		}
	}
	
	protected ArrayList getActNextUserList(MCommonDAO mdao, HashMap params, WfactModel[] wfActModels, List nextUserList ) throws Exception{
		ArrayList wfActModelsList = new ArrayList();

		int wfActModelsSize = wfActModels.length;
		
		for (int i = 0; i < wfActModelsSize; i++) {
			int actId = wfActModels[i].getActid().intValue();
			wfActModels[i].getActname();
			// A radio box allows one choice; IS_MULTI_APPROVAL of Y switches to checkboxes for
			// several.
			String displayBoxType ="radio";		//기본은 radio box 이다.
			
			//IS_MULTI_APPROVAL 이 Y 일 경우 다중 선택을 위해 checkbox 변경
			if("Y".equals(wfActModels[i].getAttribute("IS_MULTI_APPROVAL"))) {
				displayBoxType = "checkbox";
			}
			
			HashMap tempHash = new HashMap();
			tempHash.put("ACT_ID", String.valueOf(actId));
			tempHash.put("ACT_NAME", wfActModels[i].getActname());
			tempHash.put("BOX_TYPE",displayBoxType);
			tempHash.put("ORG_TYPE",wfActModels[i].getParameter("ORG_TYPE"));
			tempHash.put("ACT_SEQ",wfActModels[i].getAttribute("ACT_SEQ"));
			tempHash.put("STEP_TYPE",wfActModels[i].getAttribute("STEP_TYPE"));

			List filterNextUserList = new ArrayList();
			//filter Model infor
			if ( nextUserList != null && nextUserList.size() > 0 ){

				for (int j = 0; j < nextUserList.size(); j++) {
					HashMap nextUserMap = (HashMap) nextUserList.get(j);
					if (actId == ((BigDecimal)nextUserMap.get("ACT_ID")).intValue()) {
						filterNextUserList.add(nextUserMap);
					}
				}
			}
			
			filterNextUserList = getNextUser(mdao,params,wfActModels[i],filterNextUserList);

			// 부재중인 사용자는 대결자 이름을 사용자명 뒤에 붙인다.
			for(int k = 0; k< filterNextUserList.size(); k++){
				HashMap nextUserMap = (HashMap) filterNextUserList.get(k);
				List list = ClassFactory.getInstance().getOffDutyHandler().getOffDutyMapByOffUserId(nextUserMap.get("USER_ID"));
				if(list!=null && list.size()>0){
					Map temp=(Map)list.get(0);
					if(temp!=null){
						nextUserMap.put("USER_NM", nextUserMap.get("USER_NM")+"(" + temp.get("AGENT_USER_NM") + " 대결)");
					}
				}
			}
			tempHash.put( "USER_NEXT_USERS", (Object) filterNextUserList );
			wfActModelsList.add(tempHash);
		}
		
		return wfActModelsList;
	}
	
	/**
	 * Null gives an empty list, and a non-empty list is returned as is. An empty list triggers
	 * NextApprUserDefault_<STEP_TYPE> with the page model, then activity attributes, then
	 * parameters, later ones overriding; if that fails the message is printed and the empty list
	 * is returned.
	 */
	protected List getNextUser(MCommonDAO mdao, HashMap params, WfactModel wfActModel,List filterNextUserList){
		if (filterNextUserList == null){
			return new ArrayList();
		}
		//Only IF nextUserList has not filtered data, get Nextuser with specific activity rule
		 if(filterNextUserList.size() == 0){
			 try{
				 HashMap newParam = new HashMap();
				 newParam.putAll(params);
				 newParam.putAll(wfActModel.getAttributes());
				 HashMap map=wfActModel.getParameters();
				 if (map != null) newParam.putAll(map);
				 filterNextUserList= mdao.selectList("RequestInfoGetAction.NextApprUserDefault_"+wfActModel.getAttribute("STEP_TYPE"), newParam);
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
		return filterNextUserList;
	}

}
