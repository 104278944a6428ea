/*
 * Quartz job that holds an injected IQuartzJobService and calls executeJob on each trigger, so the
 * work it does depends entirely on which implementation is wired in.
 */
package com.ellenix.cfclient.schedule;

import com.ellenix.cfclient.schedule.service.IQuartzJobService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 주입된 IQuartzJobService 를 수행하는 Quartz Job
 *
 */
public class TransferFileToCmJob extends QuartzJobBean {
    
    private IQuartzJobService quartzJobService;
    
    public void setQuartzJobService(IQuartzJobService quartzJobService){
        this.quartzJobService = quartzJobService;
    }
    
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        quartzJobService.executeJob();
    }
}
