/*
 * Scheduled service that queries expired absence entries and cancels each one by running a user
 * action with FN set to cancel and that row's OFF_DUTY_ID. A failing cancel is logged with its id
 * and the loop moves on to the next row. A failure in the query or cursor is logged and ends the
 * job without rethrowing, and the End Job line is still written.
 */
package com.ellenix.cfclient.schedule.service.impl;

import com.ellenix.cfclient.schedule.service.IQuartzJobService;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.websvc.ActionHelper4Java;

public class DeleteAbsenceServiceImpl implements IQuartzJobService {
    private Logger logger = new Logger("cf.user.log");
    private static final String  logPrefix = "* Delete Absence : ";
    
    public void executeJob() {
        logger.println(4, logPrefix + "Start Job");

        // delete expired absence
        try {
            CacheResultSet crs = DBHelper.findObjs("com.ellenix.cfclient.schedule.service.impl.getExpiredAbsence", new HashMap());
            
            ActionHelper4Java action = new ActionHelper4Java();
            HashMap param = new HashMap();
            // One parameter map is reused for every row: FN stays fixed and OFF_DUTY_ID is
            // overwritten before each execute call.
            param.put("FN", "cancel");
            
            while(crs.next()) {
                param.put("OFF_DUTY_ID", crs.getString("OFF_DUTY_ID"));
                try {
                    action.execute("com.itplus.common.actions.user.COffDutyUserRegistModifyAction", param);
                } catch (Exception e) {
                    logger.println(1, logPrefix + "Cancel failed for OFF_DUTY_ID " + param.get("OFF_DUTY_ID") + " : " + e.getMessage());
                } // continue with next entry
            }
        } catch (Exception e) {
            // Only the exception message is logged here, without the prefix.
            logger.print(1, e.getMessage());
        }
        
        logger.println(4, logPrefix + "End Job");
    }

}
