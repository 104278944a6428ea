/*
 * Sends notifications to the next participants of a workflow step. notifyNext collects the
 * template values into one parameter map. It uses reflection to load one INotify implementation
 * for each code in group NOTIFY_NEXT_KUBUN, builds the sender from the session and builds the
 * receivers from a user query. It then starts one SendNotifyThread for each configuration row
 * whose MAIL_SMS_KUBUN matches a loaded notifier. It returns without sending when there are no
 * next participants, no configuration rows or no loadable notifier. Every started thread gets the
 * same sender, receiver list and parameter map.
 */
package com.ellenix.wfapplication.notify;

import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.site.dao.wfline.NotifyNextConfDAO;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.work.WorkParam;

import java.util.ArrayList;
import java.util.HashMap;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeModel;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class NotifyNextUser  {
	
	/**
	 *  다음 결재자에게 알림(이메일/SMS)을 보내줍니다.
	 * @param dba
	 * @param params
	 * @param wParam work param
	 */
	public void notifyNext(DBAssistant dba , WSParam params , WorkParam wParam) throws Exception{
		  
		ArrayList nextParticipant = wParam.getNextParticipants();
		// With no next participants the method returns before any DAO or query is created.
		if( nextParticipant == null || nextParticipant.size() == 0){
			return;
			
		}else{
			
			NotifyNextConfDAO dao = new NotifyNextConfDAO(dba);
			MCommonDAO mdao = new MCommonDAO( dao.getQueryHelper().getConnection() );
			HashMap paramMap = params.toOneParameterMap();
			WfactModel nextModel = wParam.getNextActModel() ;
			// The next activity's STEP_TYPE is added to the request parameters and keys the
			// configuration lookup below.
			paramMap.put("STEP_TYPE",  nextModel.getAttribute("STEP_TYPE") );
			 // EMAIL OR SMS
			 
			
			CacheResultSet rs = dao.findByProcIdStepType(paramMap);
			// With no configuration rows for this process and step type, nothing is sent.
			if( rs.getRowCount() == 0){
				return ;
			}
			
			CacheResultSet rs2 = mdao.executeQuery("RequestInfoGetAction.CF_USER_REQUEST", paramMap);
			// Only the first row is used. Its columns are merged over any request parameters of
			// the same name, so the row's values win on a clash.
			if( rs2.next()){
				paramMap.putAll(  rs2.getMap() );
			}
			
			paramMap.put("NEXT_ACT_NAME",  nextModel.getActname() );
			WfactModel currModel = wParam.getActModel();
			paramMap.put("ACT_NAME",  currModel.getActname());
			
			
			// Each code's description holds an INotify class name, which is created through its
			// no-arg constructor. The code value is the key later matched against MAIL_SMS_KUBUN.
			// A class that fails to load, instantiate or cast is printed and skipped, so the
			// remaining entries still load.
			ArrayList kubuns = CodeService.getInstance().getCodeListByGroupCode("NOTIFY_NEXT_KUBUN");
			HashMap kubunMap = new HashMap();
			for( int i = 0 ; i < kubuns.size(); i ++){
				CommonCodeModel model = (CommonCodeModel ) kubuns.get(i);
				
				String className = model.getCommonDesc();
				try{
					INotify notify = (INotify) Class.forName(className).newInstance();
					kubunMap.put(model.getCommonCode(), notify );				
					
				}catch( Exception ignore ){
					System.out.println( "Next Notify Error: "+ ignore.getMessage() );
					 
				}
				
			}
			if( kubunMap.isEmpty()) return;
			
			SessionHelper helper = new SessionHelper( params.getSession() );
			NotifyUserInfo sender = new NotifyUserInfo();
			sender.setId(  helper.getUserId() );
			sender.setCellPhone( helper.getCellPhone());
			sender.setEmail(helper.getEmail());
			sender.setName( helper.getUserName() );
			// SENDER_NAME goes into the shared map, so the subject and content templates filled
			// from this map can use it.
			paramMap.put( "SENDER_NAME", helper.getUserName() );
			
			
			UserDAO udao = new UserDAO( dba );
			
			// Receivers are re-read by id to get their phone, email and name. The whole row is
			// kept as etc info, where the notifiers look up MAIL_REC_YN and SMS_REC_YN.
			CacheResultSet rs1 = udao.getListByIds(paramMap,  nextParticipant );
			ArrayList list = new ArrayList();
			while( rs1.next()){
				NotifyUserInfo receiver = new NotifyUserInfo();
				receiver.setId(  rs1.getObject("USER_ID") );
				receiver.setCellPhone(  rs1.getString("CELL_PHONE") );
				receiver.setEmail( rs1.getString("EMAIL"));
				receiver.setName(rs1.getString("USER_NM"));
				receiver.setEtcInfo(   rs1.getMap()  ); // contains mail_yn, sms yn..
				list.add( receiver );				
			}
			
			// One thread is started per configuration row, so two rows with the same kubun run the
			// same notifier twice over the same list. notifyNext returns without waiting, and
			// exceptions thrown inside the threads never reach its caller.
			while( rs.next()){
				String kubun = rs.getString("MAIL_SMS_KUBUN");
				INotify notify = (INotify ) kubunMap.get(kubun );
				if( notify == null ) continue; // 등록되지 않았거나 로드에 실패한 구분
				SendNotifyThread thread = new SendNotifyThread(notify, sender, list, paramMap);	
				thread.start();
			}
			 
		}		
		
		
	}
	
	/**
	 * Runs one notifier's sendMsg on its own thread. It keeps the references it was given for the
	 * sender, list and map and does not copy them.
	 */
	public class SendNotifyThread extends Thread{
		
		
		
		INotify notify ;
		NotifyUserInfo sender; 
		ArrayList nextParticipant;
		HashMap param;
		public SendNotifyThread(INotify notify,NotifyUserInfo sender,ArrayList nextParticipant,HashMap param){
			this.notify = notify;
			this.sender = sender;
			this.nextParticipant = nextParticipant;
			this.param = param;
		}
		
		public void run() {
			notify.sendMsg( sender, nextParticipant, param);
		}
	}
	
}
