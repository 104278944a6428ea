/*
 * Base for the check-out/check-in request runners. Each subclass implements run and calls the
 * hooks around its own commit. The default onEndBeforeCommit and onEndAfterCommit both log every
 * entry of the map they get through one shared logger at level 2. onError does nothing unless it
 * is overridden.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;

public abstract class AbstractCheckOutInReq {

    public AbstractCheckOutInReq() throws Exception {

    }

    public abstract void run(HashMap inHash) throws Exception;

    private Logger logger = new Logger("cf.user.log");
    
    String loggerPreFix = "<CHECKINOUT_REQUEST> ";
    
    public void displayMap(HashMap inHash) {
        try {
            Set entrySet = inHash.entrySet();
            Iterator itor = entrySet.iterator();
            while (itor.hasNext()) {
                // Each item is a Map.Entry, so the entry's key=value text is what gets logged.
                Object value = itor.next();
                logger.println(2, value);
            }
        } catch (Exception e) {
            // A logging failure is printed and swallowed, so it never aborts the transaction
            // around it.
            e.printStackTrace();
        }
    }
    
    protected void onEndBeforeCommit(DBAssistant dbAssistant, HashMap inHash) throws Exception {
        displayMap(inHash);
    }

    protected void onEndAfterCommit(HashMap inHash) {
        displayMap(inHash);
    }
    
    protected void onError(Exception e) throws Exception {

    }

    public Logger getLogger() {
        return logger;
    }
}
