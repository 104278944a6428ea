/* Stand-in for the missing portal interface com.itplus.common.server.user.IOffDutyHandler: absences and
 * their stand-ins (agents), written from its callers DeployServiceImpl, WfEngineManager and NextApprInfo. */
package com.itplus.common.server.user;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public interface IOffDutyHandler {

	/** How absences are handled; 2 = work of an absent user goes to the agent. */
	int getType() throws Exception;

	/** The agent's USER_ID for the user's current absence, or null when the user is not absent. */
	Object getAgentByOffUserId(BigDecimal offUserId) throws Exception;

	/** The user's current absences: maps with the C_OFF_DUTY columns and AGENT_USER_NM. */
	List getOffDutyMapByOffUserId(Object offUserId) throws Exception;

	/** All current absences: the absent user's id (string) to the agent's id. */
	HashMap getOffDutyMapByOffUserId() throws Exception;
}
