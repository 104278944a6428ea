/*
 * Callback contract for workflow participant changes on a WorkItem, in before and after pairs for
 * changing, deleting and adding a participant. Every hook gets a DBAssistant; the delete pair also
 * gets a WSParam and a deleteUserId. Each hook may throw Exception to its caller.
 */
package com.ellenix.site.manager.wfenigne;

import com.itplus.wf.work.WorkItem;

import java.math.BigDecimal;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public interface IWF4Participant {
	
	public void onBeforeParticipantChange(DBAssistant assistant,WorkItem item,BigDecimal oldParticipantId ,BigDecimal participantId) throws Exception;
	
	public void onAfterParticipantChange(DBAssistant assistant,WorkItem item,BigDecimal oldParticipantId ,BigDecimal participantId) throws Exception;
	
	public void onBeforeParticipantDelete(DBAssistant dbAssistant, WSParam wsParam, WorkItem item, BigDecimal deleteUserId) throws Exception;
	
	public void onAfterParticipantDelete(DBAssistant dbAssistant, WSParam wsParam, WorkItem item, BigDecimal deleteUserId) throws Exception;
	
	public void onBeforeParticipantAdd(DBAssistant assistant,WorkItem item,BigDecimal participantId) throws Exception;
	
	public void onAfterParticipantAdd(DBAssistant assistant,WorkItem item,BigDecimal participantId) throws Exception;

}
