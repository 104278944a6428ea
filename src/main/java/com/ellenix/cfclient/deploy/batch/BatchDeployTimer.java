/*
 * Schedules one BatchDeployTimerTask on this Timer from a configuration map. If ACTIVE_YN is "Y"
 * in any case, the task repeats every INTERVAL_TIME minutes. If it is exactly "N", the task runs
 * once at NEXT_DEPLOY_TIME.
 */
package com.ellenix.cfclient.deploy.batch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

public class BatchDeployTimer extends Timer {
    private final static int MAX_MINUTE = 60;
    private final static int MAX_MILI_SEC = 1000;
    
    private String isActive;
    private long delayPeriod;
    private Date nextTime;
    
    public void startTimer(HashMap<String, Object> confHash) throws Exception {
        isActive = String.valueOf(confHash.get("ACTIVE_YN"));
        
        if(isActive.equalsIgnoreCase("Y")) {
            // INTERVAL_TIME is in minutes and is used as both the first delay and the period; for
            // example, 5 becomes 5 * 60 * 1000 = 300000 ms.
            delayPeriod = Integer.parseInt(String.valueOf(confHash.get("INTERVAL_TIME"))) * MAX_MINUTE * MAX_MILI_SEC;
            schedule(new BatchDeployTimerTask(confHash), delayPeriod, delayPeriod);
        } else if(isActive.equals("N")){
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            // NEXT_DEPLOY_TIME must be in the 14-digit yyyyMMddHHmmss form, or parse throws
            // ParseException and nothing is scheduled.
            nextTime = format.parse(String.valueOf(confHash.get("NEXT_DEPLOY_TIME"))); 
            schedule(new BatchDeployTimerTask(confHash), nextTime);
        } else {
            // A missing key, which String.valueOf turns into "null", ends here, as does any other
            // value such as lowercase "n".
            throw new Exception ("ACTIVE_YN is null");
        }
    }
    
    public String getIsActive() {
        return isActive;
    }

}
