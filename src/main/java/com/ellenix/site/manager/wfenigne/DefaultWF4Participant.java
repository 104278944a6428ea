/*
 * No-op implementation of IWF4Participant: all six participant hooks ignore their arguments and
 * return without doing anything, including touching the DBAssistant. It can serve as a default
 * participant handler, or as a base class whose subclasses override only the hooks they need while
 * the rest stay empty.
 */
package com.ellenix.site.manager.wfenigne;

import com.itplus.wf.work.WorkItem;

import java.math.BigDecimal;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class DefaultWF4Participant implements IWF4Participant 
{

	@Override
	public void onBeforeParticipantChange(DBAssistant assistant, WorkItem item, BigDecimal oldParticipantId,
			BigDecimal participantId) throws Exception {
		
	}

	@Override
	public void onAfterParticipantChange(DBAssistant assistant, WorkItem item, BigDecimal oldParticipantId,
			BigDecimal participantId) throws Exception {
		
	}

	@Override
	public void onBeforeParticipantDelete(DBAssistant dbAssistant, WSParam wsParam, WorkItem item,
			BigDecimal deleteUserId) throws Exception {
		
	}

	@Override
	public void onAfterParticipantDelete(DBAssistant dbAssistant, WSParam wsParam, WorkItem item, BigDecimal deleteUserId)
			throws Exception {
		
	}

	@Override
	public void onBeforeParticipantAdd(DBAssistant assistant, WorkItem item, BigDecimal participantId) throws Exception {
	}

	@Override
	public void onAfterParticipantAdd(DBAssistant assistant, WorkItem item, BigDecimal participantId) throws Exception {
		
	}

}
