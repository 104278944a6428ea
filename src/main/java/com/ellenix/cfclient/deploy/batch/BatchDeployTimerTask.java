/*
 * Runs one deploy batch for a single deploy configuration each time its Timer fires. If
 * NO_DEPLOY_IN_WORKTIME is "Y", run deploys only outside the coded working hours or on a holiday;
 * otherwise it always deploys. A deploy sets the configuration's progress flag to "Y" and calls
 * DeployBatchManager.executeDeployBatch. Only when that returns true does it write progress "N",
 * the last batch time and the schedule settings back. Exceptions are logged and passed to
 * ExceptionHandler, so none leaves run and cancels the owning Timer.
 */
package com.ellenix.cfclient.deploy.batch;

import com.ellenix.cf.rt.deploy.DeployBatchManager;
import com.ellenix.cf.rt.deploy.HolidayManager;
import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.cfclient.deploy.DeployConfBatchThreadManager;
import com.ellenix.express.server.util.CodeServiceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class BatchDeployTimerTask extends TimerTask {
    private final Logger logger = LogService.getInstance().getLogger("cf.batch.history.log");
    public int deployConfId;
    private String notActiveInWorkTimeYN;
    private String sysType;
    private String isActive;
    private String[] collectIdArray;
    /**
     * The constructor sets only one of intervalTime and nextBatchTime. The other stays 0 or null
     * and is written back that way by updateProgressNLastBatchTime.
     */
    private long intervalTime;
    private String nextBatchTime;
    
    /**
     * Created lazily by getDeployBatchManager and reused by later runs of this same task.
     */
    private DeployBatchManager deployBatchManager = null;
    
    public BatchDeployTimerTask(HashMap<String, Object> inHash) {
        //BatchDeployTimerTask생성 및 배치시작 정보 파라미터
        this.deployConfId = Integer.parseInt(String.valueOf(inHash.get("DEPLOY_CONF_ID")));
        // Kept as is and possibly null; run passes it to isY, which calls equals on it.
        this.notActiveInWorkTimeYN = (String)inHash.get("NO_DEPLOY_IN_WORKTIME");
        this.sysType = String.valueOf(inHash.get("SYS_TYPE"));
        this.isActive = String.valueOf(inHash.get("ACTIVE_YN"));
        String intervalTimeStr = StringHelper.evl(inHash.get("INTERVAL_TIME"), "");
        // An INTERVAL_TIME value marks an interval schedule; without one, the one-shot
        // NEXT_DEPLOY_TIME is kept instead.
        if(!StringHelper.isNull(intervalTimeStr)) {
            intervalTime = Long.parseLong(intervalTimeStr);
        } else {
            this.nextBatchTime = String.valueOf(inHash.get("NEXT_DEPLOY_TIME"));
        }
        String collectIds = String.valueOf(inHash.get("COLLECT_ID"));
        
        if (collectIds != null && collectIds.length() > 0) {
            // A value such as "3,7" becomes {"3","7"}; the entries are not trimmed.
            collectIdArray = collectIds.split(",");
        } else {
            collectIdArray = new String[0];
        }
        
    }
    
    public void run() {
        try {
            logger.println(128,"<<BATCH>>  ################### 1. start batch timer run #######################");
            // Read once, so the work-time check, the holiday lookup and BATCH_START_DT all use the
            // same instant.
            Calendar now = Calendar.getInstance(Locale.KOREA);
            
            if(isY(notActiveInWorkTimeYN)) {
                logger.println(128, new StringBuilder("<<BATCH>>  [").append(deployConfId).append("]  check no deploy in worktime. I'm not ok (").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(System.currentTimeMillis()))).toString());
                
                if(!isInWorkTime(now)) {
                    logger.println(128, new StringBuilder("<<BATCH>>  [").append(deployConfId).append("]  check no deploy in worktime. I'm not ok. but now is not worktime").toString());
                    updateAndExeuteDeploy(now);
                } else {
                    logger.println(128, new StringBuilder("<<BATCH>> [").append(deployConfId).append("] check current week name").toString());
                    // Inside working hours a deploy is allowed only on a holiday. Otherwise the
                    // run ends without touching the progress status or the last batch time.
                    if(isHoliday(now)) {
                        logger.println(128, new StringBuilder("<<BATCH>> [").append(deployConfId).append("] today is holiday").toString());
                        updateAndExeuteDeploy(now);
                    } else {
                        logger.println(128, new StringBuilder("<<BATCH>> [").append(deployConfId).append("] today is not holiday").toString());
                    }
                }
            } else {
                logger.println(128, new StringBuilder("<<BATCH>>  [").append(deployConfId).append("]  check no deploy in worktime. I'm ok").toString());
                updateAndExeuteDeploy(now);
            }
        } catch (Exception e) {
            logger.println(1, new StringBuilder("<<BATCH>>  [").append(deployConfId).append("]th task thread error").append(e.getMessage()).toString());
            ExceptionHandler.handleException(e);
        } 
    }
    
    private DeployBatchManager getDeployBatchManager(){
        if (deployBatchManager == null) {
            deployBatchManager = new DeployBatchManager();
        }
        return deployBatchManager;
    }
    
    /**
     * The match is case-sensitive, so "y" gives false.
     */
    private boolean isY(String value){
        if(value.equals("Y")) return true;
        else return false;
    }
    
    /**
     * Step 6 depends on step 4's result. If executeDeployBatch returns false, the progress flag
     * set in step 3 stays "Y" and the last batch time is not updated.
     */
    private void updateAndExeuteDeploy(Calendar now) throws Exception{
        logger.println(128,"<<BATCH>>  ################### 2. before update my status and batch menager call #######################");
        if(updateMyStatusAndBatchMethodCall(now)) {
            logger.println(128,"<<BATCH>>  ################### 5. after batch menager call and update batch last time#######################");
            updateProgressNLastBatchTime();
        }
    }

    /**
     * Builds today's start and end times from the HHmm codes, then checks that now is strictly
     * after the start and strictly before the end. With 0900 and 1800, 12:30 gives true and 19:00
     * gives false. A window whose end is earlier than its start never matches.
     */
    private boolean isInWorkTime(Calendar now) {
        // Only the hour and minute are replaced, so this keeps the current date, seconds and
        // milliseconds.
        Calendar workTime = Calendar.getInstance(Locale.KOREA);

        String startTime = CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_FROM");
        String endTime = CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_TO");
        
        // Each code needs at least four characters, or substring throws.
        int startHour = Integer.parseInt(startTime.substring(0, 2));
        int startMin = Integer.parseInt(startTime.substring(2, 4));
        int endHour = Integer.parseInt(endTime.substring(0, 2));
        int endMin = Integer.parseInt(endTime.substring(2, 4));
        
        workTime.set(Calendar.HOUR_OF_DAY, startHour);
        workTime.set(Calendar.MINUTE, startMin);
        logger.println(128, new StringBuilder("start work Time : ").append(workTime.getTime()).toString());
        if(now.after(workTime)) {
            workTime.set(Calendar.HOUR_OF_DAY, endHour);
            workTime.set(Calendar.MINUTE, endMin);
            
            logger.println(128, new StringBuilder("end work Time : ").append(workTime.getTime()).toString());
            if(now.before(workTime)) return true;
            else return false;
        } else {
            return false;
        }
    }
    
    private boolean isHoliday(Calendar now) throws Exception {
        HashMap inHash = new HashMap();
        // The holiday lookup is keyed by the yyyyMMdd date of now.
        inHash.put("HOLIDAY_DATE", DateHelper.format(now.getTime(), "yyyyMMdd"));
        
        HolidayManager manager = new HolidayManager();
        boolean result = manager.isHoliday(inHash);
        
        return result;
    }
    
    /**
     * Marks this configuration as in progress before the batch call. The result returned here
     * decides whether updateAndExeuteDeploy records completion.
     */
    private boolean updateMyStatusAndBatchMethodCall(Calendar now) throws Exception {
        HashMap<String, String> inHash = new HashMap<String, String>();
        inHash.put("DEPLOY_CONF_ID", String.valueOf(deployConfId));
        inHash.put("PROGRESS_YN", "Y");
        logger.println(128, "<<BATCH>>  ################### 3. update my status to 'Y' #######################");
        DeployConfBatchThreadManager.getInstance().updateConfProgressStatus(inHash);
        
        // The map is reused, so it is cleared to keep PROGRESS_YN out of the batch call's input.
        inHash.clear();
        
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        
        String batchStartDt = format.format(now.getTime());
        inHash.put("DEPLOY_CONF_ID", String.valueOf(this.deployConfId));
        inHash.put("BATCH_START_DT", batchStartDt);
        inHash.put("SYS_TYPE", sysType);
        
        logger.println(128,new StringBuilder("<<BATCH>>  timer task thread [").append(deployConfId).append("] update progress status and deploy manager method call").toString());
        logger.println(128,new StringBuilder("<<BATCH>>  deploy conf id : ").append(String.valueOf(deployConfId)).toString());
        logger.println(128,new StringBuilder("<<BATCH>>  batch start dt : ").append(batchStartDt).toString());
        logger.println(128,new StringBuilder("<<BATCH>>  sys type : ").append(sysType).toString());
        logger.println(128,"<<BATCH>>  ################### 4. call batchmanager (executeDeployBatch) #######################");
        return getDeployBatchManager().executeDeployBatch(inHash);
    }
    
    private void updateProgressNLastBatchTime() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        // This time is taken when the batch finishes, which is later than the BATCH_START_DT sent
        // to the batch call.
        String lastBatchTime = format.format(Calendar.getInstance(Locale.KOREA).getTime());
        
        HashMap inHash = new HashMap();
        // Unlike the other maps, this one carries deployConfId as an Integer and intervalTime as a
        // Long rather than as strings.
        inHash.put("DEPLOY_CONF_ID", deployConfId);
        inHash.put("LAST_BATCH_TIME", lastBatchTime);
        inHash.put("PROGRESS_YN", "N");
        inHash.put("ACTIVE_YN", isActive);
        inHash.put("INTERVAL_TIME", intervalTime);
        inHash.put("NO_DEPLOY_IN_WORKTIME", notActiveInWorkTimeYN);
        inHash.put("NEXT_DEPLOY_TIME", nextBatchTime);
        inHash.put("SYS_TYPE", sysType);
        
        logger.println(128,"<<BATCH>>  ################### 6. update my status to 'N' and batch time #######################");
        DeployConfBatchThreadManager.getInstance().updateProgressNLastBatchTimeByConfId(inHash);
        
        logger.println(128, new StringBuilder("<<BATCH>>  [").append(deployConfId).append("]  update last batch time : ").append(lastBatchTime).toString());
    }
}
