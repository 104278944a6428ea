/*
 * Quartz job that first runs reserved deployments through the DeployService singleton, then
 * updates the batch reference time with a named statement in CFCommonDAO. The order matters: if
 * the deploy step throws, the update is skipped and Quartz gets a JobExecutionException.
 */
package com.ellenix.cfclient.schedule;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.web.services.DeployService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 예약배포를 수행한 뒤 배치 기준시간을 갱신하는 별도의 InitJob
 */
public class CFInitJob extends QuartzJobBean {

    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
    		// Declared outside the try so the finally block can reach it; it is still null there
    		// when the deploy call fails.
    		CFCommonDAO commonDAO = null;
        try {
            // Reserve Deploy
            DeployService.getInstance().executeReserveDeploy();

           
            commonDAO = new CFCommonDAO();
            commonDAO.executeUpdate("cf.schedule.cfinitjob.updateBatchRefTime", new Object[0]);
            
        } catch (JobExecutionException e){
            // Rethrown as is so it is not wrapped a second time by the generic catch below.
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            // Any other failure is printed, then wrapped so Quartz sees a JobExecutionException
            // carrying the cause.
            throw new JobExecutionException(e);
        } finally {
        	DBHelper.release(commonDAO);
        }
    }

}
