package com.ellenix.cfclient.schedule.service.impl;

import com.ellenix.cf.rt.interfaces.cm.SendSourceToCM;
import com.ellenix.cfclient.interfaces.CMInterfaceMgr;
import com.ellenix.cfclient.schedule.service.IQuartzJobService;

import java.util.HashMap;

import jspeed.base.log.Logger;

/**
 * {@link SendSourceToCM} 을 수행하는 Job 서비스
 *
 */
public class TransferFileToCmJobServiceImpl implements IQuartzJobService {

    private Logger logger = new Logger("cf.user.log");
    private static final String  logPrefix = "* Transfer to CM job : ";
    
    /**
     * CM으로 소스 전송
     */
    public void executeJob() {
        logger.println(4, logPrefix + "Start Job");
        
        SendSourceToCM sender = new SendSourceToCM();
        sender.run();        
        
        // The CM interface: changed resources to the CM directories of their collect mappings, removed ones deleted there.
        try {
            new CMInterfaceMgr().transferResourceToCM(new HashMap());
        } catch (Exception e) {
            logger.println(1, logPrefix + e.getMessage());
        }
        
        logger.println(4, logPrefix + "End Job");
    }

}
